/*
 * Feeds a list view with message rows, each showing a MessageInfo's title and time. getView
 * inflates R.layout.list_message only when the list passes no recycled row. It then fills in the
 * text on every call, so a reused row never keeps the previous message's text. Row clicks are not
 * handled here: each row is tagged with its position and given the context as its click listener.
 */
package com.cyberia.saascustomer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyberia.model.MessageInfo;

import java.util.List;

/**
 * 消息列表
 */
public class MessageAdapter extends BaseAdapter {

    /** context 须为实现 View.OnClickListener 的 Activity */
    private Context context;
    private List<MessageInfo> listData;
    private LayoutInflater layoutInflater;

    public MessageAdapter(Context _context, List<MessageInfo> _listData) {
        context = _context;
        listData = _listData;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position in listData, not anything taken from the message, so it
        // changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.list_message, null);
        }
        MessageInfo messageInfo = listData.get(position);
        ((TextView) convertView.findViewById(R.id.message_title_tv)).setText(messageInfo.getTitle());
        ((TextView) convertView.findViewById(R.id.message_time_tv)).setText(messageInfo.getDateTime());

        // 行的 tag 为位置，点击交给 Activity 处理
        convertView.setTag(position);
        convertView.setOnClickListener((View.OnClickListener) context);
        return convertView;
    }
}
