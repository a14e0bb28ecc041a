/*
 * Shows the personal-center settings page and routes taps on its rows to nickname editing, the
 * receiver address list, the price checker, the about page, or a route-data refresh. onCreateView
 * looks up the views before onResume calls initData, which fills the nickname and referral-code
 * labels from the current user. The refresh downloads on a new thread while a progress dialog is
 * shown, then posts one result message to a handler that holds the fragment only weakly. That
 * handler forwards to the fragment's handleMessage on the thread that built the fragment, which
 * updates the cached address JSON and shows a toast.
 */
package com.cyberia.saascustomer.setup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberia.model.GlobalData;
import com.cyberia.model.Order;
import com.cyberia.model.User;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.delivegoods.ReceiverAddressListActivity;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.AddressUtils;
import com.cyberia.saascustomer.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class PersonalCenterFragment extends Fragment implements View.OnClickListener {
    private TextView setupModifyName;
    private TextView setupRecommendedCode;
    //城市线路数据文件的路径
    private final String addressUrl = "u//version//city//json.txt";
    /**
     * Message codes the refresh thread sends to the handler; handleMessage switches on them.
     */
    private static final int UPDATA_FAIL = 0;
    private static final int UPDATA_SUCCESS = 1;
    /**
     * Built when the fragment is constructed, so its messages are handled on that thread; the
     * nested static class keeps only a weak reference, so a queued message does not keep the
     * fragment reachable.
     */
    private Handler handler = new PersonalCenterHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_center, null);
        initView(view);

        return view;
    }

    private void initData() {
        //清除上张单据信息
        GlobalData.getInstance().setOrder(new Order());
        User user = GlobalData.getInstance().getCurrentUser();
        // Falls back to the user saved in preferences when no user is in memory or it has no
        // phone, and stores it globally so other screens read the same user; the lines below
        // assume this yields a non-null user.
        if (user == null || !Utils.isNotNull(user.getPhone())) {
            user = ActivityUtils.getUserSharePre(getActivity().getApplicationContext());
            GlobalData.getInstance().setUser(user);
        }
        setupModifyName.setText(user.getNick());
        setupRecommendedCode.setText(String.valueOf(user.getReferralCode()));
    }

    /**
     * Calling initData here rather than once in onCreateView refreshes the labels each time the
     * page returns to the front, for example after the nickname screen closes.
     */
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart("个人中心（ragmentPage1）");
        initData();
    }

    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd("个人中心（ragmentPage1）");
    }

    private void initView(View view) {
        //设置顶部名称
        ActivityUtils.setTitle(getActivity().findViewById(R.id.head_title_view), getActivity().getApplicationContext(), getResources().getString(R.string.set_up));
        //修改昵称
        LinearLayout modifyNickNameLl = (LinearLayout) view.findViewById(R.id.setup_modify_name_ll);
        modifyNickNameLl.setOnClickListener(this);
        setupModifyName = (TextView) view.findViewById(R.id.setup_modify_name);
        setupRecommendedCode = (TextView) view.findViewById(R.id.setup_recommended_code);
        //收货地址列表
        TextView addressListTv = (TextView) view.findViewById(R.id.setup_address_list_tv);
        addressListTv.setOnClickListener(this);
        //查价器
        TextView priceCheckTv = (TextView) view.findViewById(R.id.setup_price_check_tv);
        priceCheckTv.setOnClickListener(this);
        //关于我们
        TextView aboutUstv = (TextView) view.findViewById(R.id.setup_about_us_tv);
        aboutUstv.setOnClickListener(this);
        //更新线路
        TextView setupAddressUpdata = (TextView) view.findViewById(R.id.setup_address_updata);
        setupAddressUpdata.setOnClickListener(this);

    }

    public void onClick(View v) {
        // One intent is shared by the navigation cases; the refresh case does not use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.setup_address_updata:
            	
        		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        		// The dialog cannot be dismissed by tapping outside, so the user waits until the
        		// worker thread dismisses it.
        		progressDialog.setCanceledOnTouchOutside(false);
        		progressDialog.setMessage("正在检查更新");
        		progressDialog.show();
        		
                // Network I/O runs off the UI thread; each run ends by posting exactly one
                // message, success or failure.
                new Thread() {
                    public void run() {
                        try {
                        	// Success only means this call returned without throwing; any
                        	// exception, of any type, leads to UPDATA_FAIL instead.
                        	AddressUtils.downLoadAddress(GlobalData.getContext(), "http://saas.example/" + addressUrl);
                            progressDialog.dismiss();
                            Message msg = new Message();
                            msg.what = UPDATA_SUCCESS;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = UPDATA_FAIL;
                            handler.sendMessage(msg);
                        }
                    }
                }.start();
                break;
            case R.id.setup_modify_name_ll:
                intent.setClass(getActivity(), ModifyNickActivity.class);
                startActivity(intent);
                break;
            case R.id.setup_address_list_tv:
                intent.setClass(getActivity(), ReceiverAddressListActivity.class);
                intent.putExtra("pageName", "个人中心（ragmentPage1）");
                startActivity(intent);
                break;
            case R.id.setup_price_check_tv:
                intent.setClass(getActivity(), PriceCheckActivity.class);
                startActivity(intent);
                break;
            case R.id.setup_about_us_tv:
                intent.setClass(getActivity(), AboutUsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    
    static class PersonalCenterHandler extends Handler {
        private WeakReference<PersonalCenterFragment> mFragment;
        PersonalCenterHandler(PersonalCenterFragment fragment) {
            mFragment = new WeakReference<PersonalCenterFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PersonalCenterFragment fragment = mFragment.get();
            // If the fragment has been collected, the result message is dropped.
            if(fragment != null){
            	fragment.handleMessage(msg);
            }
        }
    }
    
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case UPDATA_SUCCESS:
            	// On success, the address JSON is reloaded through AddressUtils and cached in
            	// GlobalData, so later screens see the new routes. The application context serves
            	// even when the fragment has left its activity before the download ended.
            	GlobalData.getInstance().setAddressJson(AddressUtils.getJson(GlobalData.getContext()));
            	Toast.makeText(GlobalData.getContext(), "已是最新线路！", Toast.LENGTH_LONG).show();
                break;
            // On failure the cached address JSON in GlobalData is left as it was.
            case UPDATA_FAIL:
            	Toast.makeText(GlobalData.getContext(), "更新线路失败！", Toast.LENGTH_LONG).show();
                break;
                
            default:
                break;
        }
    }

}
