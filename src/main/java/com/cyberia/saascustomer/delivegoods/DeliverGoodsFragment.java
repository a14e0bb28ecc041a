/*
 * Shows the sender's name, phone and address for a new delivery, and makes sure the sender info is
 * filled before the user moves on. Each resume reloads the address JSON, the user and the order's
 * sender info from GlobalData or saved preferences. If no province is known yet, the server's
 * default address is requested, and the reply reaches analyzeJson through the handler. When the
 * server has no default, an AMap location request starts, and onLocationChanged turns the first
 * good fix into province, city and district entries found in the address JSON. From there,
 * dataCheck decides whether saveData stores the result locally and on the server. The next button
 * runs the same dataCheck before opening GoodsInfoActivity.
 */
package com.cyberia.saascustomer.delivegoods;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.cyberia.common.AppConstants;
import com.cyberia.common.ServiceDefine;
import com.cyberia.model.CityInfo;
import com.cyberia.model.GlobalData;
import com.cyberia.model.Order;
import com.cyberia.model.SenderInfo;
import com.cyberia.model.User;
import com.cyberia.model.dics.AddressType;
import com.cyberia.model.dics.PickUpType;
import com.cyberia.saascustomer.LoginActivity;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.setup.PriceCheckActivity;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.AddressUtils;
import com.cyberia.saascustomer.utils.Utils;
import com.cyberia.saascustomer.utils.WebUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliverGoodsFragment extends Fragment implements OnClickListener,
		AMapLocationListener {

	private Order order;
	private User user;
	private SenderInfo senderInfo;

	private TextView senderNameTv;
	private TextView senderTelTv;

	private TextView addressCityTv;
	private TextView addressDetailCityTv;

	private ImageButton nextBtn;

	/**
	 * Keeps the last successful fix; it is assigned in onLocationChanged and not read back in this
	 * class.
	 */
	private AMapLocation aMapLocation;

	private LocationManagerProxy mLocationManagerProxy;
	
	private TextView ispTv;	//发货人城市是否开通显示，1 开通、0 未开通
	
	/**
	 * The handler reaches this fragment only through a WeakReference, so a pending reply does not
	 * keep a destroyed fragment alive; a reply that comes after it has left its activity is dropped.
	 */
	private Handler handler = new SenderInfoHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_deliver_goods, null);

		initView(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("发货主页（FragmentPage2）"); // 统计页面
		// Calling initData on every resume, not only at creation, means sender edits made on
		// DeliverInfoInputActivity show up when the user returns.
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("发货主页（FragmentPage2）");
		// A fix still awaited is dropped; onResume asks for one again through initData.
		stopLocation();
	}

	// 初始化数据
	private void initData() {
		// 按钮初始化
		nextBtn.setEnabled(true);
		// Both controls are reset here because a previous location fix may have shown the not-open
		// flag and disabled the next button.
		ispTv.setVisibility(View.GONE);
		
		String addressJson = AddressUtils.getJson(
				getActivity().getApplicationContext());
		// The address JSON is published in GlobalData because every AddressUtils lookup in this
		// fragment, and the one in CountyListActivity, reads it from there.
		GlobalData.getInstance().setAddressJson(addressJson);
		// 取得用户登录信息
		user = GlobalData.getInstance().getCurrentUser();
		
		// With no current user, or one without a phone, the saved user from preferences is used
		// instead and made current.
		if (user == null
				|| !Utils.isNotNull(user.getPhone()))
		{
			user = ActivityUtils.getUserSharePre(getActivity().getApplicationContext());
			GlobalData.getInstance().setUser(user);
		}
		
		// 初始化发货人信息
		order = GlobalData.getInstance().getOrder();
		
		if (order == null) {
			order = new Order();
		}
		// 初始化发货人信息
		senderInfo = order.getSenderInfo();

		// Sender info missing a province is refilled from preferences keyed by the user's phone;
		// the current, possibly null, senderInfo is passed along with that key.
		if (senderInfo == null || !Utils.isNotNull(senderInfo.getSenderCityProvince())) {
			senderInfo = ActivityUtils.getSenderInfoPre(user.getPhone(), senderInfo,
					getActivity().getApplicationContext());
			order.setSenderInfo(senderInfo);
			GlobalData.getInstance().setOrder(order);
		}
		
		// 从服务器上读取发货人地址，如果客户端上发货人地址为空
		if (!Utils.isNotNull(senderInfo.getSenderCityProvince())) {
			try {
				WebUtils.getSenderDefaultAddress(user.getAccessToken(),
						user.getUserId(), handler);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		setViewData();

	}

	private void setViewData() {
		// 写入页面文本信息
		senderNameTv.setText(senderInfo.getSenderName());
		senderTelTv.setText(senderInfo.getSenderTel());
		// The three names are joined by single spaces, for example "A B C", and dataCheck later
		// reads this text back to decide whether a city is set.
		addressCityTv.setText(senderInfo.getSenderCityProvinceText() + " "
				+ senderInfo.getSenderCityPrefectureText() + " "
				+ senderInfo.getSenderCityCountyText());
		addressDetailCityTv.setText(senderInfo.getSenderDetailAddress());

	}

	/**
	 * 初始化界面
	 */
	private void initView(View view) {

		View v = getActivity().findViewById(R.id.head_title_view);

		ActivityUtils.setTitle(v, getActivity().getApplicationContext(),
				getResources().getString(R.string.delive_goods));

		// 发货人姓名
		senderNameTv = (TextView) view.findViewById(R.id.sender_name_tv);
		// 发货人电话
		senderTelTv = (TextView) view.findViewById(R.id.sender_tel_tv);
		// 发货人地址
		addressCityTv = (TextView) view
				.findViewById(R.id.sender_address_city_tv);
		// 发货人详细地址
		addressDetailCityTv = (TextView) view
				.findViewById(R.id.sender_address_detail_tv);
		
		ispTv = (TextView) view.findViewById(R.id.is_p_tv);

		// 设置编辑图片按钮监听器
		ImageButton editIb = (ImageButton) view
				.findViewById(R.id.sender_info_edit_ib);
		editIb.setOnClickListener(this);

		// 设置下一步按钮
		nextBtn = (ImageButton) view.findViewById(R.id.delive_goods_next_btn);
		nextBtn.setOnClickListener(this);
		
		// 设置查询价格按钮
		ImageButton priceCheckBtn = (ImageButton) view.findViewById(R.id.check_price_btn);
		priceCheckBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One intent serves all three buttons, and each case sets its own target class.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.sender_info_edit_ib:
			// Location updates stop before leaving, so a late fix cannot overwrite senderInfo
			// while the edit screen is open.
			stopLocation();
			intent.setClass(getActivity(), DeliverInfoInputActivity.class);
			startActivity(intent);
			break;
		case R.id.delive_goods_next_btn:
			if (dataCheck()) {
				order.setPickupType(PickUpType.driver.getKey());
				// 保存Order对象
				GlobalData.getInstance().setOrder(order);
				intent.setClass(getActivity(), GoodsInfoActivity.class);
				startActivity(intent);
			}
			break;			
		case R.id.check_price_btn:
			// The shared order is replaced by a fresh one for the price check. This fragment's
			// order field keeps the old object until initData reloads it on the next resume.
			GlobalData.getInstance().setOrder(new Order());
			intent.setClass(getActivity(), PriceCheckActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * 数据校验
	 * 
	 * @return
	 */
	private Boolean dataCheck() {
		// Checks run in a fixed order; the first one that fails shows its message and leaves valid
		// false, so at most one message appears per call.
		Boolean valid = false;
		if (!Utils.isNotNull(senderNameTv.getText().toString())) {
			ActivityUtils.setMessageShowId(getActivity().getApplication(),
					getActivity(), R.string.deliver_name_is_not_null);
		} else if (!Utils.isNotNull(senderTelTv.getText().toString())) {
			ActivityUtils.setMessageShowId(getActivity().getApplication(),
					getActivity(), R.string.deliver_tel_is_not_null);
		} else if (!Utils.isPhoneCheck(senderTelTv.getText().toString())) {
			ActivityUtils.setMessageShowId(getActivity()
					.getApplicationContext(), getActivity(),
					R.string.login_error_phone);
		} else if (!Utils.isNotNull(addressCityTv.getText().toString()) || addressCityTv.getText().toString().equals(getResources().getString(R.string.delive_goods_start_address))) {
			ActivityUtils.setMessageShowId(getActivity()
					.getApplicationContext(), getActivity(),
					R.string.deliver_city_is_not_null);
		} else if (!Utils.isNotNull(addressDetailCityTv.getText().toString())) {
			ActivityUtils.setMessageShowId(getActivity()
					.getApplicationContext(), getActivity(),
					R.string.deliver_address_detail_is_not_null);
		} else if (addressDetailCityTv.getText().toString().length() <= 5) {
			ActivityUtils.setMessageShowId(getActivity()
					.getApplicationContext(), getActivity(),
					R.string.deliver_address_detail_error);
		} else 
		{
			
				// 判断城市是否开通
			CityInfo cityInfo = AddressUtils.getCityId(getActivity()
					.getApplicationContext(),
					senderInfo.getSenderCityProvinceText(),
					senderInfo.getSenderCityPrefectureText(), GlobalData.getInstance().getAddressJson());
			if (cityInfo.getIsp().equals("0")) { // 城市未开通
				ActivityUtils.setMessageShowId(getActivity()
						.getApplicationContext(), getActivity(),
						R.string.delive_goods_address_not_start);
			} else { // 城市已开通，允许下一步操作
				valid = true;
			}

			
		}

		return valid;
	}

	static class SenderInfoHandler extends Handler {

        private WeakReference<DeliverGoodsFragment> mFragment;

        SenderInfoHandler(DeliverGoodsFragment fragment) {
            mFragment = new WeakReference<DeliverGoodsFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

        	DeliverGoodsFragment fragment = mFragment.get();
            // Every path below calls getActivity(), so a message arriving after the fragment is
            // detached is skipped here.
            if (fragment != null && fragment.getActivity() != null) {
                fragment.handleMessage(msg);
            }
        }
    }
	
	public void handleMessage(Message msg){
		// A default-address reply carries its JSONObject in msg.obj; any what value other than the
		// two cases below is ignored.
		switch (msg.what) {
		case ServiceDefine.SERVICE_SENDER_DEFAULT_ADDRESS:
			// 取得返回的json内容
			JSONObject objJson = (JSONObject) msg.obj;
			analyzeJson(objJson);

			break;
		case ServiceDefine.SERVICE_FAILED:	//网络无法链接，稍后再试
			ActivityUtils.setMessageShowId(getActivity().getApplicationContext(), getActivity(), R.string.error_network_connection_failed);
			break;
		default:
			break;
		}
	}

	// 返回的json内容解析
	private void analyzeJson(JSONObject jsonObject) {
		try {
			// getStatusJson turns the reply into one of the AppConstants result codes handled
			// below.
			int jsonResultCode = ActivityUtils.getStatusJson(getActivity().getApplicationContext(), jsonObject);

			switch (jsonResultCode) {
			case AppConstants.JSON_SUCCESS:
				// 取得响应内容
				JSONObject dataJson = jsonObject.getJSONObject("data");
				
				// A null or absent detail means the server has no default sender address, and the
				// else branch falls back to location.
				if(!dataJson.isNull("detail")){
					// 取得明细
					JSONObject detailJson = dataJson.getJSONObject("detail");
					// 地址Id
					senderInfo.setSenderId(detailJson.getString("addressId"));
					// 用户姓名
					senderInfo.setSenderName(detailJson.getString("name"));
					// 用户电话
					senderInfo.setSenderTel(detailJson.getString("tel"));
					// 省（码）
					senderInfo.setSenderCityProvince(detailJson.getString("cityProvince"));
					// 省（名称）
					senderInfo.setSenderCityProvinceText(detailJson.getString("cityProvinceText"));
					// 市（码）
					senderInfo.setSenderCityPrefecture(detailJson.getString("cityPrefecture"));
					// 市（名称）
					senderInfo.setSenderCityPrefectureText(detailJson.getString("cityPrefectureText"));
					// 区（码）
					senderInfo.setSenderCityCounty(detailJson.getString("cityCounty"));
					// 区（名称）
					senderInfo.setSenderCityCountyText(detailJson.getString("cityCountyText"));
					// 发货人详细地址
					senderInfo.setSenderDetailAddress(detailJson.getString("detailAddress"));
					// 发货人完整地址
					senderInfo.setSenderAllAddress(detailJson.getString("addressAllDetail"));
					
					order.setSenderInfo(senderInfo);
					// Storing under the user's phone lets the next initData find the address in
					// preferences without asking the server again.
					ActivityUtils.setSenderInfoPre(user.getPhone(), senderInfo, getActivity().getApplicationContext());
					setViewData();
				}else{
					Drawable drawable = getResources().getDrawable(R.drawable.ic_location_1);
					// A drawable needs bounds before setCompoundDrawables will draw it; its own
					// minimum size is used here.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					addressCityTv.setCompoundDrawables(drawable, null, null, null);
					
					// Name and phone come from the logged-in user, because only the address is
					// filled by location.
					senderInfo.setSenderName(user.getNick());
					senderInfo.setSenderTel(user.getPhone());
					//启动定位服务
					initLocation();
				}
				
				
				break;
			case AppConstants.JSON_FAIL_TOKEN:
				// An expired token clears GlobalData, opens the login screen and finishes the host
				// activity.
				GlobalData.getInstance().exit();
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().finish();
				break;
			default:
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// ---------------------------------------------------------------------------------------------
	// 实现
	// 位置服务
	// ---------------------------------------------------------------------------------------------
	/**
	 * 方法必须重写
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onProviderEnabled(String provider) {

	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * 定位设置
	 */
	private void initLocation() {
		
		// stopLocation destroys and nulls this proxy, so each call fetches a new instance.
		mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
		// 网络定位，间隔1000毫秒、15米，并开启GPS混合定位
		mLocationManagerProxy.requestLocationData(
				"lbs", 1000, 15, this);
		mLocationManagerProxy.setGpsEnable(true);
	}

	/**
	 * 定位回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only a fix with error code 0 is used; a failed fix leaves updates running until
		// stopLocation or onPause.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			// 定位成功回调信息，设置相关消息
			Bundle locBundle = amapLocation.getExtras();
			String detailAddress = "";
			if (locBundle != null) {
				String desc = locBundle.getString("desc");
				
				// Tokens of desc from index 2 on are joined with no separator: "a b c d" gives
				// "cd".
				for (int i = 2; i < desc.split(" ").length; i++) {
					detailAddress += desc.split(" ")[i];
				}
			}

			
			String provinceStr = amapLocation.getProvince();
			if(!Utils.isNotNull(provinceStr)){
				// When no province is reported, the city name stands in as the province lookup
				// key.
				provinceStr = amapLocation.getCity();
			}
			
			String endFlag = provinceStr.substring(provinceStr.length() - 1, provinceStr.length());
			// One trailing 市 is cut, so "X市" becomes "X" before the province lookup.
			if(endFlag.equals("市")){
				provinceStr = provinceStr.substring(0, provinceStr.length() - 1);
			}
			
			//省级信息
			CityInfo cityInfo = AddressUtils.getProvinceId(getActivity().getApplicationContext(), provinceStr, GlobalData.getInstance().getAddressJson());
			senderInfo.setSenderCityProvinceText(provinceStr);
			senderInfo.setSenderCityProvince(cityInfo.getCode());
			
			// Province, city and district each check their own open flag; any one of them with "0"
			// shows the flag and disables next until initData resets both.
			if (cityInfo.getIsp().equals("0")) { // 未开通显示暂不开通标识，并禁用发货按钮
				ispTv.setVisibility(View.VISIBLE);		//设置未开通标识
				nextBtn.setEnabled(false);				//禁用发货按钮
			}
			
			
			// 市级信息
			cityInfo = AddressUtils.getCityId(getActivity().getApplicationContext(), provinceStr, amapLocation.getCity(), GlobalData.getInstance().getAddressJson());
			senderInfo.setSenderCityPrefectureText(cityInfo.getCityName());
			senderInfo.setSenderCityPrefecture(cityInfo.getCode());
			
			if (cityInfo.getIsp().equals("0")) { // 未开通显示暂不开通标识，并禁用发货按钮
				ispTv.setVisibility(View.VISIBLE);		//设置未开通标识
				nextBtn.setEnabled(false);				//禁用发货按钮
			}
			
			
			//区级信息
			cityInfo = AddressUtils.getDistrictId(getActivity().getApplicationContext(), provinceStr, amapLocation.getCity(), amapLocation.getDistrict(), GlobalData.getInstance().getAddressJson());
			senderInfo.setSenderCityCountyText(cityInfo.getCityName());
			senderInfo.setSenderCityCounty(cityInfo.getCode());
			
			if (cityInfo.getIsp().equals("0")) { // 未开通显示暂不开通标识，并禁用发货按钮
				ispTv.setVisibility(View.VISIBLE);		//设置未开通标识
				nextBtn.setEnabled(false);				//禁用发货按钮
			}
			
			senderInfo.setSenderDetailAddress(detailAddress);
			// 发货人完整地址
			senderInfo.setSenderAllAddress(senderInfo
					.getSenderCityProvinceText()
					+ senderInfo.getSenderCityPrefectureText()
					+ senderInfo.getSenderCityCountyText()
					+ senderInfo.getSenderDetailAddress());

			order.setSenderInfo(senderInfo);
			
			// A not-open address is still saved to GlobalData and preferences here, so the user
			// sees it again on the next visit.
			if(ispTv.getVisibility() == View.VISIBLE){
				// 保存信息
				GlobalData.getInstance().setOrder(order);
				ActivityUtils.setSenderInfoPre(user.getPhone(), senderInfo, getActivity().getApplicationContext());
			}

			// 写入页面文本信息
			setViewData();
			
			// On success dataCheck leads to saveData; on failure it shows its message right after
			// the fix, with no button press.
			if(dataCheck())
			{
				saveData();
			}
			// 停止定位
			stopLocation();
			
			aMapLocation = amapLocation;

		}
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// The null check and the reset below let this run any number of times, from onPause,
		// onClick and onLocationChanged alike.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}
	
	private void saveData() {
		
		// 保存发货人信息
		ActivityUtils.setSenderInfoPre(user.getPhone(), senderInfo, getActivity().getApplicationContext());
		// The sender info goes to preferences, to GlobalData's order, and then to the server.
		GlobalData.getInstance().getOrder().setSenderInfo(senderInfo);
		
		try
		{
		// With no address id yet the address is created on the server; otherwise the existing one
		// is edited. Either reply goes to handler.
		if (!Utils.isNotNull(senderInfo.getSenderId()))
		{
			WebUtils.AddressAdd(user.getAccessToken(), user.getUserId(), AddressType.sender.getKey(), senderInfo.getSenderName(), senderInfo.getSenderTel(), 
					senderInfo.getSenderDetailAddress(), senderInfo.getSenderCityProvince(), senderInfo.getSenderCityPrefecture(), 
					senderInfo.getSenderCityCounty(),handler);
		}else
		{
			WebUtils.editAddressInfo(user.getAccessToken(), user.getUserId(), senderInfo.getSenderId(), AddressType.sender.getKey(), 
					senderInfo.getSenderName(), senderInfo.getSenderTel(),
					senderInfo.getSenderDetailAddress(), senderInfo.getSenderCityProvince(), senderInfo.getSenderCityPrefecture(), 
					senderInfo.getSenderCityCounty(),handler);
		}
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		
	}

}
