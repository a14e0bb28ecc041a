/*
 * Lets the user pick a county under a prefecture chosen earlier, for either the receiver or the
 * sender address, as the CITY_STYLE extra selects. initData takes the order from GlobalData and
 * looks up the county list in the shared address JSON. initView lays the counties out three per
 * row, and setButtonEnable greys out counties that are not open for that side and wires the rest
 * to store the choice and close. Backing out clears the whole address of the side being edited.
 */
package com.cyberia.saascustomer.delivegoods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class CountyListActivity extends Activity implements
		OnClickListener {

	private ImageButton backBtn;
	/**
	 * Result code passed to setResult when a county is picked in IS_P mode.
	 */
	public static int countyListResultCode = 1;

	private Order order;
	private SenderInfo senderInfo;
	private List<CityInfo> cityList;
	
	/**
	 * Holds the CITY_STYLE extra: IS_P edits the sender, while IS_D or no extra edits the
	 * receiver; any other value matches no branch in initData, setButtonEnable or onBackPressed.
	 */
	private String cityStyle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_city);
		// 初始化
		initData();
		
		initView();

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("获取县列表（CountyListActivity）"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("获取县列表（CountyListActivity）");
		MobclickAgent.onPause(this);
	}

	private void initData() {
		cityStyle = getIntent().getStringExtra("CITY_STYLE");
		// 原订单信息
		order = GlobalData.getInstance().getOrder();
		// A missing order or sender info is replaced by an empty one, so the click handlers and
		// onBackPressed can dereference both fields without a null check.
		if (order == null) {
			order = new Order();
		}
		// 发货人信息
		senderInfo = order.getSenderInfo();
		if (senderInfo == null) {
			senderInfo = new SenderInfo();
		}
		
		String cityNameStr = null;
		// The prefecture name stored on the side being edited is the key AddressUtils uses to find
		// its counties.
		if(cityStyle == null || cityStyle.equals("IS_D")){
			cityNameStr = order.getReceiverCityPrefectureText();
		}else if(cityStyle.equals("IS_P")){
			cityNameStr = senderInfo.getSenderCityPrefectureText();
		}
		
		cityList = AddressUtils.getCountyList(getApplicationContext(), cityNameStr, GlobalData.getInstance().getAddressJson());
	}
	
	private void initView() {
		View v = findViewById(R.id.head_title_back_view);

		ActivityUtils.setTitle(v, getApplicationContext(),
				getResources().getString(R.string.title_activity_district_select));
		TextView cityTv = (TextView) findViewById(R.id.city_head_tv);
		cityTv.setText(getResources().getString(R.string.county_select));

		backBtn = (ImageButton) v.findViewById(R.id.title_back_btn);
		backBtn.setOnClickListener(this);
		
		//设置地址列表
		LinearLayout cityListView = (LinearLayout)findViewById(R.id.city_list);
		
		LayoutInflater inflater =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = null;
		for(int i = 0; i < cityList.size(); i++){
			CityInfo cityInfo = cityList.get(i);
			
			// Index 0 of each group of three inflates a new row, and indexes 1 and 2 fill the row
			// still held in view, which is why view is declared outside the loop.
			if(i%3 == 0){
				view = inflater.inflate(R.layout.list_city_common, null);
				
				AdaptiveFontTextView city1Btn = (AdaptiveFontTextView)view.findViewById(R.id.city_1_btn);
				city1Btn.setText(cityInfo.getCityName());
				city1Btn.setTag(cityInfo.getCode());
				
				setButtonEnable(city1Btn, cityInfo);
				
				// A row is added once its third slot is filled, or sooner if the list ends
				// mid-row. For five counties, i=0..2 fill and add row one, i=3 starts row two, and
				// i=4 fills its second slot and adds it, leaving slot three as the layout defines
				// it. An empty list adds no rows.
				if(i == cityList.size() - 1){
					cityListView.addView(view);
				}
			}else if(i%3 == 1){
				AdaptiveFontTextView city2Btn = (AdaptiveFontTextView)view.findViewById(R.id.city_2_btn);
				city2Btn.setText(cityInfo.getCityName());
				city2Btn.setTag(cityInfo.getCode());
				
				setButtonEnable(city2Btn, cityInfo);
				
				if(i == cityList.size() - 1){
					cityListView.addView(view);
				}
				
			}else if(i%3 == 2){
				AdaptiveFontTextView city3Btn = (AdaptiveFontTextView)view.findViewById(R.id.city_3_btn);
				city3Btn.setText(cityInfo.getCityName());
				city3Btn.setTag(cityInfo.getCode());
				
				setButtonEnable(city3Btn, cityInfo);
				
				cityListView.addView(view);
			}
		}

	}
	
	/**
	 * 设置按钮属性
	 * @param btn
	 * @param cityInfo
	 */
	private void setButtonEnable(AdaptiveFontTextView btn, CityInfo cityInfo){
		btn.setTextSize(20);
		
		// The open flag for the side being edited decides the state: getIsd for the receiver,
		// getIsp for the sender, where "0" disables the button.
		if(cityStyle == null || cityStyle.equals("IS_D")){
			if(cityInfo.getIsd().equals("0")){
				btn.setEnabled(false);
				btn.setTextColor(Color.parseColor("#c0c0c0"));
			}else{
				btn.setTextColor(Color.BLACK);
				btn.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// The visible text is the county name and the tag set in initView is its
						// code; both go into the order, which is written back to GlobalData before
						// the activity closes without a result.
						order.setReceiverCityCountyText(((AdaptiveFontTextView)v).getText().toString());
						order.setReceiverCityCounty(v.getTag().toString());
						GlobalData.getInstance().setOrder(order);
				
						finish();
					}
				});
			}
		}else if(cityStyle.equals("IS_P")){
			if(cityInfo.getIsp().equals("0")){
				btn.setEnabled(false);
				btn.setTextColor(Color.parseColor("#c0c0c0"));
			}else{
				// Unlike the receiver branch, the text colour here is left as the layout sets it.
				btn.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						senderInfo.setSenderCityCountyText(((AdaptiveFontTextView)v).getText().toString());
						senderInfo.setSenderCityCounty(v.getTag().toString());
						
						order.setSenderInfo(senderInfo);
						GlobalData.getInstance().setOrder(order);
						
						Intent intent = new Intent();
						intent.setClass(CountyListActivity.this, DeliverInfoInputActivity.class);
						intent.putExtra("senderInfo", senderInfo);
						
						// The sender choice is returned both through GlobalData and through the
						// result intent, which carries the updated senderInfo under the key
						// senderInfo.
						CountyListActivity.this.setResult(countyListResultCode, intent);
						CountyListActivity.this.finish();
					}
				});
			}
		}
		
	}
	
	// 事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity first; the province, prefecture and county
		// codes and names of the side being edited are then blanked.
		super.onBackPressed();
		if(cityStyle == null || cityStyle.equals("IS_D")){
			order.setReceiverProvinceText("");
			order.setReceiverProvince("");
			order.setReceiverCityPrefectureText("");
			order.setReceiverCityPrefecture("");
			order.setReceiverCityCountyText("");
			order.setReceiverCityCounty("");
		}else if(cityStyle.equals("IS_P")){
			senderInfo.setSenderCityProvinceText("");
			senderInfo.setSenderCityProvince("");
			senderInfo.setSenderCityPrefectureText("");
			senderInfo.setSenderCityPrefecture("");
			senderInfo.setSenderCityCountyText("");
			senderInfo.setSenderCityCounty("");
		}
	}
}
