/*
 * Collects the goods part of a delivery order (name, count, volume, weight) and the receiving
 * city, and shares it with other screens through the order held by GlobalData. initView runs once
 * in onCreate to look up views and attach listeners. initData runs on every onResume after that,
 * so values written to the shared order while another screen was on top are shown again. Text
 * watchers keep the count stepper buttons in line with the typed count and relabel the help text
 * by weight-to-volume ratio. saveData must run before leaving for the province picker or the
 * receiver page. Back, from the title button or the key, returns to MainActivity.
 */
package com.cyberia.saascustomer.delivegoods;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyberia.model.GlobalData;
import com.cyberia.model.Order;
import com.cyberia.saascustomer.MainActivity;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.FileUtils;
import com.cyberia.saascustomer.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class GoodsInfoActivity extends Activity implements View.OnClickListener{

    /**
     * Reassigned on each onResume from GlobalData, or to a new Order when none is set; saveData
     * fills it and hands it back to GlobalData.
     */
    private Order order; //订单实体类
    private ImageButton backBtn;  //返回按钮
    private TextView receivingCityBtn;  //收货城市按钮
    private ImageButton nextBtn; //下一步按钮
    private EditText goodsNameEt; //货物品名/单位
    private EditText goodsNumberEt; //货物数量
    private EditText goodsVolumeEt; //体积
    private EditText goodsWeightEt; //重量
    private ImageButton numberSubtractionBtn; //数量加减
    private ImageButton numberAddBtn; //数量加减
    private TextView helpBtn; // 获取体积重量比的帮助
    private TextView contrabandBtn; //禁运物品提示

    /**
     * Built once in initView with text from FileUtils.getGoodsweight; the help button toggles it.
     */
    private PopupWindow pop;

    /**
     * Set only when all three text parts of the saved order are present, e.g. province, prefecture
     * and county texts joined with no separator. initData never clears it, so a value stays across
     * resumes.
     */
    private String cityNameStr = null; //城市名称
    /**
     * The code/text pairs below are copied from the order together with cityNameStr and written
     * back unchanged by saveData; if no city was ever restored they are still null, and saveData
     * writes those nulls into the order.
     */
    private String receiverProvince = null; //省
    private String receiverProvinceText = null; //省
    private String receiverCityPrefecture = null; //市
    private String receiverCityPrefectureText = null; //市
    private String receiverCityCounty = null; //县
    private String receiverCityCountyText = null; //县

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_info);
        //将新建的Activity加入到Activity队列中，方便管理
        GlobalData.getInstance().addActivity(this);

        // Must run before initData (called from onResume), because initData writes into the views
        // looked up here.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("货物信息（GoogsInfoActivity）");
        MobclickAgent.onResume(this);

        // Called here rather than in onCreate so that returning from another screen re-reads the
        // shared order.
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("货物信息（GoogsInfoActivity）");
        MobclickAgent.onPause(this);
    }

    /**
     * 从全局订单中恢复已填写的信息
     */
    private void initData() {
        order = GlobalData.getInstance().getOrder();

        // A fresh order is not handed to GlobalData until saveData runs.
        if (order == null) {
            order = new Order();
        } else {
            // If any of the three text parts is missing, the city fields keep whatever values they
            // already held.
            if (Utils.isNotNull(order.getReceiverProvinceText()) && Utils.isNotNull(order.getReceiverCityPrefectureText())
                    && Utils.isNotNull(order.getReceiverCityCountyText())) {
                cityNameStr = order.getReceiverProvinceText() + order.getReceiverCityPrefectureText() + order.getReceiverCityCountyText();
                receiverProvince = order.getReceiverProvince();
                receiverProvinceText = order.getReceiverProvinceText();
                receiverCityPrefecture = order.getReceiverCityPrefecture();
                receiverCityPrefectureText = order.getReceiverCityPrefectureText();
                receiverCityCounty = order.getReceiverCityCounty();
                receiverCityCountyText = order.getReceiverCityCountyText();
            }
        }

        // Otherwise the button keeps its layout text and colour; dataCheck compares that text with
        // btn_receiving_city to tell whether a city was chosen.
        if (cityNameStr != null && !cityNameStr.isEmpty()) {
            receivingCityBtn.setTextColor(Color.BLACK);
            receivingCityBtn.setText(cityNameStr);
        }
        String goodsName = order.getGoodsNames();
        if (goodsName != null && !goodsName.isEmpty()) {
            goodsNameEt.setText(goodsName);
        }

        String goodsNum = order.getGoodsCount();
        if (goodsNum != null && !goodsNum.isEmpty()) {
            goodsNumberEt.setText(goodsNum);
        }

        ActivityUtils.setEditTextPoint(goodsVolumeEt,1);
        String volume = order.getVolume();
        if (volume != null && !volume.isEmpty()) {
            goodsVolumeEt.setText(volume);
        }

        ActivityUtils.setEditTextPoint(goodsWeightEt,1);
        String weight = order.getWeight();
        if (weight != null && !weight.isEmpty()) {
            goodsWeightEt.setText(weight);
        }
    }

    private void initView(){

        //获取标题头资源
        View view = findViewById(R.id.head_title_back_view);
        //设置标题头
        ActivityUtils.setTitle(view, getApplicationContext(),
                getResources().getString(R.string.title_goods_info));

        //获取返回按钮
        backBtn = (ImageButton) view.findViewById(R.id.title_back_btn);
        backBtn.setOnClickListener(this);

        receivingCityBtn = (TextView) findViewById(R.id.receiving_city_btn);
        receivingCityBtn.setOnClickListener(this);

        nextBtn = (ImageButton) findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);

        goodsNameEt = (EditText) findViewById(R.id.goods_name_et);

        goodsNumberEt = (EditText) findViewById(R.id.goods_number_et);

        // The stepper buttons are assigned further down initView; this works because the watcher
        // first fires when initData sets text in onResume. Examples: "1" or "0" disables minus,
        // "999" or more disables plus, "500" enables both, and empty text leaves both as they
        // were. The text goes through Integer.parseInt, so this relies on the field holding only
        // digits.
        goodsNumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                if (Utils.isNotNull(s.toString())){
                    if (Integer.parseInt(s.toString()) <=1){
                        numberAddBtn.setEnabled(true);
                        numberSubtractionBtn.setEnabled(false);
                    } else if ( Integer.parseInt(s.toString()) >=999){
                        numberAddBtn.setEnabled(false);
                        numberSubtractionBtn.setEnabled(true);
                    } else {
                        numberAddBtn.setEnabled(true);
                        numberSubtractionBtn.setEnabled(true);
                    }
                }
            }
        });

        goodsVolumeEt = (EditText) findViewById(R.id.goods_volume_et);
        // Both the volume and weight watchers call isHeavyLightGood, so the label updates
        // whichever field is edited.
        goodsVolumeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                isHeavyLightGood();
            }
        });
        goodsWeightEt = (EditText) findViewById(R.id.goods_weight_et);
        goodsWeightEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                isHeavyLightGood();
            }
        });

        numberSubtractionBtn = (ImageButton) findViewById(R.id.goods_number_subtraction_btn);
        numberSubtractionBtn.setOnClickListener(this);
        numberAddBtn = (ImageButton) findViewById(R.id.goods_number_add_btn);
        numberAddBtn.setOnClickListener(this);

        helpBtn = (TextView) findViewById(R.id.help_btn);
        helpBtn.setOnClickListener(this);

        contrabandBtn = (TextView) findViewById(R.id.contraband_btn);
        contrabandBtn.setOnClickListener(this);

        //初始化重货判断的Popwindow
        //初始化LayoutInflater
        View popView = LayoutInflater.from(this).inflate(R.layout.popup_common, null);
        TextView contentTv = (TextView)popView.findViewById(R.id.content);
        contentTv.setText(FileUtils.getGoodsweight(getApplicationContext()));
        //初始化popwindow
        pop = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
        // Giving the popup a background lets outside touches, enabled just below, dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
    }

    /**
     * 保存数据
     */
    private void saveData() {
        // Raw text is stored as is, even when empty or out of range; only the next-step path runs
        // dataCheck first, so the city-button path saves unchecked input.
        order.setGoodsNames(goodsNameEt.getText().toString());
        order.setGoodsCount(goodsNumberEt.getText().toString());
        order.setVolume(goodsVolumeEt.getText().toString());
        order.setWeight(goodsWeightEt.getText().toString());

        order.setReceiverProvince(receiverProvince);
        order.setReceiverProvinceText(receiverProvinceText);
        order.setReceiverCityPrefecture(receiverCityPrefecture);
        order.setReceiverCityPrefectureText(receiverCityPrefectureText);
        order.setReceiverCityCounty(receiverCityCounty);
        order.setReceiverCityCountyText(receiverCityCountyText);

        GlobalData.getInstance().setOrder(order);
    }

    @Override
    public void onClick(View v) {
        // Parsed on every click, whatever view was tapped; an empty count field gives 0.
        int goodsNumInt = 0;
        if (!goodsNumberEt.getText().toString().isEmpty()){
            goodsNumInt = Integer.parseInt(goodsNumberEt.getText().toString());
        }
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.title_back_btn:
                //返回主页面
                onBackCustomPressed();
                break;
            case R.id.receiving_city_btn:
                //保存输入信息
                saveData();
                //跳转页面
                intent.setClass(this, ProvinceListActivity.class);
                startActivity(intent);
                break;
            case R.id.next_btn:
                if (dataCheck()) {
                    //保存输入信息
                    saveData();
                    //跳转页面
                    intent.setClass(this, ReceiverInfoActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.goods_number_subtraction_btn:
                // At 1 or below the value is not lowered, e.g. 1 stays 1 and 0 stays 0, while 5
                // becomes 4. The setText below also triggers the count watcher, which sets the
                // button states again from the new text.
                if (goodsNumInt<=1){
                    numberSubtractionBtn.setEnabled(false);
                } else {
                    goodsNumInt= goodsNumInt-1;
                }
                if (goodsNumInt<999){
                    numberAddBtn.setEnabled(true);
                }
                goodsNumberEt.setText(String.valueOf(goodsNumInt));
                break;
            case R.id.goods_number_add_btn:
                // An empty field (0) becomes 1; 0 does not enable minus here, and the watcher then
                // sees 1 and disables it. 999 stays 999 with plus disabled, and 998 becomes 999.
                if (goodsNumInt >= 1){
                    numberSubtractionBtn.setEnabled(true);
                }
                if (goodsNumInt >= 999){
                    numberAddBtn.setEnabled(false);
                } else {
                    goodsNumInt = goodsNumInt +1;
                }
                goodsNumberEt.setText(String.valueOf(goodsNumInt));
                break;
            case R.id.help_btn:
                // Toggles the popup, centred in the window that holds the tapped view.
                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    pop.showAtLocation(v, Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.contraband_btn:
                //跳转页面
                intent.setClass(this, ContrabandActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Labels the goods heavy when weight divided by volume is at least 210, otherwise light.
     * Example: weight 500 and volume 2 give 250, so heavy; weight 300 and volume 2 give 150, so
     * light. The label stays unchanged when either field is empty or the volume is not above 0,
     * which also avoids dividing by zero.
     */
    private void isHeavyLightGood() {
        if (Utils.isNotNull(goodsVolumeEt.getText().toString()) && Utils.isNotNull(goodsWeightEt.getText().toString())) {
            if (Double.parseDouble(goodsVolumeEt.getText().toString()) > 0) {
                if (Double.parseDouble(goodsWeightEt.getText().toString()) / Double.parseDouble(goodsVolumeEt.getText().toString()) >= 210) {
                    helpBtn.setText(getResources().getString(R.string.toast_goods_heavy));
                } else {
                    helpBtn.setText(getResources().getString(R.string.toast_goods_light));
                }
            }
        }
    }

    /**
     * Checks city, name, count, volume and weight in that order, shows the message for the first
     * failure and returns false at once; true only when all five pass.
     */
    private Boolean dataCheck(){
        Boolean valid = true;

        String receivingCityStr = receivingCityBtn.getText().toString();
        // The city counts as missing when the button text is empty or still equals the placeholder
        // string.
        if (!Utils.isNotNull(receivingCityStr) || receivingCityStr.equals(getResources().getString(R.string.btn_receiving_city))) {
            ActivityUtils.setMessageShowId(getApplicationContext(), this, //提示信息
                    R.string.toast_receiver_city_is_not_null);
            valid = false;
            return valid;
        }

        String goodsNameStr = goodsNameEt.getText().toString();
        if (!Utils.isNotNull(goodsNameStr)) {
            ActivityUtils.setMessageShowId(getApplicationContext(), this, //提示信息
                    R.string.toast_goods_name_is_not_null);
            valid = false;
            return valid;
        }
        String goodsNumberStr = goodsNumberEt.getText().toString();
        // The count must be 1 to 999, the same limits the stepper keeps.
        if (!Utils.isNotNull(goodsNumberStr) || Integer.parseInt(goodsNumberStr) <= 0 || Integer.parseInt(goodsNumberStr) > 999) {
            ActivityUtils.setMessageShowId(getApplicationContext(), this, //提示信息
                    R.string.toast_goods_number_is_not_null);
            valid = false;
            return valid;
        }
        String goodsVolumeStr = goodsVolumeEt.getText().toString();
        // Volume must be above 0 and at most 99.9, so 99.9 passes and 100 fails.
        if (!Utils.isNotNull(goodsVolumeStr) || Double.parseDouble(goodsVolumeStr)<=0 || Double.parseDouble(goodsVolumeStr)>99.9) {
            ActivityUtils.setMessageShowId(getApplicationContext(), this, //提示信息
                    R.string.toast_goods_volume_is_not_null);
            valid = false;
            return valid;
        }
        String goodsWeightStr = goodsWeightEt.getText().toString();
        // Weight must be above 0 and at most 9999.
        if (!Utils.isNotNull(goodsWeightStr) || Double.parseDouble(goodsWeightStr)<=0 || Double.parseDouble(goodsWeightStr)>9999) {
            ActivityUtils.setMessageShowId(getApplicationContext(), this, //提示信息
                    R.string.toast_goods_weight_is_not_null);
            valid = false;
            return valid;
        }
        return valid;
    }

    /**
     *软键盘完成事件
     */
    public void closeWinKeyboard(View view){
        // Hides the soft keyboard through ActivityUtils.
        ActivityUtils.closeWinKeyboard(this);
    }

    /**
     * 拦截Android物理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After onBackCustomPressed has finished this activity, the key event still goes on to
        // super.onKeyDown.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onBackCustomPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     *返回主页面
     */
    private void onBackCustomPressed() {
        // REORDER_TO_FRONT brings an existing MainActivity to the top instead of stacking a new
        // one; input is not saved on this path.
        Intent intent = new Intent(this,MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();

        // Removes the entry that onCreate added to GlobalData's activity list.
        GlobalData.getInstance().deleteActivity(this);
    }

}
