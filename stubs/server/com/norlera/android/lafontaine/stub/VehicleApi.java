/*
 * Stand-in for the outside servers, for tests and the start command: the vehicle server's calls
 * under baseUrl ("/api/"), answered in the envelope the app's parsers read. Not part of the app.
 */
package com.norlera.android.lafontaine.stub;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status codes: 0 OK, 1 refused (wrong user or password, unknown schedule or alert, an alert
 * setting with "Locked": true, bad form),
 * 10 unknown device or asset, 20 unknown session, 25 locate answered with the last known
 * position (a device whose Fix has "LastKnown": true). The session is the sessid parameter, or the
 * SESSID cookie the login sets when a call sends no sessid.
 */
class VehicleApi {

	static void handle(HttpExchange exchange, List<String> s, Map<String, String> query,
			Map<String, String> form) throws Exception {
		JSONObject data = StandInServer.data;
		JSONObject account = data.getJSONObject("account");
		String call = s.get(0);
		if (call.equals("login")) {
			if (s.size() == 3 && account.getString("UserName").equals(s.get(1))
					&& account.getString("Password").equals(s.get(2))) {
				String session = "S" + StandInServer.nextId();
				data.getJSONObject("sessions").put(session, s.get(1));
				exchange.getResponseHeaders().add("Set-Cookie", "SESSID=" + session + "; Path=/");
				reply(exchange, 0, new JSONObject().put("SessionID", session));
			} else {
				reply(exchange, 1, new JSONObject());
			}
			return;
		}
		if (call.equals("forgotpassword")) {
			reply(exchange, s.size() == 2 && account.getString("UserName").equals(s.get(1)) ? 0 : 1, new JSONObject());
			return;
		}
		String session = query.containsKey("sessid") ? query.get("sessid") : cookie(exchange);
		boolean locate = call.equals("command") && s.size() > 2 && s.get(2).equals("locate");
		JSONObject noFix = new JSONObject().put("Device", new JSONObject().put("Latitude", JSONObject.NULL));
		if (session == null || !data.getJSONObject("sessions").has(session)) {
			reply(exchange, 20, locate ? noFix : new JSONObject());
			return;
		}
		JSONObject results = new JSONObject();
		int code = 0;
		switch (call) {
		case "updatepassword":
			if (s.size() == 3 && account.getString("Password").equals(s.get(1)) && !s.get(2).isEmpty()) {
				account.put("Password", s.get(2));
			} else {
				code = 1;
			}
			break;
		case "devices": {
			JSONArray devices = new JSONArray();
			JSONArray all = data.getJSONArray("devices");
			for (int i = 0; i < all.length(); i++) {
				JSONObject device = all.getJSONObject(i);
				devices.put(new JSONObject().put("Id", device.getString("Id")).put("AirId", device.getString("AirId"))
						.put("Name", device.getString("Name")).put("DeviceId", device.getString("DeviceId")));
			}
			results.put("Devices", devices).put("Count", devices.length());
			break;
		}
		case "airtimeplan": {
			JSONObject device = device("DeviceId", s.size() > 1 ? s.get(1) : "");
			if (device == null) {
				code = 10;
			} else {
				results.put("PlanName", device.getString("PlanName"));
			}
			break;
		}
		case "asset": {
			boolean rename = s.size() > 2 && s.get(1).equals("name");
			JSONObject device = device("Id", s.size() > 1 ? s.get(rename ? 2 : 1) : "");
			String name = form.get("Name");
			if (device == null) {
				code = 10;
			} else if (rename && (name == null || name.trim().isEmpty())) {
				code = 1;
			} else if (rename) {
				device.put("Name", name);
			} else {
				results = new JSONObject(device.getJSONObject("Asset").toString());
			}
			break;
		}
		case "command": {
			JSONObject device = device("DeviceId", s.size() > 2 ? s.get(1) : "");
			if (device == null) {
				code = 10;
				results = locate ? noFix : results;
				break;
			}
			String command = s.get(2);
			String param = s.size() > 3 ? s.get(3) : "";
			StandInServer.commands.add(device.getString("DeviceId") + "/" + command);
			JSONObject settings = device.getJSONObject("Settings");
			if (locate) {
				JSONObject fix = device.getJSONObject("Fix");
				long now = System.currentTimeMillis();
				if (fix.optBoolean("LastKnown")) {
					// the unit answers with its last known position (status 25), kept as it was
					code = 25;
				} else {
					fix.put("Date", StandInServer.date(now)).put("TimeOfFix", now / 1000);
				}
				JSONObject action = new JSONObject(fix.toString()).put("Id", "L" + StandInServer.nextId())
						.put("AssetId", device.getString("Id")).put("ShortName", device.getString("Name"))
						.put("EventCode", "20").put("Description", "Locate");
				data.getJSONArray("actions").put(action);
				results.put("Device", new JSONObject(fix.toString()));
			} else if (command.startsWith("enable_")) {
				settings.put(command.substring(7), true);
			} else if (command.startsWith("disable_")) {
				settings.put(command.substring(8), false);
			} else if (command.startsWith("set_")) {
				settings.put(command.substring(4), param);
			}
			break;
		}
		case "registerdevice":
			data.getJSONArray("deviceTokens").put(s.size() > 1 ? s.get(1) : "");
			break;
		case "history": {
			// history/{alerts|actions}/{ids}/{from}/{to}/...; alerts are each delivered once
			boolean alerts = s.size() > 1 && s.get(1).equals("alerts");
			List<String> ids = StandInServer.list(s.size() > 2 ? s.get(2) : "");
			String from = s.size() > 3 ? s.get(3) : "";
			String to = s.size() > 4 ? s.get(4) : "9999";
			JSONArray entries = data.getJSONArray(alerts ? "alerts" : "actions");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (int i = 0; i < entries.length(); i++) {
				JSONObject entry = entries.getJSONObject(i);
				String date = entry.getString("Date");
				if (ids.contains(entry.getString("AssetId")) && date.compareTo(to) <= 0
						&& (alerts ? !entry.optBoolean("Delivered") : date.compareTo(from) >= 0)) {
					found.add(entry);
				}
			}
			found.sort((a, b) -> b.optString("Date").compareTo(a.optString("Date")));
			JSONArray history = new JSONArray();
			for (JSONObject entry : found) {
				JSONObject copy = new JSONObject(entry.toString());
				copy.remove("Delivered");
				history.put(copy);
				if (alerts) {
					entry.put("Delivered", true);
				}
			}
			results.put("History", history).put("Count", history.length());
			break;
		}
		case "schedules": {
			String asset = s.size() > 1 ? s.get(1) : "";
			JSONArray schedules = new JSONArray();
			JSONArray all = data.getJSONArray("schedules");
			for (int i = 0; i < all.length(); i++) {
				if (StandInServer.list(all.getJSONObject(i).optString("Assets")).contains(asset)) {
					schedules.put(all.getJSONObject(i));
				}
			}
			results.put("Schedules", schedules).put("Count", schedules.length());
			break;
		}
		case "schedule": {
			JSONArray all = data.getJSONArray("schedules");
			if (s.size() > 1 && s.get(1).equals("create")) {
				if (form.get("Action") == null || form.get("Assets") == null) {
					code = 1;
					break;
				}
				JSONObject schedule = new JSONObject().put("Id", "SC" + StandInServer.nextId());
				for (Map.Entry<String, String> field : form.entrySet()) {
					schedule.put(field.getKey(), field.getValue());
				}
				all.put(schedule);
				results.put("Id", schedule.getString("Id"));
			} else {
				code = 1;
				for (int i = 0; i < all.length(); i++) {
					if (s.size() > 2 && s.get(1).equals("delete") && all.getJSONObject(i).getString("Id").equals(s.get(2))) {
						all.remove(i);
						code = 0;
						break;
					}
				}
			}
			break;
		}
		case "user":
			if (s.size() == 1) {
				results.put("Id", account.getString("Id")).put("UserName", account.getString("UserName"))
						.put("Measurement", account.getString("Measurement"));
			} else if (s.get(1).equals(account.getString("Id")) && form.get("Measurement") != null) {
				account.put("Measurement", form.get("Measurement"));
			} else {
				code = 1;
			}
			break;
		case "alerts":
			results.put("Alerts", data.getJSONArray("alertSettings"));
			break;
		case "alert": {
			code = 1;
			JSONArray all = data.getJSONArray("alertSettings");
			for (int i = 0; i < all.length(); i++) {
				JSONObject alert = all.getJSONObject(i);
				if (s.size() > 1 && alert.getString("Id").equals(s.get(1)) && !alert.optBoolean("Locked")) {
					for (Map.Entry<String, String> field : form.entrySet()) {
						alert.put(field.getKey(), field.getValue());
					}
					if (form.containsKey("Assets")) {
						JSONArray assets = new JSONArray();
						for (String asset : StandInServer.list(form.get("Assets"))) {
							assets.put(new JSONObject().put("asset_id", asset));
						}
						alert.put("Assets", assets);
					}
					if (form.containsKey("Types")) {
						alert.put("Types", new JSONArray(StandInServer.list(form.get("Types"))));
					}
					code = 0;
				}
			}
			break;
		}
		default:
			code = 1;
		}
		reply(exchange, code, results);
	}

	private static JSONObject device(String key, String value) throws JSONException {
		JSONArray devices = StandInServer.data.getJSONArray("devices");
		for (int i = 0; i < devices.length(); i++) {
			if (devices.getJSONObject(i).getString(key).equals(value)) {
				return devices.getJSONObject(i);
			}
		}
		return null;
	}

	private static String cookie(HttpExchange exchange) {
		for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
			for (String pair : header.split(";")) {
				if (pair.trim().startsWith("SESSID=")) {
					return pair.trim().substring(7);
				}
			}
		}
		return null;
	}

	private static void reply(HttpExchange exchange, int code, JSONObject results) throws Exception {
		JSONObject summary = new JSONObject().put("StatusCode", code).put("ErrorMessage", code == 0 ? "" : "Error " + code);
		JSONObject envelope = new JSONObject().put("Return", new JSONObject().put("ResponseSummary", summary).put("Results", results));
		StandInServer.send(exchange, "application/json", envelope.toString());
	}
}
