/*
 * Lists the push messages stored for the current user and opens one in MessageDetailActivity when
 * its row is tapped. initData runs before initView. If the global user is missing or has no phone,
 * initData falls back to the user saved in preferences.
 */
package com.cyberia.saascustomer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.cyberia.model.GlobalData;
import com.cyberia.model.MessageInfo;
import com.cyberia.model.User;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.Utils;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class MessageActivity extends Activity implements View.OnClickListener
{
	private List<MessageInfo> msgList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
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
		ActivityUtils.setTitle(titleBackView, getApplicationContext(), this.getResources().getString(R.string.title_message));

		// 按钮初始化
		ImageButton backBtn = (ImageButton) findViewById(R.id.title_back_btn);
		backBtn.setOnClickListener(this);
	}

	/**
	 * 数据初始化
	 */
	private void initData()
	{
		// FinalDb创建
		FinalDb db = FinalDb.create(this, "fanaer56.db", false);
		User user = GlobalData.getInstance().getCurrentUser();
		// A global user without a phone counts as not loaded, so the saved user replaces it.
		if (user == null || !Utils.isNotNull(user.getPhone()))
		{
			user = ActivityUtils.getUserSharePre(this);
			GlobalData.getInstance().setUser(user);
		}
		// Loads only rows whose userId equals the current user's id, from the same database file
		// that PushReceiver saves messages into.
		msgList = db.findAllByWhere(MessageInfo.class, "userId=\"" + user.getUserId() + "\"");
		if (msgList != null)
		{
			MessageAdapter messageAdapter = new MessageAdapter(this, msgList);
			ListView messageListView = (ListView) findViewById(R.id.message_list);
			messageListView.setDivider(new ColorDrawable(Color.parseColor("#d7d7d7")));
			messageListView.setDividerHeight(1);
			messageListView.setAdapter(messageAdapter);
		}
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
			// 返回按钮
			case R.id.title_back_btn:
				onBackPressed();
				break;
			// 详情跳转
			case R.id.item_message:
				// The tapped row's tag is read as its index in msgList, which selects the message
				// to open.
				intent = new Intent(this, MessageDetailActivity.class);
				// Sent as a Serializable extra under the key messageInfo, which
				// MessageDetailActivity reads back.
				intent.putExtra("messageInfo", msgList.get((Integer) v.getTag()));
				startActivity(intent);
				break;
		}
	}
}
