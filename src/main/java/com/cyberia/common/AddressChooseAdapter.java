/*
 * Binds a LinkedList of ReceiverInfo records to list rows, one row per element, each showing a
 * name-and-phone line and the full address. getView reuses recycled rows through ViewHolder. It
 * also hands each row's edit and delete views to the Context, so that Context must implement
 * View.OnClickListener. The listener then reads the clicked row's position from the view's tag.
 */
package com.cyberia.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyberia.model.ReceiverInfo;
import com.cyberia.saascustomer.R;

import java.util.LinkedList;

/**
 * 选择收货地址
 */
public class AddressChooseAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference and not copied, so changes the caller makes to this list appear once the
     * adapter is told its data changed.
     */
    private LinkedList<ReceiverInfo> listData;
    private LayoutInflater layoutInflater;

    /**
     * 构造函数
     *
     * @param _context  _context
     * @param _listData 数据
     */
    public AddressChooseAdapter(Context _context, LinkedList<ReceiverInfo> _listData) {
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
        // LinkedList.get walks the list and throws IndexOutOfBoundsException for a position
        // outside 0 to size minus one.
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when an earlier row is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            // A null parent means the row root's layout parameters are not resolved against the
            // list.
            convertView = layoutInflater.inflate(R.layout.list_address_choose, null);
            viewHolder.nameTelTv = (TextView) convertView.findViewById(R.id.name_tel_tv);
            viewHolder.allAddress = (TextView) convertView.findViewById(R.id.detail_address_tv);
            viewHolder.editAddressTv = (TextView) convertView.findViewById(R.id.address_edit_tv);
            viewHolder.deleteTv = (TextView) convertView.findViewById(R.id.address_delete_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ReceiverInfo receiverInfo = listData.get(position);

        // String concatenation turns a null phone into the text null; name A and phone 123 give A
        // 123.
        viewHolder.nameTelTv.setText(receiverInfo.getName() + "    " + receiverInfo.getTel());
        viewHolder.allAddress.setText(receiverInfo.getAddressAllDetail());

        // The cast throws ClassCastException if the Context is not a View.OnClickListener. The
        // position tags are set again on every bind because a recycled row still carries its old
        // position.
        viewHolder.deleteTv.setOnClickListener((View.OnClickListener) context);
        viewHolder.deleteTv.setTag(position);
        viewHolder.editAddressTv.setOnClickListener((View.OnClickListener) context);
        viewHolder.editAddressTv.setTag(position);

        return convertView;
    }

    public static class ViewHolder {
        TextView nameTelTv = null;
        TextView allAddress = null;
        TextView deleteTv = null;
        TextView editAddressTv = null;
    }
}
