/*
 * Checks how the deliver tab of MainActivity fills in and saves the sender, how the sender edit
 * screen saves it, and how the bundled address file and the province list behave. FixGeocoder
 * replaces Geocoder.getFromLocation with one prepared Address plus a call count. locate() prepares
 * that Address and a last known GPS fix, and must run before MainActivity is built. Server state
 * is read back through addresses(), which copies the server's address list while holding the
 * server object's monitor; two tests hold the same monitor while the screen is set up. choose(),
 * addAddress() and addresses() are package-visible static helpers.
 */
package com.cyberia.saascustomer.delivegoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyberia.model.CityInfo;
import com.cyberia.model.GlobalData;
import com.cyberia.model.Order;
import com.cyberia.model.SenderInfo;
import com.cyberia.saascustomer.AppTestCase;
import com.cyberia.saascustomer.MainActivity;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.utils.AddressUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** The sender on the deliver tab and its edit screen; the address file and the city lists. */
public class SenderTest extends AppTestCase {

	/** The platform geocoder, answering the one address a test gives it. */
	@Implements(Geocoder.class)
	public static class FixGeocoder {
		/**
		 * Shared by all tests and never cleared. Each call returns a one-element list holding it,
		 * whatever the coordinates, even when it is null.
		 */
		static Address found;
		/**
		 * Counts every call across all tests without being reset, so a test compares against the
		 * value it read beforehand.
		 */
		static int asked;

		/**
		 * Ignores latitude, longitude and maxResults.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			asked++;
			return Collections.singletonList(found);
		}
	}

	@Test
	public void defaultSenderFromTheServerIsShown() throws Exception {
		JSONObject login = signIn();
		// Both addresses are of type "1", the sender type, and the tab is expected to show the
		// later one, 张三.
		addAddress(login, "1", "旧地址", "13800000001", "440000", "440300", "440305", "南山区科技园一路");
		addAddress(login, "1", "张三", "13800000002", "440000", "440100", "440106", "天河路100号");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = deliverTab(main);
		TextView name = (TextView) tab.findViewById(R.id.sender_name_tv);
		// The tab fills in from a reply that arrives later, so the name is polled before the other
		// fields are read.
		waitFor(() -> "张三".equals(name.getText().toString()));
		assertEquals("13800000002", text(tab, R.id.sender_tel_tv));
		// The three codes given to addAddress come back as three names joined by single spaces.
		assertEquals("广东省 广州市 天河区", text(tab, R.id.sender_address_city_tv));
		assertEquals("天河路100号", text(tab, R.id.sender_address_detail_tv));
		// Next opens the goods screen and leaves pickup type "1" on the shared order.
		tab.findViewById(R.id.delive_goods_next_btn).performClick();
		next(main, GoodsInfoActivity.class);
		assertEquals("1", GlobalData.getInstance().getOrder().getPickupType());
	}

	@Test
	@Config(shadows = FixGeocoder.class)
	public void withoutSavedSenderTheLocationFillsTheRegion() throws Exception {
		JSONObject login = signIn();
		// No address is saved first, so the tab must rely on the location.
		locate("广东省", "广州市", "天河区", "中国", "广东省广州市", "天河路", "100号");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = deliverTab(main);
		// The tab saves the located sender on the server by itself; the test waits for that one
		// entry.
		waitFor(() -> senders(login).size() == 1);
		JSONObject saved = senders(login).get(0);
		// The district name from the geocoder has been turned into its county code.
		assertEquals("440106", saved.getString("cityCounty"));
		// The expected detail is the last two address lines, 天河路 and 100号, joined together; the
		// country line and the province-city line are left out.
		assertEquals("天河路100号", saved.getString("detailAddress"));
		// The name is the same 测试 that the edit screen starts with, and the phone is the signed-in
		// user's.
		assertEquals("测试", text(tab, R.id.sender_name_tv));
		assertEquals(login.getJSONObject("userBaseInfo").getString("phone"), text(tab, R.id.sender_tel_tv));
		assertEquals("广东省 广州市 天河区", text(tab, R.id.sender_address_city_tv));
		// The closed-city marker stays hidden for an open city.
		assertEquals(View.GONE, tab.findViewById(R.id.is_p_tv).getVisibility());
	}

	@Test
	@Config(shadows = FixGeocoder.class)
	public void aLocationInAClosedCityDisablesNext() throws Exception {
		JSONObject login = signIn();
		// 东莞市 is a closed city; addressFileLookups shows that its isp is "0".
		locate("广东省", "东莞市", "莞城区", "中国", "广东省东莞市", "莞城大道", "8号楼");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = deliverTab(main);
		// The marker appears only after the fix has been handled, so the test waits for it.
		waitFor(() -> tab.findViewById(R.id.is_p_tv).getVisibility() == View.VISIBLE);
		assertEquals("该城市暂未开通发货", ShadowToast.getTextOfLatestToast());
		assertFalse(tab.findViewById(R.id.delive_goods_next_btn).isEnabled());
		assertEquals("广东省 东莞市 莞城区", text(tab, R.id.sender_address_city_tv));
		// The sleep and the idle give a late save time to reach the server, and none may have been
		// made for a closed city.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, senders(login).size());
	}

	@Test
	@Config(shadows = FixGeocoder.class)
	public void leavingTheTabBeforeTheFixStopsTheLocation() throws Exception {
		JSONObject login = signIn();
		locate("广东省", "广州市", "天河区", "中国", "广东省广州市", "天河路", "100号");
		ActivityController<MainActivity> c;
		// Records the count before setup, so the loop below can spot the first new geocoder call.
		int asked = FixGeocoder.asked;
		synchronized (server) { // no reply before the tab is up
			c = Robolectric.buildActivity(MainActivity.class).setup();
		}
		// runs the main looper task by task until the fix is asked for; it comes in the next task
		for (long end = System.currentTimeMillis() + 15000; FixGeocoder.asked == asked;) {
			// Gives up after fifteen seconds.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// When the looper is idle, sleeps briefly so background work can post its next task.
			// Otherwise it runs a single task, so the loop stops right after the call instead of
			// draining the queue.
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		// Pausing right after the geocoder call is the "leaving the tab" of the test name.
		c.pause();
		// Waits and idles so that any save already under way would reach the server before the
		// count is checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, senders(login).size());
		// Resuming locates again, and this time the sender is saved.
		c.resume();
		waitFor(() -> senders(login).size() == 1);
	}

	@Test
	public void aReplyAfterTheTabIsGoneIsDropped() throws Exception {
		signIn();
		synchronized (server) { // the tab's default-address reply comes after the screen is gone
			Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		}
		Thread.sleep(300); // and is dropped: nothing throws
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void editTheSenderSavesItOnTheServer() throws Exception {
		JSONObject login = signIn();
		// The controller is kept so the screen can be paused and resumed later.
		ActivityController<DeliverInfoInputActivity> c = Robolectric.buildActivity(DeliverInfoInputActivity.class)
				.setup();
		DeliverInfoInputActivity a = c.get();
		// The name field starts with the signed-in user's name.
		assertEquals("测试", text(a, R.id.deliver_name_et));
		type(a, R.id.deliver_name_et, "张三");
		click(a, R.id.deliver_city_ll);
		choose(a, "广东省", "广州市", "天河区");
		// Pausing and resuming, as happens on return from the city lists, must keep the chosen
		// region in the field.
		c.pause().resume();
		assertEquals("广东省 广州市 天河区", text(a, R.id.deliver_city_et));
		type(a, R.id.deliver_tel_et, "13800000002");
		type(a, R.id.deliver_address_detail_et, "天河路1号");
		// 天河路1号 is five characters, below the minimum of six, so the save is refused with a toast.
		click(a, R.id.save_btn);
		assertEquals("详细地址不能少于6个字", ShadowToast.getTextOfLatestToast());
		// 天河路100号 is seven characters, so it passes.
		type(a, R.id.deliver_address_detail_et, "天河路100号");
		click(a, R.id.save_btn);
		// The screen finishes at once but the save reaches the server afterwards, so the next step
		// polls.
		assertTrue(a.isFinishing());
		// Waits both for the server's entry and for the id that the reply writes into the shared
		// order's sender.
		waitFor(() -> senders(login).size() == 1
				&& !GlobalData.getInstance().getOrder().getSenderInfo().getSenderId().isEmpty());
		JSONObject saved = senders(login).get(0);
		assertEquals("张三", saved.getString("name"));
		assertEquals("440106", saved.getString("cityCounty"));
		// The sender id kept on the order is the server's address id.
		assertEquals(saved.getString("addressId"), GlobalData.getInstance().getOrder().getSenderInfo().getSenderId());

		// the second save edits the same address; a new order shows the stored sender
		GlobalData.getInstance().setOrder(new Order());
		DeliverInfoInputActivity b = Robolectric.buildActivity(DeliverInfoInputActivity.class).setup().get();
		assertEquals("张三", text(b, R.id.deliver_name_et));
		type(b, R.id.deliver_address_detail_et, "天河北路200号");
		click(b, R.id.save_btn);
		waitFor(() -> "天河北路200号".equals(senders(login).get(0).getString("detailAddress")));
		// There is still one entry, because the second save changed the stored address in place
		// instead of adding one.
		assertEquals(1, senders(login).size());
	}

	@Test
	public void addressFileLookups() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The file's text is read once and passed to every lookup.
		String json = AddressUtils.getJson(ctx);
		// Seven provinces, matching the seven buttons in the province list test.
		assertEquals(7, AddressUtils.getProvinceList(ctx, json).size());
		assertEquals("[广州市, 深圳市, 东莞市]", names(AddressUtils.getCityList(ctx, "广东省", json)));
		assertEquals("[天河区, 越秀区, 番禺区]", names(AddressUtils.getCountyList(ctx, "广州市", json)));
		assertEquals("330000", AddressUtils.getProvinceId(ctx, "浙江省", json).getCode());
		CityInfo closed = AddressUtils.getCityId(ctx, "广东省", "东莞市", json);
		assertEquals("441900", closed.getCode());
		// isp "0" marks the city as closed; this is the city whose location disables Next in
		// aLocationInAClosedCityDisablesNext.
		assertEquals("0", closed.getIsp());
		assertEquals("440113", AddressUtils.getDistrictId(ctx, "广东省", "广州市", "番禺区", json).getCode());
		// a name under another parent, or none at all, gives an empty place
		assertEquals("", AddressUtils.getCityId(ctx, "浙江省", "广州市", json).getCode());
		assertEquals("", AddressUtils.getDistrictId(ctx, "广东省", "深圳市", "天河区", json).getIsp());
		// An unknown province gives an empty list.
		assertEquals(0, AddressUtils.getCityList(ctx, "火星", json).size());
	}

	@Test
	public void sevenProvincesThreeARowClosedOnesGreyed() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProvinceListActivity.class)
				.putExtra("CITY_STYLE", "IS_P");
		ProvinceListActivity a = Robolectric.buildActivity(ProvinceListActivity.class, intent).setup().get();
		ViewGroup list = (ViewGroup) a.findViewById(R.id.city_list);
		// Seven provinces at three per row make three rows: 3 + 3 + 1.
		assertEquals(3, list.getChildCount());
		assertEquals("[北京, 上海, 广东省]", row(list, 0));
		assertEquals("[浙江省, 湖北省, 四川省]", row(list, 1));
		// The last row keeps all three buttons, with the two unused ones holding empty text.
		assertEquals("[西藏自治区, , ]", row(list, 2));
		// 西藏自治区 is closed, so it is disabled and drawn in the grey #c0c0c0.
		TextView closed = (TextView) list.getChildAt(2).findViewById(R.id.city_1_btn);
		assertFalse(closed.isEnabled());
		assertEquals(Color.parseColor("#c0c0c0"), closed.getCurrentTextColor());
		// The third button of the first row, 广东省, is open.
		assertTrue(list.getChildAt(0).findViewById(R.id.city_3_btn).isEnabled());
	}

	/** Walks the province, city and county lists that the caller has just opened. */
	static void choose(Activity caller, String province, String city, String county) throws Exception {
		// Each list is the next screen the previous one started, so these calls must run in this
		// order.
		ProvinceListActivity p = next(caller, ProvinceListActivity.class);
		tap(p, province);
		CityListActivity c = next(p, CityListActivity.class);
		tap(c, city);
		CountyListActivity k = next(c, CountyListActivity.class);
		tap(k, county);
		// Tapping the county ends the walk by finishing the county list.
		assertTrue(k.isFinishing());
	}

	private static void tap(Activity a, String name) {
		// Searches every row, button by button, and clicks the first button whose text equals the
		// name.
		ViewGroup list = (ViewGroup) a.findViewById(R.id.city_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				TextView t = (TextView) row.getChildAt(j);
				// contentEquals compares against the CharSequence without converting it to a
				// String first.
				if (name.contentEquals(t.getText())) {
					t.performClick();
					// Idling the main looper lets the click's work, such as starting the next
					// list, run before the caller looks for it.
					shadowOf(Looper.getMainLooper()).idle();
					return;
				}
			}
		}
		// Reached only when no button in any row matched.
		fail(name + " not listed");
	}

	/**
	 * Gives the texts in List.toString form, such as [北京, 上海, 广东省], with empty buttons as empty
	 * strings.
	 */
	private static String row(ViewGroup list, int i) {
		ViewGroup row = (ViewGroup) list.getChildAt(i);
		List<String> names = new ArrayList<String>();
		for (int j = 0; j < row.getChildCount(); j++) {
			names.add(((TextView) row.getChildAt(j)).getText().toString());
		}
		return names.toString();
	}

	/**
	 * Uses the same bracketed form as row(), so a lookup can be compared as one string.
	 */
	private static String names(List<CityInfo> list) {
		List<String> names = new ArrayList<String>();
		for (CityInfo c : list) {
			names.add(c.getCityName());
		}
		return names.toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Searches from the window's decor view, so both overloads share a single lookup.
		return text(a.getWindow().getDecorView(), id);
	}

	private static View deliverTab(MainActivity main) throws Exception {
		// The tab's fragment and its view appear only after setup returns, so both are polled,
		// found by the tab's tag.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("我要发货") != null
				&& main.getSupportFragmentManager().findFragmentByTag("我要发货").getView() != null);
		return main.getSupportFragmentManager().findFragmentByTag("我要发货").getView();
	}

	private static void locate(String province, String city, String district, String... lines) {
		// Sets the province as admin area, the city as locality and the district as sub-locality,
		// then the address lines in order from index 0.
		Address a = new Address(Locale.CHINA);
		a.setAdminArea(province);
		a.setLocality(city);
		a.setSubLocality(district);
		for (int i = 0; i < lines.length; i++) {
			a.setAddressLine(i, lines[i]);
		}
		// Because this is static, FixGeocoder returns it for every later lookup until a test sets
		// another.
		FixGeocoder.found = a;
		// The coordinates only need to exist, since FixGeocoder ignores them.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.13);
		fix.setLongitude(113.33);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// Installs the fix as the last known GPS location for the screen to read.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	static void addAddress(JSONObject login, String type, String name, String tel, String province, String city,
			String county, String detail) throws Exception {
		// Adds an address for the signed-in user; type "1" is the sender type as these tests use
		// it.
		JSONObject reply = call("api/AddressAdd", "accessToken", login.getString("accessToken"), "userId",
				login.getJSONObject("userBaseInfo").getString("userId"), "type", type, "name", name, "phone", tel,
				"detailAddress", detail, "provinceCode", province, "cityCode", city, "countyCode", county);
		// getJSONObject throws when data or detail is missing, so a failed add stops the test
		// here.
		assertNotNull(reply.getJSONObject("data").getJSONObject("detail"));
	}

	/** The stand-in's addresses of this type for the signed-in user. */
	static List<JSONObject> addresses(JSONObject login, String type) throws Exception {
		String userId = login.getJSONObject("userBaseInfo").getString("userId");
		List<JSONObject> found = new ArrayList<JSONObject>();
		// A copy of the server's list is iterated while holding the server object's monitor, so
		// the loop never walks the live list.
		synchronized (server) {
			for (JSONObject a : new ArrayList<JSONObject>(server.accounts.addresses)) {
				// Both userId and type must match, each compared as a string.
				if (a.getString("userId").equals(userId) && a.getString("type").equals(type)) {
					found.add(a);
				}
			}
		}
		return found;
	}

	private static List<JSONObject> senders(JSONObject login) throws Exception {
		// Sender addresses are those of type "1".
		return addresses(login, "1");
	}
}
