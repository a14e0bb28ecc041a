/*
 * Builds one row per Order in a list it shares with the activity that creates it, showing the
 * order code, creation date, receiver, goods and the amount still payable, plus a pay button.
 * Because the list is shared, the activity only has to append orders and call notifyDataSetChanged
 * for new rows to appear. Each pay button carries its row position as a tag, and onClick uses that
 * tag to open PayActivity with the matching order.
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

/**
 * 我的订单-待付运费adapter
 * 
 */
public class OrdersDfyfAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater layoutInflater;
	private LinkedList<Order> listData; // 显示的数据
	private User user; // 用户信息
	/**
	 * Set to the order of the row bound most recently in getView; onClick reads from listData by
	 * tag instead.
	 */
	private Order order; // 数据
	private Context context;
	private Handler handler;

	public OrdersDfyfAdapter(Context context, LinkedList<Order> list, User user,
			Handler handler) {
		this.context = context;
		// The list is kept by reference and not copied, so orders the owner adds show on the next
		// refresh.
		this.listData = list;
		this.layoutInflater = LayoutInflater.from(context);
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
		// Row IDs are simply the positions.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView orderCodeTv = null; // 订单编号
		TextView dfyfTimeTv = null; // 下单时间
		TextView dfyfReceiverInfoTv = null; // 收货人信息
		TextView dfyfGoodsInfoTv = null; // 货物信息
		TextView dfyfAmountTv = null; // 应付金额
		Button listdfyfPayBtn = null; // 付运费

		// A row view is inflated and its child views looked up when there is no convertView or it
		// carries no tag.
		if (convertView == null || convertView.getTag() == null) {
			convertView = layoutInflater.inflate(R.layout.list_order_dfyf,
					null);

			orderCodeTv = (TextView) convertView
					.findViewById(R.id.list_dfyf_order_code);
			dfyfTimeTv = (TextView) convertView
					.findViewById(R.id.list_dfyf_time);
			dfyfReceiverInfoTv = (TextView) convertView
					.findViewById(R.id.list_dfyf_receiver_info_tv);
			dfyfGoodsInfoTv = (TextView) convertView
					.findViewById(R.id.list_dfyf_goods_info_tv);
			dfyfAmountTv = (TextView) convertView
					.findViewById(R.id.list_dfyf_amount_tv);
			listdfyfPayBtn = (Button) convertView
					.findViewById(R.id.list_dfyf_pay);

			// The row's position is stored on the pay button so onClick can tell which order was
			// chosen; for example, the third row's button carries 2.
			listdfyfPayBtn.setTag(position);
		}

		if (listData.size() > 0) {
			order = listData.get(position);

			orderCodeTv.setText(String.format(
					context.getResources().getString(R.string.orders_code),
					order.getOrderCode()));
			dfyfTimeTv.setText(DateUtils.transNYRTToYR(order.getCreateTime()));
			FlightInfo flightInfo = order.getFlightInfo();
			dfyfReceiverInfoTv
					.setText(String.format(
							context.getResources().getString(
									R.string.list_dfyf_receiver_info),
							order.getReceiverName(), order.getReceiverTel(),
							flightInfo.getEndCityText()));
			dfyfGoodsInfoTv.setText(String.format(
					context.getResources().getString(
							R.string.list_dfyf_goods_info), order
							.getGoodsNames(), order.getGoodsCount(), order
							.getWeight(), order.getVolume()));
			dfyfAmountTv.setText(String.format(
					context.getResources().getString(
							R.string.list_dfyf_payable_amount),
					order.getRemainCharge()));

			// All pay buttons share this adapter as their listener, and the tag set above is what
			// tells them apart.
			listdfyfPayBtn.setOnClickListener(this);
		}

		return convertView;
	}

	/**
	 * 监听
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_dfyf_pay: // 付运费
			Intent intent = new Intent();
			intent.setClass(context, PayActivity.class);
			intent.putExtra("pageName", "待付运费（OrdersDfyfActivity）");
			// The tag holds an Integer position that indexes into listData; the order is passed as
			// the extra named order, and pageName names this screen for PayActivity.
			intent.putExtra("order", listData.get(((Integer) (v.getTag()))));
			context.startActivity(intent);

			break;
		}
	}
}
