/*
 * Lets the user set the insured value, reinforcement, freight collect and a freight-collect fee
 * for the order being built, before previewing it. initData loads the order and its flight from
 * GlobalData, using new empty objects when either is missing, and fills the controls. The two
 * switch handlers decide which fee rows are visible. On "next", checkData validates the input,
 * saveData writes the choices back into the order and flight and stores the order in GlobalData,
 * and then OrderPreviewActivity opens.
 */
package com.cyberia.saascustomer.delivegoods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.cyberia.common.AppConstants;
import com.cyberia.model.FlightInfo;
import com.cyberia.model.GlobalData;
import com.cyberia.model.Order;
import com.cyberia.model.User;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * 附加服务：保价、加固、运费到付及到付手续费
 */
public class AttachServiceActivity extends Activity implements View.OnClickListener {
    private User user;
    private Order order;
    private FlightInfo flightInfo;
    /** 航班是否可到付（来自 isCanFreightCollect） */
    private String isCanFreightCollect;
    private EditText insuredValueEt;
    private ImageButton fastenedSwitch;
    private LinearLayout freightCollectLl;
    private ImageButton freightCollectSwitch;
    private LinearLayout isCanFreightCollectOverchargeLl;
    private ImageButton isCanFreightCollectOverchargeIb;
    private LinearLayout freightCollectOverchargeLl;
    private EditText freightCollectOverchargeEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attach_service);
        GlobalData.getInstance().addActivity(this);
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("附加服务（AttachServiceActivity）");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("附加服务（AttachServiceActivity）");
        MobclickAgent.onPause(this);
    }

    private void initView() {
        View view = findViewById(R.id.head_title_back_view);
        ActivityUtils.setTitle(view, getApplicationContext(), getResources().getString(R.string.attach_service_title));
        ImageButton backBtn = (ImageButton) view.findViewById(R.id.title_back_btn);
        backBtn.setOnClickListener(this);
        insuredValueEt = (EditText) findViewById(R.id.attach_insured_value_et);
        fastenedSwitch = (ImageButton) findViewById(R.id.attach_fastened_switch);
        fastenedSwitch.setOnClickListener(this);
        freightCollectLl = (LinearLayout) findViewById(R.id.attach_freight_collect_ll);
        freightCollectSwitch = (ImageButton) findViewById(R.id.attach_freight_collect_switch);
        freightCollectSwitch.setOnClickListener(this);
        isCanFreightCollectOverchargeLl = (LinearLayout) findViewById(R.id.attach_is_can_freight_collect_overcharge_ll);
        isCanFreightCollectOverchargeIb = (ImageButton) findViewById(R.id.attach_is_can_freight_collect_overcharge_ib);
        isCanFreightCollectOverchargeIb.setOnClickListener(this);
        freightCollectOverchargeLl = (LinearLayout) findViewById(R.id.attach_freight_collect_overcharge_ll);
        freightCollectOverchargeEt = (EditText) findViewById(R.id.attach_freight_collect_overcharge_et);
        // 设置小数点后2位
        ActivityUtils.setEditTextPoint(freightCollectOverchargeEt, 2);
        Button nextBtn = (Button) findViewById(R.id.attach_next_btn);
        nextBtn.setOnClickListener(this);
    }

    private void initData() {
        user = ActivityUtils.getUserInfo(this);
        order = GlobalData.getInstance().getOrder();
        if (order == null) {
            order = new Order();
        }
        flightInfo = order.getFlightInfo();
        if (flightInfo == null) {
            flightInfo = new FlightInfo();
        }
        // When read here, the flight's isFreightCollect field means "freight collect is offered",
        // but saveData overwrites it with the user's choice. Keeping the original value in
        // isCanFreightCollect is what lets onBackCustomPressed put it back.
        isCanFreightCollect = flightInfo.getIsFreightCollect();
        // 航班可到付时才显示到付开关
        freightCollectLl.setVisibility("1".equals(isCanFreightCollect) ? View.VISIBLE : View.GONE);
        // An order with no stored insured value starts at AppConstants.INSURED_MIN_VALUE, the same
        // floor that checkData enforces.
        insuredValueEt.setText(Utils.isNotNull(order.getInsuredValue()) ? order.getInsuredValue()
                : String.valueOf(AppConstants.INSURED_MIN_VALUE));
        fastenedSwitch.setSelected("1".equals(order.getIsFastened()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                onBackCustomPressed();
                break;
            case R.id.attach_fastened_switch:
                v.setSelected(!v.isSelected());
                break;
            case R.id.attach_freight_collect_switch:
            case R.id.attach_is_can_freight_collect_overcharge_ib:
                // Both switches share this case, so toggling either one recomputes both rows. For
                // example, with freight collect on and the user's flag "1", the fee toggle row
                // appears, and the amount field appears only once that toggle is also selected.
                // Turning freight collect off hides both rows but leaves the toggle's selected
                // state as it was, so both rows come back together when freight collect is turned
                // on again.
                v.setSelected(!v.isSelected());
                // 可收取到付手续费的用户，开启到付后显示手续费开关
                boolean overchargeShow = freightCollectSwitch.isSelected()
                        && user.getIsCanFreightCollectOvercharge().equals("1");
                isCanFreightCollectOverchargeLl.setVisibility(overchargeShow ? View.VISIBLE : View.GONE);
                freightCollectOverchargeLl.setVisibility(overchargeShow && isCanFreightCollectOverchargeIb.isSelected()
                        ? View.VISIBLE : View.GONE);
                break;
            case R.id.attach_next_btn:
                if (checkData()) {
                    saveData();
                    Intent intent = new Intent();
                    intent.setClass(this, OrderPreviewActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    private boolean checkData() {
        String insuredValue = insuredValueEt.getText().toString();
        // The checks run in order and stop at the first failure. An empty or too-small value is
        // reset to the minimum and a too-large one to the maximum, and the method returns false so
        // the user sees the corrected value and taps next again.
        if (!Utils.isNotNull(insuredValue) || Integer.parseInt(insuredValue) < AppConstants.INSURED_MIN_VALUE) {
            ActivityUtils.setMessageShowId(this, this, R.string.attach_toast_insured_value_min_value);
            insuredValueEt.setText(String.valueOf(AppConstants.INSURED_MIN_VALUE));
            return false;
        } else if (Integer.parseInt(insuredValue) > AppConstants.INSURED_MAX_VALUE) {
            insuredValueEt.setText(String.valueOf(AppConstants.INSURED_MAX_VALUE));
            ActivityUtils.setMessageShowId(this, this, R.string.attach_toast_insured_value_max_value);
            return false;
        } else if (freightCollectOverchargeLl.getVisibility() == View.VISIBLE
                && !Utils.isNotNull(freightCollectOverchargeEt.getText().toString())) {
            ActivityUtils.setMessageShowId(this, this, R.string.attach_toast_freight_collect_overcharge_is_not_null);
            return false;
        }
        return true;
    }

    /**
     * 写入订单与航班，供订单预览和下单读取
     */
    private void saveData() {
        String insuredValue = insuredValueEt.getText().toString();
        // 保价费 = 保价金额 × 费率，不低于最低收费
        double fee = Math.max(Integer.parseInt(insuredValue) * Double.parseDouble(flightInfo.getInsuredValueRate()),
                Double.parseDouble(flightInfo.getInsuredValueMinCharge()));
        // Insurance is always recorded as chosen; only the amount varies.
        order.setIsInsured("1");
        order.setInsuredValue(insuredValue);
        order.setInsuredValueFee(Utils.double2DecimalNum(String.valueOf(fee)));
        order.setIsFastened(fastenedSwitch.isSelected() ? "1" : "0");
        // The visibility of the fee row is what gets saved: when the row is hidden, both the flag
        // and the fee are written as "0", whatever was typed earlier.
        boolean overcharge = freightCollectOverchargeLl.getVisibility() == View.VISIBLE;
        flightInfo.setIsFreightCollect(freightCollectSwitch.isSelected() ? "1" : "0");
        flightInfo.setIsCanFreightCollectOvercharge(overcharge ? "1" : "0");
        flightInfo.setFreightCollectOvercharge(overcharge ? freightCollectOverchargeEt.getText().toString() : "0");
        order.setFlightInfo(flightInfo);
        GlobalData.getInstance().setOrder(order);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackCustomPressed();
        }
        // The back key first runs onBackCustomPressed, which finishes the activity, and the event
        // is then still passed on to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    private void onBackCustomPressed() {
        // 还原航班的可到付标志，以便重新选择同一航班
        flightInfo.setIsFreightCollect(isCanFreightCollect);
        Intent intent = new Intent(this, FlightSelectListActivity.class);
        // REORDER_TO_FRONT brings an existing FlightSelectListActivity forward instead of stacking
        // a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
        // Removes this screen from the activity list that onCreate registered it in.
        GlobalData.getInstance().deleteActivity(this);
    }
}
