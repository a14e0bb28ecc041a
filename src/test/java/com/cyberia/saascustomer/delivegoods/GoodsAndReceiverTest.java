/*
 * Drives the goods screen, the receiver screen with its input and address list screens, and the
 * address book opened from the personal centre, against the stub server. Region picks and the
 * server's address book go through SenderTest's helpers: choose walks the three region lists,
 * addAddress seeds an address and addresses reads them back, type "2" being the one used for
 * receivers here. List rows are read from the adapter that the pull-to-refresh list wraps in its
 * header and footer. Results passed between screens are checked either in GlobalData's order or by
 * building the next activity from the intent the current one started.
 */
package com.cyberia.saascustomer.delivegoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyberia.model.GlobalData;
import com.cyberia.model.Order;
import com.cyberia.saascustomer.AppTestCase;
import com.cyberia.saascustomer.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The goods, the receiver, and the receiver address book. */
public class GoodsAndReceiverTest extends AppTestCase {

	/**
	 * Passed as the pageName extra to open the address list as the personal centre does.
	 */
	private static final String CENTRE = "个人中心（ragmentPage1）";

	@Test
	public void goodsInformation() throws Exception {
		ActivityController<GoodsInfoActivity> c = Robolectric.buildActivity(GoodsInfoActivity.class).setup();
		GoodsInfoActivity a = c.get();
		click(a, R.id.receiving_city_btn);
		// choose clicks through province, city and county on the lists started from the goods
		// screen.
		SenderTest.choose(a, "北京", "北京市", "朝阳区");
		// The button's label is checked only after a pause and resume, once the region pick has
		// returned.
		c.pause().resume();
		assertEquals("北京北京市朝阳区", text(a, R.id.receiving_city_btn));
		type(a, R.id.goods_name_et, "电子产品");
		click(a, R.id.goods_number_add_btn);
		click(a, R.id.goods_number_add_btn);
		// Two presses of the plus button give 3, so the count starts at 1.
		assertEquals("3", text(a, R.id.goods_number_et));
		type(a, R.id.goods_volume_et, "2");
		type(a, R.id.goods_weight_et, "10000");
		// 10000 kg in 2 m³ is 5000 kg per cubic metre, well over the 210 threshold, so the label
		// reads heavy goods.
		assertEquals("重货", text(a, R.id.help_btn));
		click(a, R.id.help_btn);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// The help popup's text must mention the 210 threshold.
		assertTrue(((TextView) pop.getContentView().findViewById(R.id.content)).getText().toString().contains("210"));
		// A second click on the same button must close the popup it opened.
		click(a, R.id.help_btn);
		assertFalse(pop.isShowing());
		click(a, R.id.next_btn);
		// At 10000 kg the next button only shows the toast asking for the weight, so no receiver
		// screen is started yet.
		assertEquals("请输入物品重量", ShadowToast.getTextOfLatestToast());
		type(a, R.id.goods_weight_et, "300");
		// 300 kg in 2 m³ is 150 kg per cubic metre, under 210, so the label switches to light
		// goods.
		assertEquals("轻货", text(a, R.id.help_btn));
		click(a, R.id.contraband_btn);
		// The contraband screen opens on top; the goods screen stays usable, so its next button is
		// clicked again afterwards.
		ContrabandActivity ban = next(a, ContrabandActivity.class);
		assertTrue(text(ban, R.id.contraband_content_tv).startsWith("以下物品禁止托运"));
		click(a, R.id.next_btn);
		// started waits for the intent, since the screen may start the receiver screen only after
		// the main looper runs.
		assertEquals(ReceiverInfoActivity.class.getName(), started(a).getComponent().getClassName());
		Order o = GlobalData.getInstance().getOrder();
		// The order holds the values as typed, the weight the last one entered, and the county's
		// code and name from the region pick.
		assertEquals("电子产品|3|2|300|110105|朝阳区", o.getGoodsNames() + "|" + o.getGoodsCount() + "|" + o.getVolume()
				+ "|" + o.getWeight() + "|" + o.getReceiverCityCounty() + "|" + o.getReceiverCityCountyText());
	}

	@Test
	public void countButtonsStayWithin1And999() throws Exception {
		GoodsInfoActivity a = Robolectric.buildActivity(GoodsInfoActivity.class).setup().get();
		type(a, R.id.goods_number_et, "2");
		// From 2 one press of minus gives 1, the lower bound, and disables the minus button.
		click(a, R.id.goods_number_subtraction_btn);
		assertEquals("1", text(a, R.id.goods_number_et));
		assertFalse(a.findViewById(R.id.goods_number_subtraction_btn).isEnabled());
		// A further press at 1 must leave the count at 1.
		click(a, R.id.goods_number_subtraction_btn);
		assertEquals("1", text(a, R.id.goods_number_et));
		type(a, R.id.goods_number_et, "998");
		click(a, R.id.goods_number_add_btn);
		// 998 plus one reaches the upper bound 999, which disables the plus button and enables
		// minus again.
		assertEquals("999", text(a, R.id.goods_number_et));
		assertFalse(a.findViewById(R.id.goods_number_add_btn).isEnabled());
		click(a, R.id.goods_number_add_btn);
		assertEquals("999", text(a, R.id.goods_number_et));
		assertTrue(a.findViewById(R.id.goods_number_subtraction_btn).isEnabled());
		type(a, R.id.goods_number_et, "");
		// An empty count followed by plus gives 1, as if the field had held 0.
		click(a, R.id.goods_number_add_btn);
		assertEquals("1", text(a, R.id.goods_number_et));
	}

	@Test
	public void heavyFrom210KilogramsPerCubicMetre() throws Exception {
		GoodsInfoActivity a = Robolectric.buildActivity(GoodsInfoActivity.class).setup().get();
		type(a, R.id.goods_volume_et, "2");
		// 420 kg in 2 m³ is exactly 210 kg per cubic metre, which counts as heavy, so the bound is
		// inclusive.
		type(a, R.id.goods_weight_et, "420");
		assertEquals("重货", text(a, R.id.help_btn));
		// 419.9 in 2 m³ is 209.95, just under the bound, so light.
		type(a, R.id.goods_weight_et, "419.9");
		assertEquals("轻货", text(a, R.id.help_btn));
		// With zero volume the goods stay light rather than heavy.
		type(a, R.id.goods_volume_et, "0");
		assertEquals("轻货", text(a, R.id.help_btn));
	}

	@Test
	public void driverDeliveryAddsThenPicksSavedReceivers() throws Exception {
		JSONObject login = signIn();
		Order order = new Order();
		// The receiver region is filled in as the goods screen leaves it, so the input screen
		// shows it already chosen.
		order.setReceiverProvince("110000");
		order.setReceiverProvinceText("北京");
		order.setReceiverCityPrefecture("110100");
		order.setReceiverCityPrefectureText("北京市");
		order.setReceiverCityCounty("110105");
		order.setReceiverCityCountyText("朝阳区");
		GlobalData.getInstance().setOrder(order);
		ReceiverInfoActivity r = Robolectric.buildActivity(ReceiverInfoActivity.class).setup().get();
		click(r, R.id.next_btn);
		// Next with no receiver yet must only show the toast asking for the receiver's details.
		assertEquals("请填写收货人信息", ShadowToast.getTextOfLatestToast());
		click(r, R.id.receiver_linear_layout);
		ReceiverInfoInputActivity in = next(r, ReceiverInfoInputActivity.class);
		assertEquals("北京北京市朝阳区", text(in, R.id.receiver_city_et));
		type(in, R.id.receiver_name_et, "王五");
		click(in, R.id.save_btn);
		// With only a name, save asks for the phone and stays on the input screen.
		assertEquals("请输入收货人电话", ShadowToast.getTextOfLatestToast());
		type(in, R.id.receiver_tel_et, "13700000001");
		type(in, R.id.receiver_address_detail_et, "建国路88号");
		click(in, R.id.save_btn);
		// Saving starts a new receiver screen rather than returning a result; it shows name and
		// phone joined by a full-width colon.
		ReceiverInfoActivity saved = next(in, ReceiverInfoActivity.class);
		assertEquals("王五：13700000001", text(saved, R.id.receiver_name_tel));
		assertEquals("北京北京市朝阳区建国路88号", text(saved, R.id.receiver_address_all));
		// The saved receiver is also stored on the server as a type 2 address with the county code
		// of the order.
		assertEquals("110105", SenderTest.addresses(login, "2").get(0).getString("cityCounty"));

		SenderTest.addAddress(login, "2", "赵六", "13700000002", "110000", "110100", "110105", "朝阳路1号");
		// This third address lies in another region; the list below is expected to show two rows,
		// 王五 and 赵六, leaving it out.
		SenderTest.addAddress(login, "2", "外地人", "13700000003", "310000", "310100", "310115", "世纪大道1号");
		click(saved, R.id.receiver_linear_layout);
		ReceiverAddressListActivity list = next(saved, ReceiverAddressListActivity.class);
		ListView lv = listView(list);
		waitFor(() -> rows(lv).getCount() == 2);
		// The edit link on row 1 opens the receiver screen for that address.
		rows(lv).getView(1, null, lv).findViewById(R.id.address_edit_tv).performClick();
		assertEquals("赵六：13700000002", text(next(list, ReceiverInfoActivity.class), R.id.receiver_name_tel));
		// Position 2 is data row 1, because the pull-to-refresh header takes position 0.
		lv.performItemClick(null, 2, 2);
		ReceiverInfoActivity picked = next(list, ReceiverInfoActivity.class);
		assertEquals("赵六：13700000002", text(picked, R.id.receiver_name_tel));
		click(picked, R.id.next_btn);
		assertEquals(FlightSelectListActivity.class.getName(), started(picked).getComponent().getClassName());
		// Driver delivery records deliver type "1" in the order.
		assertEquals("1", GlobalData.getInstance().getOrder().getDeliverType());
	}

	@Test
	public void selfPickUpTakesANameAndPhone() throws Exception {
		JSONObject login = signIn();
		GlobalData.getInstance().setOrder(new Order());
		ReceiverInfoActivity r = Robolectric.buildActivity(ReceiverInfoActivity.class).setup().get();
		// Toggling the switch turns driver delivery off, so the receiver area then asks first in a
		// dialog.
		click(r, R.id.is_driver_delivery);
		click(r, R.id.receiver_linear_layout);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button starts the input screen for a result, so the intent is taken from
		// the started-for-result queue.
		IntentForResult asked = shadowOf(r).getNextStartedActivityForResult();
		ReceiverInfoInputActivity in = Robolectric.buildActivity(ReceiverInfoInputActivity.class, asked.intent)
				.setup().get();
		// For self pick-up the city row of the input screen is hidden.
		assertFalse(in.findViewById(R.id.receiver_city_ll).isShown());
		type(in, R.id.receiver_name_et, "李四");
		type(in, R.id.receiver_tel_et, "13600000002");
		click(in, R.id.save_btn);
		assertTrue(in.isFinishing());
		// Robolectric does not carry results between separately built activities, so the input
		// screen's code and data are handed to the receiver screen here.
		shadowOf(r).receiveResult(asked.intent, shadowOf(in).getResultCode(), shadowOf(in).getResultIntent());
		assertEquals("李四：13600000002", text(r, R.id.receiver_name_tel));
		click(r, R.id.next_btn);
		assertEquals(FlightSelectListActivity.class.getName(), started(r).getComponent().getClassName());
		// Self pick-up records deliver type "2", and the receiver entered this way is not saved to
		// the server's address book.
		assertEquals("2", GlobalData.getInstance().getOrder().getDeliverType());
		assertEquals(0, SenderTest.addresses(login, "2").size());
	}

	@Test
	public void addressBookListsAddsAndDeletes() throws Exception {
		JSONObject login = signIn();
		SenderTest.addAddress(login, "2", "赵六", "13500000001", "310000", "310100", "310115", "世纪大道1号");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiverAddressListActivity.class)
				.putExtra("pageName", CENTRE);
		ReceiverAddressListActivity list = Robolectric.buildActivity(ReceiverAddressListActivity.class, intent)
				.setup().get();
		// The list loads from the server after setup, so the test waits for the one seeded row.
		waitFor(() -> rows(listView(list)).getCount() == 1);
		// Name and phone are joined by four spaces in a row.
		assertEquals("赵六    13500000001", row(list, 0, R.id.name_tel_tv));
		click(list, R.id.receiver_address_add);
		ActivityController<ReceiverInfoInputActivity> c = Robolectric.buildActivity(ReceiverInfoInputActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		ReceiverInfoInputActivity in = c.get();
		// The city field starts with the prompt to choose the receiver's city, and saving with
		// only name and phone shows the same text as a toast.
		assertEquals("请选择收货人城市", text(in, R.id.receiver_city_et));
		type(in, R.id.receiver_name_et, "钱七");
		type(in, R.id.receiver_tel_et, "13500000002");
		click(in, R.id.save_btn);
		assertEquals("请选择收货人城市", ShadowToast.getTextOfLatestToast());
		click(in, R.id.receiver_city_et);
		SenderTest.choose(in, "浙江省", "杭州市", "西湖区");
		c.pause().resume();
		assertEquals("浙江省杭州市西湖区", text(in, R.id.receiver_city_et));
		type(in, R.id.receiver_address_detail_et, "文三路20号");
		click(in, R.id.save_btn);
		// Saving from the address book starts a new list screen, which loads two rows with the new
		// address after the seeded one.
		ReceiverAddressListActivity listAfterAdd = next(in, ReceiverAddressListActivity.class);
		waitFor(() -> rows(listView(listAfterAdd)).getCount() == 2);
		assertEquals("浙江省杭州市西湖区文三路20号", row(listAfterAdd, 1, R.id.detail_address_tv));

		// Deleting row 0 first opens a confirm dialog; only its confirm button removes the
		// address.
		rows(listView(listAfterAdd)).getView(0, null, listView(listAfterAdd)).findViewById(R.id.address_delete_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm).performClick();
		waitFor(() -> rows(listView(listAfterAdd)).getCount() == 1);
		assertEquals("钱七    13500000002", row(listAfterAdd, 0, R.id.name_tel_tv));
		List<JSONObject> saved = SenderTest.addresses(login, "2");
		assertEquals(1, saved.size());
		// The address left on the server is the new one, with the county code from the region
		// pick.
		assertEquals("330106", saved.get(0).getString("cityCounty"));

		// a pull-up that fails leaves the list ready to be pulled again
		ServerSocket closed = new ServerSocket(0);
		// Port 0 gets a free port; closing it at once leaves a port with no listener, so pointing
		// the proxy there makes the app's next request fail to connect.
		closed.close();
		// The proxy properties are read for each new connection; startServer sets them back before
		// the next test.
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		PullToRefreshListView p = (PullToRefreshListView) listAfterAdd.findViewById(R.id.pull_refresh_list);
		// Selecting the last row puts the list at its end, so an upward drag counts as a pull-up.
		p.getRefreshableView().setSelection(1);
		// 100 ms of looper time lets the selection settle before the touch events.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }, ys = { 300, 250, 200, -1000, -1000 };
		for (int i = 0; i < actions.length; i++) {
			// Each event is 10 ms after the previous one, all with the same down time t.
			p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
		}
		assertTrue(p.isRefreshing());
		waitForToast(listAfterAdd.getString(R.string.error_network_connection_failed));
		// The failure must show the network error toast and end the refresh, so a later pull can
		// start.
		assertFalse(p.isRefreshing());
	}

	private static ListView listView(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** The list's own rows, without the pull-to-refresh header and footer. */
	private static Adapter rows(ListView lv) {
		// The pull-to-refresh list adds header and footer views, so its adapter is a
		// HeaderViewListAdapter and the rows come from the adapter it wraps.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static String row(Activity a, int i, int id) {
		ListView lv = listView(a);
		return ((TextView) rows(lv).getView(i, null, lv).findViewById(id)).getText().toString();
	}

	private static Intent started(Activity a) throws Exception {
		final Intent[] next = new Intent[1];
		// Unlike a single idle, this runs the looper until some screen is started, failing after
		// 15 seconds.
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
