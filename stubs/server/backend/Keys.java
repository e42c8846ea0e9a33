/*
 * Part of the backend stand-in: what each requestKey does to the state and answers.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.List;

import backend.StandInServer.Request;

class Keys {

	static void register(final StandInServer s) {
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
			String code = String.format("%06d", new java.util.Random().nextInt(1000000));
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
		s.key("GetClientDetail", r -> {
			JsonObject c = r.fields.has("id") && !r.fields.get("id").isJsonNull() ? s.byId("clients", (long) r.num("id", 0)) : r.caller;
			return c == null ? StandInServer.fail("没有这个用户") : StandInServer.ok(StandInServer.item("client", s.client(c)));
		});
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
		return false;
	}
}
