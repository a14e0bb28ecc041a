// Part of the server stand-in: the logistics service's server can't be had here.
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Call;
import stubserver.StubServer.WorkException;

/**
 * Server stand-in: users, sign-in tokens, SMS codes, saved addresses and the versions offered to the app. The SMS
 * gateway is a line on stdout; the route file and the app update are served from the data files.
 */
public class Accounts {

	private static final String[] BASE = { "userId", "phone", "nick", "referralCode", "isCanFreightCollectOvercharge" };
	private static final String[] DETAIL = { "addressId", "name", "tel", "cityProvince", "cityProvinceText",
			"cityPrefecture", "cityPrefectureText", "cityCounty", "cityCountyText", "detailAddress", "addressAllDetail" };
	private static final String[] ROW = { "addressId", "name", "tel", "cityProvince", "cityPrefecture", "cityCounty",
			"detailAddress", "addressAllDetail" };

	/** 用户 by phone: phone, pwd (plain), nick, userId, referralCode, isCanFreightCollectOvercharge, clientId, isNeedModifyUserBaseInfo, accessToken. */
	public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	/** 地址, oldest first: the DETAIL keys plus userId and type ("1" sender, "2" receiver). */
	public final List<JSONObject> addresses = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> sms = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private final JSONObject versions;
	private final JSONArray regions;
	private int nextUserId = 10001;
	private int nextAddressId = 1;

	public Accounts(StubServer server) throws Exception {
		versions = new JSONObject(resource("versions.json"));
		JSONObject app = versions.getJSONObject("app");
		JSONObject city = versions.getJSONObject("cityConfig");
		String routes = resource(city.getString("file"));
		regions = new JSONArray(routes);
		// The app path serves a short fixed text, not an APK package as a real app update would.
		server.file(app.getString("path"), "stand-in apk".getBytes("UTF-8"));
		// MainActivity adds verDownloadUri to its host; PersonalCenterFragment has the same path built in
		server.file("/" + city.getString("verDownloadUri"), routes.getBytes("UTF-8"));

		server.api("regSmsAuthCode", false, c -> sendCode("reg", c.str("phone"), false));
		server.api("findpwdSmsAuthCode", false, c -> sendCode("findpwd", c.str("phone"), true));
		server.api("reg", false, c -> {
			if (users.containsKey(c.str("phone"))) {
				throw new WorkException("该手机号已注册");
			}
			String referral = c.str("referralCode");
			boolean known = referral.isEmpty();
			for (JSONObject u : users.values()) {
				known |= referral.equals(u.getString("referralCode"));
			}
			if (!known) {
				throw new WorkException("推荐人编号不存在");
			}
			String pwd = decrypt(c.str("pwd"));
			checkCode("reg", c);
			return signIn(newUser(c.str("phone"), pwd, ""), c.str("clientId"));
		});
		server.api("login", false, c -> {
			JSONObject u = users.get(c.str("phone"));
			if (u == null) {
				throw new WorkException("该手机号未注册");
			}
			if (!u.getString("pwd").equals(decrypt(c.str("pwd")))) {
				throw new WorkException("密码错误");
			}
			return signIn(u, c.str("clientId"));
		});
		server.api("recoverPwd", false, c -> {
			JSONObject u = users.get(c.str("phone"));
			if (u == null) {
				throw new WorkException("该手机号未注册");
			}
			String pwd = decrypt(c.str("pwd"));
			checkCode("findpwd", c);
			u.put("pwd", pwd);
			return null;
		});
		server.api("editUserBaseInfo", true, c -> {
			me(c).put("nick", nick(c)).put("isNeedModifyUserBaseInfo", "0");
			return null;
		});
		server.api("editNick", true, c -> new JSONObject().put("nick", me(c).put("nick", nick(c)).getString("nick")));
		server.api("modifyClientId", true, c -> {
			me(c).put("clientId", c.str("clientId"));
			return null;
		});
		server.api("getVersion", true, c -> {
			JSONObject u = me(c);
			if (!c.str("clientId").isEmpty()) {
				u.put("clientId", c.str("clientId"));
			}
			JSONObject data = new JSONObject().put("userBaseInfo", new JSONObject(u, BASE));
			boolean newApp = app.getInt("verCode") > c.req.optInt("versionCode");
			boolean newCity = !newApp && city.getInt("verCode") > c.req.optInt("cityConfigVersionCode");
			data.put("isUpdateVersion", newApp ? "1" : "0").put("isUpdateCityConfigVersion", newCity ? "1" : "0");
			if (newApp) {
				data.put("versionInfo", new JSONObject(app, new String[] { "verDesc", "verType", "apkName" })
						.put("verDownloadUri", "http://saas.example" + app.getString("path")));
			}
			if (newCity) {
				data.put("cityConfigVersionInfo", new JSONObject().put("verCode", city.getString("verCode"))
						.put("verDownloadUri", city.getString("verDownloadUri")));
			}
			return data;
		});
		server.api("getSenderDefaultAddress", true, c -> {
			JSONObject data = new JSONObject();
			for (JSONObject a : addresses) {
				if (a.getString("userId").equals(c.userId) && a.getString("type").equals("1")) {
					data.put("detail", new JSONObject(a, DETAIL));
				}
			}
			return data;
		});
		server.api("AddressAdd", true, c -> {
			JSONObject a = fill(new JSONObject().put("userId", c.userId), c).put("addressId", String.valueOf(nextAddressId++));
			addresses.add(a);
			return new JSONObject().put("detail", new JSONObject(a, DETAIL));
		});
		server.api("editAddressInfo", true, c -> new JSONObject().put("detail", new JSONObject(fill(mine(c), c), DETAIL)));
		server.api("AddressDelete", true, c -> {
			addresses.remove(mine(c));
			return null;
		});
		server.api("AddressListReceiver", true, c -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			String cityCode = c.str("cityCode"), countyCode = c.str("countyCode");
			for (JSONObject a : addresses) {
				if (a.getString("userId").equals(c.userId) && a.getString("type").equals("2")
						&& (cityCode.isEmpty() || cityCode.equals(a.getString("cityPrefecture")))
						&& (countyCode.isEmpty() || countyCode.equals(a.getString("cityCounty")))) {
					found.add(new JSONObject(a, ROW));
				}
			}
			int size = c.req.optInt("pageSize", 10);
			int from = Math.min((c.req.optInt("pageNo", 1) - 1) * size, found.size());
			return new JSONObject().put("totalPages", (found.size() + size - 1) / size)
					.put("list", new JSONArray(found.subList(from, Math.min(from + size, found.size()))));
		});
	}

	/** The signed-in user's id, or 30020 for a missing or unknown token, 30025 for one replaced by a later login. */
	public String userIdFor(String accessToken) throws StubServer.StatusException {
		JSONObject u = tokens.get(accessToken);
		if (u == null) {
			throw new StubServer.StatusException("30020", "请先登录");
		}
		if (!accessToken.equals(u.optString("accessToken"))) {
			throw new StubServer.StatusException("30025", "账号已在其他设备登录");
		}
		return u.optString("userId");
	}

	/** The last SMS code sent to this phone, as its owner reads it. */
	public String lastSmsCode(String phone) {
		return sms.get(phone);
	}

	/** Sets the versions getVersion offers; the app is version 1 and starts with city config 0. */
	public void offerVersions(int appVerCode, int cityVerCode) throws JSONException {
		versions.getJSONObject("app").put("verCode", appVerCode);
		versions.getJSONObject("cityConfig").put("verCode", cityVerCode);
	}

	/** Registers a user without SMS and signs in; returns what login returns (for runs and tests). */
	public JSONObject addUser(String phone, String pwd, String nick) throws JSONException {
		return signIn(newUser(phone, pwd, nick), "");
	}

	private JSONObject newUser(String phone, String pwd, String nick) throws JSONException {
		String userId = String.valueOf(nextUserId++);
		JSONObject u = new JSONObject().put("phone", phone).put("pwd", pwd).put("nick", nick).put("userId", userId)
				.put("referralCode", "R" + userId).put("isCanFreightCollectOvercharge", "0").put("clientId", "")
				.put("isNeedModifyUserBaseInfo", nick.isEmpty() ? "1" : "0");
		users.put(phone, u);
		return u;
	}

	private JSONObject signIn(JSONObject u, String clientId) throws JSONException {
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		tokens.put(token, u);
		u.put("accessToken", token);
		if (!clientId.isEmpty()) {
			u.put("clientId", clientId);
		}
		return new JSONObject().put("accessToken", token).put("userBaseInfo",
				new JSONObject(u, BASE).put("isNeedModifyUserBaseInfo", u.getString("isNeedModifyUserBaseInfo")));
	}

	private Object sendCode(String purpose, String phone, boolean registered) throws WorkException {
		if (users.containsKey(phone) != registered) {
			throw new WorkException(registered ? "该手机号未注册" : "该手机号已注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(purpose + phone, code);
		sms.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return null;
	}

	private void checkCode(String purpose, Call c) throws WorkException {
		if (!c.str("authCode").equals(codes.get(purpose + c.str("phone")))) {
			throw new WorkException("验证码错误");
		}
		codes.remove(purpose + c.str("phone"));
	}

	private JSONObject me(Call c) {
		return tokens.get(c.str("accessToken"));
	}

	private static String nick(Call c) throws WorkException {
		if (c.str("nick").trim().isEmpty()) {
			throw new WorkException("昵称不能为空");
		}
		return c.str("nick");
	}

	private JSONObject mine(Call c) throws Exception {
		for (JSONObject a : addresses) {
			if (a.getString("addressId").equals(c.str("id")) && a.getString("userId").equals(c.userId)) {
				return a;
			}
		}
		throw new WorkException("地址不存在");
	}

	/** Sets an address from the request, with its place names from the route file. */
	private JSONObject fill(JSONObject a, Call c) throws Exception {
		String type = c.str("type");
		JSONObject p = find(regions, c.str("provinceCode"));
		JSONObject ct = find(p.optJSONArray("cdn"), c.str("cityCode"));
		JSONObject d = find(ct.optJSONArray("cdn"), c.str("countyCode"));
		if (!type.equals("1") && !type.equals("2")) {
			throw new WorkException("地址类型错误");
		}
		if (c.str("name").trim().isEmpty() || c.str("phone").isEmpty()) {
			throw new WorkException("请填写姓名和电话");
		}
		if (ct.length() == 0) {
			throw new WorkException("所选地区不存在");
		}
		return a.put("type", type).put("name", c.str("name")).put("tel", c.str("phone"))
				.put("cityProvince", c.str("provinceCode")).put("cityProvinceText", p.getString("nm"))
				.put("cityPrefecture", c.str("cityCode")).put("cityPrefectureText", ct.getString("nm"))
				.put("cityCounty", c.str("countyCode")).put("cityCountyText", d.optString("nm"))
				.put("detailAddress", c.str("detailAddress")).put("addressAllDetail",
						p.getString("nm") + ct.getString("nm") + d.optString("nm") + c.str("detailAddress"));
	}

	private static JSONObject find(JSONArray list, String code) throws JSONException {
		for (int i = 0; list != null && i < list.length(); i++) {
			if (list.getJSONObject(i).getString("cd").equals(code)) {
				return list.getJSONObject(i);
			}
		}
		return new JSONObject();
	}

	private static String decrypt(String text) throws WorkException {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("DES_SECRET_KEY_PLACEHOLDER".getBytes("UTF-8"), 0, 8, "DES"));
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), "UTF-8");
		} catch (Exception e) {
			throw new WorkException("密码格式错误");
		}
	}

	private static String resource(String name) throws Exception {
		return new String(StubServer.readAll(Accounts.class.getResourceAsStream(name)), "UTF-8");
	}
}
