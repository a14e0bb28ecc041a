/*
 * Lists provinces as rows of three buttons and records the one the user taps into the shared
 * order. The CITY_STYLE extra decides the target: null or "IS_D" writes the receiver province, and
 * "IS_P" writes the sender province in SenderInfo. Each choice then opens CityListActivity with
 * the same style. The address JSON is loaded once and cached in GlobalData. Going back clears the
 * province fields for the active style.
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
 * @desc 获得省份列表
 *
 */
public class ProvinceListActivity extends Activity implements View.OnClickListener {

	private ImageButton backBtn;// 头 返回按钮
	private List<CityInfo> cityList;
	/**
	 * Any value other than null, "IS_D" or "IS_P" leaves every button with its layout defaults and
	 * no click listener.
	 */
	private String cityStyle;
	/**
	 * Taken from GlobalData or created new. A tap writes the province into it and stores it back
	 * with setOrder.
	 */
	private Order order;
	/**
	 * Taken from the order or created new. A new one is attached to the order only when a sender
	 * province is tapped.
	 */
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
		MobclickAgent.onPageStart("获取省份列表（ProvinceListActivity）");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("获取省份列表（ProvinceListActivity）");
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
		String addressJson = GlobalData.getInstance().getAddressJson();
		// The JSON is read through AddressUtils only when the cache is empty. It is then stored so
		// later screens reuse it.
		if(addressJson == null){
			addressJson = AddressUtils.getJson(this);
			GlobalData.getInstance().setAddressJson(addressJson);
		}
		cityList = AddressUtils.getProvinceList(getApplicationContext(), addressJson);
	}
	
	/**
	 * @desc 初始化视图
	 */
	private void initView() {
		// 设置title以及back
		View headView = findViewById(R.id.head_title_back_view);// 头部
		ActivityUtils.setTitle(headView, getApplicationContext(), getResources().getString(R.string.title_activity_district_select));
		
		TextView cityTv = (TextView)findViewById(R.id.city_head_tv);
		cityTv.setText(getResources().getString(R.string.province_select));
		
		backBtn = (ImageButton) headView.findViewById(R.id.title_back_btn);// 返回按钮
		backBtn.setOnClickListener(this);

		LinearLayout cityListView = (LinearLayout)findViewById(R.id.city_list);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null ;
		// Index % 3 picks the column. Index 0 of each group inflates a new row, and the row is
		// added when its third button is filled or the list ends. For example, 7 provinces give
		// rows at i = 0, 3 and 6, added at i = 2, 5 and 6; the last row fills only its first
		// button. An empty list adds no rows.
		for (int i = 0; i < cityList.size(); i++) {
			CityInfo cityInfo = cityList.get(i);
			if(i % 3 == 0){
				view = inflater.inflate(R.layout.list_city_common, null);
				AdaptiveFontTextView city1Btn = (AdaptiveFontTextView)view.findViewById(R.id.city_1_btn);
				city1Btn.setText(cityInfo.getCityName());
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
	/**
	 * A province flagged "0" for the active side is disabled and greyed. Any other flag enables it
	 * in black with a click listener.
	 */
	private void setButtonEnable(AdaptiveFontTextView btn,CityInfo cityInfo){
		if(cityStyle == null || cityStyle.equals("IS_D")) {
			if(cityInfo.getIsd().equals("0")){
				btn.setEnabled(false);
				btn.setTextColor(Color.parseColor("#c0c0c0"));
			}else{
				btn.setEnabled(true);
				btn.setTextColor(Color.parseColor("#000000"));
				btn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// The button text gives the display name, and the tag set in initView
						// gives the province code.
						order.setReceiverProvinceText(((AdaptiveFontTextView)v).getText().toString());
						order.setReceiverProvince(v.getTag().toString());
						GlobalData.getInstance().setOrder(order);
						Intent intent = new Intent();
						intent.setClass(ProvinceListActivity.this, CityListActivity.class);
						intent.putExtra("CITY_STYLE", "IS_D");
						startActivity(intent);
						// Closing here means this list is not left beneath the city list.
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
						senderInfo.setSenderCityProvinceText(((AdaptiveFontTextView)v).getText().toString());
						senderInfo.setSenderCityProvince(v.getTag().toString());
						order.setSenderInfo(senderInfo);
						GlobalData.getInstance().setOrder(order);
						Intent intent = new Intent();
						intent.setClass(ProvinceListActivity.this, CityListActivity.class);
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

		// Only the header back button is routed here.
		switch (v.getId()) {

			case R.id.title_back_btn://返回
				onBackPressed();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Calls super first, which closes the screen. It then blanks the province chosen for the
		// active style.
		super.onBackPressed();
		if(cityStyle == null || cityStyle.equals("IS_D")) {
			order.setReceiverProvinceText("");
			order.setReceiverProvince("");
		}else{
			if(cityStyle.equals("IS_P")){
				senderInfo.setSenderCityProvinceText("");
				senderInfo.setSenderCityProvince("");
			}
		}
	}
}
