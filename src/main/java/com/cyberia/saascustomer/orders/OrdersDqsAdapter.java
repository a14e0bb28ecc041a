/*
 * Turns each Order in the activity's dataList into a row showing its order code, creation time,
 * receiver and goods. The list is held by reference, so rows the activity appends appear after
 * notifyDataSetChanged. Each row's logistics button is tagged with its position and wired to the
 * context's click handler, which the activity uses to open that order's tracking.
 */
package com.cyberia.saascustomer.orders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cyberia.model.FlightInfo;
import com.cyberia.model.Order;
import com.cyberia.model.User;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.utils.DateUtils;

import java.util.LinkedList;

public class OrdersDqsAdapter extends BaseAdapter {

    private Context context;
    /**
     * The same LinkedList instance the activity appends to, held by reference.
     */
    private LinkedList<Order> listData;
    private LayoutInflater layoutInflater;
    private Handler handler;
    /**
     * Last order bound by getView; reassigned on every call.
     */
    private Order order;
    private User user;

    public OrdersDqsAdapter(Context context, LinkedList<Order> data) {
        this.context = context;
        listData = data;
        layoutInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return listData.size();
    }

    public Object getItem(int position) {
        return listData.get(position);
    }

    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView orderCodeTv = null;
        TextView dqsTimeTv = null;
        TextView dqsReceiverInfoTv = null;
        TextView dqsGoodsInfoTv = null;
        // the row view is always inflated anew, recycled views are not reused
        if (convertView == null || true) {

            convertView = layoutInflater.inflate(R.layout.list_order_dqs, null);
            orderCodeTv = (TextView) convertView
                    .findViewById(R.id.list_dqs_order_code_tv);
            dqsTimeTv = (TextView) convertView
                    .findViewById(R.id.list_dqs_time_tv);
            dqsReceiverInfoTv = (TextView) convertView
                    .findViewById(R.id.list_dqs_receiver_info_tv);
            dqsGoodsInfoTv = (TextView) convertView
                    .findViewById(R.id.list_dqs_goods_info_tv);
            TextView dqsSignReturnStatusTv = (TextView) convertView
                    .findViewById(R.id.list_dqs_sign_return_status_tv);
            Button logisticssDetailsBtn = (Button) convertView
                    .findViewById(R.id.logisticss_details_btn);
            // The row position is stored as the button's tag, so the activity's onClick can tell
            // which order's track to open. context must implement View.OnClickListener.
            logisticssDetailsBtn.setTag(position);
            // The cast needs the context to be a View.OnClickListener; the activity passes itself,
            // and its onClick reads this tag.
            logisticssDetailsBtn.setOnClickListener((View.OnClickListener) context);
        }

        // Binding is skipped when the list is empty; otherwise position indexes listData directly.
        if(listData.size()>0){
            
            order = listData.get(position);
            orderCodeTv.setText(String.format(
                    context.getResources().getString(R.string.orders_code),
                    order.getOrderCode()));

            // 时间
            dqsTimeTv.setText(DateUtils.transNYRTToYR(order
                    .getCreateTime()));
            // 收件人信息
            FlightInfo flightInfo = order.getFlightInfo();
            // The receiver format string takes name, phone and the destination city from the
            // order's FlightInfo, which the activity sets on every order it parses.
            dqsReceiverInfoTv.setText(String.format(context.getResources()
                    .getString(R.string.list_dqs_receiver_info), order
                    .getReceiverName(), order.getReceiverTel(),
                    flightInfo.getEndCityText()));
            
            // 物品信息
            dqsGoodsInfoTv.setText(String.format(context.getResources()
                    .getString(R.string.list_dqs_goods_info),order.getGoodsNames(),order.getGoodsCount(),
                    order.getWeight(), order.getVolume()
                    ));
        }

        return convertView;
    }
}
