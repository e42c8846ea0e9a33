/*
 * Part of the backend stand-in: what each requestKey does to the state and answers.
 */
package backend;

import com.google.gson.JsonArray;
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
	}

	/** An upload of the given type (1 head, 2 task photo, 3 clerk photo, 4 product photo) for the id. */
	static void uploaded(StandInServer s, String type, long id, String path) {
	}

	/** Alipay says the trade was paid; false when there is no such trade. */
	static boolean paid(StandInServer s, String what, String tradeNo) {
		return false;
	}
}
