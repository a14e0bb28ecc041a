/*
 * Receives the result of a WeChat pay request through the SDK callback interface. onCreate loads
 * the shared PayInfo from GlobalData, or a new one if none is stored, then hands the launching
 * intent to the SDK, which reports back through onResp; onNewIntent does the same when an existing
 * instance is reused. onResp writes a success flag and the error code into PayInfo, stores it back
 * in GlobalData, passes it to PayResultActivity and finishes. onResume and onPause report the
 * session to the analytics library.
 */
package com.cyberia.saascustomer.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.cyberia.model.GlobalData;
import com.cyberia.model.PayInfo;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.delivegoods.PayResultActivity;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	private ProgressDialog dialog = null;
	private PayInfo payInfo;

	@Override
  public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
        // Runs before the intent is handled so payInfo is never null when onResp writes to it.
        initData();	
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
    	api.handleIntent(getIntent(), this);
    	setContentView(R.layout.activity_pay_success);
		initView();
          
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Description:初始化view
	 */
	private void initView() {
		ActivityUtils.setTitle(findViewById(R.id.head_title_view),
				getApplicationContext(), getResources().getString(R.string.title_pay_result));
	}	
	/**
	 * Description:初始化数据
	 */
	private void initData() {
		payInfo = GlobalData.getInstance().getPayInfo();
		if (payInfo == null) {
			payInfo = new PayInfo();
		}
	}	
	
	   @Override
	    protected void onNewIntent(Intent intent) {
	        super.onNewIntent(intent);

	        // Replaces the stored intent so later getIntent calls see the newest one, not the one
	        // that first created the activity.
	        setIntent(intent);
	        api.handleIntent(intent, this);
	    }
	    
	    
	    @Override
	    public void onReq(BaseReq req) {
	    }
	    /**微信支付返回回调方法
	     * errCode 为0表示成功, 其他值表示不成功
	     */    
	    
		@Override
		public void onResp(BaseResp resp) {						
			
			// Responses of any other type are ignored and the activity stays open.
			if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
				// Any nonzero code, e.g. -2, takes the failure branch and is stored as the string
				// "-2" beside success flag "0".
				if(resp.errCode == 0){
					dialog=ActivityUtils.setDialog(this,"",getApplication().getResources().getString(R.string.dialog_pay_result_ok));
					payInfo.setSuccess("1");
					payInfo.setErrorCode(String.valueOf(resp.errCode));
					GlobalData.getInstance().setPayInfo(payInfo);
		        	if(dialog!=null)dialog.dismiss();
		        	Intent intent=new Intent(WXPayEntryActivity.this,PayResultActivity.class);
		        	// The same PayInfo goes both to GlobalData and into the intent extra, so
		        	// PayResultActivity can read it from either place.
		        	intent.putExtra("payInfo",payInfo);
		        	startActivity(intent);
		        	finish();
				}else{	
					dialog=ActivityUtils.setDialog(this,"",getApplication().getResources().getString(R.string.dialog_pay_result_fail));
					payInfo.setSuccess("0");
					payInfo.setErrorCode(String.valueOf(resp.errCode));
					GlobalData.getInstance().setPayInfo(payInfo);
					Intent intent=new Intent(WXPayEntryActivity.this,PayResultActivity.class);
		        	intent.putExtra("payInfo",payInfo);
		        	startActivity(intent);
		        	finish();
		        	if(dialog!=null)dialog.dismiss();
				}				
					        	
			
		}
	}
}
