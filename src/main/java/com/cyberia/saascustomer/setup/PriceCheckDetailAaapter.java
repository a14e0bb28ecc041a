/*
 * Feeds a list of PriceExplainInfo price bands to a ListView. Each row is inflated from
 * item_price_check_detail and shows the band's left and right range bounds joined by "~", plus the
 * band price formatted through Utils.double2DecimalNum.
 */
package com.cyberia.saascustomer.setup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyberia.model.PriceExplainInfo;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.utils.Utils;

import java.util.ArrayList;

/**
 * @description: ListView公共类
 */
public class PriceCheckDetailAaapter extends BaseAdapter {
	private Context context;
	private ArrayList<PriceExplainInfo> listData;


	public PriceCheckDetailAaapter(Context context, ArrayList<PriceExplainInfo> listData) {
		this.context = context;
		this.listData = listData;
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
		// The row id is simply the position, so ids shift whenever the list contents change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView sectionTv = null, priceTv = null;
		if (convertView == null || sectionTv == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_price_check_detail, null);
			sectionTv = (TextView) convertView.findViewById(R.id.section_tv);
			priceTv = (TextView) convertView.findViewById(R.id.price_tv);
		}
		if (listData.size() > 0) {
			PriceExplainInfo priceExplainInfo=listData.get(position);
			// For a band with rangeLeft 0 and rangeRight 45, the section text reads "0~45": the
			// two values are concatenated as the getters return them, with no extra formatting.
			sectionTv.setText(priceExplainInfo.getRangeLeft()+"~"+priceExplainInfo.getRangeRight());
			priceTv.setText(Utils.double2DecimalNum(priceExplainInfo.getPrice()));
		}
		return convertView;
	}
}
