// Part of the server stand-in: the logistics service's server can't be had here.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Call;
import stubserver.StubServer.WorkException;

/**
 * Server stand-in, 订单: orders made from a sale flight and the goods, their charges, the five lists by state,
 * payments reported by the app and the logistics track. Logistics statuses rise in process order
 * (10 下单 ... 90 签收, 100 取消); "operator/status" moves an order as drivers and sites would.
 */
public class Orders {

	static final int TASK = 20, DRIVER_START = 30, PICKED = 40, WEIGHED = 60, SHIPPED = 70, ARRIVED = 80,
			SIGNED = 90, CANCELLED = 100;
	static final String[] STATUS = { "10", "已下单", "20", "已派取货任务", "30", "司机取货中", "40", "已取货", "50", "站点已收货",
			"60", "已称重", "70", "已发运", "80", "已到达", "90", "已签收", "100", "已取消" };
	static final String[] LISTS = { "wfdjPagedList", "ddfhPagedList", "dfyfPagedList", "ddqsPagedList", "historyPagedList" };
	static final String[] LIST_KEYS = { "createPickupTaskStartTime", "createTime", "deliverType", "departureDateTime",
			"deposit", "endCity", "endCityText", "goodsCount", "goodsNames", "isFreightCollect", "isPayOnDelivery",
			"logisticsStatus", "orderCode", "orderId", "payStatus", "pickupDriverAvatar", "pickupDriverId",
			"pickupDriverLicensePlateId", "pickupDriverName", "pickupType", "receiverName", "receiverTel", "remainCharge",
			"startCity", "startCityText", "startSite", "startSiteAllDetailAddress", "startSiteBusinessPerson",
			"startSiteBusinessPhone", "startSiteText", "totalCharge", "volume", "weight" };
	static final String[] ADD_KEYS = { "orderId", "orderCode", "departureDate", "deposit", "senderCityCounty",
			"senderCityCountyText", "senderAddress", "receiverDetailAddress", "receiverAddress", "pickupType", "deliverType",
			"isPayOnDelivery", "insuredValueFee", "isPickupTask", "pickupTaskId", "isDeliverTask", "deliverTaskId",
			"isWeight", "pickupFee", "deliverFee", "shipFee", "fastenedFee", "pickupDiscount", "deliverDiscount",
			"orderDiscount", "totalCharge", "logisticsStatus", "payStatus", "orderStatus", "flightId", "startCity",
			"startCityText", "endCity", "endCityText", "startSite", "startSiteText", "endSite", "endSiteText",
			"departureDateTime", "arriveDateTime", "runHours", "runMinutes", "startSiteBusinessPerson",
			"startSiteBusinessPhone", "startSiteAllDetailAddress", "endSiteBusinessPerson", "endSiteBusinessPhone",
			"endSiteAllDetailAddress", "createPickupTaskStartTime", "sitePickupEndTime" };
	static final String[] DETAIL_KEYS = { "orderId", "orderCode", "payStatus", "logisticsStatus", "startCity",
			"startCityText", "endCity", "endCityText", "arriveTime", "goodsNames", "weight", "volume", "goodsCount",
			"insuredValue", "senderName", "senderTel", "senderCityProvince", "senderCityProvinceText",
			"senderCityPrefecture", "senderCityPrefectureText", "senderCityCounty", "senderCityCountyText",
			"senderAddress", "senderDetailAddress", "startSiteAllDetailAddress", "startSiteBusinessPhone", "receiverName",
			"receiverTel", "receiverCityProvince", "receiverCityProvinceText", "receiverCityPrefecture",
			"receiverCityPrefectureText", "receiverCityCounty", "receiverCityCountyText", "receiverAddress",
			"endSiteAllDetailAddress", "endSiteBusinessPhone", "shipFee", "insuredValueFee", "fastenedFee", "deposit",
			"depositPayStatus", "orderDiscount", "isFreightCollect", "isFreightCollectOvercharge",
			"freightCollectOvercharge", "totalCharge", "remainCharge", "pickupType", "deliverType", "isFastened",
			"isInsured" };

	private final StubServer server;
	private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	private final Random random = new Random();
	private int seq;

	public Orders(StubServer server) {
		this.server = server;
		server.api("OrderAdd", true, c -> new JSONObject().put("detail", Routes.pick(add(c), ADD_KEYS)));
		server.api("orderNum", true, c -> {
			int[] n = new int[5];
			for (JSONObject o : orders.values()) {
				if (o.getString("userId").equals(c.userId)) {
					n[list(o)]++;
				}
			}
			return new JSONObject().put("daiFuDingJin", "" + n[0]).put("daiFaHuoCount", "" + n[1])
					.put("daiFuWeiKuan", "" + n[2]).put("dengdaiqianshou", "" + n[3]).put("yiqianshou", "" + n[4]);
		});
		for (int i = 0; i < LISTS.length; i++) {
			final int list = i;
			server.api(LISTS[i], true, c -> page(c, list));
		}
		server.api("orderDetail", true, c -> new JSONObject().put("detail", Routes.pick(own(c, "orderId"), DETAIL_KEYS)));
		server.api("cancelOrder", true, c -> cancel(own(c, "orderId")));
		server.api("modifyOrderAfterStartPickup", true, c -> modify(own(c, "orderId"), c));
		server.api("orderLogistics", true, c -> {
			JSONArray track = own(c, "orderId").getJSONArray("track"), list = new JSONArray();
			for (int i = track.length() - 1; i >= 0; i--) {
				list.put(track.get(i));
			}
			return new JSONObject().put("list", list);
		});
		server.api("payDepositReady", true, c -> ready(own(c, "orderId"), true));
		server.api("payTailReady", true, c -> ready(own(c, "orderId"), false));
		server.api("payDeposit", true, c -> paid(own(c, "id"), c, true));
		server.api("payFreight", true, c -> paid(own(c, "id"), c, false));
		server.api("operator/status", false, c -> operate(c));
	}

	private JSONObject add(Call c) throws Exception {
		JSONObject o = server.routes.saleFlight(c.str("saleFlightId"));
		if (o == null) {
			throw new WorkException("航班不存在或已停售，请重新选择");
		}
		if (!o.getString("startCity").equals(c.str("senderCityCode"))
				|| !o.getString("endCity").equals(c.str("receiverCityCode"))) {
			throw new WorkException("收发货城市与航班线路不符");
		}
		if (c.str("senderName").isEmpty() || c.str("senderTel").isEmpty()) {
			throw new WorkException("请填写发货人姓名和电话");
		}
		if (!c.str("pickupType").matches("[12]")) {
			throw new WorkException("请选择取货方式");
		}
		for (String end : new String[] { "sender", "receiver" }) {
			o.put(end + "CityProvince", c.str(end + "ProvinceCode")).put(end + "CityProvinceText", c.str(end + "ProvinceText"));
			o.put(end + "CityPrefecture", c.str(end + "CityCode")).put(end + "CityPrefectureText", c.str(end + "CityText"));
			o.put(end + "CityCounty", c.str(end + "CountyCode")).put(end + "CityCountyText", c.str(end + "CountyText"));
			o.put(end + "DetailAddress", "").put(end + "Address", "");
		}
		o.put("senderName", c.str("senderName")).put("senderTel", c.str("senderTel"));
		o.put("senderDetailAddress", c.str("senderDetailAddress")).put("senderAddress", c.str("senderAllAddress"));
		o.put("receiverName", "").put("receiverTel", "").put("pickupType", c.str("pickupType"));
		set(o, c, false);
		if (o.getString("receiverName").isEmpty() || o.getString("receiverTel").isEmpty()) {
			throw new WorkException("请填写收货人姓名和电话");
		}
		for (String end : new String[] { "sender", "receiver" }) {
			if (o.getString(end + "Address").isEmpty()) {
				o.put(end + "Address", o.getString(end + "CityProvinceText") + o.getString(end + "CityPrefectureText")
						+ o.getString(end + "CityCountyText") + o.getString(end + "DetailAddress"));
			}
		}
		String id = "" + (++seq);
		o.put("orderId", id).put("userId", c.userId).put("createTime", Routes.time(System.currentTimeMillis()));
		o.put("orderCode", "SO" + o.getString("createTime").substring(0, 10).replace("-", "") + String.format("%04d", seq));
		boolean owed = o.getDouble("deposit") > 0;
		o.put("depositPayStatus", owed ? "0" : "2").put("payStatus", owed ? "0" : "2").put("logisticsStatus", "10");
		o.put("orderDiscount", "0.00").put("pickupDiscount", "0.00").put("deliverDiscount", "0.00");
		o.put("pickupFee", "0.00").put("deliverFee", "0.00").put("depositPaid", 0).put("freightPaid", 0);
		for (String k : new String[] { "pickupDriverId", "pickupDriverName", "pickupDriverLicensePlateId", "pickupDriverAvatar" }) {
			o.put(k, "");
		}
		o.put("track", new JSONArray()).put("trades", new JSONObject());
		update(o);
		orders.put(id, o);
		track(o, owed ? "订单已提交，待支付定金" + o.getString("deposit") + "元" : "订单已提交，等待取货");
		return o;
	}

	/** Sets what OrderAdd and the edit both send, refusing wrong values; empty receiver fields are kept. */
	private void set(JSONObject o, Call c, boolean edit) throws Exception {
		if (c.str("goodsNames").trim().isEmpty()) {
			throw new WorkException("请填写物品名称");
		}
		Routes.num(c.str("goodsCount"), 0, 9999, "物品件数有误");
		double weight = Routes.num(c.str("weight"), 0, 9999, "请填写正确的重量");
		double volume = Routes.num(c.str("volume"), 0, 9999, "请填写正确的体积");
		if (edit && status(o) >= TASK && (weight != o.getDouble("weight") || volume != o.getDouble("volume"))) {
			throw new WorkException("已派取货任务，重量和体积不能修改");
		}
		if (!c.str("deliverType").matches("[12]")) {
			throw new WorkException("请选择送货方式");
		}
		boolean collect = "1".equals(c.str("isFreightCollect"));
		if (collect && !"1".equals(o.getString("isCanFreightCollect"))) {
			throw new WorkException("该航班不支持运费到付");
		}
		boolean insured = "1".equals(c.str("isInsured"));
		double value = insured ? Routes.num(c.str("insuredValue"), 0, 1e9, "保价金额有误") : 0;
		boolean over = collect && "1".equals(c.str("isCanFreightCollectOvercharge"));
		double overcharge = over && !c.str("freightCollectOvercharge").isEmpty()
				? Routes.num(c.str("freightCollectOvercharge"), -1e-9, 1e9, "到付手续费有误") : 0;
		o.put("goodsNames", c.str("goodsNames").trim()).put("goodsCount", c.str("goodsCount").trim());
		o.put("weight", c.str("weight").trim()).put("volume", c.str("volume").trim());
		o.put("deliverType", c.str("deliverType")).put("isFreightCollect", collect ? "1" : "0");
		o.put("isPayOnDelivery", "1".equals(c.str("isPayOnDelivery")) ? "1" : "0");
		o.put("isInsured", insured ? "1" : "0").put("insuredValue", insured ? c.str("insuredValue").trim() : "0");
		o.put("isFastened", "1".equals(c.str("isFastened")) ? "1" : "0");
		o.put("isFreightCollectOvercharge", over ? "1" : "0").put("freightCollectOvercharge", Routes.money(overcharge));
		for (String k : new String[] { "receiverName", "receiverTel", "receiverDetailAddress", "receiverAllAddress" }) {
			if (!c.str(k).isEmpty()) {
				o.put(k.equals("receiverAllAddress") ? "receiverAddress" : k, c.str(k));
			}
		}
	}

	/** Charges from the flight and the goods, and the flags that follow the status. */
	private void update(JSONObject o) throws Exception {
		double ship = Routes.shipFee(o, o.getDouble("weight"), o.getDouble("volume"));
		double insured = "1".equals(o.getString("isInsured")) ? Math.max(o.getDouble("insuredValue")
				* o.getDouble("insuredValueRate"), o.getDouble("insuredValueMinCharge")) : 0;
		double fastened = "1".equals(o.getString("isFastened")) ? o.getDouble("fastenedPrice") * o.getInt("goodsCount") : 0;
		double total = ship + insured + fastened + o.getDouble("freightCollectOvercharge") - o.getDouble("orderDiscount");
		o.put("shipFee", Routes.money(ship)).put("insuredValueFee", Routes.money(insured));
		o.put("fastenedFee", Routes.money(fastened)).put("totalCharge", Routes.money(total));
		o.put("remainCharge", Routes.money(Math.max(0, total - o.getDouble("depositPaid") - o.getDouble("freightPaid"))));
		int s = status(o);
		boolean live = s != CANCELLED;
		o.put("isPickupTask", live && s >= TASK ? "1" : "0").put("pickupTaskId", s >= TASK ? "PT" + o.getString("orderId") : "");
		boolean deliver = "1".equals(o.getString("deliverType")) && s >= ARRIVED;
		o.put("isDeliverTask", live && deliver ? "1" : "0").put("deliverTaskId", deliver ? "DT" + o.getString("orderId") : "");
		o.put("isWeight", live && s >= WEIGHED ? "1" : "0").put("orderStatus", live ? "1" : "0");
	}

	/** Which list shows the order: 0 deposit owed, 1 to ship, 2 freight owed, 3 to sign, 4 history. */
	private int list(JSONObject o) throws Exception {
		int s = status(o);
		if (s == SIGNED || s == CANCELLED) {
			return 4;
		}
		if (o.getString("depositPayStatus").equals("0")) {
			return 0;
		}
		if (s >= WEIGHED && !"1".equals(o.getString("isFreightCollect")) && o.getDouble("remainCharge") > 0) {
			return 2;
		}
		return s < SHIPPED ? 1 : 3;
	}

	private JSONObject page(Call c, int list) throws Exception {
		int no = (int) Routes.num(c.str("pageNo"), 0, 1e6, "页码有误");
		int size = (int) Routes.num(c.str("pageSize"), 0, 1000, "每页条数有误");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject o : orders.values()) {
			if (o.getString("userId").equals(c.userId) && list(o) == list) {
				mine.add(0, o);
			}
		}
		JSONArray out = new JSONArray();
		for (int i = (no - 1) * size; i < Math.min(mine.size(), no * size); i++) {
			out.put(Routes.pick(mine.get(i), LIST_KEYS));
		}
		return new JSONObject().put("totalPages", "" + (mine.size() + size - 1) / size).put("list", out);
	}

	private JSONObject cancel(JSONObject o) throws Exception {
		int s = status(o);
		if (s >= DRIVER_START) {
			throw new WorkException(s == CANCELLED ? "订单已取消" : "订单已在处理中，不能取消");
		}
		o.put("logisticsStatus", "" + CANCELLED);
		update(o);
		double paid = o.getDouble("depositPaid");
		track(o, "订单已取消" + (paid > 0 ? "，已付定金" + Routes.money(paid) + "元原路退回" : ""));
		return new JSONObject();
	}

	private JSONObject modify(JSONObject o, Call c) throws Exception {
		if (status(o) >= PICKED) {
			throw new WorkException(status(o) == CANCELLED ? "订单已取消" : "订单已取货，不能修改");
		}
		set(o, c, true);
		update(o);
		track(o, "订单信息已修改，运费" + o.getString("shipFee") + "元，总费用" + o.getString("totalCharge") + "元");
		return new JSONObject();
	}

	/** What is owed now: the deposit, or the rest of the charge once no deposit is owed. */
	private double owed(JSONObject o, boolean deposit) throws Exception {
		if (status(o) == CANCELLED || !deposit && "1".equals(o.getString("isFreightCollect"))) {
			return 0;
		}
		boolean depositOwed = o.getString("depositPayStatus").equals("0");
		return deposit ? (depositOwed ? o.getDouble("deposit") : 0) : (depositOwed ? 0 : o.getDouble("remainCharge"));
	}

	private JSONObject ready(JSONObject o, boolean deposit) throws Exception {
		double fee = owed(o, deposit);
		if (fee <= 0) {
			throw new WorkException(deposit ? "该订单无需支付定金" : "该订单无需支付运费");
		}
		String trade = o.getString("orderCode") + (deposit ? "D" : "F") + o.getJSONObject("trades").length();
		o.getJSONObject("trades").put(trade, new JSONObject().put("deposit", deposit).put("fee", Routes.money(fee)));
		String partner = server.routes.partnerId(), prepay = "wx" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		String nonce = Long.toHexString(random.nextLong() & Long.MAX_VALUE), stamp = "" + System.currentTimeMillis() / 1000;
		return new JSONObject().put("outTradeNo", trade).put("totalFee", Routes.money(fee))
				.put("subject", deposit ? "订单定金" : "订单运费").put("body", "订单" + o.getString("orderCode"))
				.put("partnerId", partner).put("prepayId", prepay).put("nonceStr", nonce).put("timeStamp", stamp)
				.put("sign", nonce);
	}

	/** Records a payment the app reports; only a reported success of the owed sum settles it. */
	private JSONObject paid(JSONObject o, Call c, boolean deposit) throws Exception {
		boolean success = c.str("success").equals("1") || c.str("success").equals("true");
		if (success) {
			JSONObject trade = o.getJSONObject("trades").optJSONObject(c.str("outTradeNo"));
			double fee = owed(o, deposit), sum;
			try {
				sum = Double.parseDouble(c.str("totalFee"));
			} catch (NumberFormatException e) {
				sum = -1;
			}
			if (trade == null || trade.getBoolean("deposit") != deposit || fee <= 0 || Math.abs(sum - fee) > 0.005) {
				throw new WorkException("支付信息与订单应付金额不符");
			}
			o.getJSONObject("trades").remove(c.str("outTradeNo"));
			if (deposit) {
				o.put("depositPaid", fee).put("depositPayStatus", "1").put("payStatus", "1");
			} else {
				o.put("freightPaid", o.getDouble("freightPaid") + fee);
			}
			update(o);
			track(o, (deposit ? "定金" : "运费") + Routes.money(fee) + "元已支付");
		}
		if (!success) {
			throw new WorkException("支付未完成");
		}
		return deposit ? new JSONObject().put("detail", Routes.pick(o, "pickupType", "createPickupTaskEndTime", "departureDate"))
				: new JSONObject();
	}

	/** The drivers' and sites' systems: moves an order to a status, optionally with the weighed goods. */
	private JSONObject operate(Call c) throws Exception {
		JSONObject o = orders.get(c.str("orderId"));
		if (o == null) {
			throw new WorkException("订单不存在");
		}
		String text = null;
		for (int i = 0; i < STATUS.length; i += 2) {
			if (STATUS[i].equals(c.str("logisticsStatus"))) {
				text = STATUS[i + 1];
			}
		}
		if (text == null) {
			throw new WorkException("未知的物流状态");
		}
		for (String k : new String[] { "weight", "volume" }) {
			if (!c.str(k).isEmpty()) {
				Routes.num(c.str(k), 0, 9999, "重量或体积有误");
				o.put(k, c.str(k).trim());
			}
		}
		o.put("logisticsStatus", c.str("logisticsStatus"));
		update(o);
		track(o, c.str("trackText").isEmpty() ? text : c.str("trackText"));
		return Routes.pick(o, "orderId", "logisticsStatus", "totalCharge", "remainCharge");
	}

	private JSONObject own(Call c, String key) throws Exception {
		JSONObject o = orders.get(c.str(key));
		if (o == null || !o.getString("userId").equals(c.userId)) {
			throw new WorkException("订单不存在");
		}
		return o;
	}

	private static int status(JSONObject o) throws Exception {
		return Integer.parseInt(o.getString("logisticsStatus"));
	}

	private static void track(JSONObject o, String content) throws Exception {
		o.getJSONArray("track").put(new JSONObject().put("createTime", Routes.time(System.currentTimeMillis()))
				.put("content", content));
	}
}
