/*
 * Drives an order's payment from PayActivity through WXPayEntryActivity to PayResultActivity,
 * first for a deposit and then for freight. Each test signs in, stores the token, creates an order
 * over the API and opens PayActivity the way a list row does, with an Order parcel and a pageName
 * extra. A successful payment is played by building WXPayEntryActivity with an error code of 0.
 * The tests then check three things in turn: the result screen's text, its four-second countdown
 * to tab 1 of MainActivity, and the order as orderDetail reports it afterwards.
 */
package com.cyberia.saascustomer.delivegoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cyberia.model.GlobalData;
import com.cyberia.model.Order;
import com.cyberia.model.PayInfo;
import com.cyberia.saascustomer.AppTestCase;
import com.cyberia.saascustomer.MainActivity;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Paying the deposit or the freight through the WeChat stand-in. */
public class PayTest extends AppTestCase {
	/**
	 * Each test sets this from signIn before any helper that sends it, since addOrder and detail
	 * both read it.
	 */
	private String token;

	/** An order of 120 kg, 0.5 m³ from 广州 to 北京 on flight F101 (deposit 50.00) or F102 (none), made as the preview makes it. */
	private JSONObject addOrder(String flightId) throws Exception {
		// The weight and volume here match the ones sent to OrderAdd below, so the chosen sale
		// flight is one that was offered for these goods.
		JSONArray flights = call("api/ListSaleFlight", "accessToken", token, "senderCityCode", "440100",
				"receiverCityCode", "110100", "weight", "120", "volume", "0.5").getJSONObject("data").getJSONArray("list");
		// F101 takes entry 0 and any other id takes entry 3, so the flight that gets ordered
		// depends on the order the list comes back in, not on matching the id.
		String sale = flights.getJSONObject(flightId.equals("F101") ? 0 : 3).getString("saleFlightId");
		// Only data.detail of the reply is returned; the tests read orderId, orderCode, deposit
		// and payStatus from it.
		return call("api/OrderAdd", "accessToken", token, "saleFlightId", sale, "goodsNames", "书", "goodsCount", "1",
				"volume", "0.5", "weight", "120", "senderName", "张三", "senderTel", "13800138000", "senderCityCode", "440100",
				"receiverCityCode", "110100", "receiverName", "李四", "receiverTel", "13900139000", "pickupType", "1",
				"deliverType", "2").getJSONObject("data").getJSONObject("detail");
	}

	/** PayActivity as a list row's pay button opens it. */
	private static PayActivity pay(JSONObject detail, String remainCharge, String pageName) throws Exception {
		// Only the id, code, deposit and remaining charge are filled. Deposit tests pass "" for
		// remainCharge, and the freight test passes the charge that the weighing call returned.
		Order o = new Order();
		o.setOrderId(detail.getString("orderId"));
		o.setOrderCode(detail.getString("orderCode"));
		o.setDeposit(detail.getString("deposit"));
		o.setRemainCharge(remainCharge);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("order", o)
				.putExtra("pageName", pageName);
		// setup() carries the activity through create, start and resume, so its views are filled
		// before the caller reads them.
		return Robolectric.buildActivity(PayActivity.class, i).setup().get();
	}

	/**
	 * Waits until this screen has started another activity and returns that intent. The shadow
	 * hands out each started intent only once, so a later call waits for a later start.
	 */
	private static Intent startedBy(Activity a) throws Exception {
		// A one-slot array lets the lambda keep the intent that made the condition true, since a
		// captured local cannot be reassigned.
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Taps pay: the stand-in answers unpaid; then the test plays the payer and the result screen reports it. */
	private static PayResultActivity payAndPay(PayActivity pay) throws Exception {
		click(pay, R.id.pay_btn);
		// This takes the intent the pay button started; the entry screen below is then built from
		// a fresh intent rather than from that one.
		assertEquals(WXPayEntryActivity.class.getName(), startedBy(pay).getComponent().getClassName());
		// The response extra carries error code 0, which is the pay SDK's success code.
		Intent paid = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
				.putExtra(PayResp.EXTRA_ERR_CODE, 0);
		return next(Robolectric.buildActivity(WXPayEntryActivity.class, paid).setup().get(), PayResultActivity.class);
	}

	private static void pendingShipmentTabAfterCountdown(PayResultActivity r) throws Exception {
		// Moves the main looper's clock four seconds ahead, so the result screen's delayed move to
		// the main screen runs without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		MainActivity main = next(r, MainActivity.class);
		// The main screen is asked to show the pending-shipment page, and tab index 1 must be the
		// selected one.
		assertEquals("待发货（OrdersDfhActivity）", main.getIntent().getStringExtra("pageName"));
		assertEquals(1, ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	/**
	 * Returns the order as the server now holds it, which is used to check what the payment
	 * changed there.
	 */
	private JSONObject detail(String orderId) throws Exception {
		return call("api/orderDetail", "accessToken", token, "orderId", orderId).getJSONObject("data").getJSONObject("detail");
	}

	private static String prompt(Activity a) {
		return ((TextView) a.findViewById(R.id.pay_success_prompt)).getText().toString();
	}

	@Test
	public void depositUnpaidReturnsToPayThenPaidGoesToPendingShipment() throws Exception {
		token = signIn().getString("accessToken");
		JSONObject d = addOrder("F101");
		// An empty remainCharge together with the deposit list's pageName makes this a deposit
		// payment.
		PayActivity pay = pay(d, "", "待付定金（OrdersDfdjActivity）");
		assertEquals("订单号：" + d.getString("orderCode"), ((TextView) pay.findViewById(R.id.pay_order_code_tv)).getText());
		// The F101 order carries a 50.00 deposit, shown with two decimals.
		assertEquals("定金：¥50.00", ((TextView) pay.findViewById(R.id.pay_amount_tv)).getText().toString());
		// the WeChat stand-in answers unpaid: the result is reported, nothing is settled, back to the pay screen
		click(pay, R.id.pay_btn);
		WXPayEntryActivity wx = next(pay, WXPayEntryActivity.class);
		// The pay button leaves its PayInfo in the GlobalData singleton. Style "1" goes with a
		// deposit; the freight test expects "3".
		PayInfo info = GlobalData.getInstance().getPayInfo();
		assertEquals("1", info.getPaymentStyle());
		assertEquals("50.00", info.getTotalFee());
		// The entry screen here was built from the pay button's own intent, with no error code,
		// and it passes an unpaid result on.
		PayResultActivity r = next(wx, PayResultActivity.class);
		waitForToast("支付未完成");
		// An unpaid result leaves the success prompt empty; only the toast reports it.
		assertEquals("", prompt(r));
		// After the four-second countdown the result screen goes back to the pay screen, not to
		// the main screen, and finishes itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent back = startedBy(r);
		assertEquals(PayActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(r.isFinishing());
		// Nothing was settled, so the deposit still reads as unpaid on the server.
		assertEquals("0", detail(d.getString("orderId")).getString("depositPayStatus"));
		// paid
		PayResultActivity paid = payAndPay(pay);
		// Only the opening of the prompt is fixed here.
		waitFor(() -> prompt(paid).startsWith("支付成功，司机将在"));
		pendingShipmentTabAfterCountdown(paid);
		assertEquals("1", detail(d.getString("orderId")).getString("depositPayStatus"));
		// This user's pending-shipment list now starts with the paid order.
		JSONArray toShip = call("api/ddfhPagedList", "accessToken", token, "pageNo", "1", "pageSize", "10")
				.getJSONObject("data").getJSONArray("list");
		assertEquals(d.getString("orderId"), toShip.getJSONObject(0).getString("orderId"));
		// tapping pay again once nothing is owed
		click(pay, R.id.pay_btn);
		waitForToast("该订单无需支付定金");
	}

	@Test
	public void backDuringTheCountdownOpensNoMoreScreens() throws Exception {
		token = signIn().getString("accessToken");
		PayActivity pay = pay(addOrder("F101"), "", "待付定金（OrdersDfdjActivity）");
		click(pay, R.id.pay_btn);
		WXPayEntryActivity wx = next(pay, WXPayEntryActivity.class);
		// The result screen is built by hand from the started intent, so the test holds its
		// controller and can drive its lifecycle.
		ActivityController<PayResultActivity> c = Robolectric.buildActivity(PayResultActivity.class, startedBy(wx)).setup();
		waitForToast("支付未完成");
		// Back returns to the pay screen at once, without waiting for the countdown.
		c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(PayActivity.class.getName(), startedBy(c.get()).getComponent().getClassName());
		c.pause().stop().destroy();
		// Four seconds after the screen is destroyed, the countdown would have fired; no further
		// screen may have been started by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void freightOfAWeighedOrderIsPaid() throws Exception {
		token = signIn().getString("accessToken");
		JSONObject d = addOrder("F102");
		// F102 has no deposit, and the new order starts with pay status "2".
		assertEquals("2", d.getString("payStatus"));
		// weighed at 150 kg: 150 x 8.00 = 1200.00
		String remain = call("operator/status", "orderId", d.getString("orderId"), "logisticsStatus", "60", "weight",
				"150").getJSONObject("data").getString("remainCharge");
		assertEquals("1200.00", remain);
		// The freight page is opened with the charge the server returned.
		PayActivity pay = pay(d, remain, "待付运费（OrdersDfyfActivity）");
		assertEquals("应付运费：¥1200.00", ((TextView) pay.findViewById(R.id.pay_amount_tv)).getText().toString());
		PayResultActivity r = payAndPay(pay);
		// Style "3" marks a freight payment, just as "1" marks a deposit.
		assertEquals("3", GlobalData.getInstance().getPayInfo().getPaymentStyle());
		waitFor(() -> prompt(r).equals("运费支付成功"));
		pendingShipmentTabAfterCountdown(r);
		// Once the freight is paid nothing is owed, and this user's freight-due list is empty.
		assertEquals("0.00", detail(d.getString("orderId")).getString("remainCharge"));
		assertEquals(0, call("api/dfyfPagedList", "accessToken", token, "pageNo", "1", "pageSize", "10")
				.getJSONObject("data").getJSONArray("list").length());
	}
}
