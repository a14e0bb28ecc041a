/*
 * Shows a fixed notice about goods that may not be shipped. initView loads the text with
 * FileUtils.getAsset and places it in a TextView, and the title bar's back button just calls
 * onBackPressed. onResume and onPause report the page to MobclickAgent under the same name, so
 * each start is paired with an end. Unlike the order screens, this screen does not register itself
 * with GlobalData.
 */
package com.cyberia.saascustomer.delivegoods;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.FileUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 禁运物品说明，内容取自 assets/contraband.txt
 */
public class ContrabandActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contraband);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("禁运物品（ContrabandActivity）");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("禁运物品（ContrabandActivity）");
		MobclickAgent.onPause(this);
	}

	private void initView() {
		View titleBackView = findViewById(R.id.head_title_back_view);
		ActivityUtils.setTitle(titleBackView, getApplicationContext(), getResources().getString(R.string.contraband_title));
		ImageButton backBtn = (ImageButton) titleBackView.findViewById(R.id.title_back_btn);
		backBtn.setOnClickListener(this);

		TextView contentTv = (TextView) findViewById(R.id.contraband_content_tv);
		// The text is read again every time the activity is created; nothing is cached.
		contentTv.setText(FileUtils.getAsset(this, "contraband.txt"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back_btn://返回
				onBackPressed();
				break;
		}
	}
}
