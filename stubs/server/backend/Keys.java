/*
 * Part of the backend stand-in: what each requestKey does to the state and answers.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import backend.StandInServer.Request;

class Keys {

	static void register(final StandInServer s) {
		browsing(s);
		buying(s);
		merchant(s);
		s.key("GetVersionByAndroid", r -> StandInServer.ok(s.state.getAsJsonObject("version").deepCopy()));
		s.key("GetActivity", r -> StandInServer.ok(StandInServer.item("atList", s.all("banners"))));
		s.key("GetRecommendation", r -> {
			String city = r.str("city");
			List<JsonObject> near = s.merchantsNear(r, c -> city == null || city.equals(c.get("city").getAsString()));
			return StandInServer.page(r, "clientList", near);
		});
		s.key("GetClientByDistance", r -> {
			double km = r.num("distance", 5000);
			return StandInServer.page(r, "clientList", s.merchantsNear(r, c -> c.get("distance").getAsDouble() <= km));
		});
		s.key("AboutUs", r -> StandInServer.ok(StandInServer.item("about", s.state.get("about"))));
		s.key("Login", r -> {
			List<JsonObject> found = s.find("clients", c -> c.get("phone").getAsString().equals(r.str("phone")) && c.get("password").getAsString().equals(r.str("password")));
			return found.isEmpty() ? StandInServer.fail("手机号或密码错误") : StandInServer.ok(StandInServer.item("client", s.client(found.get(0))));
		});
		s.key("QuitLogin", r -> StandInServer.ok(null));
		s.key("CheckPhone", r -> s.find("clients", c -> c.get("phone").getAsString().equals(r.str("phone"))).isEmpty()
				? StandInServer.ok(null) : StandInServer.fail("该手机号已被注册"));
		s.key("GetSMS", r -> {
			String code = String.format("%06d", new Random().nextInt(1000000));
			sms(s).addProperty(r.str("phone"), code);
			System.out.println("短信验证码 " + r.str("phone") + ": " + code);
			return StandInServer.ok(null);
		});
		s.key("Registe", r -> {
			String phone = r.str("phone");
			if (phone == null || !sms(s).has(phone) || !sms(s).get(phone).getAsString().equals(r.str("registeCode"))) {
				return StandInServer.fail("验证码错误");
			}
			if (!s.find("clients", c -> c.get("phone").getAsString().equals(phone)).isEmpty()) {
				return StandInServer.fail("该手机号已被注册");
			}
			int role = (int) r.num("type", 3);
			JsonObject c = StandInServer.newClient(s.newId(), phone, r.str("password"), r.str("name"), role);
			s.all("clients").add(c);
			return StandInServer.ok(StandInServer.item("client", s.client(c)));
		});
		s.key("InitClient", r -> {
			if (r.caller == null || !r.fields.has("client")) {
				return StandInServer.fail("请先登录");
			}
			JsonObject given = r.fields.getAsJsonObject("client");
			for (String k : new String[] { "nickName", "phone", "city", "location", "address", "alipay", "latitude", "longitude", "serviceType",
					"notice", "serviceStartTime", "serviceEndTime", "bgImgId" }) {
				if (given.has(k) && !given.get(k).isJsonNull()) {
					r.caller.add(k, given.get(k));
				}
			}
			return StandInServer.ok(StandInServer.item("client", s.client(r.caller)));
		});
		s.key("Feedback", r -> {
			JsonObject feedback = new JsonObject();
			feedback.addProperty("clientId", r.caller == null ? 0 : r.caller.get("id").getAsLong());
			feedback.addProperty("content", r.str("content"));
			s.all("feedbacks").add(feedback);
			return StandInServer.ok(null);
		});
		s.key("GetClientDetail", r -> {
			JsonObject c = r.fields.has("id") && !r.fields.get("id").isJsonNull() ? s.byId("clients", (long) r.num("id", 0)) : r.caller;
			return c == null ? StandInServer.fail("没有这个用户") : StandInServer.ok(StandInServer.item("client", s.client(c)));
		});
	}

	/** Browsing: shops, products, clerks and comments. */
	static void browsing(final StandInServer s) {
		s.key("GetClientByService", r -> {
			int type = (int) r.num("serviceType", 0);
			return StandInServer.page(r, "clientList", s.merchantsNear(r, c -> c.get("serviceType").getAsInt() == type || c.get("serviceType").getAsInt() == 3));
		});
		s.key("GetClientByAutomatic", r -> {
			List<JsonObject> all = s.merchantsNear(r, c -> true);
			all.sort(Comparator.<JsonObject>comparingInt(c -> c.get("state").getAsInt() == 1 ? 1 : 0)
					.thenComparing(c -> -c.get("grade").getAsDouble()));
			return StandInServer.page(r, "clientList", all);
		});
		s.key("SearchClientList", r -> {
			String content = r.str("content") == null ? "" : r.str("content");
			return StandInServer.page(r, "clientList", s.merchantsNear(r, c -> c.get("nickName").getAsString().contains(content)));
		});
		s.key("GetCommodityListByType", r -> {
			int cdtype = (int) r.num("cdtype", 0);
			List<JsonObject> near = s.merchantsNear(r, c -> true);
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject owner : near) {
				for (JsonObject cd : s.find("commodities", cd -> cd.get("ownerId").getAsLong() == owner.get("id").getAsLong() && (cdtype == 0 || cd.get("cdtype").getAsInt() == cdtype))) {
					out.add(s.commodity(cd, r.caller));
				}
			}
			return StandInServer.page(r, "commodityList", out);
		});
		s.key("GetCommodityByClient", r -> {
			long owner = (long) r.num("clientId", 0);
			int cdtype = (int) r.num("cdtype", 0);
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject cd : s.find("commodities", cd -> cd.get("ownerId").getAsLong() == owner && (cdtype == 0 || cd.get("cdtype").getAsInt() == cdtype))) {
				out.add(s.commodity(cd, r.caller));
			}
			return StandInServer.page(r, "commodityList", out);
		});
		s.key("GetEmployeeList", r -> {
			long owner = (long) r.num("clientId", 0);
			return StandInServer.page(r, "employeeList", s.find("employees", e -> e.get("ownerId").getAsLong() == owner));
		});
		s.key("CollectClient", r -> {
			long shop = (long) r.num("clientId", 0);
			if (r.caller == null) {
				return StandInServer.fail("请先登录");
			}
			if (!s.find("collections", c -> c.get("clientId").getAsLong() == r.caller.get("id").getAsLong() && c.get("toClientId").getAsLong() == shop).isEmpty()) {
				return StandInServer.fail("已收藏");
			}
			JsonObject c = new JsonObject();
			c.addProperty("id", s.newId());
			c.addProperty("clientId", r.caller.get("id").getAsLong());
			c.addProperty("toClientId", shop);
			s.all("collections").add(c);
			return StandInServer.ok(null);
		});
		s.key("GetCommodityDetail", r -> {
			JsonObject cd = s.byId("commodities", (long) r.num("id", 0));
			return cd == null ? StandInServer.fail("作品不存在") : StandInServer.ok(StandInServer.item("commodity", s.commodity(cd, r.caller)));
		});
		s.key("DoLikeToCommodity", r -> {
			JsonObject cd = s.byId("commodities", (long) r.num("commodityId", 0));
			if (cd == null || r.caller == null) {
				return StandInServer.fail("请先登录");
			}
			JsonArray liked = cd.getAsJsonArray("likedBy");
			JsonPrimitive me = new JsonPrimitive(r.caller.get("id").getAsLong());
			if (!liked.remove(me)) {
				liked.add(me);
			}
			cd.addProperty("likeNum", Math.max(0, cd.get("likeNum").getAsInt() + (liked.contains(me) ? 1 : -1)));
			return StandInServer.ok(StandInServer.item("likeNum", new JsonPrimitive(cd.get("likeNum").getAsString())));
		});
		s.key("ReportCommodity", r -> {
			JsonObject report = new JsonObject();
			report.addProperty("commodityId", (long) r.num("commodityId", 0));
			report.addProperty("reportReason", r.str("reportReason"));
			s.all("reports").add(report);
			return StandInServer.ok(null);
		});
		s.key("GetCommentList", r -> {
			long cd = (long) r.num("commodityId", 0);
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject c : s.find("comments", c -> c.get("commodityId").getAsLong() == cd)) {
				out.add(0, s.comment(c));
			}
			return StandInServer.page(r, "commentsList", out);
		});
	}

	/** Buying and the customer's centre: orders, comments, collections, needs and bids, the wallet. */
	static void buying(final StandInServer s) {
		s.key("CreateOrders", r -> {
			JsonObject cd = s.byId("commodities", (long) r.num("id", 0));
			if (cd == null || r.caller == null) {
				return StandInServer.fail("请先登录");
			}
			return StandInServer.ok(StandInServer.item("orders", s.order(newOrder(s, r.caller, cd.get("id").getAsLong(), null))));
		});
		s.key("CancelOrder", r -> {
			JsonObject o = s.byId("orders", (long) r.num("orderId", 0));
			if (o == null) {
				return StandInServer.fail("订单不存在");
			}
			o.addProperty("state", 2);
			return withMsg(StandInServer.ok(null), "订单已取消");
		});
		s.key("GetMyOrders", r -> StandInServer.page(r, "orderList", s.orders(o -> mine(r, o, "buyerId") && o.get("state").getAsInt() == 1)));
		s.key("GetMyOrdersByIsUse", r -> StandInServer.page(r, "orderList",
				s.orders(o -> mine(r, o, "buyerId") && o.get("state").getAsInt() == 1 && o.get("isUse").getAsInt() == (int) r.num("isUse", 0))));
		s.key("CommentToCommodity", r -> {
			JsonObject o = s.byId("orders", (long) r.num("ordersId", 0));
			if (o == null || !mine(r, o, "buyerId")) {
				return StandInServer.fail("订单不存在");
			}
			String time = StandInServer.now();
			JsonObject c = new JsonObject();
			c.addProperty("id", s.newId());
			c.addProperty("commodityId", (long) r.num("commodityId", 0));
			c.addProperty("orderId", o.get("id").getAsLong());
			c.addProperty("clientId", r.caller.get("id").getAsLong());
			c.addProperty("grade", r.num("grade", 5));
			c.addProperty("createTime", time);
			c.addProperty("comment", r.str("content") + "&" + time);
			s.all("comments").add(c);
			o.addProperty("isComments", 1);
			JsonObject owner = s.byId("clients", s.byId("commodities", c.get("commodityId").getAsLong()).get("ownerId").getAsLong());
			double sum = 0;
			int n = 0;
			for (JsonObject each : s.find("comments", x -> s.byId("commodities", x.get("commodityId").getAsLong()).get("ownerId").getAsLong() == owner.get("id").getAsLong())) {
				sum += each.get("grade").getAsDouble();
				n++;
			}
			owner.addProperty("grade", Math.round(sum / n * 10) / 10.0);
			return withMsg(StandInServer.ok(null), "评价成功");
		});
		s.key("GetMyCollection", r -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject c : s.find("collections", c -> mine(r, c, "clientId"))) {
				JsonObject shop = s.client(s.byId("clients", c.get("toClientId").getAsLong()));
				shop.addProperty("distance", StandInServer.km(r.caller.get("latitude").getAsDouble(), r.caller.get("longitude").getAsDouble(), shop));
				JsonObject row = new JsonObject();
				row.addProperty("id", c.get("id").getAsLong());
				row.add("toClient", shop);
				out.add(row);
			}
			return StandInServer.page(r, "collectionList", out);
		});
		s.key("PublishTask", r -> {
			if (r.caller == null || !r.fields.has("task")) {
				return StandInServer.fail("请先登录");
			}
			JsonObject given = r.fields.getAsJsonObject("task");
			JsonObject t = new JsonObject();
			t.addProperty("id", s.newId());
			t.addProperty("ownerId", r.caller.get("id").getAsLong());
			t.addProperty("taskExplain", given.get("taskExplain").getAsString());
			t.add("taskPhoto", JsonNull.INSTANCE);
			t.addProperty("serverType", given.get("serverType").getAsInt());
			t.addProperty("price", given.get("price").getAsDouble());
			t.addProperty("createTime", StandInServer.now());
			t.add("bidderId", JsonNull.INSTANCE);
			s.all("tasks").add(t);
			r.caller.addProperty("isTask", 1);
			return StandInServer.ok(StandInServer.item("createTask", s.task(t, r.caller)));
		});
		s.key("GetMyTask", r -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject t : s.find("tasks", t -> mine(r, t, "ownerId"))) {
				out.add(0, s.task(t, r.caller));
			}
			return StandInServer.page(r, "taskList", out);
		});
		s.key("DeleteTask", r -> {
			long id = (long) r.num("taskId", 0);
			JsonObject t = s.byId("tasks", id);
			if (t == null || !mine(r, t, "ownerId")) {
				return StandInServer.fail("删除失败");
			}
			s.all("tasks").remove(t);
			for (JsonObject b : s.find("bids", b -> b.get("taskId").getAsLong() == id)) {
				s.all("bids").remove(b);
			}
			return withMsg(StandInServer.ok(null), "删除成功");
		});
		s.key("BidTaskList", r -> {
			long id = (long) r.num("taskId", 0);
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject b : s.find("bids", b -> b.get("taskId").getAsLong() == id)) {
				out.add(s.bid(b, r.caller));
			}
			return StandInServer.page(r, "bidTaskList", out);
		});
		s.key("DetermineBidTask", r -> {
			JsonObject t = s.byId("tasks", (long) r.num("taskId", 0));
			long bidder = (long) r.num("clientId", 0);
			List<JsonObject> bid = t == null ? Collections.<JsonObject>emptyList() : s.find("bids", b -> b.get("taskId").getAsLong() == t.get("id").getAsLong() && b.get("clientId").getAsLong() == bidder);
			if (bid.isEmpty() || !mine(r, t, "ownerId")) {
				return StandInServer.fail("没有这个竞价");
			}
			t.addProperty("bidderId", bidder);
			t.addProperty("price", bid.get(0).get("price").getAsDouble());
			return StandInServer.ok(StandInServer.item("orders", s.order(newOrder(s, r.caller, null, t.get("id").getAsLong()))));
		});
		s.key("Withdrawals", r -> {
			if (r.caller == null) {
				return StandInServer.fail("请先登录");
			}
			double money = r.num("money", 0);
			if (money <= 0 || money > r.caller.get("money").getAsDouble() - r.caller.get("tempMoney").getAsDouble()) {
				return StandInServer.fail("提现金额有误");
			}
			r.caller.addProperty("tempMoney", r.caller.get("tempMoney").getAsDouble() + money);
			return withMsg(StandInServer.ok(null), "提现申请已提交");
		});
	}

	/** The merchant's centre: VIP, sold orders and codes, nearby needs and bids, products, comments, clerks. */
	static void merchant(final StandInServer s) {
		s.key("GetVipType", r -> StandInServer.ok(StandInServer.item("vipTypeList", s.all("vipTypes"))));
		s.key("PurchaseVip", r -> {
			JsonObject type = s.byId("vipTypes", (long) r.num("vipTypeId", 0));
			if (type == null || r.caller == null) {
				return StandInServer.fail("会员类型不存在");
			}
			JsonObject p = new JsonObject();
			long id = s.newId();
			p.addProperty("id", id);
			p.addProperty("trade_no", "VIP" + (20260000000L + id));
			p.addProperty("clientId", r.caller.get("id").getAsLong());
			p.addProperty("vipTypeId", type.get("id").getAsLong());
			s.all("vipPurchases").add(p);
			return StandInServer.ok(StandInServer.item("trade_no", p.get("trade_no")));
		});
		s.key("GetClientOrders", r -> StandInServer.page(r, "orderList", s.orders(o -> o.get("state").getAsInt() == 1 && soldBy(s, o, (long) r.num("clientId", 0)))));
		s.key("SearchOrderByCode", r -> {
			List<JsonObject> found = s.orders(o -> o.get("state").getAsInt() == 1 && r.caller != null && soldBy(s, o, r.caller.get("id").getAsLong())
					&& o.get("cnsumerCode").getAsString().equals(r.str("cnsumerCode")));
			return found.isEmpty() ? StandInServer.fail("未找到订单") : StandInServer.ok(StandInServer.item("orders", found.get(0)));
		});
		s.key("DetermineCnsumer", r -> {
			List<JsonObject> found = s.find("orders", o -> o.get("state").getAsInt() == 1 && o.get("isUse").getAsInt() == 0 && r.caller != null
					&& soldBy(s, o, r.caller.get("id").getAsLong()) && o.get("cnsumerCode").getAsString().equals(r.str("cnsumerCode")));
			if (found.isEmpty()) {
				return StandInServer.fail("消费码不正确");
			}
			JsonObject o = found.get(0);
			o.addProperty("isUse", 1);
			return withMsg(StandInServer.ok(StandInServer.item("orders", s.order(o))), "消费成功");
		});
		s.key("GetNearbyDemand", r -> {
			double lat = r.num("latitude", 39.9087), lng = r.num("longitude", 116.3975);
			int type = (int) r.num("serviceType", 0);
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject t : s.find("tasks", t -> t.get("bidderId").isJsonNull() && (r.caller == null || !mine(r, t, "ownerId"))
					&& (type == 0 || t.get("serverType").getAsInt() == type || t.get("serverType").getAsInt() == 3))) {
				JsonObject task = s.task(t, r.caller);
				JsonObject owner = task.getAsJsonObject("client");
				owner.addProperty("distance", StandInServer.km(lat, lng, owner) * 1000);
				out.add(task);
			}
			out.sort(Comparator.comparingDouble(t -> t.getAsJsonObject("client").get("distance").getAsDouble()));
			return StandInServer.page(r, "taskList", out);
		});
		s.key("TaskDetail", r -> {
			JsonObject t = s.byId("tasks", (long) r.num("taskId", 0));
			return t == null ? StandInServer.fail("需求不存在") : StandInServer.ok(StandInServer.item("createTask", s.task(t, r.caller)));
		});
		s.key("BidTask", r -> {
			JsonObject t = s.byId("tasks", (long) r.num("taskId", 0));
			double price = r.num("price", 0);
			if (t == null || r.caller == null || price <= 0) {
				return StandInServer.fail("投标失败");
			}
			List<JsonObject> mineBid = s.find("bids", b -> b.get("taskId").getAsLong() == t.get("id").getAsLong() && mine(r, b, "clientId"));
			JsonObject b = mineBid.isEmpty() ? new JsonObject() : mineBid.get(0);
			if (mineBid.isEmpty()) {
				b.addProperty("id", s.newId());
				b.addProperty("taskId", t.get("id").getAsLong());
				b.addProperty("clientId", r.caller.get("id").getAsLong());
				s.all("bids").add(b);
			}
			b.addProperty("price", price);
			return withMsg(StandInServer.ok(StandInServer.item("bidTask", s.bid(b, r.caller))), "投标成功");
		});
		s.key("MyCommodityList", r -> {
			int cdtype = (int) r.num("cdtype", 0);
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject cd : s.find("commodities", cd -> mine(r, cd, "ownerId") && (cdtype == 0 || cd.get("cdtype").getAsInt() == cdtype))) {
				out.add(0, s.commodity(cd, r.caller));
			}
			return StandInServer.page(r, "commodityList", out);
		});
		s.key("GetNumByClient", r -> {
			long owner = (long) r.num("clientId", 0);
			JsonObject item = new JsonObject();
			String[] keys = { "mjmzNum", "mjNum", "sjNum" };
			for (int i = 0; i < 3; i++) {
				int cdtype = i + 1;
				item.addProperty(keys[i], String.valueOf(s.find("commodities", cd -> cd.get("ownerId").getAsLong() == owner && cd.get("cdtype").getAsInt() == cdtype).size()));
			}
			return StandInServer.ok(item);
		});
		s.key("DeleteCommodity", r -> {
			JsonObject cd = s.byId("commodities", (long) r.num("id", 0));
			if (cd == null || !mine(r, cd, "ownerId")) {
				return StandInServer.fail("删除失败");
			}
			s.all("commodities").remove(cd);
			return withMsg(StandInServer.ok(null), "删除成功");
		});
		s.key("UpdateCommodity", r -> {
			JsonObject cd = s.byId("commodities", (long) r.num("commodityId", 0));
			if (cd == null || !mine(r, cd, "ownerId")) {
				return StandInServer.fail("修改失败");
			}
			cd.addProperty("cdName", r.str("cdName"));
			return withMsg(StandInServer.ok(null), "修改成功");
		});
		s.key("PublishCommodity", r -> {
			if (r.caller == null || !r.fields.has("commodity")) {
				return StandInServer.fail("发布失败");
			}
			JsonObject given = r.fields.getAsJsonObject("commodity");
			JsonObject cd = new JsonObject();
			cd.addProperty("id", s.newId());
			cd.addProperty("ownerId", r.caller.get("id").getAsLong());
			cd.addProperty("cdName", given.get("cdName").getAsString());
			cd.addProperty("cdtype", given.get("cdtype").getAsInt());
			cd.addProperty("price", given.get("price").getAsDouble());
			for (String k : new String[] { "buyNum", "likeNum", "commentNum" }) {
				cd.addProperty(k, 0);
			}
			cd.addProperty("createTime", StandInServer.now());
			cd.add("cdPhoto", JsonNull.INSTANCE);
			cd.add("likedBy", new JsonArray());
			cd.addProperty("newComment", "");
			s.all("commodities").add(cd);
			return StandInServer.ok(StandInServer.item("commodity", s.commodity(cd, r.caller)));
		});
		s.key("GetClientComments", r -> {
			long owner = (long) r.num("clientId", 0);
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject c : s.find("comments", c -> s.byId("commodities", c.get("commodityId").getAsLong()).get("ownerId").getAsLong() == owner)) {
				out.add(0, s.comment(c));
			}
			return StandInServer.page(r, "commentsList", out);
		});
		s.key("ReComment", r -> {
			JsonObject c = s.byId("comments", (long) r.num("commentsId", 0));
			String content = r.str("content");
			if (c == null || content == null || content.isEmpty() || content.length() > 30) {
				return StandInServer.fail("回复失败");
			}
			c.addProperty("comment", c.get("comment").getAsString() + "!_!" + content + "&" + StandInServer.now());
			return withMsg(StandInServer.ok(null), "回复成功");
		});
		s.key("AddEmployee", r -> {
			if (r.caller == null) {
				return StandInServer.fail("请先登录");
			}
			JsonObject e = new JsonObject();
			e.addProperty("id", s.newId());
			e.addProperty("ownerId", r.caller.get("id").getAsLong());
			e.addProperty("emName", r.str("emName"));
			e.add("emHeadUrl", JsonNull.INSTANCE);
			s.all("employees").add(e);
			return withMsg(StandInServer.ok(StandInServer.item("employee", e)), "添加成功");
		});
		s.key("UpdateEmployee", r -> {
			JsonObject e = s.byId("employees", (long) r.num("employeeId", 0));
			if (e == null || !mine(r, e, "ownerId")) {
				return StandInServer.fail("修改失败");
			}
			e.addProperty("emName", r.str("emName"));
			return withMsg(StandInServer.ok(StandInServer.item("employee", e)), "修改成功");
		});
		s.key("DeleteEmployee", r -> {
			JsonObject e = s.byId("employees", (long) r.num("employeeId", 0));
			if (e == null || !mine(r, e, "ownerId")) {
				return StandInServer.fail("删除失败");
			}
			s.all("employees").remove(e);
			return withMsg(StandInServer.ok(null), "删除成功");
		});
	}

	/** Whether the order's product belongs to, or its need was won by, the client. */
	static boolean soldBy(StandInServer s, JsonObject o, long client) {
		if (!o.get("commodityId").isJsonNull()) {
			JsonObject cd = s.byId("commodities", o.get("commodityId").getAsLong());
			return cd != null && cd.get("ownerId").getAsLong() == client;
		}
		JsonObject t = s.byId("tasks", o.get("taskId").getAsLong());
		return t != null && !t.get("bidderId").isJsonNull() && t.get("bidderId").getAsLong() == client;
	}

	/** A new unpaid order of the buyer, for a product or for a need. */
	static JsonObject newOrder(StandInServer s, JsonObject buyer, Long commodityId, Long taskId) {
		JsonObject o = new JsonObject();
		long id = s.newId();
		o.addProperty("id", id);
		o.addProperty("orderId", String.valueOf(20260000000L + id));
		o.addProperty("buyerId", buyer.get("id").getAsLong());
		o.addProperty("commodityId", commodityId);
		o.addProperty("taskId", taskId);
		o.addProperty("state", 0);
		o.addProperty("isUse", 0);
		o.addProperty("isComments", 0);
		o.addProperty("cnsumerCode", "");
		o.addProperty("createTime", StandInServer.now());
		s.all("orders").add(o);
		return o;
	}

	static boolean mine(Request r, JsonObject row, String key) {
		return r.caller != null && row.get(key).getAsLong() == r.caller.get("id").getAsLong();
	}

	static JsonObject withMsg(JsonObject reply, String msg) {
		reply.addProperty("msg", msg);
		return reply;
	}

	/** The SMS codes issued, by phone. */
	private static JsonObject sms(StandInServer s) {
		if (!s.state.has("sms")) {
			s.state.add("sms", new JsonObject());
		}
		return s.state.getAsJsonObject("sms");
	}

	/** An upload of the given type (1 head, 2 task photo, 3 clerk photo, 4 product photo) for the id. */
	static void uploaded(StandInServer s, String type, long id, String path) {
		String[][] targets = { {}, { "clients", "headUrl" }, { "tasks", "taskPhoto" }, { "employees", "emHeadUrl" }, { "commodities", "cdPhoto" } };
		String[] target = targets[Integer.parseInt(type)];
		JsonObject owner = s.byId(target[0], id);
		if (owner != null) {
			owner.addProperty(target[1], path);
		}
	}

	/** Alipay says the trade was paid; false when there is no such trade. */
	static boolean paid(StandInServer s, String what, String tradeNo) {
		if ("paymentOrders".equals(what)) {
			List<JsonObject> found = s.find("orders", o -> o.get("orderId").getAsString().equals(tradeNo));
			if (found.isEmpty()) {
				return false;
			}
			JsonObject o = found.get(0);
			o.addProperty("state", 1);
			o.addProperty("isUse", 0);
			o.addProperty("cnsumerCode", String.format("%08d", new Random().nextInt(100000000)));
			if (!o.get("commodityId").isJsonNull()) {
				JsonObject cd = s.byId("commodities", o.get("commodityId").getAsLong());
				cd.addProperty("buyNum", cd.get("buyNum").getAsInt() + 1);
			}
			return true;
		}
		List<JsonObject> found = s.find("vipPurchases", p -> p.get("trade_no").getAsString().equals(tradeNo));
		if (found.isEmpty()) {
			return false;
		}
		JsonObject client = s.byId("clients", found.get(0).get("clientId").getAsLong());
		int months = s.byId("vipTypes", found.get(0).get("vipTypeId").getAsLong()).get("aprilNum").getAsInt();
		java.time.LocalDate from = java.time.LocalDate.now();
		String until = client.get("deadline").getAsString();
		java.time.LocalDate base = until.isEmpty() || java.time.LocalDate.parse(until).isBefore(from) ? from : java.time.LocalDate.parse(until);
		client.addProperty("state", months == 12 ? 4 : 2);
		client.addProperty("startdDeadline", from.toString());
		client.addProperty("deadline", base.plusMonths(months).toString());
		return true;
	}
}
