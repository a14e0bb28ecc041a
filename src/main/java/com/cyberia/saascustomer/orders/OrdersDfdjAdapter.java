/*
 * Binds each Order in the activity's shared list to a list_order_dfdj row showing code, creation
 * date, receiver, goods and deposit. Each row's pay button opens PayActivity for its order. The
 * adapter reads listData directly, so rows the activity appends appear after notifyDataSetChanged.
 * The row position stored as the button's tag is how onClick finds the right order.
 */
package com.cyberia.saascustomer.orders;

import android.content.Context;
import android.content.Intent;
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
import com.cyberia.saascustomer.delivegoods.PayActivity;
import com.cyberia.saascustomer.utils.DateUtils;

import java.util.LinkedList;

public class OrdersDfdjAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    /**
     * The same LinkedList the activity appends to; getCount and getItem read it live.
     */
    private LinkedList<Order> listData;
    private LayoutInflater layoutInflater;
    /**
     * Overwritten on every getView call, so it refers to the last row bound.
     */
    private Order order;

    private User user;
    private Handler handler;

    public OrdersDfdjAdapter(Context context, LinkedList<Order> data, User user, Handler handler) {
        this.context = context;
        listData = data;
        layoutInflater = LayoutInflater.from(context);
        this.user = user;
        this.handler = handler;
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
        return position;
    }

    /**
     * Fills the row's texts from the order at position, using format strings from resources.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView orderCodeTv = null;
        TextView dfdjTimeTv = null;
        TextView dfdjReceiverInfoTv = null;
        TextView dfdjGoodsInfoTv = null;
        TextView dfdjPayDepositTv = null;
        Button listDfdjPayBtn = null;

        if (convertView == null || orderCodeTv == null) {
            convertView = layoutInflater.inflate(R.layout.list_order_dfdj, null);
            orderCodeTv = (TextView) convertView.findViewById(R.id.list_dfdj_order_code);
            dfdjTimeTv = (TextView) convertView.findViewById(R.id.list_dfdj_time);

            dfdjReceiverInfoTv = (TextView) convertView.findViewById(R.id.list_dfdj_receiver_info_tv);
            dfdjGoodsInfoTv = (TextView) convertView.findViewById(R.id.list_dfdj_goods_info_tv);
            dfdjPayDepositTv = (TextView) convertView.findViewById(R.id.list_dfdj_sum_tv);
            listDfdjPayBtn = (Button) convertView.findViewById(R.id.list_dfdj_pay);
            // The position is stored so onClick can map a press back to its order.
            listDfdjPayBtn.setTag(position);
        }

        // Guards against binding when the list is empty.
        if (listData.size() > 0) {
            order = listData.get(position);
            orderCodeTv.setText(String.format(context.getResources().getString(R.string.orders_code), order.getOrderCode()));

            dfdjTimeTv.setText(DateUtils.transNYRTToYR(order.getCreateTime()));

            FlightInfo flightInfo = order.getFlightInfo();
            //收货人信息
            dfdjReceiverInfoTv.setText(String.format(context.getResources().getString(R.string.list_dfdj_receiver_info),
                    order.getReceiverName(), order.getReceiverTel(), flightInfo.getEndCityText()));

            // 货物信息
            dfdjGoodsInfoTv.setText(String.format(context.getResources().getString(R.string.list_dfdj_receiver_name),
                    order.getGoodsNames(), order.getGoodsCount(), order.getWeight(), order.getVolume()));

            //支付定金
            dfdjPayDepositTv.setText(String.format(context.getResources().getString(R.string.list_dfdj_pay_deposit), order.getDeposit()));
            // The adapter itself listens for every pay button; only the tag tells rows apart.
            listDfdjPayBtn.setOnClickListener(this);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_dfdj_pay:
                Intent intent = new Intent();
                intent.setClass(context, PayActivity.class);
                intent.putExtra("order", listData.get((Integer) v.getTag()));
                intent.putExtra("pageName", "待付定金（OrdersDfdjActivity）");
                context.startActivity(intent);
                break;

            default:
                break;
        }
    }
}
