/*
 * Second step of picking a region: shows the cities of the province already chosen and passes the
 * picked city on to CountyListActivity. The CITY_STYLE extra selects which side is edited: the
 * Order's receiver fields when the extra is missing or "IS_D", and the SenderInfo fields when it
 * is "IS_P". initData must run before initView, because initView lays out cityList three buttons
 * per row. A click writes the city name and code back, saves the order in GlobalData and replaces
 * this screen with the county list, while going back clears that side's province and city.
 */
package com.cyberia.saascustomer.delivegoods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberia.common.AdaptiveFontTextView;
import com.cyberia.model.CityInfo;
import com.cyberia.model.GlobalData;
import com.cyberia.model.Order;
import com.cyberia.model.SenderInfo;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.AddressUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 *
 * @desc 获得城市列表
 *
 */
public class CityListActivity extends Activity implements View.OnClickListener {

	private ImageButton backBtn;// 头 返回按钮
	private List<CityInfo> cityList;
	private String cityStyle;
	private Order order;
	private SenderInfo senderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_city);
		initData();
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("获取城市列表（CityListActivity）");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("获取城市列表（CityListActivity）");
		MobclickAgent.onPause(this);
	}

	/**
	 * 	初始化数据
	 */
	private void initData(){
		cityStyle = this.getIntent().getStringExtra("CITY_STYLE");
		order = GlobalData.getInstance().getOrder();
		if(order == null){
			order = new Order();
		}
		senderInfo = order.getSenderInfo();
		if(senderInfo == null){
			senderInfo = new SenderInfo();
		}
		String provinceStr = null;
		// Any other CITY_STYLE value leaves provinceStr null and matches neither branch in
		// setButtonEnable, so no city gets a click listener.
		if(cityStyle == null || cityStyle.equals("IS_D")){
			provinceStr = order.getReceiverProvinceText();
		}else if(cityStyle.equals("IS_P")){
			provinceStr = senderInfo.getSenderCityProvinceText();
		}
		String addressJson = GlobalData.getInstance().getAddressJson();
		// The address JSON is cached in GlobalData after the first load, so later region screens
		// skip AddressUtils.getJson.
		if(addressJson == null){
			addressJson = AddressUtils.getJson(this);
			GlobalData.getInstance().setAddressJson(addressJson);
		}
		cityList = AddressUtils.getCityList(getApplicationContext(), provinceStr, addressJson);
	}

	/**
	 * @desc 初始化视图
	 */
	private void initView() {
		View headView = findViewById(R.id.head_title_back_view);// 头部
		ActivityUtils.setTitle(headView, getApplicationContext(), getResources().getString(R.string.title_activity_district_select));

		TextView cityTv = (TextView)findViewById(R.id.city_head_tv);
		cityTv.setText(getResources().getString(R.string.city_list_city_select));

		backBtn = (ImageButton) headView.findViewById(R.id.title_back_btn);// 返回按钮
		backBtn.setOnClickListener(this);

		LinearLayout cityListView = (LinearLayout)findViewById(R.id.city_list);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null ;
		// 每行三个城市
		for (int i = 0; i < cityList.size(); i++) {
			CityInfo cityInfo = cityList.get(i);
			// A row is inflated at every index divisible by 3 and added to the list once its third
			// slot is filled or the list ends. Trace with 5 cities: index 0 inflates row one and
			// index 2 adds it; index 3 inflates row two, and index 4 fills its second slot and,
			// being last, adds the row with the third slot left untouched. An empty list adds no
			// rows.
			if(i % 3 == 0){
				view = inflater.inflate(R.layout.list_city_common, null);
				AdaptiveFontTextView city1Btn = (AdaptiveFontTextView)view.findViewById(R.id.city_1_btn);
				city1Btn.setText(cityInfo.getCityName());
				// The tag carries the city code while the visible text is the name, and the click
				// handler reads both back from the view.
				city1Btn.setTag(cityInfo.getCode());
				setButtonEnable(city1Btn,cityInfo);
				if(i == cityList.size()-1){
					cityListView.addView(view);
				}
			}else if(i % 3 == 1){
				AdaptiveFontTextView city2Btn = (AdaptiveFontTextView)view.findViewById(R.id.city_2_btn);
				city2Btn.setText(cityInfo.getCityName());
				city2Btn.setTag(cityInfo.getCode());
				setButtonEnable(city2Btn,cityInfo);
				if(i == cityList.size()-1){
					cityListView.addView(view);
				}
			}
			else if(i % 3 == 2){
				AdaptiveFontTextView city3Btn = (AdaptiveFontTextView)view.findViewById(R.id.city_3_btn);
				city3Btn.setText(cityInfo.getCityName());
				city3Btn.setTag(cityInfo.getCode());
				setButtonEnable(city3Btn,cityInfo);
				cityListView.addView(view);
			}
		}
	}
	private void setButtonEnable(AdaptiveFontTextView btn,CityInfo cityInfo){
		if(cityStyle == null || cityStyle.equals("IS_D")) {
			// A city flagged "0" for this side is greyed out, disabled and given no listener, so
			// it cannot be chosen.
			if(cityInfo.getIsd().equals("0")){
				btn.setEnabled(false);
				btn.setTextColor(Color.parseColor("#c0c0c0"));
			}else{
				btn.setEnabled(true);
				btn.setTextColor(Color.parseColor("#000000"));
				btn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						order.setReceiverCityPrefectureText(((AdaptiveFontTextView)v).getText().toString());
						order.setReceiverCityPrefecture(v.getTag().toString());
						GlobalData.getInstance().setOrder(order);
						Intent intent = new Intent();
						intent.setClass(CityListActivity.this, CountyListActivity.class);
						intent.putExtra("CITY_STYLE", "IS_D");
						startActivity(intent);
						// finish() removes the city list, so backing out of the county screen
						// returns to whatever was below this screen.
						finish();
					}
				});
			}
		}else if(cityStyle.equals("IS_P")){
			if(cityInfo.getIsp().equals("0")){
				btn.setEnabled(false);
				btn.setTextColor(Color.parseColor("#c0c0c0"));
			}else{
				btn.setEnabled(true);
				btn.setTextColor(Color.parseColor("#000000"));
				btn.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						senderInfo.setSenderCityPrefectureText(((AdaptiveFontTextView)v).getText().toString());
						senderInfo.setSenderCityPrefecture(v.getTag().toString());
						// The sender info is attached to the order before saving, because initData
						// may have created a new SenderInfo that the order does not yet hold.
						order.setSenderInfo(senderInfo);
						GlobalData.getInstance().setOrder(order);
						Intent intent = new Intent();
						intent.setClass(CityListActivity.this, CountyListActivity.class);
						intent.putExtra("CITY_STYLE", "IS_P");
						startActivity(intent);
						finish();
					}
				});
			}
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.title_back_btn://返回
				onBackPressed();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// 返回时清空本侧已选的省份和城市
		super.onBackPressed();
		if(cityStyle == null || cityStyle.equals("IS_D")) {
			order.setReceiverProvinceText("");
			order.setReceiverProvince("");
			order.setReceiverCityPrefectureText("");
			order.setReceiverCityPrefecture("");
		}else if(cityStyle.equals("IS_P")){
			senderInfo.setSenderCityProvinceText("");
			senderInfo.setSenderCityProvince("");
			senderInfo.setSenderCityPrefectureText("");
			senderInfo.setSenderCityPrefecture("");
		}
	}
}
