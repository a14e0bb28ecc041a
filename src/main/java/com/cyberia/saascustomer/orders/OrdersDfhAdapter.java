/*
 * Binds each order in a shared list to a row showing its code, creation date, receiver, goods,
 * logistics status and a cancel button. The list is the caller's own LinkedList, so rows show
 * whatever the caller has appended or cleared once it calls notifyDataSetChanged. Clicks on the
 * cancel button go to the context, which must implement View.OnClickListener. The button's tag
 * carries the row position the listener uses to look the order up.
 */
package com.cyberia.saascustomer.orders;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cyberia.model.FlightInfo;
import com.cyberia.model.Order;
import com.cyberia.model.dics.LogisticsStatus;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.utils.DateUtils;

import java.util.LinkedList;

// 待发货订单列表填充
public class OrdersDfhAdapter extends BaseAdapter {
	// 定义Context
	private Context context;

	private LayoutInflater layoutInflater;
	/**
	 * The same instance the caller passes in, read directly and never copied.
	 */
	private LinkedList<Order> listData;
	private Activity act;

	/**
	 * Order bound by the most recent getView call; each row overwrites it.
	 */
	private Order order;

	// 构造方法
	public OrdersDfhAdapter(Activity act, Context context,
			LinkedList<Order> data) {
		this.context = context;
		listData = data;
		this.act = act;

		layoutInflater = LayoutInflater.from(context);
	}

	// 获取订单的个数
	public int getCount() {
		return listData.size();
	}

	// 获取指定位置的订单
	public Object getItem(int position) {
		return listData.get(position);
	}

	// 获取条目ID
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Fills one row from listData at position. The receiver line reads endCityText from the
	 * order's FlightInfo, so every order needs one attached.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView orderCodeTv = null; // 订单编号
		TextView dfhTimeTv = null; // 订单时间
		TextView receiverInfoTv = null;
		TextView dfhReceiverNameTv = null; // 收货人信息
		TextView dfhGoodsNameTv = null; // 物品信息
		TextView dfhLogisticssStateTv = null; // 物流状态
		Button dfhCancel = null; // 取消订单

		final int pos = position;

		if (convertView == null || null == null) {
			convertView = layoutInflater.inflate(R.layout.list_order_dfh, null);

			orderCodeTv = (TextView) convertView
					.findViewById(R.id.list_dfh_order_code_tv);

			dfhTimeTv = (TextView) convertView
					.findViewById(R.id.list_dfh_time_tv);

			receiverInfoTv = (TextView) convertView
					.findViewById(R.id.list_dfh_receiver_info_tv);
			dfhReceiverNameTv = (TextView) convertView
					.findViewById(R.id.list_dfh_receiver_name_tv);
			dfhGoodsNameTv = (TextView) convertView
					.findViewById(R.id.list_dfh_goods_name_tv);

			dfhLogisticssStateTv = (TextView) convertView
					.findViewById(R.id.list_dfh_logisticss_state_tv);

			dfhCancel = (Button) convertView.findViewById(R.id.list_dfh_cancel);

			// The position tag lets the activity's onClick find the order with dataList.get(tag).
			dfhCancel.setTag(position);
			dfhCancel.setOnClickListener((View.OnClickListener) context);
		}

		// Skips binding when listData is empty.
		if (listData.size() > 0) {
			this.order = listData.get(pos);

			// 订单号
			orderCodeTv
					.setText(String.format(
							context.getResources().getString(
									R.string.orders_code),
							this.order.getOrderCode()));

			// 添加时间
			dfhTimeTv.setText(DateUtils.transNYRTToYR(this.order
					.getCreateTime()));

			// 收货人信息
			FlightInfo flightInfo = order.getFlightInfo();

			receiverInfoTv
					.setText(String.format(
							context.getResources().getString(
									R.string.list_dfh_receiver_info),
							order.getReceiverName(), order.getReceiverTel(),
							flightInfo.getEndCityText()));

			// 收货人姓名
			dfhReceiverNameTv.setText(String.format(context.getResources()
					.getString(R.string.list_dfh_receiver_name),
					order.getReceiverName()));

			// 物品信息
			dfhGoodsNameTv.setText(String.format(
					context.getResources().getString(R.string.list_dfh_goods_info),
					order.getGoodsNames(), order.getGoodsCount(), order.getWeight(), order.getVolume()));

			// 物流状态
			dfhLogisticssStateTv.setText(String.format(context.getResources().getString(
					R.string.list_dfh_logisticss_state), LogisticsStatus.getText(order.getLogisticsStatus())));

			// Both keys are parsed as integers and compared by order. A status at
			// pickup_task_created or any higher code hides the button, while lower codes keep it
			// clickable. INVISIBLE keeps the button's space, so the row layout does not shift.
			if (Integer.parseInt(LogisticsStatus.pickup_task_created.getKey()) <= Integer
					.parseInt(order.getLogisticsStatus())) {
				dfhCancel.setVisibility(View.INVISIBLE);
			} else {
				dfhCancel.setOnClickListener((View.OnClickListener) context);
			}
		}
		return convertView;
	}
}
