/*
 * Shows the tracking history of a single order as a list of time and content rows. onCreate sets
 * the layout, wires the back button, then reads orderId from the starting Intent. It shows a
 * loading dialog and asks WebUtils.orderLogistics for the history, passing in this activity's
 * handler. Replies arrive through OrderLogisticssDetailHandler in handleMessage, which shows a
 * network error or parses the reply in analyzeJson, then dismisses the dialog. On success one
 * inflated row per list entry is appended to logisticsDetailLL; on a token failure the user is
 * logged out and sent to login.
 */
package com.cyberia.saascustomer.orders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberia.common.AppConstants;
import com.cyberia.common.ServiceDefine;
import com.cyberia.model.GlobalData;
import com.cyberia.model.User;
import com.cyberia.saascustomer.LoginActivity;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.WebUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流详情
 */
public class OrderLogisticssDetailActivity extends Activity implements
        View.OnClickListener {
    /**
     * 全局变量
     */

    // 返回按钮
    private ImageButton backBtn;
    // 加载进度条
    private ProgressDialog dialog;
    // 订单id
    private String orderId;
    // 物流详情数据
    private LinearLayout logisticsDetailLL;
    /**
     * 网络请求结果handler
     */
    private Handler orderLogisticssDetailHandler = new OrderLogisticssDetailHandler(
            this);

    /**
     * 用于从非主线程更新UI
     */
    static class OrderLogisticssDetailHandler extends Handler {
        // 持有弱引用OrderLogisticssDetailActivity,GC回收时会被回收掉.
        private WeakReference<OrderLogisticssDetailActivity> mActivity;

        /**
         * A weak reference lets the activity be collected even while a reply is still queued for
         * it.
         */
        OrderLogisticssDetailHandler(OrderLogisticssDetailActivity activity) {
            mActivity = new WeakReference<OrderLogisticssDetailActivity>(
                    activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OrderLogisticssDetailActivity activity = mActivity.get();
            // Only collection is checked here, so a reply that arrives after finish() but before
            // collection is still processed.
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /***
     *生命周期方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initView must run before
        // initData so that logisticsDetailLL exists when the reply arrives.
        setContentView(R.layout.activity_logistics_detail);
        // 初始化
        initView();
        // 获取用户信息
        initData();
    }

    /**
     * 友盟
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("物流详情（OrderLogisticssDetailActivity）");
        // Starts the analytics session for this activity; onPause closes it with the matching
        // call.
        MobclickAgent.onResume(this);
    }

    /**
     * 友盟
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("物流详情（OrderLogisticssDetailActivity）");
        MobclickAgent.onPause(this);
    }

    /**
     * 页面获取数据
     */
    private void initData() {
        // 订单id
        orderId = getIntent().getStringExtra("orderId");
        // 获取用户信息
        User user = ActivityUtils.getUserInfo(this);
        try {
            // The dialog is shown before the request so handleMessage can dismiss it. If
            // getStringExtra found no orderId, the null is passed on unchanged.
            dialog = ActivityUtils.setDialog(this, "", getApplication()
                    .getResources().getString(R.string.dialog_loading_data));
            WebUtils.orderLogistics(user.getAccessToken(), user.getUserId(),
                    orderId, orderLogisticssDetailHandler);

        } catch (JSONException e) {
            e.printStackTrace();
            // 关闭加载等待框
            ActivityUtils.setDialogDismiss(dialog);
        }
    }

    /***
     * 控件初始化及设置
     */
    private void initView() {
        // 标题titlt设置背景
        View titleBackView = findViewById(R.id.head_title_back_view);
        ActivityUtils
                .setTitle(titleBackView, getApplicationContext(),
                        getResources().getString(R.string.title_logisticss_detail));

        // 实例化
        backBtn = (ImageButton) findViewById(R.id.title_back_btn);
        // 返回按钮
        backBtn.setOnClickListener(this);
        // 详情数据
        logisticsDetailLL = (LinearLayout) findViewById(R.id.logistics_detail_ll);

    }

    /**
     * The dialog is dismissed after every message, whatever its what value, so it never stays open
     * once a reply has come in.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ServiceDefine.SERVICE_FAILED:
                ActivityUtils.setMessageShowId(getApplicationContext(), this,
                        R.string.error_network_connection_failed);
                break;
            case ServiceDefine.SERVICE_ORDERS_LOGISTICS:
                JSONObject objJson = (JSONObject) msg.obj;
                analyzeJson(objJson);
                // 关闭加载等待框
                ActivityUtils.setDialogDismiss(dialog);
                break;
        }
        // 关闭加载等待框
        ActivityUtils.setDialogDismiss(dialog);
    }

    /**
     * 获取物流详情
     */
    private void analyzeJson(JSONObject jsonObject) {
        try {
            int jsonResultCode = ActivityUtils.getStatusJson(this, jsonObject);

            switch (jsonResultCode) {
                case AppConstants.JSON_SUCCESS:
                    // The rows come from data.list. Each entry must have createTime and content
                    // strings.
                    JSONArray listArr = jsonObject.getJSONObject("data")
                            .getJSONArray("list");

                    // Rows are appended in array order and nothing removes earlier children. The
                    // request is made only once, from onCreate.
                    for (int i = 0; i < listArr.length(); i++) {
                        JSONObject object = (JSONObject) listArr.get(i);
                        String createTime = object.getString("createTime");
                        String content = object.getString("content");
                        // Each entry gets its own freshly inflated row, which is filled and then
                        // added to the container.
                        View view = getLayoutInflater().inflate(
                                R.layout.activity_logistics_detail_com, null);
                        TextView timeTv = (TextView) view
                                .findViewById(R.id.logistics_time);
                        timeTv.setText(createTime);
                        TextView contentTv = (TextView) view
                                .findViewById(R.id.logistics_state);
                        contentTv.setText(content);
                        logisticsDetailLL.addView(view);
                    }
                    break;
                // An expired or invalid token clears global data, opens LoginActivity and finishes
                // this screen, so Back does not return here.
                case AppConstants.JSON_FAIL_TOKEN:
                    // 强制退出，重新登录
                    GlobalData.getInstance().exit();
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }

        } catch (JSONException e) {
            // Rows added before the failing entry stay on screen. For example, if the third entry
            // lacks content, two rows are shown and then the error appears.
            e.printStackTrace();
            // 关闭加载等待框
            ActivityUtils.setDialogDismiss(dialog);
            ActivityUtils.setMessageShowStr(this,
                    getString(R.string.error_network_connection_failed));

        }

    }

    /**
     * 设置按钮点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button behaves like the system Back key.
            case R.id.title_back_btn:
                // 返回
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
