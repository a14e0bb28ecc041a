// Part of the server stand-in: the logistics service's server can't be had here.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Server stand-in, 航线目录: the catalogue in routes.json. Each flight is on sale for the next saleDays days; a sale
 * flight is one departure, with its times, sites and price tiers. The charge of goods is the
 * larger of the weight charge and the volume charge (amount times the price of its tier), and at
 * least the minimum charge.
 */
public class Routes {

	static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
	private final JSONObject data;

	public Routes(StubServer server) throws Exception {
		data = new JSONObject(new String(StubServer.readAll(Routes.class.getResourceAsStream("routes.json")), "UTF-8"));
		server.api("ListSaleFlight", true, c -> {
			double weight = num(c.str("weight"), 0, 9999, "请填写正确的重量");
			double volume = num(c.str("volume"), 0, 9999, "请填写正确的体积");
			JSONArray list = new JSONArray();
			for (JSONObject f : saleFlights(c.str("senderCityCode"), c.str("receiverCityCode"), false)) {
				f.put("estimateCharge", money(shipFee(f, weight, volume)));
				list.put(pick(f, "estimateCharge", "runHours", "startCity", "startCityText", "departureDateTime", "endCity",
						"endCityText", "arriveDateTime", "priceDesc", "saleFlightId", "flightId", "startSiteText",
						"startSiteAddress", "endSiteText", "endSiteAddress", "endSiteBusinessPhone", "isCanFreightCollect",
						"insuredValueMinCharge", "insuredValueRate", "arriveTime"));
			}
			return new JSONObject().put("list", list);
		});
		server.api("saleFlightListForCheckPrice", true, c -> {
			JSONArray list = new JSONArray();
			for (JSONObject f : saleFlights(c.str("senderCityCode"), c.str("receiverCityCode"), true)) {
				f.put("pickupType", c.str("pickupType")).put("deliverType", c.str("deliverType"));
				list.put(pick(f, "flightId", "minFreightCharge", "startCityText", "startCity", "startSiteAddress",
						"startSiteText", "endCityText", "endCity", "endSiteAddress", "endSiteText", "pickupType",
						"deliverType", "isCanFreightCollect", "createPickupTaskStartTime", "arriveDateTime", "departureDate",
						"departureDateTime", "arriveTime", "runHours", "runMinutes", "departureTime", "volumePrice",
						"weightPrice"));
			}
			return new JSONObject().put("list", list);
		});
	}

	/** The sale flights between two prefecture cities (the first departure of each flight only if firstOnly). */
	List<JSONObject> saleFlights(String startCity, String endCity, boolean firstOnly) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray flights = data.getJSONArray("flights");
		for (int i = 0; i < flights.length(); i++) {
			JSONObject f = flights.getJSONObject(i);
			if (f.getString("startCity").equals(startCity) && f.getString("endCity").equals(endCity)) {
				for (int day = 1; day <= (firstOnly ? 1 : data.getInt("saleDays")); day++) {
					out.add(saleFlight(f, day));
				}
			}
		}
		if (out.isEmpty()) {
			throw new StubServer.WorkException("该线路暂无可预约的航班");
		}
		return out;
	}

	String partnerId() throws Exception {
		return data.getString("partnerId");
	}

	/** The sale flight with this id, or null. */
	JSONObject saleFlight(String saleFlightId) throws Exception {
		JSONArray flights = data.getJSONArray("flights");
		for (int i = 0; i < flights.length(); i++) {
			for (int day = 1; day <= data.getInt("saleDays"); day++) {
				JSONObject f = saleFlight(flights.getJSONObject(i), day);
				if (f.getString("saleFlightId").equals(saleFlightId)) {
					return f;
				}
			}
		}
		return null;
	}

	private JSONObject saleFlight(JSONObject flight, int day) throws Exception {
		JSONObject f = new JSONObject(flight.toString());
		String[] hm = f.getString("departureTime").split(":");
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, day);
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
		cal.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
		cal.set(Calendar.SECOND, 0);
		long dep = cal.getTimeInMillis();
		long arrive = dep + (f.getInt("runHours") * 60L + f.getInt("runMinutes")) * 60000L;
		f.put("saleFlightId", f.getString("flightId") + "-" + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(dep));
		f.put("departureDateTime", time(dep)).put("departureDate", time(dep).substring(0, 10));
		f.put("arriveDateTime", time(arrive)).put("arriveTime", new SimpleDateFormat("MM月dd日HH:mm", Locale.ROOT).format(arrive));
		f.put("createPickupTaskStartTime", time(dep - data.getInt("pickupStartHours") * 3600000L));
		f.put("createPickupTaskEndTime", time(dep - data.getInt("pickupEndHours") * 3600000L));
		f.put("sitePickupEndTime", time(dep - data.getInt("siteEndHours") * 3600000L));
		for (String end : new String[] { "start", "end" }) {
			JSONObject site = data.getJSONObject("sites").getJSONObject(f.getString(end + "Site"));
			f.put(end + "CityText", data.getJSONObject("cities").getString(f.getString(end + "City")));
			f.put(end + "SiteText", site.getString("name")).put(end + "SiteBusinessPerson", site.getString("person"));
			f.put(end + "SiteBusinessPhone", site.getString("phone")).put(end + "SiteAddress", site.getString("address"));
			f.put(end + "SiteAllDetailAddress", site.getString("address"));
		}
		f.put("priceDesc", "重量" + tiers(f.getJSONArray("weightPrice"), "公斤") + "；体积"
				+ tiers(f.getJSONArray("volumePrice"), "立方米") + "；最低收费" + f.getString("minFreightCharge") + "元");
		return f;
	}

	private static String tiers(JSONArray tiers, String unit) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < tiers.length(); i++) {
			JSONObject t = tiers.getJSONObject(i);
			b.append(i == 0 ? " " : "，").append(t.getString("rangeLeft")).append("~").append(t.getString("rangeRight"))
					.append(unit).append(" ").append(t.getString("price")).append("元/").append(unit);
		}
		return b.toString();
	}

	/** 运费: max(weight charge, volume charge, minimum charge). */
	static double shipFee(JSONObject f, double weight, double volume) throws Exception {
		return Math.max(Math.max(tierCharge(f.getJSONArray("weightPrice"), weight),
				tierCharge(f.getJSONArray("volumePrice"), volume)), f.getDouble("minFreightCharge"));
	}

	private static double tierCharge(JSONArray tiers, double amount) throws Exception {
		for (int i = 0; i < tiers.length(); i++) {
			JSONObject t = tiers.getJSONObject(i);
			if (amount < t.getDouble("rangeRight") || i == tiers.length() - 1) {
				return amount * t.getDouble("price");
			}
		}
		return 0;
	}

	/** A number above min and at most max, or a refusal with msg. */
	static double num(String text, double min, double max, String msg) throws StubServer.WorkException {
		try {
			double d = Double.parseDouble(text.trim());
			if (d > min && d <= max) {
				return d;
			}
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new StubServer.WorkException(msg);
	}

	static String money(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	static String time(long ms) {
		return TIME.format(new Date(ms));
	}

	static JSONObject pick(JSONObject from, String... keys) throws Exception {
		JSONObject out = new JSONObject();
		for (String k : keys) {
			out.put(k, from.get(k));
		}
		return out;
	}
}
