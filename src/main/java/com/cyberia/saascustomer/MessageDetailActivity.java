/*
 * Shows a single push message. initData takes the MessageInfo extra sent by MessageActivity, then
 * initView puts its title in the title bar and its content in the text view. The back button
 * returns to the list.
 */
package com.cyberia.saascustomer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyberia.model.MessageInfo;
import com.cyberia.saascustomer.utils.ActivityUtils;

public class MessageDetailActivity extends Activity implements View.OnClickListener
{
	private MessageInfo messageInfo;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		// initData must run first, because initView reads messageInfo.
		initData();
		initView();
	}

	/**
	 * 视图初始化
	 */
	private void initView()
	{
		// 标题栏初始化
		View titleBackView = findViewById(R.id.head_title_back_view);
		ActivityUtils.setTitle(titleBackView, getApplicationContext(), messageInfo.getTitle());

		// 内容初始化
		TextView contentTv = (TextView) findViewById(R.id.content_tv);
		contentTv.setText(messageInfo.getContent());

		// 按钮初始化
		ImageButton backBtn = (ImageButton) findViewById(R.id.title_back_btn);
		backBtn.setOnClickListener(this);
	}

	/**
	 * 数据初始化
	 */
	private void initData()
	{
		// The key must match the one MessageActivity stores the message under.
		messageInfo = (MessageInfo) this.getIntent().getSerializableExtra("messageInfo");
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// 返回按钮
			case R.id.title_back_btn:
				onBackPressed();
				break;
		}
	}
}
