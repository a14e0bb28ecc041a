/*
 * Hosts the app's three bottom tabs. On start it also checks whether the app or the stored address
 * data needs updating. onCreate initialises the push service, builds the tabs, picks the starting
 * tab from the intent's pageName extra, and sends the version request with the saved addressCode.
 * Server replies and the results of the background download all arrive as Messages through a
 * handler that holds the activity only weakly. A version reply either shows the APK update dialog
 * or starts a download of new address data, and then stores the returned user data. A rejected
 * token sends the user to login.
 */
package com.cyberia.saascustomer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberia.common.AppConstants;
import com.cyberia.common.ServiceDefine;
import com.cyberia.model.ApkUpdataInfo;
import com.cyberia.model.GlobalData;
import com.cyberia.model.User;
import com.cyberia.saascustomer.delivegoods.DeliverGoodsFragment;
import com.cyberia.saascustomer.orders.OrderCenterFragment;
import com.cyberia.saascustomer.setup.PersonalCenterFragment;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.AddressUtils;
import com.cyberia.saascustomer.utils.Utils;
import com.cyberia.saascustomer.utils.WebUtils;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener
{
	/**
	 * Codes posted by analyzeJson (CLIENT) and by its download thread (SUCCESS, FAIL).
	 * handleMessage switches on them together with the ServiceDefine codes, so a value shared with
	 * one of those would not compile.
	 */
	private static final int UPDATA_FAIL = 0;
	private static final int UPDATA_SUCCESS = 1;
	private static final int UPDATA_CLIENT = 2;

	private FragmentTabHost mTabHost;
	private LayoutInflater layoutInflater;
	/**
	 * These three arrays are read in parallel by initView and getTabItemView: index i gives tab i
	 * its fragment, icon and label. The label is also the tab tag, so the arrays must keep the
	 * same length and order.
	 */
	private Class<?> fragmentArray[] = { DeliverGoodsFragment.class, OrderCenterFragment.class,
			PersonalCenterFragment.class };
	private int mImageViewArray[] = { R.drawable.ic_deliver_goods, R.drawable.ic_order_center,
			R.drawable.ic_personal_center };
	private String mTextviewArray[] = { "我要发货", "订单中心", "个人中心" };
	/**
	 * Time of the last Back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint only.
	 */
	private long mExitTime;
	private Bundle bundle;
	/**
	 * Set in initData and read again by the download thread when it saves the new addressCode.
	 */
	SharedPreferences sharedPreferences;
	private User user;
	/**
	 * Replaced in analyzeJson just before UPDATA_CLIENT is posted, and read when that message is
	 * handled.
	 */
	private ApkUpdataInfo apkUpdataInfo = new ApkUpdataInfo();

	/**
	 * handler 句柄
	 */
	private Handler handler = new MainHandler(this);

	/**
	 * Holds the activity only through a WeakReference, so queued messages do not keep a finished
	 * activity alive. Once the activity has been collected, its messages are dropped.
	 */
	static class MainHandler extends Handler
	{
		private WeakReference<MainActivity> mActivity;

		MainHandler(MainActivity activity) {
			mActivity = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Initialised before initData, which reads the push client id for the version request.
		PushManager.getInstance().initialize(this.getApplicationContext());
		// initView must run first, because initData selects a tab on the mTabHost that initView
		// creates and fills.
		initView();
		initData();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 数据初始化
	 */
	private void initData()
	{
		String pageName = getIntent().getStringExtra("pageName");
		if (pageName == null)
		{
			pageName = "";
		}
		// A switch on a String throws on null, which is why null is replaced by the empty string
		// above. A missing or unknown pageName falls to tab 0, the same tab the first group
		// selects.
		switch (pageName)
		{
		case "发货主页（FragmentPage2）":
		case "附加服务（AttachServiceActivity）":
			mTabHost.setCurrentTab(0);
			break;
		case "待发货（OrdersDfhActivity）":
		case "待付运费（OrdersDfyfActivity）":
		case "待付定金（OrdersDfdjActivity）":
			mTabHost.setCurrentTab(1);
			break;
		default:
			mTabHost.setCurrentTab(0);
			break;
		}
		// addressCode is the last address data version saved, read as 0 when none has been stored
		// yet.
		sharedPreferences = this.getSharedPreferences("zhihuiwuliu", Context.MODE_PRIVATE);
		user = ActivityUtils.getUserInfo(this);
		try
		{
			// Sends the app version code, the stored address version and the push client id. The
			// reply is delivered through handler.
			WebUtils.getVersion(user.getAccessToken(), user.getUserId(), ActivityUtils.getVersionCode(this),
					String.valueOf(sharedPreferences.getInt("addressCode", 0)),
					PushManager.getInstance().getClientid(this), handler);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 视图初始化
	 */
	private void initView()
	{
		layoutInflater = LayoutInflater.from(this);
		// 初始化按钮
		ImageButton messageBtn = (ImageButton) findViewById(R.id.message_btn);
		messageBtn.setOnClickListener(this);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before addTab; each tab's fragment is placed in the realtabcontent
		// container.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		int count = fragmentArray.length;
		for (int i = 0; i < count; i++)
		{
			// Each tab is tagged with its own label and uses the fragment at the same index.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], bundle);
			// 底部选项框背景色
			mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.WHITE);
		}

	}

	/**
	 * GetTabItemView
	 * 
	 * @param index
	 * @return View
	 */
	private View getTabItemView(int index)
	{
		// A fresh view is inflated on each call, because one indicator view cannot be attached to
		// two tabs.
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);

		return view;
	}

	/**
	 * 数据响应
	 */
	public void handleMessage(Message msg)
	{
			// Called from MainHandler on the thread that created the handler, so toasts and
			// dialogs are shown directly.
			switch (msg.what)
			{
				case UPDATA_SUCCESS:
					// After a successful download the address JSON is reloaded into the shared
					// GlobalData.
					GlobalData.getInstance().setAddressJson(AddressUtils.getJson(this));
					Toast.makeText(this, "已是最新线路！", Toast.LENGTH_LONG).show();
					break;
				case UPDATA_FAIL:
					Toast.makeText(this, "更新线路失败！", Toast.LENGTH_LONG).show();
					break;
				case UPDATA_CLIENT:
					ActivityUtils.showApkUpdataDialog(apkUpdataInfo, this);
					break;
				case ServiceDefine.SERVICE_VERSION_UPDATE:
					// The version reply arrives as a JSONObject in msg.obj.
					JSONObject objJson = (JSONObject) msg.obj;
					analyzeJson(objJson);
					break;
				case ServiceDefine.SERVICE_FAILED:
					ActivityUtils.setMessageShowId(this.getApplicationContext(), this,
							R.string.error_network_connection_failed);
					break;
			}
	}

	/**
	 * 数据解析
	 * 
	 * @param jsonObject
	 */
	private void analyzeJson(JSONObject jsonObject)
	{
		try
		{
			// Only success and token failure are acted on; every other result code is ignored.
			int jsonResultCode = ActivityUtils.getStatusJson(this, jsonObject);
			switch (jsonResultCode)
			{
			// 成功
				case AppConstants.JSON_SUCCESS:
					JSONObject dataJson = jsonObject.getJSONObject("data");
					// An app update takes priority, and the address check is skipped for this
					// reply. getString throws if either flag is missing, and the catch below
					// handles that.
					if (dataJson.getString("isUpdateVersion").equals("1"))
					{
						apkUpdataInfo = Utils.getApkUpdataInfo(dataJson.getJSONObject("versionInfo"));
						Message msg = new Message();
						msg.what = UPDATA_CLIENT;
						// The update dialog is shown later in handleMessage, using the
						// apkUpdataInfo assigned just above.
						handler.sendMessage(msg);
					}
					else if (dataJson.getString("isUpdateCityConfigVersion").equals("1"))
					{
						JSONObject cityConfigVersionInfo = dataJson.getJSONObject("cityConfigVersionInfo");
						// verCode must be an integer string. Otherwise parseInt in the thread
						// throws, and the failure is reported as UPDATA_FAIL.
						final String addressVer = cityConfigVersionInfo.getString("verCode");
						final String addressUri = cityConfigVersionInfo.optString("verDownloadUri");
						// Outside touches do not close the dialog; both paths of the thread below
						// dismiss it.
						final ProgressDialog progressDialog = new ProgressDialog(this);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setMessage("正在检查更新");
						progressDialog.show();
						// The download runs off the main thread, and its result returns only as a
						// handler message.
						new Thread()
						{
							@Override
							public void run()
							{
								try
								{
									// optString gives an empty path when verDownloadUri is absent,
									// so only the fixed base is requested.
									AddressUtils.downLoadAddress(getApplicationContext(), "http://logistics.example/"
											+ addressUri);
									// The new version code is written only once the file has been
									// downloaded, so a failed download is offered again.
									SharedPreferences.Editor editor = sharedPreferences.edit();
									editor.putInt("addressCode", Integer.parseInt(addressVer));
									editor.commit();
									progressDialog.dismiss();
									Message msg = new Message();
									msg.what = UPDATA_SUCCESS;
									handler.sendMessage(msg);
								} catch (Exception e)
								{
									progressDialog.dismiss();
									e.printStackTrace();
									Message msg = new Message();
									msg.what = UPDATA_FAIL;
									handler.sendMessage(msg);
								}
							}
						}.start();
					}
					// Runs for every successful reply, even while a download may still be running.
					// The returned user data is saved to preferences, read back, and made the
					// global current user.
					ActivityUtils.setUserInfoPre(dataJson, this);
					user = ActivityUtils.getUserSharePre(this);
					GlobalData.getInstance().setUser(user);
					break;
			// 未登录
				case AppConstants.JSON_FAIL_TOKEN:
					// Clears the global session, opens login and finishes this activity, so Back
					// does not return here.
					GlobalData.getInstance().exit();
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
					finish();
					break;
			// 其他问题
				default:
					break;
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			String jsonError = getString(R.string.error_network_connection_failed);
			ActivityUtils.setMessageShowStr(this, jsonError);
		}
	}

	/**
	 * 物理键 Back 监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only Back is consumed here; other keys (volume and the like) keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 响应 Back 事件退出
	 */
	private void exit()
	{
		// Double press to exit. For example, presses at 0 ms and 1500 ms exit the app. Presses at
		// 0 ms and 2500 ms only show the hint twice, because the gap is over 2000 ms.
		if (System.currentTimeMillis() - mExitTime > 2000)
		{
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		}
		else
		{
			// Global state is cleared before the process is ended.
			GlobalData.getInstance().exit();
			android.os.Process.killProcess(android.os.Process.myPid());
			finish();
		}
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		// Only the message button is registered with this listener, in initView.
		switch (v.getId())
		{
		// 消息中心
			case R.id.message_btn:
				intent = new Intent();
				intent.setClass(this, MessageActivity.class);
				startActivity(intent);
				break;
		}
	}
}
