/*
 * Drives the price check screens and the push receiver with Robolectric against the stub server.
 * The price check test picks both ends of the route on the province, city and county list screens,
 * queries, and follows a flight row to its detail screen. The push tests send broadcasts with the
 * push library's action, then check what reached the server's user record, the notification
 * manager and the message screens. find walks a view tree for a text, pickCity chains the three
 * list screens, and push delivers a broadcast and drains the main looper so the receiver has run
 * before any assertion.
 */
package com.cyberia.saascustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyberia.model.GlobalData;
import com.cyberia.model.Order;
import com.cyberia.saascustomer.delivegoods.CityListActivity;
import com.cyberia.saascustomer.delivegoods.CountyListActivity;
import com.cyberia.saascustomer.delivegoods.ProvinceListActivity;
import com.cyberia.saascustomer.setup.PriceCheckActivity;
import com.cyberia.saascustomer.setup.PriceCheckDetailActivity;
import com.igexin.sdk.PushManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The price check and pushed messages. */
public class PriceCheckAndPushTest extends AppTestCase {

	/**
	 * Depth-first search: returns the view itself when it is a TextView whose text equals text
	 * exactly, otherwise the first match among its children in order, and null when nothing
	 * matches, so a caller that clicks the result fails on a missing name.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// The instanceof test sits in the loop condition, so a leaf view ends the loop at once and
		// the cast to ViewGroup is reached only for groups.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Picks province, city and county on the list screens the price check opens. */
	private static void pickCity(Activity from, int button, String... names) throws Exception {
		// The button must start ProvinceListActivity; each of the three names is then clicked on
		// the current list, and only after the first two is the next list screen awaited, so names
		// needs at least three entries.
		click(from, button);
		Activity list = next(from, ProvinceListActivity.class);
		// next[i] is the screen expected after a click on list i: the city list after the
		// province, the county list after the city.
		Class<?>[] next = { CityListActivity.class, CountyListActivity.class };
		for (int i = 0; i < 3; i++) {
			// Searching the whole decor view finds the row by its text whatever layout the list
			// screen uses.
			find(list.getWindow().getDecorView(), names[i]).performClick();
			if (i < 2) {
				// asSubclass turns the Class<?> from the array into a Class of Activity, as next
				// requires.
				list = next(list, next[i].asSubclass(Activity.class));
			}
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void priceCheckListsTheFlightsAndShowsTheirPrices() throws Exception {
		JSONObject login = signIn();
		// GlobalData is a shared singleton, so a fresh Order keeps fields set by an earlier test
		// out of this query.
		GlobalData.getInstance().setOrder(new Order());
		ActivityController<PriceCheckActivity> c = Robolectric.buildActivity(PriceCheckActivity.class).setup();
		PriceCheckActivity a = c.get();
		// With no city chosen, the query must end in the toast asking for the departure city
		// rather than a request.
		click(a, R.id.query_btn);
		waitForToast("请选择出发城市");
		pickCity(a, R.id.start_city_ll, "广东省", "广州市", "天河区");
		pickCity(a, R.id.end_city_ll, "北京", "北京市", "朝阳区");
		// The picked cities are read only after a pause and resume of the price check screen.
		c.pause().resume();
		// The label is the province, city and county names joined with no separator.
		assertEquals("广东省广州市天河区", text(a, R.id.start_city_tv));
		assertEquals("北京北京市朝阳区", text(a, R.id.end_city_tv));
		click(a, R.id.pickup_type_switch_rl);
		click(a, R.id.query_btn);
		ListView table = (ListView) a.findViewById(R.id.flight_list);
		waitFor(() -> table.getAdapter() != null && table.getAdapter().getCount() == 3);
		// The same route is asked of the server directly, so the expected arrival time comes from
		// the server's own data: its list entry 1 must appear on row 2 of the table.
		JSONObject late = call("api/saleFlightListForCheckPrice", "accessToken", login.getString("accessToken"),
				"senderCityCode", "440100", "receiverCityCode", "110100").getJSONObject("data").getJSONArray("list")
				.getJSONObject(1);
		assertNotNull(find(table.getAdapter().getView(2, null, table), "广州市->北京市" + late.getString("arriveTime")));
		// Clicking row 2 must start the detail screen, which next then builds from that intent.
		shadowOf(table).performItemClick(2);
		PriceCheckDetailActivity d = next(a, PriceCheckDetailActivity.class);
		assertEquals("最低运费：¥80.00", text(d, R.id.min_freight_charge_tv));
		assertEquals("用户自送司机送货", text(d, R.id.pickup_deliver_tv));
		assertEquals(true, text(d, R.id.flight_tv).startsWith("19:00 广州市->北京市"));
		ListView weights = (ListView) d.findViewById(R.id.weight_price_list);
		// The detail shows two weight price rows, the second covering 100~9999, and one light
		// goods price row.
		assertEquals(2, weights.getAdapter().getCount());
		assertNotNull(find(weights.getAdapter().getView(1, null, weights), "100~9999"));
		assertEquals(1, ((ListView) d.findViewById(R.id.light_price_list)).getAdapter().getCount());
	}

	/**
	 * The package restriction limits the broadcast to this app's receivers; idling the main looper
	 * lets Robolectric deliver it before push returns.
	 */
	private static void push(Intent extras) {
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(extras.setAction(PushManager.ACTION).setPackage(app.getPackageName()));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void newClientIdIsReportedToTheServer() throws Exception {
		JSONObject login = signIn();
		// This is the server's own user object, looked up by phone, so a change the app reports is
		// seen through it without another call.
		JSONObject user = server.accounts.users.get(login.getJSONObject("userBaseInfo").getString("phone"));
		// Action 10002 carries a client id in the clientid extra.
		push(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-one"));
		waitFor(() -> "cid-one".equals(user.optString("clientId")));
		// an unchanged id is not reported again
		call("api/modifyClientId", "accessToken", login.getString("accessToken"), "clientId", "cid-other");
		push(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-one"));
		// There is no event to wait for when nothing must be sent, so a fixed 300 ms pause gives a
		// report time to arrive before the check.
		Thread.sleep(300);
		assertEquals("cid-other", user.optString("clientId"));
	}

	@Test
	public void pushedMessageIsStoredNotifiedListedAndShown() throws Exception {
		// signed out, a message has no one to be stored for
		push(new Intent().putExtra("action", 10001).putExtra("payload", "1003|无人|不保存".getBytes("UTF-8")));
		// The first push came while signed out; only the pushes after this sign-in are expected in
		// the message list.
		signIn();
		// Each payload is a type number, a title and a content separated by '|'; the fourth has no
		// content field and the second uses type 1001.
		String[] payloads = { "1003|到货通知|您的订单已到达北京", "1001|广告|不保存", "1003|空内容|", "1003|缺内容",
				"1003|取货通知|司机已出发" };
		for (String p : payloads) {
			push(new Intent().putExtra("action", 10001).putExtra("payload", p.getBytes("UTF-8")));
		}
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		// Five pushes after sign-in leave exactly one notification, titled after the last one.
		assertEquals(1, shown.size());
		assertEquals("取货通知", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The notification's pending intent is used to build MessageActivity the way a tap on it
		// would open it.
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		MessageActivity list = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.message_list);
		// Three rows remain: the two full 1003 messages and the one with empty content, in arrival
		// order, so row 0 is the first push and row 1 the third.
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("空内容", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.message_title_tv))
				.getText().toString());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("到货通知", ((TextView) row.findViewById(R.id.message_title_tv)).getText().toString());
		row.performClick();
		// Clicking row 0 must open the detail screen showing that message's title and content.
		MessageDetailActivity d = next(list, MessageDetailActivity.class);
		assertEquals("到货通知", text(d, R.id.title_content));
		assertEquals("您的订单已到达北京", text(d, R.id.content_tv));
	}
}
