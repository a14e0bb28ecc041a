/*
 * Adapter that turns each order in the activity's dataList into one history row showing the order
 * code, the creation date, the receiver's name, phone and destination city, and the goods names,
 * count, weight and volume. It keeps the list reference it was given, so rows appended by the
 * activity appear after notifyDataSetChanged without any copying.
 */
package com.cyberia.saascustomer.orders;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyberia.model.FlightInfo;
import com.cyberia.model.Order;
import com.cyberia.model.User;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.utils.DateUtils;

import java.util.LinkedList;

public class OrdersHistoryAdapter extends BaseAdapter {
	
	/**
	 * Same LinkedList instance the activity appends to; get(position) on a LinkedList walks the
	 * list from one end.
	 */
	private LinkedList<Order> listData;
	private LayoutInflater layoutInflater;

	private Context context;
	private Order order;
	private User user;
	private Handler handler;
	
	public OrdersHistoryAdapter(Context context, LinkedList<Order> data) {
		this.context = context;
		listData = data;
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
		// The row position is used as its id.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView orderCodeTv = null;
		TextView historyTimeTv = null;
		TextView historyReceiverInfoTv = null;
		TextView historyGoodsInfoTv = null;
		
		if (convertView == null || null == orderCodeTv) {
			convertView = layoutInflater.inflate(R.layout.list_order_history, null);
			orderCodeTv = (TextView) convertView.findViewById(R.id.list_history_order_code_tv);
			historyTimeTv = (TextView) convertView.findViewById(R.id.list_history_time_tv);
			historyReceiverInfoTv = (TextView) convertView.findViewById(R.id.list_history_receiver_info_tv);
			historyGoodsInfoTv = (TextView) convertView.findViewById(R.id.list_history_goods_info_tv);
		}
		// Filling is skipped when the list is empty, and the inflated row is returned with its
		// layout's text unchanged.
		if (listData.size() > 0) {
			// Stored in a field that every getView call overwrites, so it only holds the order of
			// the most recently bound row.
			order = listData.get(position);
			
			orderCodeTv.setText(String.format(context.getResources().getString(R.string.orders_code), 
					order.getOrderCode()));
			historyTimeTv.setText(DateUtils.transNYRTToYR(order.getCreateTime()));
			// Every order built in the activity's parse gets a FlightInfo, which supplies the
			// destination city text.
			FlightInfo flightInfo = order.getFlightInfo();
			historyReceiverInfoTv.setText(String.format(context.getResources().getString(R.string.list_history_receiver_info),
					order.getReceiverName(), order.getReceiverTel(), flightInfo.getEndCityText()));
			historyGoodsInfoTv.setText(String.format(context.getResources().getString(R.string.list_history_goods_info), 
					order.getGoodsNames(), order.getGoodsCount(), order.getWeight(), order.getVolume()));
		}
		return convertView;
	}	
}
