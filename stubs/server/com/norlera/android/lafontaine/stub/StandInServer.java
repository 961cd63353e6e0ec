/*
 * Stand-in for the outside servers (the vehicle server, the home-alarm server and the maps web
 * service), for tests and the start command. One HTTP server on loopback port 18089, its state in
 * memory, seeded from seed.json beside this file. Not part of the app.
 */
package com.norlera.android.lafontaine.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paths: /api/... the vehicle server (baseUrl), /alarm/MobileServlet/SubmitRequest.aspx the
 * home-alarm server, /maps/geo and /maps the maps web service, /pages/... the web pages.
 * start() is idempotent, reset() reseeds the state and clears the records.
 */
public class StandInServer {

	public static final int PORT = 18089;

	/** Every device command received, as "deviceId/command" (locate and alert commands included). */
	public static final List<String> commands = new CopyOnWriteArrayList<String>();

	/** Every request received, as "METHOD path?query body". */
	public static final List<String> requests = new CopyOnWriteArrayList<String>();

	private static final String KEY = "lafontaine.standin.server";
	private static final String SEED = "stubs/server/com/norlera/android/lafontaine/stub/seed.json";

	private static HttpServer server;
	static JSONObject data;

	/** Starts the server once per JVM; a server left by another class loader is replaced. */
	public static synchronized void start() {
		if (server != null && System.getProperties().get(KEY) == server) {
			return;
		}
		Object old = System.getProperties().get(KEY);
		if (old instanceof HttpServer) {
			((HttpServer) old).stop(0);
		}
		reset();
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		} catch (IOException exception) {
			throw new IllegalStateException("stand-in server: port " + PORT, exception);
		}
		server.createContext("/", StandInServer::handle);
		server.start();
		System.getProperties().put(KEY, server);
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			System.getProperties().remove(KEY);
			server = null;
		}
	}

	/** Reseeds the state from seed.json and clears the records (sessions included). */
	public static synchronized void reset() {
		try {
			data = new JSONObject(readSeed());
			long now = System.currentTimeMillis();
			for (String list : new String[] { "alerts", "actions" }) {
				JSONArray entries = data.getJSONArray(list);
				for (int i = 0; i < entries.length(); i++) {
					stamp(entries.getJSONObject(i), now);
				}
			}
			JSONArray devices = data.getJSONArray("devices");
			for (int i = 0; i < devices.length(); i++) {
				stamp(devices.getJSONObject(i).getJSONObject("Fix"), now);
			}
			data.put("sessions", new JSONObject());
			data.put("deviceTokens", new JSONArray());
			data.getJSONObject("home").put("Tokens", new JSONObject());
			data.put("nextId", 1);
		} catch (JSONException | IOException exception) {
			throw new IllegalStateException("stand-in server: seed.json", exception);
		}
		commands.clear();
		requests.clear();
	}

	/** The live state (seed.json's shape plus sessions, deviceTokens, home.Tokens); lock on StandInServer.class to change it. */
	public static JSONObject state() {
		return data;
	}

	private static String readSeed() throws IOException {
		InputStream in = StandInServer.class.getResourceAsStream("seed.json");
		if (in != null) {
			try (InputStream stream = in) {
				return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		return new String(Files.readAllBytes(new File(SEED).toPath()), StandardCharsets.UTF_8);
	}

	/** Turns "Ago" (minutes) into Date (GMT-8) and TimeOfFix, and fills Address from the point. */
	private static void stamp(JSONObject entry, long now) throws JSONException {
		if (entry.has("Ago")) {
			long time = now - entry.getLong("Ago") * 60000L;
			entry.remove("Ago");
			entry.put("Date", date(time));
			entry.put("TimeOfFix", time / 1000);
		}
		if (!entry.has("Address")) {
			entry.put("Address", entry.isNull("Latitude") ? "Location not available"
					: address(entry.getDouble("Latitude"), entry.getDouble("Longitude")));
		}
	}

	static String date(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT-8"));
		return format.format(new Date(millis));
	}

	static int nextId() throws JSONException {
		int id = data.getInt("nextId");
		data.put("nextId", id + 1);
		return id;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getRawPath();
			String query = exchange.getRequestURI().getRawQuery();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			requests.add(method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body));
			Map<String, String> params = params(query, StandardCharsets.UTF_8);
			synchronized (StandInServer.class) {
				if (path.startsWith("/api/")) {
					List<String> segments = new ArrayList<String>();
					for (String segment : path.substring(5).split("/")) {
						segments.add(URLDecoder.decode(segment, StandardCharsets.UTF_8));
					}
					VehicleApi.handle(exchange, segments, params, params(body, StandardCharsets.ISO_8859_1));
				} else if (path.equals("/alarm/MobileServlet/SubmitRequest.aspx")) {
					send(exchange, "application/json", data.getJSONObject("home").optBoolean("EmptyReplies") ? ""
							: alarm(params(body, StandardCharsets.UTF_8)).toString());
				} else if (path.equals("/maps/geo")) {
					geocode(exchange, params);
				} else if (path.equals("/maps") && "d".equals(params.get("f"))) {
					send(exchange, "application/vnd.google-earth.kml+xml", directions(params));
				} else if (path.startsWith("/pages/")) {
					send(exchange, "text/html", "<html><body><h1>" + path.substring(7)
							+ "</h1><p>Stand-in page.</p></body></html>");
				} else {
					send(exchange, 404, "text/plain", "not found");
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(exception));
		}
	}

	/** Splits a query or form and decodes it in charset; charset null leaves the values raw. */
	static Map<String, String> params(String raw, Charset charset) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int index = pair.indexOf('=');
				String key = index < 0 ? pair : pair.substring(0, index);
				String value = index < 0 ? "" : pair.substring(index + 1);
				map.put(charset == null ? key : URLDecoder.decode(key, charset),
						charset == null ? value : URLDecoder.decode(value, charset));
			}
		}
		return map;
	}

	static void send(HttpExchange exchange, String type, String body) throws IOException {
		send(exchange, 200, type, body);
	}

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	// ---- home-alarm server: ResponseCode 0 = OK, 2 = refused (bad login or unknown token)

	private static JSONObject alarm(Map<String, String> form) throws JSONException {
		JSONObject home = data.getJSONObject("home");
		JSONObject tokens = home.getJSONObject("Tokens");
		String action = String.valueOf(form.get("Action"));
		JSONObject reply = new JSONObject();
		if (action.equals("ThirdPartyLogin")) {
			if (home.getString("Username").equals(form.get("Username"))
					&& home.getString("Password").equals(form.get("Password"))) {
				String token = "HT" + nextId();
				tokens.put(token, true);
				return reply.put("ResponseCode", 0).put("SessionToken", token);
			}
			return reply.put("ResponseCode", 2);
		}
		if (form.get("SessionToken") == null || !tokens.has(form.get("SessionToken"))) {
			return reply.put("ResponseCode", 2);
		}
		JSONArray list = home.getJSONArray("ArmingStatesList");
		if (action.equals("ThirdPartyGetArmingStates")) {
			return reply.put("ResponseCode", 0).put("ArmingStatesList", list);
		}
		if (action.equals("ThirdPartySendArmingCommand") || action.equals("ThirdPartyVerifyArmingCommand")) {
			JSONObject unit = null;
			for (int i = 0; i < list.length(); i++) {
				if (String.valueOf(list.getJSONObject(i).getInt("CustomerId")).equals(form.get("CustomerId"))) {
					unit = list.getJSONObject(i);
				}
			}
			String desired = String.valueOf(form.get("DesiredArmingState"));
			boolean success = false;
			if (unit != null && action.equals("ThirdPartySendArmingCommand")) {
				JSONArray valid = unit.getJSONArray("ValidArmingStates");
				for (int i = 0; i < valid.length(); i++) {
					if (String.valueOf(valid.getInt(i)).equals(desired)) {
						unit.put("ArmingState", valid.getInt(i));
						success = true;
					}
				}
			} else if (unit != null) {
				success = String.valueOf(unit.getInt("ArmingState")).equals(desired);
			}
			return reply.put("ResponseCode", 0).put("Success", success);
		}
		return reply.put("ResponseCode", 2);
	}

	// ---- maps web service

	/** An address made from the point: "<n> Main St, Springfield, ST <zip>, USA" (the street from state's "street" if set). */
	static String address(double latitude, double longitude) {
		// The street number and zip are computed from the coordinates by arithmetic, so every
		// point gets an address in one made-up town. A real reverse geocoder looks up the actual
		// address at the point.
		long number = 100 + (Math.abs(Math.round(latitude * 10000)) + Math.abs(Math.round(longitude * 10000))) % 9900;
		return number + " " + data.optString("street", "Main St") + ", Springfield, ST " + zip(latitude, longitude) + ", USA";
	}

	static String zip(double latitude, double longitude) {
		return String.valueOf(10000 + (Math.abs(Math.round(latitude * 100)) * 7 + Math.abs(Math.round(longitude * 100))) % 90000);
	}

	private static double[] point(String value) {
		try {
			String[] parts = value.split(",");
			return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
		} catch (RuntimeException exception) {
			return null;
		}
	}

	private static void geocode(HttpExchange exchange, Map<String, String> params) throws Exception {
		double[] ll = params.get("ll") == null ? null : point(params.get("ll"));
		if ("xml".equals(params.get("output"))) {
			String placemark = ll == null ? "" : "<Placemark id=\"p1\"><address>" + address(ll[0], ll[1])
					+ "</address><AddressDetails><Country><PostalCode><PostalCodeNumber>" + zip(ll[0], ll[1])
					+ "</PostalCodeNumber></PostalCode></Country></AddressDetails></Placemark>";
			send(exchange, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><kml><Response><Status><code>"
					+ (ll == null ? 601 : 200) + "</code></Status>" + placemark + "</Response></kml>");
		} else {
			JSONObject reply = new JSONObject().put("Status", new JSONObject().put("code", ll == null ? 601 : 200));
			if (ll != null) {
				reply.put("Placemark", new JSONArray().put(new JSONObject().put("address", address(ll[0], ll[1]))));
			}
			send(exchange, "application/json", reply.toString());
		}
	}

	/** Directions KML: a Placemark per step, then the route Placemark (summary and line). */
	private static String directions(Map<String, String> params) {
		double[] from = point(String.valueOf(params.get("saddr")));
		double[] to = point(String.valueOf(params.get("daddr")));
		if (from == null || to == null) {
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml><Document></Document></kml>";
		}
		double miles = miles(from, to);
		String flag = String.valueOf(params.get("dirflg"));
		// Travel speeds are fixed at 3 mph walking, 15 mph for flag "r" and 30 mph otherwise, and
		// never come from traffic or roads.
		double speed = flag.equals("w") ? 3 : flag.equals("r") ? 15 : 30;
		long minutes = Math.max(1, Math.round(miles / speed * 60));
		// Every route goes through one corner point: north or south along the start's longitude,
		// then east or west along the end's latitude. Legs are measured as great-circle miles. A
		// real directions service follows the road network.
		double[] middle = { to[0], from[1] };
		StringBuilder kml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml><Document><name>Directions</name>");
		step(kml, "Head " + (to[0] >= from[0] ? "north" : "south") + " on Main St", miles(from, middle), from);
		step(kml, "Turn " + (to[1] >= from[1] ? "right" : "left") + " onto Oak Ave", miles(middle, to), middle);
		step(kml, "Arrive at your destination", 0, to);
		kml.append("<Placemark><name>Route</name><description>Distance: ")
				.append(String.format(Locale.US, "%.1f mi (about %d mins)", miles, minutes))
				.append("</description><GeometryCollection><LineString><coordinates>");
		for (int i = 0; i <= 4; i++) {
			double lat = i < 2 ? from[0] + (middle[0] - from[0]) * i / 2 : middle[0] + (to[0] - middle[0]) * (i - 2) / 2;
			double lng = i < 2 ? from[1] + (middle[1] - from[1]) * i / 2 : middle[1] + (to[1] - middle[1]) * (i - 2) / 2;
			kml.append(i == 0 ? "" : " ").append(String.format(Locale.US, "%.6f,%.6f,0", lng, lat));
		}
		return kml.append("</coordinates></LineString></GeometryCollection></Placemark></Document></kml>").toString();
	}

	private static void step(StringBuilder kml, String name, double miles, double[] at) {
		kml.append("<Placemark><name>").append(name).append("</name><description>")
				.append(String.format(Locale.US, "go %.1f mi", miles)).append("</description><Point><coordinates>")
				.append(String.format(Locale.US, "%.6f,%.6f,0", at[1], at[0])).append("</coordinates></Point></Placemark>");
	}

	private static double miles(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]);
		double dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 3958.8 * 2 * Math.asin(Math.sqrt(h));
	}

	static List<String> list(String commaList) {
		return Arrays.asList(commaList.split(","));
	}
}
