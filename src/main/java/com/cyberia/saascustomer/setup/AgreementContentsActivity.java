/*
 * Shows the usage agreement text. onCreate inflates the layout, then initView sets the title bar,
 * routes its back button to this activity's onClick and fills the text view with the whole
 * agreement.txt asset read through FileUtils.getAsset. onResume and onPause bracket the visible
 * period with MobclickAgent page and session calls.
 */
package com.cyberia.saascustomer.setup;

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
 * 使用协议，内容取自 assets/agreement.txt
 */
public class AgreementContentsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement_contents);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page label is kept identical to the one passed to onPageEnd in onPause, so the start
		// and the end refer to the same page.
		MobclickAgent.onPageStart("使用协议（AgreementContentsActivity）");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("使用协议（AgreementContentsActivity）");
		MobclickAgent.onPause(this);
	}

	private void initView() {
		View titleBackView = findViewById(R.id.head_title_back_view);
		ActivityUtils.setTitle(titleBackView, getApplicationContext(), getResources().getString(R.string.agreement_contents_title));
		ImageButton backBtn = (ImageButton) titleBackView.findViewById(R.id.title_back_btn);
		backBtn.setOnClickListener(this);

		TextView contentTv = (TextView) findViewById(R.id.agreement_content_tv);
		// getAsset returns an empty string when the asset cannot be read, so the screen then shows
		// no text instead of failing.
		contentTv.setText(FileUtils.getAsset(this, "agreement.txt"));
	}

	@Override
	public void onClick(View v) {
		// Only the title back button is registered with this listener, so any other id falls
		// through and does nothing.
		switch (v.getId()) {
			case R.id.title_back_btn://返回
				// The default onBackPressed finishes this activity and returns to the previous
				// screen.
				onBackPressed();
				break;
		}
	}
}
