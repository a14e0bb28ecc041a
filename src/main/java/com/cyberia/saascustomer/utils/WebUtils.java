/*
 * Each public method turns its parameters into alternating name/value strings and passes them to
 * post, either directly or through pagedList for the five order lists. post builds the JSON body
 * on the caller's thread, then starts a worker thread that runs send and hands the outcome to the
 * handler. Calls share nothing beyond SERVER_URL, need no set order, and run independently, so
 * replies to several calls can arrive in any order. A JSONException can only come from building
 * the body, before any request is started.
 */
package com.cyberia.saascustomer.utils;

import android.os.Handler;
import android.os.Message;

import com.cyberia.common.ServiceDefine;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器接口. Each call posts its arguments as one JSON object to SERVER_URL + its name, off the
 * main thread, and hands the reply to the handler as a Message: what is the call's ServiceDefine
 * code and obj the reply JSONObject, or what is SERVICE_FAILED when the request could not be made
 * or read. The handler may be null when the caller does not read the reply.
 */
public class WebUtils {

	/**
	 * Each call's name is appended directly to this base, so the trailing slash is what separates
	 * base and name.
	 */
	public static final String SERVER_URL = "http://saas.example/api/";

	// 登录
	public static void login(String phone, String pwd, String clientId, Handler handler) throws JSONException {
		// phone, pwd and clientId go out exactly as given, so any encoding of pwd is the caller's
		// job. The reply comes back under SERVICE_LOGIN.
		post("login", ServiceDefine.SERVICE_LOGIN, handler, "phone", phone, "pwd", pwd, "clientId", clientId);
	}

	// 注册短信验证码
	public static void regSmsAuthCode(String phone, Handler handler) throws JSONException {
		// Sends only the phone. findpwdSmsAuthCode below does the same for the password-recovery
		// endpoint and its own code.
		post("regSmsAuthCode", ServiceDefine.SERVICE_REG_SMS_AUTH_CODE, handler, "phone", phone);
	}

	// 注册
	public static void reg(String phone, String pwd, String authCode, String clientId, String referralCode,
			Handler handler) throws JSONException {
		// A null referralCode, like any other null value, is sent by post as an empty string.
		post("reg", ServiceDefine.SERVICE_REG, handler, "phone", phone, "pwd", pwd, "authCode", authCode,
				"clientId", clientId, "referralCode", referralCode);
	}

	// 找回密码短信验证码
	public static void findpwdSmsAuthCode(String phone, Handler handler) throws JSONException {
		post("findpwdSmsAuthCode", ServiceDefine.SERVICE_FIND_PWD_SMS_AUTH_CODE, handler, "phone", phone);
	}

	// 找回密码
	public static void recoverPwd(String phone, String pwd, String authCode, Handler handler) throws JSONException {
		// Sends the new pwd together with the authCode; unlike reg it carries no clientId.
		post("recoverPwd", ServiceDefine.SERVICE_RECOVER_PWD, handler, "phone", phone, "pwd", pwd, "authCode",
				authCode);
	}

	// 首次登录完善用户信息
	public static void editUserBaseInfo(String accessToken, String userId, String nick, Handler handler)
			throws JSONException {
		// editUserBaseInfo and editNick send the same accessToken, userId and nick fields, and
		// only the endpoint name and what code differ, so a shared handler tells them apart by
		// what.
		post("editUserBaseInfo", ServiceDefine.SERVICE_EDIT_USER_BASE_INFO, handler, "accessToken", accessToken,
				"userId", userId, "nick", nick);
	}

	// 修改昵称
	public static void editNick(String accessToken, String userId, String nick, Handler handler) throws JSONException {
		post("editNick", ServiceDefine.SERVICE_EDITNICK, handler, "accessToken", accessToken, "userId", userId, "nick",
				nick);
	}

	// 版本信息
	public static void getVersion(String accessToken, String userId, String versionCode, String cityConfigVersionCode,
			String clientId, Handler handler) throws JSONException {
		// The app versionCode and cityConfigVersionCode travel in the same request, along with
		// clientId.
		post("getVersion", ServiceDefine.SERVICE_VERSION_UPDATE, handler, "accessToken", accessToken, "userId", userId,
				"versionCode", versionCode, "cityConfigVersionCode", cityConfigVersionCode, "clientId", clientId);
	}

	// 上报 client ID
	public static void modifyClientId(String accessToken, String userId, String clientId, Handler handler)
			throws JSONException {
		post("modifyClientId", ServiceDefine.SERVICE_MODIFY_CLIENT_ID, handler, "accessToken", accessToken, "userId",
				userId, "clientId", clientId);
	}

	// 发货人默认地址
	public static void getSenderDefaultAddress(String accessToken, String userId, Handler handler)
			throws JSONException {
		// Only accessToken and userId are sent. The reply arrives under
		// SERVICE_SENDER_DEFAULT_ADDRESS.
		post("getSenderDefaultAddress", ServiceDefine.SERVICE_SENDER_DEFAULT_ADDRESS, handler, "accessToken",
				accessToken, "userId", userId);
	}

	// 新增地址
	public static void AddressAdd(String accessToken, String userId, String type, String name, String phone,
			String detailAddress, String provinceCode, String cityCode, String countyCode, Handler handler)
			throws JSONException {
		// The type, region codes and detail address all go as strings. editAddressInfo below sends
		// the same fields plus the id of the address it targets.
		post("AddressAdd", ServiceDefine.SERVICE_ADDRESS_ADD, handler, "accessToken", accessToken, "userId", userId,
				"type", type, "name", name, "phone", phone, "detailAddress", detailAddress, "provinceCode",
				provinceCode, "cityCode", cityCode, "countyCode", countyCode);
	}

	// 编辑地址
	public static void editAddressInfo(String accessToken, String userId, String id, String type, String name,
			String phone, String detailAddress, String provinceCode, String cityCode, String countyCode,
			Handler handler) throws JSONException {
		post("editAddressInfo", ServiceDefine.SERVICE_ADDRESS_EDIT, handler, "accessToken", accessToken, "userId",
				userId, "id", id, "type", type, "name", name, "phone", phone, "detailAddress", detailAddress,
				"provinceCode", provinceCode, "cityCode", cityCode, "countyCode", countyCode);
	}

	// 收货人地址列表
	public static void AddressListReceiver(String accessToken, String userId, String pageNo, String pageSize,
			String cityCode, String countyCode, Handler handler) throws JSONException {
		// pageNo and pageSize are passed through as strings, and the city and county codes are
		// sent alongside them in the same body.
		post("AddressListReceiver", ServiceDefine.SERVICE_ADDRESS_RECEIVER_LIST, handler, "accessToken", accessToken,
				"userId", userId, "pageNo", pageNo, "pageSize", pageSize, "cityCode", cityCode, "countyCode",
				countyCode);
	}

	// 删除地址
	public static void AddressDelete(String accessToken, String userId, String id, Handler handler)
			throws JSONException {
		post("AddressDelete", ServiceDefine.SERVICE_ADDRESS_DELETE, handler, "accessToken", accessToken, "userId",
				userId, "id", id);
	}

	// 可预约航班
	public static void ListSaleFlight(String accessToken, String userId, String senderCityCode,
			String receiverCityCode, String senderCountyCode, String receiverCountyCode, String weight, String volume,
			String pickupType, String deliverType, Handler handler) throws JSONException {
		// Parameters run sender city, receiver city, sender county, receiver county. This differs
		// from saleFlightListForCheckPrice, so each caller must follow its own signature. Weight
		// and volume are strings.
		post("ListSaleFlight", ServiceDefine.SERVICE_SALE_FLIGHT, handler, "accessToken", accessToken, "userId", userId,
				"senderCityCode", senderCityCode, "receiverCityCode", receiverCityCode, "senderCountyCode",
				senderCountyCode, "receiverCountyCode", receiverCountyCode, "weight", weight, "volume", volume,
				"pickupType", pickupType, "deliverType", deliverType);
	}

	// 查询费用
	public static void saleFlightListForCheckPrice(String accessToken, String userId, String senderCityCode,
			String senderCountyCode, String receiverCityCode, String receiverCountyCode, String pickupType,
			String deliverType, Handler handler) throws JSONException {
		// Unlike ListSaleFlight this sends no weight or volume, and it takes sender city and
		// county before receiver city and county.
		post("saleFlightListForCheckPrice", ServiceDefine.SERVICE_VIEW_FLIGHT_PRICE, handler, "accessToken",
				accessToken, "userId", userId, "senderCityCode", senderCityCode, "senderCountyCode", senderCountyCode,
				"receiverCityCode", receiverCityCode, "receiverCountyCode", receiverCountyCode, "pickupType",
				pickupType, "deliverType", deliverType);
	}

	// 下单
	public static void OrderAdd(String accessToken, String userId, String saleFlightId, String goodsNames,
			String goodsCount, String volume, String weight, String senderName, String senderTel,
			String senderProvinceCode, String senderProvinceText, String senderCityCode, String senderCityText,
			String senderCountyCode, String senderCountyText, String senderDetailAddress, String senderAllAddress,
			String receiverName, String receiverTel, String receiverProvinceCode, String receiverProvinceText,
			String receiverCityCode, String receiverCityText, String receiverCountyCode, String receiverCountyText,
			String receiverDetailAddress, String receiverAllAddress, String pickupType, String deliverType,
			String isFreightCollect, String isPayOnDelivery, String isInsured, String insuredValue, String isFastened,
			String isCanFreightCollectOvercharge, String freightCollectOvercharge, Handler handler)
			throws JSONException {
		// Every field is a String, including counts, weights, the is-flags and insuredValue. The
		// body gets one key per parameter, with null ones sent as empty strings.
		post("OrderAdd", ServiceDefine.SERVICE_ORDER_ADD, handler, "accessToken", accessToken, "userId", userId,
				"saleFlightId", saleFlightId, "goodsNames", goodsNames, "goodsCount", goodsCount, "volume", volume,
				"weight", weight, "senderName", senderName, "senderTel", senderTel, "senderProvinceCode",
				senderProvinceCode, "senderProvinceText", senderProvinceText, "senderCityCode", senderCityCode,
				"senderCityText", senderCityText, "senderCountyCode", senderCountyCode, "senderCountyText",
				senderCountyText, "senderDetailAddress", senderDetailAddress, "senderAllAddress", senderAllAddress,
				"receiverName", receiverName, "receiverTel", receiverTel, "receiverProvinceCode",
				receiverProvinceCode, "receiverProvinceText", receiverProvinceText, "receiverCityCode",
				receiverCityCode, "receiverCityText", receiverCityText, "receiverCountyCode", receiverCountyCode,
				"receiverCountyText", receiverCountyText, "receiverDetailAddress", receiverDetailAddress,
				"receiverAllAddress", receiverAllAddress, "pickupType", pickupType, "deliverType", deliverType,
				"isFreightCollect", isFreightCollect, "isPayOnDelivery", isPayOnDelivery, "isInsured", isInsured,
				"insuredValue", insuredValue, "isFastened", isFastened, "isCanFreightCollectOvercharge",
				isCanFreightCollectOvercharge, "freightCollectOvercharge", freightCollectOvercharge);
	}

	// 取件后修改订单
	public static void modifyOrderAfterStartPickup(String accessToken, String userId, String orderId,
			String goodsNames, String goodsCount, String weight, String volume, String receiverName,
			String receiverTel, String receiverDetailAddress, String receiverAllAddress, String deliverType,
			String isFreightCollect, String isPayOnDelivery, String isInsured, String insuredValue, String isFastened,
			String isCanFreightCollectOvercharge, String freightCollectOvercharge, Handler handler)
			throws JSONException {
		// Sends orderId with the goods, receiver and payment fields. No sender field or
		// saleFlightId is included, so this call cannot change them.
		post("modifyOrderAfterStartPickup", ServiceDefine.SERVICE_MODIFY_ORDER_AFTER_START_PICKUP, handler,
				"accessToken", accessToken, "userId", userId, "orderId", orderId, "goodsNames", goodsNames,
				"goodsCount", goodsCount, "weight", weight, "volume", volume, "receiverName", receiverName,
				"receiverTel", receiverTel, "receiverDetailAddress", receiverDetailAddress, "receiverAllAddress",
				receiverAllAddress, "deliverType", deliverType, "isFreightCollect", isFreightCollect,
				"isPayOnDelivery", isPayOnDelivery, "isInsured", isInsured, "insuredValue", insuredValue,
				"isFastened", isFastened, "isCanFreightCollectOvercharge", isCanFreightCollectOvercharge,
				"freightCollectOvercharge", freightCollectOvercharge);
	}

	// 订单数字
	public static void orderNum(String accessToken, String userId, Handler handler) throws JSONException {
		post("orderNum", ServiceDefine.SERVICE_ORDERS_NUM, handler, "accessToken", accessToken, "userId", userId);
	}

	// 待付定金
	public static void wfdjPagedList(String accessToken, String userId, String pageNo, String pageSize,
			Handler handler) throws JSONException {
		// The five paged lists below all go through pagedList and differ only in endpoint name and
		// what code, so a handler serving several lists tells their replies apart by what.
		pagedList("wfdjPagedList", ServiceDefine.SERVICE_ORDERS_LISTDFDJ, accessToken, userId, pageNo, pageSize,
				handler);
	}

	// 待付运费
	public static void dfyfPagedList(String accessToken, String userId, String pageNo, String pageSize,
			Handler handler) throws JSONException {
		pagedList("dfyfPagedList", ServiceDefine.SERVICE_ORDERS_LISTDFYF, accessToken, userId, pageNo, pageSize,
				handler);
	}

	// 待发货
	public static void ddfhPagedList(String accessToken, String userId, String pageNo, String pageSize,
			Handler handler) throws JSONException {
		pagedList("ddfhPagedList", ServiceDefine.SERVICE_ORDERS_LISTDFH, accessToken, userId, pageNo, pageSize,
				handler);
	}

	// 待签收
	public static void ddqsPagedList(String accessToken, String userId, String pageNo, String pageSize,
			Handler handler) throws JSONException {
		pagedList("ddqsPagedList", ServiceDefine.SERVICE_ORDERS_LISTDQS, accessToken, userId, pageNo, pageSize,
				handler);
	}

	// 已取消和已收货
	public static void historyPagedList(String accessToken, String userId, String pageNo, String pageSize,
			Handler handler) throws JSONException {
		pagedList("historyPagedList", ServiceDefine.SERVICE_ORDERS_LIST_HISTORY, accessToken, userId, pageNo,
				pageSize, handler);
	}

	// 取消订单
	public static void cancelOrder(String accessToken, String userId, String orderId, Handler handler)
			throws JSONException {
		// cancelOrder, orderDetail and orderLogistics all send accessToken, userId and orderId,
		// and differ only in endpoint name and what code.
		post("cancelOrder", ServiceDefine.SERVICE_ORDERS_CANCEL, handler, "accessToken", accessToken, "userId", userId,
				"orderId", orderId);
	}

	// 订单详情
	public static void orderDetail(String accessToken, String userId, String orderId, Handler handler)
			throws JSONException {
		post("orderDetail", ServiceDefine.SERVICE_ORDERS_DETAIL, handler, "accessToken", accessToken, "userId", userId,
				"orderId", orderId);
	}

	// 物流跟踪
	public static void orderLogistics(String accessToken, String userId, String orderId, Handler handler)
			throws JSONException {
		post("orderLogistics", ServiceDefine.SERVICE_ORDERS_LOGISTICS, handler, "accessToken", accessToken, "userId",
				userId, "orderId", orderId);
	}

	// 定金支付申请
	public static void payDepositReady(String accessToken, String userId, String orderId, String payStyle,
			Handler handler) throws JSONException {
		// payDepositReady and payTailReady send the same orderId and payStyle fields to different
		// endpoints, under different what codes.
		post("payDepositReady", ServiceDefine.SERVICE_PAY_DEPOSIT_READY, handler, "accessToken", accessToken, "userId",
				userId, "orderId", orderId, "payStyle", payStyle);
	}

	// 运费支付申请
	public static void payTailReady(String accessToken, String userId, String orderId, String payStyle,
			Handler handler) throws JSONException {
		post("payTailReady", ServiceDefine.SERVICE_PAY_TAIL_READY, handler, "accessToken", accessToken, "userId",
				userId, "orderId", orderId, "payStyle", payStyle);
	}

	// 定金支付结果
	public static void payDeposit(String accessToken, String userId, String id, String payStyle, String success,
			String errorCode, String totalFee, String outTradeNo, String subject, String body, Handler handler)
			throws JSONException {
		// The payment outcome fields (success, errorCode, totalFee, outTradeNo, subject, body) are
		// forwarded as strings. Here the order is named by id, not orderId.
		post("payDeposit", ServiceDefine.SERVICE_PAY_DEPOSIT, handler, "accessToken", accessToken, "userId", userId,
				"id", id, "payStyle", payStyle, "success", success, "errorCode", errorCode, "totalFee", totalFee,
				"outTradeNo", outTradeNo, "subject", subject, "body", body);
	}

	// 运费支付结果
	public static void payFreight(String accessToken, String userId, String id, String success, String errorCode,
			String totalFee, String payStyle, String outTradeNo, String subject, String body, Handler handler)
			throws JSONException {
		// Sends the same keys as payDeposit, but the parameters run id, success, errorCode,
		// totalFee, payStyle, so a caller moving between the two methods must reorder its
		// arguments.
		post("payFreight", ServiceDefine.SERVICE_PAY_TAIL, handler, "accessToken", accessToken, "userId", userId,
				"id", id, "success", success, "errorCode", errorCode, "totalFee", totalFee, "payStyle", payStyle,
				"outTradeNo", outTradeNo, "subject", subject, "body", body);
	}

	private static void pagedList(String name, int what, String accessToken, String userId, String pageNo,
			String pageSize, Handler handler) throws JSONException {
		// Shared body of the paged lists: accessToken, userId, pageNo and pageSize, with no other
		// filter.
		post(name, what, handler, "accessToken", accessToken, "userId", userId, "pageNo", pageNo, "pageSize",
				pageSize);
	}

	/**
	 * Builds the request body from name/value pairs (a null value is sent as "") and sends it on a
	 * thread of its own.
	 */
	private static void post(final String name, final int what, final Handler handler, String... pairs)
			throws JSONException {
		// The body is built before the worker starts, so a JSONException from put reaches the
		// caller directly and no request is sent.
		final JSONObject body = new JSONObject();
		// pairs alternate key then value, so the count must be even; an odd count reads past the
		// end at pairs[i + 1]. A repeated key keeps its last value, because put replaces it.
		for (int i = 0; i < pairs.length; i += 2) {
			body.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
		}
		// A new thread for every call. The thread captures only the final body, name, what and
		// handler, so nothing is shared with other calls.
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// obj is assigned only once the reply parses as a JSON object. On a connect or
					// read timeout, an HTTP error status or a non-JSON reply, obj stays null and
					// what becomes SERVICE_FAILED.
					msg.obj = new JSONObject(send(SERVER_URL + name, body.toString()));
					// what is set after obj, so a Message carrying the call's own code always
					// holds a parsed reply.
					msg.what = what;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = ServiceDefine.SERVICE_FAILED;
				}
				if (handler != null) {
					// sendMessage queues the message on the handler's looper, which moves the
					// reply off this worker thread onto the thread that owns the handler.
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private static String send(String address, String body) throws Exception {
		// One connection per request; the finally block disconnects it whether the exchange
		// succeeds or throws.
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		try {
			// Connecting gives up after 10 s and each read after 20 s, so a stalled server
			// surfaces as an exception in post's worker and so as SERVICE_FAILED.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// The body is written as UTF-8 to match this header, so Chinese names and addresses
			// arrive intact.
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			// getInputStream waits for the response and throws on an error status before any body
			// is read.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			// The reply is collected as bytes and decoded once, so a character split between two
			// 4096-byte reads stays whole.
			return bos.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
