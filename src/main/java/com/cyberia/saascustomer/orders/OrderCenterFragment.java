/*
 * Shows how many orders the user has in each of five states and opens a separate list screen when
 * one of the five rows is tapped. onCreateView inflates the layout and wires the rows. Each
 * onResume resets the shared order in GlobalData, reads the stored user and asks WebUtils.orderNum
 * for the counts, passing in this fragment's handler. The reply comes back as a Message through
 * OrderCenterHandler into handleMessage, which either shows a network error or hands the JSON to
 * analyzeJson. analyzeJson writes each count through the unit format, or on a token failure clears
 * global data and sends the user to login.
 */
package com.cyberia.saascustomer.orders;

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

import com.cyberia.common.AppConstants;
import com.cyberia.common.ServiceDefine;
import com.cyberia.model.GlobalData;
import com.cyberia.model.Order;
import com.cyberia.model.User;
import com.cyberia.saascustomer.LoginActivity;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.WebUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单中心
 */
public class OrderCenterFragment extends Fragment implements View.OnClickListener {
    /**
     * 全局变量
     */
    private View view;
    // 待付定金
    private LinearLayout ordersDfdjBtn;
    // 待付定金
    private TextView ordersDfdjNumTv;
    // 待发货
    private LinearLayout ordersDfhBtn;
    // 待发货
    private TextView ordersDfhNumTv;
    // 待付余款
    private LinearLayout ordersDfyfBtn;
    // 待付余款
    private TextView ordersDfyfNumTv;
    // 待签收
    private LinearLayout ordersDqsBtn;
    // 待签收
    private TextView ordersDqsNumTv;
    // 历史
    private LinearLayout ordersHistoryBtn;
    // 历史
    private TextView ordersHistoryNumTv;

    /**
     * Created with the fragment and passed to WebUtils, so every network reply for this screen is
     * delivered here on the main thread.
     */
    private Handler handler = new OrderCenterHandler(this);

    /**
     * 用于从非主线程更新UI
     */
    static class OrderCenterHandler extends Handler {
        // 持有弱引用OrderCenterFragment,GC回收时会被回收掉.
        private WeakReference<OrderCenterFragment> mFragment;

        /**
         * Only a weak reference is kept, so a message still queued after the fragment is gone does
         * not keep the fragment in memory.
         */
        OrderCenterHandler(OrderCenterFragment fragment) {
            mFragment = new WeakReference<OrderCenterFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has already been collected or has left its activity, the message is
            // dropped without any UI update.
            OrderCenterFragment fragment = mFragment.get();
            if (fragment != null && fragment.getActivity() != null) {
                fragment.handleMessage(msg);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the returned root is not attached here and
        // is added by the framework once onCreateView returns it.
        view = inflater.inflate(R.layout.fragment_order_center, null);
        // The views must be looked up before onResume calls initData, because the reply writes
        // into the count TextViews found here.
        initView(view);
        return view;
    }

    /**
     * 页面可见时刷新待付定金、待发货、待付余款、待签收和历史状态
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("订单中心（FragmentPage3）");
        // The request is sent on every resume, so the counts refresh after the user returns from a
        // list screen opened in onClick.
        initData();
    }

    /**
     * 友盟
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("订单中心（FragmentPage3）");
    }

    /**
     * 页面请求数据
     */
    private void initData() {
        // 数据初始化
        GlobalData.getInstance().setOrder(new Order());
        // 获取用户信息
        User user = ActivityUtils.getUserInfo(getActivity()
                .getApplicationContext());

        // If building the request throws, the exception is only printed and no request goes out,
        // so the counts keep whatever text they already had.
        try {
            WebUtils.orderNum(user.getAccessToken(), user.getUserId(), handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***
     * 控件初始化及设置
     */
    private void initView(View view) {
        // 标题titlt设置背景
        ActivityUtils.setTitle(getActivity().findViewById(R.id.head_title_view),
                getActivity().getApplicationContext(),
                getResources().getString(R.string.title_orders_center));

        // 实例化
        ordersDfdjBtn = (LinearLayout) view.findViewById(R.id.orders_dfdj_ll);
        // Each of the five rows uses this fragment as its listener, and onClick tells them apart
        // by view id.
        ordersDfdjBtn.setOnClickListener(this);
        // 待付定金
        ordersDfdjNumTv = (TextView) view.findViewById(R.id.orders_dfdj_num_tv);
        ordersDfhBtn = (LinearLayout) view.findViewById(R.id.orders_dfh_ll);
        ordersDfhBtn.setOnClickListener(this);
        // 待发货
        ordersDfhNumTv = (TextView) view.findViewById(R.id.orders_dfh_num_tv);
        ordersDfyfBtn = (LinearLayout) view.findViewById(R.id.orders_dfyf_ll);
        ordersDfyfBtn.setOnClickListener(this);
        // 待付余款
        ordersDfyfNumTv = (TextView) view.findViewById(R.id.orders_dfyf_num_tv);
        ordersDqsBtn = (LinearLayout) view.findViewById(R.id.orders_dqs_ll);
        ordersDqsBtn.setOnClickListener(this);
        // 待签收
        ordersDqsNumTv = (TextView) view.findViewById(R.id.orders_dqs_num_tv);
        ordersHistoryBtn = (LinearLayout) view
                .findViewById(R.id.orders_history_ll);
        ordersHistoryBtn.setOnClickListener(this);
        // 历史
        ordersHistoryNumTv = (TextView) view
                .findViewById(R.id.orders_history_num_tv);
    }

    /**
     * This is reached only through OrderCenterHandler once the fragment is known to be attached.
     * Message codes other than the two handled here are ignored.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ServiceDefine.SERVICE_FAILED:
                // 网络连接异常
                ActivityUtils.setMessageShowStr(getActivity()
                                .getApplicationContext(),
                        getString(R.string.error_network_connection_failed));
                break;
            case ServiceDefine.SERVICE_ORDERS_NUM:
                // 订单数量
                JSONObject objJson = (JSONObject) msg.obj;
                analyzeJson(objJson);
                break;
        }
    }

    /**
     * 订单数量
     */
    private void analyzeJson(JSONObject jsonObject) {
        try {
            // getStatusJson turns the response into a status code. Only success and token failure
            // are acted on; any other code leaves the counts as they were.
            int jsonResultCode = ActivityUtils.getStatusJson(getActivity()
                    .getApplicationContext(), jsonObject);

            switch (jsonResultCode) {
                case AppConstants.JSON_SUCCESS:
                    // Each of the five keys must exist. If one is missing, getString throws and
                    // the catch below shows the network error, and counts set before that key keep
                    // their new values.
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    ordersDfdjNumTv.setText(setOrderNum(dataJson
                            .getString("daiFuDingJin")));
                    ordersDfyfNumTv.setText(setOrderNum(dataJson
                            .getString("daiFuWeiKuan")));
                    ordersDfhNumTv.setText(setOrderNum(dataJson
                            .getString("daiFaHuoCount")));
                    ordersDqsNumTv.setText(setOrderNum(dataJson
                            .getString("dengdaiqianshou")));
                    ordersHistoryNumTv.setText(setOrderNum(dataJson
                            .getString("yiqianshou")));
                    break;
                // An expired or invalid token clears global data and opens LoginActivity. It also
                // finishes the host activity, so Back does not return to this screen.
                case AppConstants.JSON_FAIL_TOKEN:
                    // 强制退出，重新登录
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
            ActivityUtils.setMessageShowStr(getActivity()
                            .getApplicationContext(),
                    getString(R.string.error_network_connection_failed));
        }

    }

    /**
     * 设置订单数
     *
     * @param num 数量
     */
    private String setOrderNum(String num) {
        // The raw count string fills the placeholder of the order_num_unit resource. For example,
        // a response value "3" yields that resource text with "3" in its place.
        return String.format(getResources().getString(R.string.order_num_unit),
                num);
    }

    @Override
    public void onClick(View v) {
        // One Intent is reused, and only its target class depends on the tapped row. An id not
        // listed below starts nothing.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.orders_dfdj_ll:// 待付定金
                intent.setClass(getActivity(), OrdersDfdjActivity.class);
                startActivity(intent);
                break;

            case R.id.orders_dfh_ll:// 待发货
                intent.setClass(getActivity(), OrdersDfhActivity.class);
                startActivity(intent);
                break;
            case R.id.orders_dfyf_ll:// 待付余款
                intent.setClass(getActivity(), OrdersDfyfActivity.class);
                startActivity(intent);
                break;
            case R.id.orders_dqs_ll:// 待签收
                intent.setClass(getActivity(), OrdersDqsActivity.class);
                startActivity(intent);
                break;
            case R.id.orders_history_ll:// 历史
                intent.setClass(getActivity(), OrdersHistoryActivity.class);
                startActivity(intent);
                break;
        }

    }
}
