package backend;

import com.brimemex.dc.geo.GcjLatLng;
import com.brimemex.dc.geo.WgsLatLng;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend server (the one address ApiClient posts to). It is a plain-HTTP
 * com.sun.net.httpserver server on 127.0.0.1 with a free port, started with {@link #start()} (or
 * {@link #main} by hand), stopped with {@link #stop()}.
 *
 * <p>It keeps real state in memory, seeded once from seed.json beside this class: accounts with
 * wallet and trade records, bikes, news, notices, the rules and the update descriptor. Verification
 * codes (printed instead of an SMS), sessions (cookie SESSION=id), open rides, bike trade uploads,
 * recharge orders, withdrawals, feedback and push ids are all kept here and live as long as the
 * server object. Requests are handled one at a time.
 *
 * <p>Paths: POST /brimemex/ab_mapp (the JSON API: {"method","params"} in, {"errcode",...} out),
 * GET /update, GET /files/update.apk, GET /images/banner.png.
 */
public final class BackendServer {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String API_PATH = "/brimemex/ab_mapp";
	/** Methods that may be called without a session; every other known method needs one. */
	private static final Set<String> SESSION_METHODS = new HashSet<>(Arrays.asList("GetBalance",
			"Withdrawals", "RechargeInfo", "GetNews", "GetNotice", "GetTradeRecord", "GetBike", "Rent",
			"GetUserTradeStatus", "BikeTradeRecord", "SendFeedback", "UpdateToken"));

	static final class Bike {
		String number, place;
		double lat, lng; // WGS-84
		boolean outOfOrder;
	}

	static final class Ride {
		String tradeId;
		Bike bike;
		long startSec;
		String startTime;
	}

	static final class Account {
		String phone, password, pushId = "";
		int pushType;
		BigDecimal balance, voucher, foregift;
		final List<JSONObject> records = new ArrayList<>(); // newest first
		Ride ride;
		long lastEventSec; // last ride start or end, 0 when none
	}

	private final HttpServer http;
	private final SecureRandom random = new SecureRandom();

	// seed
	private final BigDecimal deposit, minBalance, price;
	private final double radiusMetres;
	private final JSONObject update;
	private final Map<String, Bike> bikes = new LinkedHashMap<>();
	private final List<JSONObject> news = new ArrayList<>();
	private final List<JSONObject> notices = new ArrayList<>(); // newest first

	// state
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, String> pendingCodes = new HashMap<>(); // phone -> unused code
	private final Map<String, String> lastCodes = new HashMap<>(); // phone -> last code made
	private final Map<String, String> sessions = new HashMap<>(); // session id -> phone
	private final Set<String> bikeTradeNos = new HashSet<>();
	private final List<JSONObject> bikeTrades = new ArrayList<>();
	private final Map<String, JSONObject> recharges = new LinkedHashMap<>(); // outTradeNo -> order
	private final List<JSONObject> withdrawals = new ArrayList<>();
	private final List<JSONObject> feedback = new ArrayList<>();
	private int nextRecordId = 1, tradeSeq = 0;

	private BackendServer() throws IOException, JSONException {
		JSONObject seed = new JSONObject(new String(resource("seed.json"), StandardCharsets.UTF_8));
		JSONObject rules = seed.getJSONObject("rules");
		deposit = new BigDecimal(rules.getString("deposit"));
		minBalance = new BigDecimal(rules.getString("minBalance"));
		price = new BigDecimal(rules.getString("pricePerHalfHour"));
		radiusMetres = rules.getDouble("nearRadiusMeters");
		update = seed.getJSONObject("update");
		JSONArray arr = seed.getJSONArray("bikes");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			Bike b = new Bike();
			b.number = o.getString("number");
			b.place = o.getString("place");
			b.lat = o.getDouble("latitude");
			b.lng = o.getDouble("longitude");
			b.outOfOrder = o.optBoolean("outOfOrder");
			bikes.put(b.number, b);
		}
		arr = seed.getJSONArray("news");
		for (int i = 0; i < arr.length(); i++) {
			news.add(arr.getJSONObject(i));
		}
		arr = seed.getJSONArray("notices");
		for (int i = 0; i < arr.length(); i++) {
			notices.add(arr.getJSONObject(i));
		}
		notices.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
		arr = seed.getJSONArray("accounts");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			Account a = newAccount(o.getString("phone"), o.getString("password"));
			a.balance = new BigDecimal(o.getString("balance"));
			a.voucher = new BigDecimal(o.getString("voucher"));
			a.foregift = new BigDecimal(o.getString("foregift"));
			JSONArray trades = o.getJSONArray("trades");
			for (int j = 0; j < trades.length(); j++) {
				JSONObject t = trades.getJSONObject(j);
				a.records.add(t);
				a.lastEventSec = Math.max(a.lastEventSec, parseTime(t.getString("returnTime")));
				nextRecordId = Math.max(nextRecordId, t.getInt("ID") + 1);
			}
			a.records.sort((x, y) -> y.optString("rentTime").compareTo(x.optString("rentTime")));
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
	}

	public static BackendServer start() {
		try {
			BackendServer server = new BackendServer();
			server.http.start();
			return server;
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("backend server failed to start", e);
		}
	}

	public static void main(String[] args) {
		BackendServer server = start();
		System.out.println("[backend] API:    " + server.apiUrl());
		System.out.println("[backend] update: " + server.updateUrl());
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public String apiUrl() {
		return baseUrl() + API_PATH;
	}

	public String updateUrl() {
		return baseUrl() + "/update";
	}

	public void stop() {
		http.stop(0);
	}

	/** The last verification code made for that phone (as read from the SMS), or null. */
	public synchronized String latestCode(String phone) {
		return lastCodes.get(phone);
	}

	// ---------------------------------------------------------------- HTTP

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = readAll(ex.getRequestBody());
			String path = ex.getRequestURI().getPath();
			boolean get = "GET".equals(ex.getRequestMethod());
			if (API_PATH.equals(path) && "POST".equals(ex.getRequestMethod())) {
				JSONObject req;
				try {
					req = new JSONObject(new String(body, StandardCharsets.UTF_8));
				} catch (JSONException e) {
					req = null;
				}
				JSONObject reply = req == null ? err(-98) : call(req, ex); // -98: body is not a JSON object
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			} else if (get && "/update".equals(path)) {
				JSONObject o = new JSONObject(update.toString()).put("url", baseUrl() + "/files/update.apk");
				send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
			} else if (get && "/files/update.apk".equals(path)) {
				byte[] apk = new byte[64 * 1024];
				for (int i = 0; i < apk.length; i++) {
					apk[i] = (byte) (i * 31 + 7);
				}
				apk[0] = 'P'; apk[1] = 'K'; apk[2] = 3; apk[3] = 4; // looks like a zip to a casual eye
				send(ex, 200, "application/vnd.android.package-archive", apk);
			} else if (get && "/images/banner.png".equals(path)) {
				send(ex, 200, "image/png", resource("banner.png"));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException | JSONException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) > 0; ) {
			buf.write(chunk, 0, n);
		}
		return buf.toByteArray();
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = BackendServer.class.getResourceAsStream(name)) {
			if (in == null) {
				throw new IOException("missing resource backend/" + name);
			}
			return readAll(in);
		}
	}

	/** The session id from the Cookie header: the SESSION=... token (the app sends "SESSION=id; Path=/"). */
	private static String sessionId(Headers headers) {
		String cookie = headers.getFirst("Cookie");
		if (cookie == null) {
			return null;
		}
		for (String part : cookie.split(";")) {
			part = part.trim();
			if (part.startsWith("SESSION=")) {
				return part.substring("SESSION=".length());
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- API methods

	private JSONObject call(JSONObject req, HttpExchange ex) throws JSONException {
		String method = req.optString("method");
		JSONObject p = req.optJSONObject("params");
		if (p == null) {
			p = new JSONObject();
		}
		switch (method) {
			case "GetCode": return getCode(p);
			case "Register": return register(p);
			case "ChangePassword": return changePassword(p);
			case "UserLogin": return login(p, ex);
			case "UserLogout":
				String sid = sessionId(ex.getRequestHeaders());
				if (sid != null) {
					sessions.remove(sid);
				}
				return ok();
			default:
				break;
		}
		if (!SESSION_METHODS.contains(method)) {
			return err(-99);
		}
		String sid = sessionId(ex.getRequestHeaders());
		String phone = sid == null ? null : sessions.get(sid);
		if (phone == null) {
			return err(-7);
		}
		Account a = accounts.get(phone);
		switch (method) {
			case "GetBalance":
				return wallet(ok(), a);
			case "Withdrawals": return withdraw(a, p);
			case "RechargeInfo": return recharge(a, p);
			case "GetNews": return getNews();
			case "GetNotice": return page(notices, p);
			case "GetTradeRecord": return page(a.records, p);
			case "GetBike": return getBike(p);
			case "Rent": return rent(a, p);
			case "GetUserTradeStatus": return tradeStatus(a);
			case "BikeTradeRecord": return bikeTradeRecord(a, p);
			case "SendFeedback": return sendFeedback(a, p);
			case "UpdateToken": return updateToken(a, p);
			default: return err(-99);
		}
	}

	private JSONObject getCode(JSONObject p) throws JSONException {
		String phone = p.optString("userTel").trim();
		if (phone.isEmpty()) {
			return err(-1);
		}
		String code = String.format("%06d", random.nextInt(1_000_000));
		pendingCodes.put(phone, code);
		lastCodes.put(phone, code);
		System.out.println("[backend] SMS to " + phone + ": " + code);
		return ok();
	}

	/** 0 when the code matches (and consumes it), -3 when no code was made, -4 when it is wrong. */
	private int checkCode(String phone, String code) {
		String expected = pendingCodes.get(phone);
		if (expected == null) {
			return -3;
		}
		return expected.equals(code.trim()) ? 0 : -4;
	}

	private JSONObject register(JSONObject p) throws JSONException {
		String phone = p.optString("userTel").trim();
		String password = p.optString("password");
		int code = checkCode(phone, p.optString("verifyCode"));
		if (code != 0) {
			return err(code);
		}
		if (accounts.containsKey(phone) || password.isEmpty()) {
			return err(-1);
		}
		pendingCodes.remove(phone);
		Account a = newAccount(phone, password);
		a.balance = a.voucher = a.foregift = BigDecimal.ZERO;
		return ok();
	}

	private JSONObject changePassword(JSONObject p) throws JSONException {
		String phone = p.optString("userTel").trim();
		String password = p.optString("newPassword");
		Account a = accounts.get(phone);
		if (a == null) {
			return err(-2);
		}
		int code = checkCode(phone, p.optString("verifyCode"));
		if (code != 0) {
			return err(code);
		}
		if (password.isEmpty()) {
			return err(-1);
		}
		pendingCodes.remove(phone);
		a.password = password;
		return ok();
	}

	private JSONObject login(JSONObject p, HttpExchange ex) throws JSONException {
		Account a = accounts.get(p.optString("username").trim());
		if (a == null) {
			return err(-1);
		}
		if (!a.password.equals(p.optString("password"))) {
			return err(-2);
		}
		String sid = randomString(32, "0123456789abcdef");
		sessions.put(sid, a.phone);
		if (!p.optString("pushId").isEmpty()) {
			a.pushId = p.optString("pushId");
			a.pushType = p.optInt("pushType");
		}
		ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + sid + "; Path=/");
		return ok().put("result", wallet(new JSONObject(), a));
	}

	private JSONObject withdraw(Account a, JSONObject p) throws JSONException {
		if (a.foregift.signum() <= 0) {
			return err(-1);
		}
		if (a.ride != null) {
			return err(-2);
		}
		withdrawals.add(new JSONObject().put("phone", a.phone).put("foregift", money(a.foregift))
				.put("amount", p.optString("amount")).put("time", format(now())));
		a.foregift = BigDecimal.ZERO;
		return ok();
	}

	/** Records the order as unpaid; nothing is credited, since no payment service exists here. */
	private JSONObject recharge(Account a, JSONObject p) throws JSONException {
		String orderNo = p.optString("outTradeNo").trim();
		BigDecimal amount;
		try {
			amount = new BigDecimal(p.optString("amount").trim());
		} catch (NumberFormatException e) {
			return err(-1);
		}
		if (orderNo.isEmpty() || amount.signum() <= 0) {
			return err(-1);
		}
		recharges.put(orderNo, new JSONObject().put("phone", a.phone).put("outTradeNo", orderNo)
				.put("amount", money(amount)).put("packageChoice", p.optString("packageChoice"))
				.put("paid", false).put("time", format(now())));
		return ok();
	}

	private JSONObject getNews() throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject n : news) {
			list.put(new JSONObject(n.toString()).put("picUrl", baseUrl() + "/images/banner.png"));
		}
		return ok().put("result", list);
	}

	/**
	 * One page of a newest-first list. pageNum is zero-based and "total" is the number of pages,
	 * which is how the list screens read it (hasMore = page < total - 1). The "ID" param (last ID
	 * the screen holds) is not needed, since pageNum already says where to go on.
	 */
	private static JSONObject page(List<JSONObject> all, JSONObject p) throws JSONException {
		int size = p.optInt("recordNum", 10);
		if (size <= 0) {
			size = 10;
		}
		int pageNum = Math.max(0, p.optInt("pageNum", 0));
		JSONArray list = new JSONArray();
		for (int i = pageNum * size; i < Math.min(all.size(), (pageNum + 1) * size); i++) {
			list.put(all.get(i));
		}
		int pages = (all.size() + size - 1) / size;
		return ok().put("result", new JSONObject().put("total", pages).put("recordList", list));
	}

	/**
	 * Rentable bikes (in order, not out on a ride) within the radius of the query point. The map
	 * sends Baidu BD-09 coordinates ("bd09ll") and the seed is WGS-84. Around Beijing the two are
	 * about 1.4 km apart, not a few hundred metres, which does matter for a 2 km radius, so the
	 * point is converted to WGS-84 first. Returned coordinates are WGS-84 (the map converts them).
	 */
	private JSONObject getBike(JSONObject p) throws JSONException {
		double[] wgs;
		try {
			wgs = bd09ToWgs84(Double.parseDouble(p.optString("latitude")), Double.parseDouble(p.optString("longitude")));
		} catch (NumberFormatException e) {
			return err(-1);
		}
		List<Bike> near = new ArrayList<>();
		for (Bike b : bikes.values()) {
			if (!b.outOfOrder && !inRide(b) && distance(wgs[0], wgs[1], b.lat, b.lng) <= radiusMetres) {
				near.add(b);
			}
		}
		if (near.isEmpty()) {
			return err(-1);
		}
		JSONArray list = new JSONArray();
		for (Bike b : near) {
			list.put(new JSONObject().put("longitude", String.valueOf(b.lng))
					.put("latitude", String.valueOf(b.lat)).put("bikeNum", near.size()));
		}
		return ok().put("result", list);
	}

	private boolean inRide(Bike b) {
		for (Account a : accounts.values()) {
			if (a.ride != null && a.ride.bike == b) {
				return true;
			}
		}
		return false;
	}

	/** MAC is the bike number (the Bluetooth name "bike:<number>" without its prefix). */
	private JSONObject rent(Account a, JSONObject p) throws JSONException {
		if (a == null || a.ride != null || p.optString("keySource").isEmpty()) {
			return err(-1);
		}
		Bike bike = bikes.get(p.optString("MAC").trim());
		if (bike == null) {
			return err(-3);
		}
		if (bike.outOfOrder || inRide(bike)) {
			return err(-4);
		}
		if (a.foregift.compareTo(deposit) < 0) {
			return err(-5);
		}
		if (a.balance.compareTo(minBalance) < 0) {
			return err(-2);
		}
		Ride r = new Ride();
		r.bike = bike;
		r.startSec = nextEvent(a);
		r.startTime = format(r.startSec);
		r.tradeId = "BT" + r.startTime.replaceAll("[^0-9]", "") + String.format("%03d", ++tradeSeq % 1000);
		a.ride = r;
		return ok().put("result", new JSONObject().put("tradeId", r.tradeId)
				.put("keys", randomString(12, "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"))
				.put("serverTime", (int) now())
				.put("url", baseUrl() + "/brimemex/ride?tradeId=" + r.tradeId)
				.put("encryptionKey", 1 + random.nextInt(999_999)));
	}

	private JSONObject tradeStatus(Account a) throws JSONException {
		Ride r = a.ride;
		return ok().put("result", new JSONObject()
				.put("userTradeStatus", r != null ? 1 : 0)
				.put("lastTradeTime", a.lastEventSec == 0 ? "" : format(a.lastEventSec))
				.put("tradeId", r != null ? r.tradeId : "")
				.put("bikeNo", r != null ? r.bike.number : "")
				.put("usingTime", String.valueOf(r != null ? Math.max(0, now() - r.startSec) : 0))
				.put("usingKM", "0"));
	}

	/**
	 * The lock's trade upload. Kept once per bikeTradeNo (a repeat answers 0 and changes nothing);
	 * it closes the session user's open ride, if any, and charges it: price per started half hour,
	 * at least one unit, taken from the balance but never below 0.00 (tradeSum is what was taken).
	 */
	private JSONObject bikeTradeRecord(Account a, JSONObject p) throws JSONException {
		String no = p.optString("bikeTradeNo");
		if (!no.isEmpty() && !bikeTradeNos.add(no)) {
			return ok();
		}
		bikeTrades.add(new JSONObject(p.toString()).put("user", a.phone).put("received", format(now())));
		Ride r = a.ride;
		if (r == null) {
			return ok();
		}
		a.ride = null;
		long end = nextEvent(a);
		long units = Math.max(1, (end - r.startSec + 1799) / 1800);
		BigDecimal charge = price.multiply(BigDecimal.valueOf(units)).min(a.balance.max(BigDecimal.ZERO));
		a.balance = a.balance.subtract(charge);
		String lat = p.optString("lati"), lng = p.optString("longi");
		a.records.add(0, new JSONObject().put("ID", nextRecordId++).put("bikeId", r.bike.number)
				.put("rentTime", r.startTime).put("rentLongitude", String.valueOf(r.bike.lng))
				.put("rentLatitude", String.valueOf(r.bike.lat)).put("returnTime", format(end))
				.put("returnLongitude", lng).put("returnLatitude", lat).put("tradeSum", money(charge))
				.put("tradeId", r.tradeId).put("startPoint", r.bike.place).put("endPoint", placeNear(lat, lng)));
		return ok();
	}

	/** Name of the seeded station nearest to the return point, "" when none is within the radius. */
	private String placeNear(String lat, String lng) {
		String best = "";
		double bestDist = radiusMetres;
		try {
			double la = Double.parseDouble(lat), lo = Double.parseDouble(lng);
			for (Bike b : bikes.values()) {
				double d = distance(la, lo, b.lat, b.lng);
				if (d <= bestDist) {
					best = b.place;
					bestDist = d;
				}
			}
		} catch (NumberFormatException ignored) {
			// no usable return position
		}
		return best;
	}

	private JSONObject sendFeedback(Account a, JSONObject p) throws JSONException {
		String content = p.optString("content").trim();
		if (content.isEmpty()) {
			return err(-1);
		}
		feedback.add(new JSONObject().put("phone", a.phone).put("type", p.optInt("type"))
				.put("content", content).put("time", format(now())));
		return ok();
	}

	private JSONObject updateToken(Account a, JSONObject p) throws JSONException {
		String pushId = p.optString("pushId").trim();
		if (pushId.isEmpty()) {
			return err(-1);
		}
		a.pushId = pushId;
		a.pushType = p.optInt("pushType");
		return ok();
	}

	// ---------------------------------------------------------------- helpers

	private Account newAccount(String phone, String password) {
		Account a = new Account();
		a.phone = phone;
		a.password = password;
		accounts.put(phone, a);
		return a;
	}

	/**
	 * Time of a ride start or end, in unix seconds: now, but always at least one second after the
	 * account's previous one. The app applies a ride status only when its lastTradeTime sorts after
	 * the one it saw before, so a start and an end in the same second must still differ.
	 */
	private static long nextEvent(Account a) {
		a.lastEventSec = Math.max(now(), a.lastEventSec + 1);
		return a.lastEventSec;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String format(long unixSec) {
		return Instant.ofEpochSecond(unixSec).atZone(ZoneId.systemDefault()).format(TIME);
	}

	private static long parseTime(String s) {
		return LocalDateTime.parse(s, TIME).atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	private static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static JSONObject wallet(JSONObject o, Account a) throws JSONException {
		return o.put("balance", money(a.balance)).put("voucher", money(a.voucher)).put("foregift", money(a.foregift));
	}

	private static JSONObject ok() throws JSONException {
		return err(0);
	}

	private static JSONObject err(int code) throws JSONException {
		return new JSONObject().put("errcode", code);
	}

	private String randomString(int length, String alphabet) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		return sb.toString();
	}

	/** Great-circle distance in metres. */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** BD-09 -> GCJ-02 -> WGS-84 with the usual published approximations (error of a few metres). */
	static double[] bd09ToWgs84(double lat, double lng) {
		double xPi = Math.PI * 3000.0 / 180.0;
		double x = lng - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
		double t = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
		double gLat = z * Math.sin(t), gLng = z * Math.cos(t);
		GcjLatLng shifted = new WgsLatLng(gLat, gLng).toGcj(); // one-step inverse: wgs ~ 2 * gcj - f(gcj)
		return new double[] {2 * gLat - shifted.getLatitude(), 2 * gLng - shifted.getLongitude()};
	}
}
