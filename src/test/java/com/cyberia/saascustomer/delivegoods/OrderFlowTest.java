/*
 * Sets up the order that the earlier screens would leave in GlobalData, then drives the flight
 * list, the attached services, the order preview and its submit against the stub server. order
 * fills a sender in 广州市天河区 and a receiver whose prefecture code varies by test, flights waits
 * until the flight list holds the expected number of rows, and attach chains both into the attach
 * services screen for one flight row. The assertions check amounts worked out from the route's
 * flights: weight and volume tiers, minimum charges, insured value fees, the deposit on the
 * payment screen and the total stored by the server.
 */
package com.cyberia.saascustomer.delivegoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberia.model.GlobalData;
import com.cyberia.model.Order;
import com.cyberia.model.SenderInfo;
import com.cyberia.model.dics.DeliverType;
import com.cyberia.model.dics.PickUpType;
import com.cyberia.saascustomer.AppTestCase;
import com.cyberia.saascustomer.MainActivity;
import com.cyberia.saascustomer.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The flights, the attached services, the order preview and its submit, and the insured value bounds. */
public class OrderFlowTest extends AppTestCase {

	/** The order as the deliver tab, goods and receiver screens leave it: 广州天河 -> 北京朝阳, self pick-up. */
	private static void order(String receiverCity, String weight, String volume) {
		// The sender's codes and texts are set together, with the full address as the province,
		// city, county and street joined.
		SenderInfo s = new SenderInfo();
		s.setSenderName("张三");
		s.setSenderTel("13800138000");
		s.setSenderCityProvince("440000");
		s.setSenderCityProvinceText("广东省");
		s.setSenderCityPrefecture("440100");
		s.setSenderCityPrefectureText("广州市");
		s.setSenderCityCounty("440106");
		s.setSenderCityCountyText("天河区");
		s.setSenderDetailAddress("体育西路1号");
		s.setSenderAllAddress("广东省广州市天河区体育西路1号");
		Order o = new Order();
		o.setSenderInfo(s);
		o.setPickupType(PickUpType.driver.getKey());
		o.setGoodsNames("衣服");
		o.setGoodsCount("2");
		o.setWeight(weight);
		o.setVolume(volume);
		// The province code is the first two digits of the prefecture followed by 0000, e.g.
		// 110100 gives 110000 and 510100 gives 510000; the province and city texts stay fixed
		// whatever code is passed.
		o.setReceiverProvince(receiverCity.substring(0, 2) + "0000");
		o.setReceiverProvinceText("北京");
		o.setReceiverCityPrefecture(receiverCity);
		o.setReceiverCityPrefectureText("北京市");
		o.setReceiverCityCounty("110105");
		o.setReceiverCityCountyText("朝阳区");
		o.setReceiverName("李四");
		o.setReceiverTel("13900139000");
		// The receiver address is left empty, as for a receiver who picks the goods up.
		o.setReceiverAllAddress("");
		// The user deliver type goes to the server as deliverType "2", and driver pick-up as
		// pickupType "1".
		o.setDeliverType(DeliverType.user.getKey());
		GlobalData.getInstance().setOrder(o);
	}

	/**
	 * The flight rows are children of a LinearLayout and appear once the server's reply has been
	 * applied; a wrong count fails after the 15 second wait.
	 */
	private static FlightSelectListActivity flights(int rows) throws Exception {
		FlightSelectListActivity a = Robolectric.buildActivity(FlightSelectListActivity.class).setup().get();
		LinearLayout list = (LinearLayout) a.findViewById(R.id.flight_list);
		waitFor(() -> list.getChildCount() == rows);
		return a;
	}

	/** Picks a flight row (广州 -> 北京, 120 kg, 0.5 m³: rows 0-2 F101 with deposit, 3-5 F102 without). */
	private static AttachServiceActivity attach(int row) throws Exception {
		order("110100", "120", "0.5");
		// This route gives six rows, three for each of its two flights.
		FlightSelectListActivity a = flights(6);
		((LinearLayout) a.findViewById(R.id.flight_list)).getChildAt(row).performClick();
		return next(a, AttachServiceActivity.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Runs the looper once and returns the next started intent without waiting, so null shows that
	 * nothing was started.
	 */
	private static Intent started(Activity a) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void flightsOfTheRouteShowTheChargeFromItsTiers() throws Exception {
		signIn();
		order("110100", "120", "0.5");
		FlightSelectListActivity a = flights(6);
		LinearLayout list = (LinearLayout) a.findViewById(R.id.flight_list);
		// F101: 120 kg in the 100-500 tier at 6.50 = 780 > 0.5 m³ x 1300; F102: 120 x 8.00 = 960 > 0.5 x 1600
		assertEquals("预估运费：780.00元", text(list.getChildAt(0), R.id.flight_estimate_charge_tv));
		// Row 3 is the first F102 row: 120 kg at 8.00 gives 960.00.
		assertEquals("预估运费：960.00元", text(list.getChildAt(3), R.id.flight_estimate_charge_tv));
		assertEquals("北京市", text(list.getChildAt(3), R.id.flight_end_city_text_tv));
		assertEquals("广州市", text(list.getChildAt(3), R.id.flight_start_city_text_tv));
		assertTrue(text(list.getChildAt(3), R.id.flight_sale_id_tv).startsWith("F102-"));
		list.getChildAt(3).performClick();
		next(a, AttachServiceActivity.class);
		Order o = GlobalData.getInstance().getOrder();
		// The order keeps the estimate as a bare amount, without the label and currency.
		assertEquals("960.00", o.getEstimatePrice());
		assertEquals("0", o.getFlightInfo().getIsFreightCollect());
		// The selected flight in the order must be the one on the clicked row.
		assertEquals(text(list.getChildAt(3), R.id.flight_sale_id_tv), o.getFlightInfo().getSaleFlightId());
		// the minimum charge: 5 kg x 8.00 = 40 and 0.01 m³ x 1300 = 13 are below F101's 60.00
		order("110100", "5", "0.01");
		FlightSelectListActivity small = flights(6);
		// The new flight screen recomputes from the new order, so row 0 shows F101's 60.00
		// minimum.
		assertEquals("预估运费：60.00元", text(((LinearLayout) small.findViewById(R.id.flight_list)).getChildAt(0),
				R.id.flight_estimate_charge_tv));
	}

	@Test
	public void aRouteWithoutFlightsShowsTheServersMessage() throws Exception {
		signIn();
		// The server has no flights for the 510100 route, so the screen shows its message and
		// builds no rows.
		order("510100", "120", "0.5");
		FlightSelectListActivity a = Robolectric.buildActivity(FlightSelectListActivity.class).setup().get();
		waitForToast("该线路暂无可预约的航班");
		assertEquals(0, ((LinearLayout) a.findViewById(R.id.flight_list)).getChildCount());
	}

	@Test
	public void withoutASenderCityNoFlightsAreAskedFor() throws Exception {
		signIn();
		order("110100", "120", "0.5");
		// An empty sender has no city, so the screen starts MainActivity and finishes without a
		// flight query.
		GlobalData.getInstance().getOrder().setSenderInfo(new SenderInfo());
		FlightSelectListActivity a = Robolectric.buildActivity(FlightSelectListActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), started(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void attachServicesGoIntoTheOrder() throws Exception {
		signIn();
		// The overcharge right is set on the current user before the screen is built.
		GlobalData.getInstance().getCurrentUser().setIsCanFreightCollectOvercharge("1");
		AttachServiceActivity a = attach(0);
		// The insured value starts at 1500, its lower bound.
		assertEquals("1500", text(a, R.id.attach_insured_value_et));
		// F101 allows freight collect, so that row shows; the overcharge row stays hidden until
		// freight collect is turned on.
		assertEquals(View.VISIBLE, a.findViewById(R.id.attach_freight_collect_ll).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.attach_is_can_freight_collect_overcharge_ll).getVisibility());
		type(a, R.id.attach_insured_value_et, "20000");
		click(a, R.id.attach_fastened_switch);
		click(a, R.id.attach_freight_collect_switch);
		assertEquals(View.VISIBLE, a.findViewById(R.id.attach_is_can_freight_collect_overcharge_ll).getVisibility());
		click(a, R.id.attach_is_can_freight_collect_overcharge_ib);
		assertEquals(View.VISIBLE, a.findViewById(R.id.attach_freight_collect_overcharge_ll).getVisibility());
		click(a, R.id.attach_next_btn);
		// With the overcharge switch on and no amount, next only shows the toast and starts
		// nothing.
		waitForToast("请输入到付手续费");
		assertNull(started(a));
		type(a, R.id.attach_freight_collect_overcharge_et, "8");
		click(a, R.id.attach_next_btn);
		OrderPreviewActivity p = next(a, OrderPreviewActivity.class);
		Order o = GlobalData.getInstance().getOrder();
		assertEquals("20000", o.getInsuredValue());
		assertEquals("60.00", o.getInsuredValueFee()); // 20000 x 0.003
		assertEquals("1", o.getIsFastened());
		assertEquals("1", o.getFlightInfo().getIsFreightCollect());
		assertEquals("8", o.getFlightInfo().getFreightCollectOvercharge());
		// Services are listed in a fixed order, each followed by '、', including the last.
		assertEquals("司机取货、用户自提、加固包装、保价、运费到付、到付手续费、", text(p, R.id.order_preview_additional_services));
		assertEquals("到付手续费：8元", text(p, R.id.order_preview_freight_collect_overcharge_tv));
	}

	@Test
	public void freightCollectIsOfferedOnlyWhereTheFlightAllowsIt() throws Exception {
		signIn();
		AttachServiceActivity a = attach(3);
		// F102 does not allow freight collect, so its row is hidden and the order keeps "0".
		assertEquals(View.GONE, a.findViewById(R.id.attach_freight_collect_ll).getVisibility());
		click(a, R.id.attach_next_btn);
		next(a, OrderPreviewActivity.class);
		assertEquals("0", GlobalData.getInstance().getOrder().getFlightInfo().getIsFreightCollect());
		// a user without the overcharge right turns freight collect on: no overcharge switch
		a = attach(0);
		click(a, R.id.attach_freight_collect_switch);
		assertEquals(View.GONE, a.findViewById(R.id.attach_is_can_freight_collect_overcharge_ll).getVisibility());
	}

	@Test
	public void insuredValueStaysWithin1500To30000() throws Exception {
		signIn();
		AttachServiceActivity a = attach(0);
		type(a, R.id.attach_insured_value_et, "1499");
		click(a, R.id.attach_next_btn);
		waitForToast("保价金额最低1500元");
		// A value under the bound is raised to 1500 in the field, and no preview is started.
		assertEquals("1500", text(a, R.id.attach_insured_value_et));
		assertNull(started(a));
		type(a, R.id.attach_insured_value_et, "30001");
		click(a, R.id.attach_next_btn);
		waitForToast("保价金额最高30000元");
		// A value over the bound is lowered to 30000 in the field.
		assertEquals("30000", text(a, R.id.attach_insured_value_et));
		assertNull(started(a));
		type(a, R.id.attach_insured_value_et, "");
		click(a, R.id.attach_next_btn);
		waitForToast("保价金额最低1500元");
		// An empty value is treated like one below the minimum.
		assertNull(started(a));
		// both bounds are accepted; at 1500 the fee is the flight's minimum (4.50 < 5.00)
		click(a, R.id.attach_next_btn);
		next(a, OrderPreviewActivity.class);
		// 1500 x 0.003 = 4.50, raised to the flight's 5.00 minimum.
		assertEquals("5.00", GlobalData.getInstance().getOrder().getInsuredValueFee());
		type(a, R.id.attach_insured_value_et, "30000");
		click(a, R.id.attach_next_btn);
		next(a, OrderPreviewActivity.class);
		// The same screen is used again after the preview opened: 30000 x 0.003 = 90.00.
		assertEquals("90.00", GlobalData.getInstance().getOrder().getInsuredValueFee());
	}

	@Test
	public void previewSubmitsTheOrderAndOpensThePayment() throws Exception {
		String token = signIn().getString("accessToken");
		AttachServiceActivity a = attach(0);
		click(a, R.id.attach_fastened_switch);
		click(a, R.id.attach_next_btn);
		OrderPreviewActivity p = next(a, OrderPreviewActivity.class);
		assertEquals("始发地：广州市", text(p, R.id.order_preview_start_city_tv));
		assertEquals("目的地：北京市", text(p, R.id.order_preview_end_city_tv));
		assertEquals("重量：120公斤（估）", text(p, R.id.order_preview_goods_weight_tv));
		assertEquals("运费：780.00元（估）", text(p, R.id.order_preview_ship_fee_tv));
		// The insured value was left at 1500, so the fee is the 5.00 minimum.
		assertEquals("保价费：5.00元（估）", text(p, R.id.order_preview_insured_value_fee_tv));
		assertEquals("收货人：李四", text(p, R.id.order_preview_reciver_name_tv));
		// For self pick-up the preview hides the receiver address and shows the destination site's
		// address.
		assertEquals(View.GONE, p.findViewById(R.id.order_preview_reciver_address_tv).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.order_preview_end_site_address_tv).getVisibility());
		assertEquals("司机取货、用户自提、加固包装、保价、", text(p, R.id.order_preview_additional_services));
		click(p, R.id.submit_btn);
		PayActivity pay = next(p, PayActivity.class);
		// F101 takes a deposit, so submit opens payment and both the attach and preview screens
		// finish.
		assertTrue(a.isFinishing() && p.isFinishing());
		Order o = GlobalData.getInstance().getOrder();
		assertEquals("订单号：" + o.getOrderCode(), text(pay, R.id.pay_order_code_tv));
		assertEquals("广州市", o.getFlightInfo().getStartCityText());
		assertEquals("张三", o.getSenderInfo().getSenderName());
		assertEquals("定金：¥50.00", text(pay, R.id.pay_amount_tv));
		// The order is read back from the server to check what was submitted, not only what the
		// screens show.
		JSONObject d = call("api/orderDetail", "accessToken", token, "orderId", o.getOrderId()).getJSONObject("data")
				.getJSONObject("detail");
		// 780 freight + 5 insurance + 2 pieces x 10 fastening
		assertEquals("805.00", d.getString("totalCharge"));
		// The submitted order is still unpaid, with payStatus "0".
		assertEquals("0", d.getString("payStatus"));
		assertEquals("衣服", d.getString("goodsNames"));
		assertEquals("1500", d.getString("insuredValue"));
		String[] kv = { "senderName", "张三", "senderTel", "13800138000", "receiverName", "李四", "receiverTel",
				"13900139000", "pickupType", "1", "deliverType", "2", "senderCityPrefecture", "440100",
				"senderCityCounty", "440106", "receiverCityPrefecture", "110100", "receiverCityCounty", "110105" };
		for (int i = 0; i < kv.length; i += 2) {
			// Keys sit at even indices with their expected values after them; the key is the
			// failure message, so a mismatch names its field.
			assertEquals(kv[i], kv[i + 1], d.getString(kv[i]));
		}
	}

	@Test
	public void anOrderWithoutDepositGoesToThePendingShipmentTab() throws Exception {
		String token = signIn().getString("accessToken");
		AttachServiceActivity a = attach(3);
		click(a, R.id.attach_next_btn);
		OrderPreviewActivity p = next(a, OrderPreviewActivity.class);
		click(p, R.id.submit_btn);
		// F102 has no deposit, so submit goes back to MainActivity instead of payment, opening the
		// pending shipment page on tab 1.
		MainActivity main = next(p, MainActivity.class);
		assertEquals("待发货（OrdersDfhActivity）", main.getIntent().getStringExtra("pageName"));
		assertEquals(1, ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
		JSONObject list = call("api/ddfhPagedList", "accessToken", token, "pageNo", "1", "pageSize", "10")
				.getJSONObject("data");
		assertEquals(1, list.getJSONArray("list").length());
		// The server's pending shipment list holds this one order, with payStatus "2".
		assertEquals("2", list.getJSONArray("list").getJSONObject(0).getString("payStatus"));
	}
}
