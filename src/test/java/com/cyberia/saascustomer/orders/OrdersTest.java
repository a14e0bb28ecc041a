/*
 * Covers the order centre tab of MainActivity, the five order lists in SCREENS, the order detail
 * and edit screens, cancelling, paging on pull-up, and DateUtils. order() books goods through the
 * same API calls the app makes, then pushes the order through operator/status codes. inList()
 * picks the flight and codes that put an order into list i. Each test first stores its sign-in in
 * login, which order() and held() read. The list helpers use the pull-to-refresh view's inner
 * ListView and count and draw rows without header or footer views; pullUp() plays a drag past the
 * end to load the next page.
 */
package com.cyberia.saascustomer.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyberia.model.Order;
import com.cyberia.saascustomer.AppTestCase;
import com.cyberia.saascustomer.LoginActivity;
import com.cyberia.saascustomer.MainActivity;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.delivegoods.PayActivity;
import com.cyberia.saascustomer.utils.DateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The order centre, the five order lists, the order detail and its edit. */
public class OrdersTest extends AppTestCase {
	/**
	 * Set at the start of every test; order() and held() throw on null if they run before that.
	 */
	private JSONObject login;
	/**
	 * The position of each screen here is the index used by inList and by the pages, none and
	 * empty arrays.
	 */
	private static final Class<?>[] SCREENS = { OrdersDfdjActivity.class, OrdersDfhActivity.class,
			OrdersDfyfActivity.class, OrdersDqsActivity.class, OrdersHistoryActivity.class };

	/** Orders goods on the first sale flight of flightId as the app does, then moves it through the statuses. */
	private JSONObject order(String flightId, String goods, String receiver, String... statuses) throws Exception {
		String token = login.getString("accessToken"), userId = login.getJSONObject("userBaseInfo").getString("userId");
		// F301 is the only flight sent from 310100; every other flight leaves from 440100.
		String from = flightId.equals("F301") ? "310100" : "440100";
		// The weight and volume equal those sent to OrderAdd below.
		JSONArray flights = call("api/ListSaleFlight", "accessToken", token, "userId", userId, "senderCityCode", from,
				"receiverCityCode", "110100", "weight", "50", "volume", "0.5", "pickupType", "1", "deliverType", "1")
				.getJSONObject("data").getJSONArray("list");
		String sale = null;
		// Walks backwards and overwrites on each match, so the first matching entry in the list
		// wins; if nothing matches, sale stays null.
		for (int i = flights.length() - 1; i >= 0; i--) {
			if (flights.getJSONObject(i).getString("flightId").equals(flightId)) {
				sale = flights.getJSONObject(i).getString("saleFlightId");
			}
		}
		// Freight collect is set only for F301. Every order is insured at 2000 and fastened, and
		// the detail's services line shows both.
		JSONObject detail = call("api/OrderAdd", "accessToken", token, "userId", userId, "saleFlightId", sale,
				"goodsNames", goods, "goodsCount", "2", "volume", "0.5", "weight", "50", "senderName", "张三",
				"senderTel", "13800000001", "senderCityCode", from, "senderDetailAddress", "机场路1号",
				"receiverName", receiver, "receiverTel", "13900000002", "receiverCityCode", "110100",
				"receiverCityText", "北京市", "receiverDetailAddress", "长安街2号", "pickupType", "1", "deliverType", "1",
				"isFreightCollect", flightId.equals("F301") ? "1" : "0", "isInsured", "1", "insuredValue", "2000",
				"isFastened", "1").getJSONObject("data").getJSONObject("detail");
		// Statuses are applied in the order given. Only 60, the weighing step, carries a weight,
		// 55; the others send an empty one.
		for (String s : statuses) {
			call("operator/status", "orderId", detail.getString("orderId"), "logisticsStatus", s, "weight",
					s.equals("60") ? "55" : "");
		}
		return detail;
	}

	/** An order that list i of SCREENS shows. */
	private JSONObject inList(int i, String goods) throws Exception {
		// List 0 gets a fresh F101 order, list 1 a fresh F102, list 2 an F102 weighed at 60, list
		// 3 an F301 at 70, and list 4 an F102 at 90.
		String[][] statuses = { {}, {}, { "60" }, { "70" }, { "90" } };
		return order(new String[] { "F101", "F102", "F102", "F301", "F102" }[i], goods, "孙七", statuses[i]);
	}

	/** The order as the server now holds it. */
	private JSONObject held(JSONObject order) throws Exception {
		return call("api/orderDetail", "accessToken", login.getString("accessToken"), "orderId",
				order.getString("orderId")).getJSONObject("data").getJSONObject("detail");
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private static int rows(ListView lv) {
		// The pull-to-refresh list carries header and footer views, so only data rows are counted.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Row i of the list as the adapter draws it. */
	private static View row(ListView lv, int i) {
		// Draws a fresh row view from the adapter with no view to recycle; the header count is
		// added so that i counts data rows.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The detail screen as a list opens it. */
	private static OrdersDetailShowActivity detail(JSONObject o, String pageName) throws Exception {
		Order order = new Order();
		order.setOrderId(o.getString("orderId"));
		// No component is set here; buildActivity supplies the class.
		Intent intent = new Intent().putExtra("order", order).putExtra("pageName", pageName);
		OrdersDetailShowActivity d = Robolectric.buildActivity(OrdersDetailShowActivity.class, intent).setup().get();
		// The detail loads after setup, so the order code is polled.
		waitFor(() -> text(d, R.id.order_detail_code_tv).equals("订单号：" + o.getString("orderCode")));
		return d;
	}

	private static void confirm(String message) {
		// Takes the latest dialog shown; its message must match before the positive button is
		// clicked.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Scrolls to the last row and drags up past the end (a short pull, then past the footer), as a person loads more. */
	private static void pullUp(Activity a) {
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list);
		ListView lv = p.getRefreshableView();
		// Selecting the second-to-last position brings the list to its end, so the drag acts as a
		// pull from the bottom.
		lv.setSelection(lv.getCount() - 2);
		// A short idle lets the selection lay out before the touches start.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// Down at y 400 and moves to 350 and 300 start the pull; a jump to -1000, then up there,
		// carry it past the footer.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }, ys = { 400, 350, 300, -1000, -1000 };
		for (int i = 0; i < actions.length; i++) {
			// The events are 10 ms apart from one down time, at x 100, with no meta state.
			p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
		}
	}

	@Test
	public void orderCentreShowsTheCountsAndOpensAList() throws Exception {
		login = signIn();
		// Two F101 orders are due a deposit, three plain F102 orders await shipment, the 20-40-60
		// order is due freight and the order at 100 is history, which gives the counts 2, 3, 1, 0
		// and 1.
		order("F101", "衣服", "王五");
		order("F101", "鞋子", "赵六");
		for (String goods : new String[] { "书", "纸", "笔" }) {
			order("F102", goods, "孙七");
		}
		order("F102", "茶叶", "周八", "20", "40", "60");
		order("F102", "瓷器", "郑十", "100");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		// The counts arrive later, so the pending-shipment count is polled and the others are read
		// after it.
		waitFor(() -> "3单".equals(text(main, R.id.orders_dfh_num_tv)));
		assertEquals("2单", text(main, R.id.orders_dfdj_num_tv));
		assertEquals("1单", text(main, R.id.orders_dfyf_num_tv));
		assertEquals("0单", text(main, R.id.orders_dqs_num_tv));
		assertEquals("1单", text(main, R.id.orders_history_num_tv));
		click(main, R.id.orders_dfyf_ll);
		next(main, OrdersDfyfActivity.class);
		// signed in elsewhere: the token is stale when the page comes back
		call("api/login", "phone", login.getJSONObject("userBaseInfo").getString("phone"), "pwd",
				new com.cyberia.common.DESUtils().encrypt("abc123"), "clientId", "");
		// Resuming reloads the counts with the old token, and the reply sends the user to the
		// login screen.
		c.pause().resume();
		next(main, LoginActivity.class);
		waitForToast("账号已在其他设备登录");
		// signed in again, the screen is gone while the counts are on their way: their late reply is dropped
		signIn();
		// The screen is resumed, which asks for the counts again, and destroyed before the reply
		// comes.
		c.pause().resume().pause().stop().destroy();
		long left = System.currentTimeMillis();
		// Waits two seconds of wall time so that reply arrives while the test is still running.
		waitFor(() -> System.currentTimeMillis() > left + 2000);
	}

	@Test
	public void theFiveListsShowTheirOrdersAndOpenTheDetail() throws Exception {
		login = signIn();
		// For each list an older order (书) and a newer one (纸) are made, so the newer one must be
		// in row 0.
		JSONObject[] older = new JSONObject[5], shown = new JSONObject[5];
		for (int i = 0; i < 5; i++) {
			older[i] = inList(i, "书");
			shown[i] = inList(i, "纸");
		}
		// The history screen is expected to pass the same 待签收 label as the awaiting-receipt
		// screen, differing only in the class name.
		String[] pages = { "待付定金（OrdersDfdjActivity）", "待发货（OrdersDfhActivity）", "待付运费（OrdersDfyfActivity）",
				"待签收（OrdersDqsActivity）", "待签收（OrdersHistoryActivity）" };
		for (int i = 0; i < 5; i++) {
			// asSubclass lets the Class<?> entries be built as activities.
			Activity a = Robolectric.buildActivity(SCREENS[i].asSubclass(Activity.class)).setup().get();
			ListView lv = list(a);
			waitFor(() -> rows(lv) == 2);
			String code = "订单号：" + shown[i].getString("orderCode");
			assertTrue(a.getClass() + " shows " + code, viewWithText(row(lv, 0), code));
			// The track button is checked only on the awaiting-receipt list.
			if (i == 3) {
				// awaiting receipt: the second row's track button opens that order's track
				row(lv, 1).findViewById(R.id.logisticss_details_btn).performClick();
				Intent track = shadowOf(a).getNextStartedActivity();
				assertEquals(OrderLogisticssDetailActivity.class.getName(), track.getComponent().getClassName());
				assertEquals(older[i].getString("orderId"), track.getStringExtra("orderId"));
			}
			// the second row (the older order) opens its own order
			JSONObject open = older[i];
			// Item positions count header views as well; position 2 is taken here as the older
			// order's row.
			shadowOf(lv).performItemClick(2);
			OrdersDetailShowActivity d = next(a, OrdersDetailShowActivity.class);
			assertEquals(pages[i], d.getIntent().getStringExtra("pageName"));
			waitFor(() -> text(d, R.id.order_detail_code_tv).equals("订单号：" + open.getString("orderCode")));
			// Opening the detail finishes the list screen.
			assertTrue(a.isFinishing());
		}
	}

	private static boolean viewWithText(View v, String text) {
		// A depth-first search of the view tree for a TextView holding exactly this text.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				if (viewWithText(((android.view.ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void pendingShipmentRowCancelsItsOrderAndPagingShowsTheRestOnce() throws Exception {
		login = signIn();
		// Moved to 20 before the other orders are made, so it is the oldest and sorts last.
		JSONObject task = order("F102", "书", "孙七", "20");
		List<String> codes = new ArrayList<>(); // newest first, as the list shows them
		JSONObject gone = null, kept = null;
		// Makes eleven orders, 纸0 to 纸10, each put at the front of codes, so codes ends up newest
		// first.
		for (int i = 0; i < 11; i++) {
			kept = order("F102", "纸" + i, "吴六");
			codes.add(0, "订单号：" + kept.getString("orderCode"));
			// gone is 纸9, the second newest, which sits in row 1; kept ends as 纸10, the newest.
			gone = i == 9 ? kept : gone;
		}
		// codes now holds twelve entries, while the first page shows ten.
		codes.add("订单号：" + task.getString("orderCode"));
		OrdersDfhActivity a = Robolectric.buildActivity(OrdersDfhActivity.class).setup().get();
		ListView lv = list(a);
		waitFor(() -> rows(lv) == 10);
		row(lv, 1).findViewById(R.id.list_dfh_cancel).performClick();
		confirm("确定取消该订单吗？");
		// Removing index 1 drops 纸9's code and leaves the eleven codes the list should show.
		String goneCode = codes.remove(1);
		// After the cancel the first page is reloaded: still ten rows, without the cancelled
		// order.
		waitFor(() -> rows(lv) == 10 && !shown(lv).contains(goneCode));
		pullUp(a);
		// The second page adds only the one order left, so the list ends with eleven rows and no
		// row appears twice.
		waitFor(() -> rows(lv) == 11);
		assertEquals(codes, shown(lv));
		// A cancelled order reads status 100, while the untouched newest order still reads 10.
		assertEquals("100", held(gone).getString("logisticsStatus"));
		assertEquals("10", held(kept).getString("logisticsStatus"));
		// a driver task exists for the oldest order: no cancel button on its row
		assertEquals(View.INVISIBLE, row(lv, 10).findViewById(R.id.list_dfh_cancel).getVisibility());
	}

	/** The order codes of the pending-shipment rows. */
	private static List<String> shown(ListView lv) {
		List<String> codes = new ArrayList<>();
		// Collects the codes in row order, over data rows only.
		for (int i = 0; i < rows(lv); i++) {
			codes.add(text(row(lv, i), R.id.list_dfh_order_code_tv));
		}
		return codes;
	}

	@Test
	public void detailShowsTheFeesAndServicesAndOpensPayAndTheTrack() throws Exception {
		login = signIn();
		JSONObject o = order("F101", "衣服", "王五");
		// An F101 order with insurance and fastening, opened as the deposit list opens it.
		OrdersDetailShowActivity d = detail(o, "待付定金（OrdersDfdjActivity）");
		JSONObject h = held(o);
		// Before weighing, the fees are marked (估) as estimates; the ship and insured fees are
		// compared with what the server holds.
		assertEquals("运费：¥" + h.getString("shipFee") + "（估）", text(d, R.id.order_detail_ship_fee_tv));
		assertEquals("保价费：¥" + h.getString("insuredValueFee") + "（估）", text(d, R.id.order_detail_insured_value_fee_tv));
		assertEquals("加固费：¥20.00（估）", text(d, R.id.order_detail_fastened_fee_tv));
		assertEquals("定金：¥50.00", text(d, R.id.order_detail_deposit_tv));
		// Each service is followed by 、, the last one included.
		assertEquals("司机取货、司机送货、加固包装、保价、", text(d, R.id.order_detail_additional_services));
		assertEquals("付定金", text(d, R.id.pay_btn));
		click(d, R.id.pay_btn);
		// The pay button passes both the order parcel and the page name on to PayActivity.
		Intent pay = shadowOf(d).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(o.getString("orderId"), ((Order) pay.getParcelableExtra("order")).getOrderId());
		assertEquals("待付定金（OrdersDfdjActivity）", pay.getStringExtra("pageName"));
		// weighed at the site: the fees are no longer estimates
		call("operator/status", "orderId", o.getString("orderId"), "logisticsStatus", "60", "weight", "120");
		OrdersDetailShowActivity w = detail(o, "待付定金（OrdersDfdjActivity）");
		// The weight now shows without (估), and the ship fee is the server's current value.
		assertEquals("重量：120公斤", text(w, R.id.order_detail_goods_weight_tv));
		assertEquals("运费：¥" + held(o).getString("shipFee"), text(w, R.id.order_detail_ship_fee_tv));
		click(w, R.id.order_detail_logisticss_state_tv);
		OrderLogisticssDetailActivity track = next(w, OrderLogisticssDetailActivity.class);
		android.widget.LinearLayout lines = (android.widget.LinearLayout) track.findViewById(R.id.logistics_detail_ll);
		// Two track lines, newest first: weighed, then submitted.
		waitFor(() -> lines.getChildCount() == 2);
		assertEquals("已称重", text(lines.getChildAt(0), R.id.logistics_state));
		assertEquals("订单已提交，待支付定金50.00元", text(lines.getChildAt(1), R.id.logistics_state));
		// a reply without the fastened fee and the discount still fills the page
		JSONObject reply = new JSONObject().put("detail", held(o));
		reply.getJSONObject("detail").remove("fastenedFee");
		reply.getJSONObject("detail").remove("orderDiscount");
		// Port 0 lets the second server take any free port.
		StubServer other = new StubServer(0);
		other.api("orderDetail", false, call -> reply);
		// The app's HTTP requests go through the proxy at http.proxyPort, so pointing it at the
		// second server sends the next request there.
		System.setProperty("http.proxyPort", String.valueOf(other.port()));
		OrdersDetailShowActivity m = detail(o, "待付定金（OrdersDfdjActivity）");
		// Stopped only after the page has filled, since detail() waits for that.
		other.stop();
		// Without fastenedFee, the fastened-fee row is hidden.
		assertEquals(View.GONE, m.findViewById(R.id.order_detail_fastened_fee_tv).getVisibility());
		assertEquals("付定金", text(m, R.id.pay_btn));
	}

	@Test
	public void detailCancelsAnOrderUntilTheDriverHasStarted() throws Exception {
		login = signIn();
		// Both orders start awaiting shipment; only late is moved on to 30, while its detail is
		// open.
		JSONObject late = order("F102", "书", "孙七");
		JSONObject o = order("F102", "茶叶", "周八");
		OrdersDetailShowActivity d = detail(late, "待发货（OrdersDfhActivity）");
		assertEquals(View.VISIBLE, d.findViewById(R.id.cancel_order_btn).getVisibility());
		// Moved to 30 after the screen loaded, so the button is still shown and the refusal has to
		// come from the server.
		call("operator/status", "orderId", late.getString("orderId"), "logisticsStatus", "30");
		click(d, R.id.cancel_order_btn);
		confirm("取消订单后，平台将不再指派司机上门取件，您确定要取消订单吗？");
		waitForToast("订单已在处理中，不能取消");
		// The refused cancel leaves the status at 30.
		assertEquals("30", held(late).getString("logisticsStatus"));
		OrdersDetailShowActivity cancellable = detail(o, "待发货（OrdersDfhActivity）");
		click(cancellable, R.id.cancel_order_btn);
		confirm("取消订单后，平台将不再指派司机上门取件，您确定要取消订单吗？");
		// A successful cancel returns to the pending-shipment list, and the order reads 100.
		next(cancellable, OrdersDfhActivity.class);
		assertEquals("100", held(o).getString("logisticsStatus"));
	}

	@Test
	public void editedOrderIsSavedAndShownInTheDetail() throws Exception {
		login = signIn();
		JSONObject o = order("F102", "书", "孙七");
		OrdersDetailShowActivity d = detail(o, "待发货（OrdersDfhActivity）");
		click(d, R.id.title_edit_btn);
		ActivityController<OrdersDetailEditActivity> ec = Robolectric
				.buildActivity(OrdersDetailEditActivity.class, shadowOf(d).getNextStartedActivity()).setup();
		OrdersDetailEditActivity e = ec.get();
		assertEquals("书", text(e, R.id.order_edit_goods_name_et));
		// The weight starts as the 50 that was sent with the order.
		assertEquals("50", text(e, R.id.order_edit_goods_weight_et));
		type(e, R.id.order_edit_goods_name_et, "书和茶叶");
		type(e, R.id.order_edit_goods_num_et, "3");
		ec.pause().resume(); // e.g. back from the contacts picker: what was typed stays
		// 10000 is refused with the weight prompt, while 80 is then accepted.
		type(e, R.id.order_edit_goods_weight_et, "10000");
		click(e, R.id.save_btn);
		waitForToast("请输入物品重量");
		type(e, R.id.order_edit_goods_weight_et, "80");
		click(e, R.id.save_btn);
		// Saving opens a new detail screen.
		OrdersDetailShowActivity shown = next(e, OrdersDetailShowActivity.class);
		waitFor(() -> text(shown, R.id.order_detail_goods_name_tv).equals("物品名称：书和茶叶"));
		// The edited weight is still an estimate, marked (估).
		assertEquals("重量：80公斤（估）", text(shown, R.id.order_detail_goods_weight_tv));
		JSONObject h = held(o);
		assertEquals("80", h.getString("weight"));
		assertEquals("3", h.getString("goodsCount"));
		// The receiver name and phone were not edited and stay as ordered.
		assertEquals("孙七", h.getString("receiverName"));
		assertEquals("13900000002", h.getString("receiverTel"));
		// opened by the edit page, not by a list: back goes to the main screen
		click(shown, R.id.title_back_btn);
		assertEquals(MainActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listsAppendTheNextPageOnPullUpAndShowTheEmptyText() throws Exception {
		login = signIn();
		int[] none = { R.id.orders_dfdj_none, R.id.orders_dfh_none, R.id.orders_dfyf_none, R.id.orders_dqs_none,
				R.id.orders_history_none };
		String[] empty = { "暂无 未付定金 订单", "暂无 等待发货 订单", "暂无 待付运费 订单", "暂无 等待签收 订单", "暂无 已签收 订单" };
		for (int i = 0; i < 5; i++) {
			Activity a = Robolectric.buildActivity(SCREENS[i].asSubclass(Activity.class)).setup().get();
			int k = i;
			// Before any order exists, each list hides itself and shows its own empty text.
			waitFor(() -> a.findViewById(none[k]).getVisibility() == View.VISIBLE);
			assertEquals(empty[i], text(a, none[i]));
			assertEquals(View.GONE, a.findViewById(R.id.pull_refresh_list).getVisibility());
		}
		for (int i = 0; i < 5; i++) {
			// Makes eleven orders per list, 货0 oldest and 货10 newest; orders made for earlier
			// lists hold other flights or statuses, so each screen sees only its own eleven.
			JSONObject oldest = inList(i, "货0");
			for (int j = 1; j < 11; j++) {
				inList(i, "货" + j);
			}
			Activity a = Robolectric.buildActivity(SCREENS[i].asSubclass(Activity.class)).setup().get();
			ListView lv = list(a);
			// The first page has ten rows, and the pull then adds the eleventh, the oldest.
			waitFor(() -> rows(lv) == 10);
			pullUp(a);
			waitFor(() -> rows(lv) == 11);
			assertTrue(a.getClass() + " ends with the oldest",
					viewWithText(row(lv, 10), "订单号：" + oldest.getString("orderCode")));
			if (i == 1) {
				// The pending-shipment row reads the goods, count 2, 50 kg and 0.5 m³ that order()
				// sent.
				assertEquals("物品：货10 2件 50公斤 0.5立方米", text(row(lv, 0), R.id.list_dfh_goods_name_tv));
			}
		}
	}

	@Test
	public void aFailedPullUpEndsTheLoadingAndTheNextPullAppends() throws Exception {
		login = signIn();
		int closed;
		// Opens and closes a socket on a free port, leaving a port that was just released.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		// One paused executor serves all five lists; AsyncTask work queues on it until runAll() is
		// called.
		PausedExecutorService tasks = new PausedExecutorService();
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 11; j++) {
				inList(i, "货" + j);
			}
			Activity a = Robolectric.buildActivity(SCREENS[i].asSubclass(Activity.class)).setup().get();
			PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list);
			ListView lv = p.getRefreshableView();
			waitFor(() -> rows(lv) == 10);
			// With the proxy pointed at the released port, the pull's request fails.
			System.setProperty("http.proxyPort", String.valueOf(closed)); // the server can't be reached
			// Clears earlier toasts so the wait sees this list's failure toast.
			ShadowToast.reset();
			pullUp(a);
			waitForToast("网络连接失败，请检查网络");
			// The failure must end the refreshing state.
			assertFalse(a.getClass() + " still loading", p.isRefreshing());
			// the next pull loads; Page Down lays the rows out between the page's arrival and its task
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			// From here on, AsyncTask work waits on the paused executor.
			ShadowPausedAsyncTask.overrideExecutor(tasks);
			pullUp(a);
			// Waits until the page's task is queued.
			waitFor(tasks::hasQueuedTasks);
			lv.requestFocus();
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
			// runAll() returns a count, which is never negative, so each check runs the queued
			// tasks and then looks at the rows.
			waitFor(() -> tasks.runAll() >= 0 && rows(lv) == 11);
			// Restores the default AsyncTask executor before the next list.
			ShadowPausedAsyncTask.reset();
		}
	}

	@Test
	public void dateUtilsReadTheServerFormat() {
		// Server dates come as yyyy-MM-dd HH:mm:ss, and these calls trim them to month-day forms.
		assertEquals("05-01", DateUtils.transNYRTToYR("2016-05-01 08:30:00"));
		assertEquals("05-01 08:30", DateUtils.transDateToShortTimeDate("2016-05-01 08:30:00"));
		assertEquals("05月01日", DateUtils.transDateToShortDate("2016-05-01"));
		assertEquals("05月01日 18:00", DateUtils.transSaleFlightEndDateToShortDate("2016-05-01 18:00:00"));
		// Hours become days and hours: 50 = 2 × 24 + 2 gives 2天2小时, 48 gives 2天 with no hour part,
		// and 5 gives only 5小时.
		assertEquals("2天2小时", DateUtils.transHoursToDays("50"));
		assertEquals("2天", DateUtils.transHoursToDays("48"));
		assertEquals("5小时", DateUtils.transHoursToDays("5"));
		// Text that is not a date comes back unchanged.
		assertEquals("明天", DateUtils.transNYRTToYR("明天"));
		// The current time comes in the same yyyy-MM-dd HH:mm:ss shape, checked by pattern.
		assertTrue(DateUtils.getCurrentDateTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}
}
