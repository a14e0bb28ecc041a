/*
 * Handles broadcasts from the push SDK by the action code in their extras. For a signed-in user, a
 * pass-through message of type 1003 is saved to the local message database and shown as a
 * notification that opens the message list. A new client id is stored on the current user and sent
 * to the server, but only when it differs from the id the user already has.
 */
package com.cyberia.saascustomer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.cyberia.model.GlobalData;
import com.cyberia.model.MessageInfo;
import com.cyberia.model.User;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.DateUtils;
import com.cyberia.saascustomer.utils.Utils;
import com.cyberia.saascustomer.utils.WebUtils;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;

public class PushReceiver extends BroadcastReceiver
{
	/**
	 * Set at the start of each onReceive and used by showMessageNotification during the same call.
	 */
	private NotificationManager manager;
	private Bitmap icon;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		User user = ActivityUtils.getUserInfo(context);
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
		Bundle bundle = intent.getExtras();
		// 10001 carries a pass-through payload and 10002 carries the push client id; other actions
		// are ignored.
		switch (bundle.getInt("action"))
		{
		// 透传消息
			case 10001:
				byte[] payload = bundle.getByteArray("payload");
				if (payload != null)
				{
					// The payload is "type|title|content". The pipe is escaped because split takes
					// a regex; the limit -1 keeps an empty content. Example: "1003|Hi|Body" gives
					// ["1003","Hi","Body"]. Only type 1003 with all three parts is stored, and only
					// for a signed-in user.
					String[] messageArr = (new String(payload)).split("\\|", -1);
					if (messageArr.length > 2 && messageArr[0].equals("1003") && Utils.isNotNull(user.getUserId()))
					{
						// FinalDb创建
						FinalDb db = FinalDb.create(context, "fanaer56.db", false);
						MessageInfo msgInfo = new MessageInfo();
						msgInfo.setTitle(messageArr[1]);
						msgInfo.setContent(messageArr[2]);
						msgInfo.setDateTime(DateUtils.getCurrentDateTime());
						msgInfo.setType(messageArr[0]);
						// The user's string id is parsed to an int, matching the userId filter
						// that MessageActivity queries by.
						msgInfo.setUserId(Integer.parseInt(user.getUserId()));
						db.save(msgInfo);
						showMessageNotification(msgInfo.getTitle(), msgInfo.getContent());
					}
				}
				break;
		// 获取ClientID(CID)
			case 10002:
				String cid = bundle.getString("clientid");
				if(user != null && Utils.isNotNull(user.getAccessToken()))
				{
					// Only a changed id is saved and sent. The handler argument is null, so no
					// reply is handled here.
					if(!cid.equals(user.getClientId()))
					{
						user.setClientId(cid);
						GlobalData.getInstance().setUser(user);
						try
						{
							WebUtils.modifyClientId(user.getAccessToken(), user.getUserId(), cid, null);
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 通知栏显示
	 * 
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 */
	private void showMessageNotification(String title, String content)
	{
		// Every notification uses the same id, app_name, so a new message replaces the previous
		// one instead of stacking. The same value is the PendingIntent request code, and
		// FLAG_UPDATE_CURRENT refreshes that intent.
		Notification notification = new Notification(R.drawable.logo, title, System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_SOUND;
		// AUTO_CANCEL removes the notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(GlobalData.getContext(), MessageActivity.class);
		// NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP clears
		// any activities above an existing message list.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(GlobalData.getContext(), R.string.app_name, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(GlobalData.getContext(), title, content, contentIntent);
		manager.notify(R.string.app_name, notification);
	}
}
