/*
 * Stand-in for the app's backend (/mjApp/dispatch.action and the upload, payment and file
 * addresses): a small working server on the JDK's HttpServer that keeps its state in memory,
 * seeded at start from stubs/server/seed.json, and computes each reply from that state.
 * Start it with `new StandInServer(0)` (a free loopback port) and point the app at url().
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public class StandInServer {
	/** One request: its fields, and who asks (the envelope's userId), or null. */
	public static class Request {
		public final JsonObject fields;
		public final JsonObject caller;

		Request(JsonObject fields, JsonObject caller) {
			this.fields = fields;
			this.caller = caller;
		}

		public String str(String key) {
			JsonElement e = fields.get(key);
			return e == null || e.isJsonNull() ? null : e.getAsString();
		}

		public double num(String key, double otherwise) {
			String s = str(key);
			return s == null || s.isEmpty() ? otherwise : Double.parseDouble(s);
		}
	}

	private final HttpServer http;
	private final String url;
	/** The state: each collection of the seed, by name (clients, commodities, orders …). */
	public final JsonObject state;
	private final Map<String, Function<Request, JsonObject>> keys = new HashMap<String, Function<Request, JsonObject>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private long nextId = 1000;

	public StandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		url = "http://127.0.0.1:" + http.getAddress().getPort();
		String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
		state = JsonParser.parseString(seed.replace("{server}", url)).getAsJsonObject();
		Keys.register(this);
		http.createContext("/mjApp/dispatch.action", this::dispatch);
		http.createContext("/mjApp/uploadFile.action", this::upload);
		http.createContext("/mjApp/paymentOrders.action", ex -> notifyPaid(ex, "paymentOrders"));
		http.createContext("/mjApp/purchaseVip.action", ex -> notifyPaid(ex, "purchaseVip"));
		http.createContext("/files/", this::file);
		http.start();
	}

	public String url() {
		return url;
	}

	public void stop() {
		http.stop(0);
	}

	void key(String name, Function<Request, JsonObject> handler) {
		keys.put(name, handler);
	}

	synchronized long newId() {
		return nextId++;
	}

	// ---- the state ----

	public JsonArray all(String collection) {
		if (!state.has(collection)) {
			state.add(collection, new JsonArray());
		}
		return state.getAsJsonArray(collection);
	}

	public List<JsonObject> find(String collection, Predicate<JsonObject> which) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : all(collection)) {
			if (which.test(e.getAsJsonObject())) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	public JsonObject byId(String collection, long id) {
		List<JsonObject> found = find(collection, o -> o.get("id").getAsLong() == id);
		return found.isEmpty() ? null : found.get(0);
	}

	/** A new client of the role (1 商家, 2 美甲师, 3 爱好者) with every number set. */
	static JsonObject newClient(long id, String phone, String password, String nickName, int role) {
		JsonObject c = new JsonObject();
		c.addProperty("id", id);
		c.addProperty("phone", phone);
		c.addProperty("password", password);
		c.addProperty("nickName", nickName);
		JsonObject clientRole = new JsonObject();
		clientRole.addProperty("roleCode", role);
		clientRole.addProperty("roleName", new String[] { "", "商家", "美甲师", "爱好者" }[role]);
		c.add("clientRole", clientRole);
		for (String k : new String[] { "headUrl", "startdDeadline" }) {
			c.add(k, JsonNull.INSTANCE);
		}
		for (String k : new String[] { "city", "location", "address", "alipay", "notice", "deadline" }) {
			c.addProperty(k, "");
		}
		c.addProperty("serviceStartTime", "09:00");
		c.addProperty("serviceEndTime", "21:00");
		c.addProperty("state", 1);
		c.addProperty("serviceType", role == 2 ? 1 : role == 1 ? 2 : 0);
		for (String k : new String[] { "bgImgId", "isTask" }) {
			c.addProperty(k, 0);
		}
		for (String k : new String[] { "grade", "latitude", "longitude", "money", "tempMoney" }) {
			c.addProperty(k, 0.0);
		}
		return c;
	}

	/** A client as the app sees it: everything but the password. */
	public JsonObject client(JsonObject c) {
		JsonObject copy = c.deepCopy();
		copy.remove("password");
		return copy;
	}

	/** A product as the app sees it: with its owner, whether the caller likes it, its comments' count and latest. */
	JsonObject commodity(JsonObject cd, JsonObject caller) {
		JsonObject copy = cd.deepCopy();
		copy.remove("ownerId");
		copy.remove("likedBy");
		copy.add("client", client(byId("clients", cd.get("ownerId").getAsLong())));
		copy.addProperty("isLike", String.valueOf(caller != null && cd.getAsJsonArray("likedBy").contains(caller.get("id"))));
		List<JsonObject> comments = find("comments", c -> c.get("commodityId").getAsLong() == cd.get("id").getAsLong());
		copy.addProperty("commentNum", comments.size());
		String latest = comments.isEmpty() ? "" : comments.get(comments.size() - 1).get("comment").getAsString();
		copy.addProperty("newComment", latest.contains("&") ? latest.substring(0, latest.indexOf('&')) : latest);
		return copy;
	}

	/** A comment with its order: who bought the product and the product. */
	JsonObject comment(JsonObject c) {
		JsonObject copy = c.deepCopy();
		JsonObject order = new JsonObject();
		order.addProperty("id", c.get("orderId").getAsLong());
		order.add("client", client(byId("clients", c.get("clientId").getAsLong())));
		JsonObject cd = byId("commodities", c.get("commodityId").getAsLong()).deepCopy();
		cd.remove("ownerId");
		cd.remove("likedBy");
		order.add("commodity", cd);
		copy.add("orders", order);
		return copy;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Orders as the app sees them, newest first. */
	List<JsonObject> orders(Predicate<JsonObject> which) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : find("orders", which)) {
			out.add(0, order(o));
		}
		return out;
	}

	/** An order with its buyer and its product or need. */
	JsonObject order(JsonObject o) {
		JsonObject copy = o.deepCopy();
		copy.remove("buyerId");
		copy.remove("commodityId");
		copy.remove("taskId");
		JsonObject buyer = byId("clients", o.get("buyerId").getAsLong());
		copy.add("client", client(buyer));
		copy.add("commodity", o.get("commodityId").isJsonNull() ? JsonNull.INSTANCE : commodity(byId("commodities", o.get("commodityId").getAsLong()), buyer));
		JsonObject t = o.get("taskId").isJsonNull() ? null : byId("tasks", o.get("taskId").getAsLong());
		copy.add("createTask", t == null ? JsonNull.INSTANCE : task(t, buyer));
		return copy;
	}

	/** A need with who published it, the bidder chosen, and the caller's own bid. */
	JsonObject task(JsonObject t, JsonObject caller) {
		JsonObject copy = t.deepCopy();
		copy.remove("ownerId");
		copy.add("client", client(byId("clients", t.get("ownerId").getAsLong())));
		copy.add("bidderId", t.get("bidderId").isJsonNull() ? JsonNull.INSTANCE : client(byId("clients", t.get("bidderId").getAsLong())));
		List<JsonObject> mine = caller == null ? new ArrayList<JsonObject>()
				: find("bids", b -> b.get("taskId").getAsLong() == t.get("id").getAsLong() && b.get("clientId").getAsLong() == caller.get("id").getAsLong());
		copy.addProperty("isBid", mine.isEmpty() ? 0 : 1);
		copy.addProperty("temPrice", mine.isEmpty() ? 0.0 : mine.get(0).get("price").getAsDouble());
		return copy;
	}

	/** A bid with its bidder and its need. */
	JsonObject bid(JsonObject b, JsonObject caller) {
		JsonObject copy = new JsonObject();
		copy.addProperty("id", b.get("id").getAsLong());
		copy.addProperty("price", b.get("price").getAsDouble());
		copy.add("client", client(byId("clients", b.get("clientId").getAsLong())));
		copy.add("createTask", task(byId("tasks", b.get("taskId").getAsLong()), caller));
		return copy;
	}

	/** Kilometres between a point and a client, by the haversine formula. */
	static double km(double lat, double lng, JsonObject c) {
		double la1 = Math.toRadians(lat), la2 = Math.toRadians(c.get("latitude").getAsDouble());
		double dLat = la2 - la1, dLng = Math.toRadians(c.get("longitude").getAsDouble() - lng);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return Math.round(6371 * 2 * Math.asin(Math.sqrt(h)) * 100) / 100.0;
	}

	/** Shops and nail artists (roles 1, 2) with their distance from the request's point, nearest first. */
	List<JsonObject> merchantsNear(Request r, Predicate<JsonObject> which) {
		double lat = r.num("latitude", 39.9087), lng = r.num("longitude", 116.3975);
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : find("clients", c -> c.getAsJsonObject("clientRole").get("roleCode").getAsInt() != 3)) {
			JsonObject copy = client(c);
			copy.addProperty("distance", km(lat, lng, c));
			if (which.test(copy)) {
				out.add(copy);
			}
		}
		out.sort(Comparator.comparingDouble(c -> c.get("distance").getAsDouble()));
		return out;
	}

	// ---- replies ----

	public static JsonObject ok(JsonObject item) {
		JsonObject reply = new JsonObject();
		reply.addProperty("stat", "1");
		reply.addProperty("msg", "成功");
		reply.addProperty("nextPageId", "");
		reply.add("item", item == null ? new JsonObject() : item);
		return reply;
	}

	public static JsonObject fail(String msg) {
		JsonObject reply = ok(null);
		reply.addProperty("stat", "0");
		reply.addProperty("msg", msg);
		return reply;
	}

	public static JsonObject item(String key, JsonElement value) {
		JsonObject item = new JsonObject();
		item.add(key, value);
		return item;
	}

	/** One page (pageId from 1, pageSize rows) of a list under item.key, with nextPageId. */
	public static JsonObject page(Request r, String key, List<JsonObject> rows) {
		int pageId = (int) r.num("pageId", 1), size = (int) r.num("pageSize", 10);
		JsonArray list = new JsonArray();
		for (int i = (pageId - 1) * size; i < Math.min(rows.size(), pageId * size); i++) {
			list.add(rows.get(i));
		}
		JsonObject reply = ok(item(key, list));
		reply.addProperty("nextPageId", rows.size() > pageId * size ? String.valueOf(pageId + 1) : "");
		return reply;
	}

	// ---- HTTP ----

	private static byte[] body(HttpExchange ex) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static void reply(HttpExchange ex, JsonObject reply) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private void dispatch(HttpExchange ex) throws IOException {
		try {
			String text = new String(body(ex), StandardCharsets.UTF_8).trim();
			if (!text.startsWith("{")) {
				text = URLDecoder.decode(text.substring(text.indexOf('=') + 1), "UTF-8");
			}
			JsonObject envelope = JsonParser.parseString(text).getAsJsonObject();
			String key = envelope.get("requestKey").isJsonNull() ? "" : envelope.get("requestKey").getAsString();
			JsonElement fields = envelope.get("fields");
			JsonObject caller = null;
			JsonElement userId = envelope.get("userId");
			if (userId != null && !userId.isJsonNull() && userId.getAsString().matches("\\d+")) {
				caller = byId("clients", Long.parseLong(userId.getAsString()));
			}
			Function<Request, JsonObject> handler = keys.get(key);
			JsonObject answer;
			synchronized (this) {
				answer = handler == null ? fail("未知请求") : handler.apply(new Request(fields == null || fields.isJsonNull() ? new JsonObject() : fields.getAsJsonObject(), caller));
			}
			reply(ex, answer);
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, fail("请求有误"));
		}
	}

	/** multipart/form-data: text parts are the params (type, id), file parts are stored. */
	private void upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] data = body(ex);
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		String latin = new String(data, StandardCharsets.ISO_8859_1);
		Map<String, String> params = new HashMap<String, String>();
		String stored = null;
		for (int at = latin.indexOf(boundary); at >= 0;) {
			int next = latin.indexOf(boundary, at + boundary.length());
			if (next < 0) {
				break;
			}
			int headEnd = latin.indexOf("\r\n\r\n", at);
			String head = new String(data, at, headEnd - at, StandardCharsets.UTF_8);
			int start = headEnd + 4, end = next - 2;
			String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=\"")) {
				stored = newId() + "_" + head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
				byte[] file = new byte[end - start];
				System.arraycopy(data, start, file, 0, file.length);
				synchronized (this) {
					files.put(stored, file);
				}
			} else {
				params.put(name, new String(data, start, end - start, StandardCharsets.UTF_8));
			}
			at = next;
		}
		if (stored == null) {
			reply(ex, fail("没有文件"));
			return;
		}
		String path = url + "/files/" + stored;
		synchronized (this) {
			Keys.uploaded(this, params.get("type"), Long.parseLong(params.get("id")), path);
		}
		reply(ex, ok(item("photoPath", new JsonPrimitive(path))));
	}

	private void file(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		byte[] data;
		synchronized (this) {
			data = files.get(name);
		}
		if (data == null) {
			data = Placeholder.png(name);
		}
		send(ex, 200, name.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png", data);
	}

	/** Alipay's notice that a trade was paid (out_trade_no, trade_status). */
	private void notifyPaid(HttpExchange ex, String what) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(body(ex), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		boolean done;
		synchronized (this) {
			done = "TRADE_SUCCESS".equals(form.get("trade_status")) && Keys.paid(this, what, form.get("out_trade_no"));
		}
		send(ex, done ? 200 : 400, "text/plain", (done ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
	}
}
