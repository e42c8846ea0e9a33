/*
 * Drives browsing flows through the Phone helper inherited from AppTest: each test reaches the
 * main screen, taps views by id or visible text, and asserts on the top activity, view text,
 * toasts and the backend JSON held in phone.server. Several tests first enlarge a backend
 * collection with copies so that a next page exists. They then make the server refuse or the phone
 * go offline and check with pullUpSettles that the list is not left loading. After restoring
 * access, they pull again and expect the list to grow. The two private helpers read adapter and
 * map state that the screens do not show as text.
 */
package net.nordetec.nail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import net.nordetec.nail.entity.Client;
import net.nordetec.nail.view.LoginActivity;
import net.nordetec.nail.view.MainActivity;
import net.nordetec.nail.view.MapActivity;
import net.nordetec.nail.view.ProductCommentItemsListActivity;
import net.nordetec.nail.view.ProductDetailActivity;
import net.nordetec.nail.view.ProductItemsListActivity;
import net.nordetec.nail.view.SearchStoreActivity;
import net.nordetec.nail.view.StoreDetailActivity;

/** J11 to J20, J22, J23: products, search, the map, the store tab, a store's page, a product's page. */
public class BrowsingJobsTest extends AppTest {

	/**
	 * Keeps only the adapter entries that are Client objects and skips entries of any other type,
	 * so the result can be shorter than getCount(); an empty adapter gives an empty list.
	 */
	private static List<Client> clients(ListView list) {
		List<Client> clients = new java.util.ArrayList<Client>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Client) {
				clients.add((Client) list.getAdapter().getItem(i));
			}
		}
		return clients;
	}

	/**
	 * Reads the private overlays field of the map through reflection, so this depends on that
	 * field's name; the tests below compare its size to the number of markers they expect.
	 */
	private int markers() {
		BaiduMap map = ((MapView) phone.find("bmapView")).getMap();
		return ReflectionHelpers.<List<?>>getField(map, "overlays").size();
	}

	@Test
	public void j11_productsByCategoryWithTheNextPageAfterADetour() {
		// A product page is opened and left before paging, so the next-page load is tried on a
		// list that has been returned to.
		toMain();
		phone.tap("homepage_nail");
		assertTrue(phone.top() instanceof ProductItemsListActivity);
		assertEquals("美甲", text("items_list_title_text"));
		phone.tap("法式美甲");
		assertTrue(phone.top() instanceof ProductDetailActivity);
		phone.back();
		ListView list = (ListView) phone.find("product_list");
		// The first page's adapter count, written as 1 + 5 + 1; after the later pulls the count
		// must be above this.
		assertEquals(1 + 5 + 1, list.getAdapter().getCount());
		// With the server refusing, the pull-up must still leave the loading state; only after
		// reachable(true) do the two further swipes load more rows.
		reachable(false);
		pullUpSettles("product_list");
		reachable(true);
		phone.swipe("product_list", "up");
		phone.swipe("product_list", "up");
		assertTrue(list.getAdapter().getCount() > 1 + 5 + 1);
	}

	@Test
	public void j12_searchRefusesAnEmptyNameThenFindsByName() {
		toMain();
		phone.tap("homepage_searchtext");
		assertTrue(phone.top() instanceof SearchStoreActivity);
		// An empty name gets a toast instead of a search; after typing a word, only names
		// containing it are listed, so the third store is absent.
		phone.tap("搜索");
		assertEquals("请输入要搜索的商家或美甲师名", ShadowToast.getTextOfLatestToast());
		phone.type("name", "美甲");
		phone.tap("搜索");
		assertNotNull(phone.find("丽人美甲店"));
		assertNotNull(phone.find("小美美甲师"));
		assertNull(phone.find("睫毛工作室"));
	}

	@Test
	public void j13_shopsOnTheMapAndOneStoresPoint() {
		toMain();
		phone.tap("map");
		assertTrue(phone.top() instanceof MapActivity);
		// The map opened from the main screen holds 14 overlays, but opened from one store's
		// address it holds exactly one.
		assertEquals(14, markers());
		phone.back();
		phone.tap("丽人美甲店");
		phone.tap("address");
		assertTrue(phone.top() instanceof MapActivity);
		assertEquals(1, markers());
	}

	@Test
	public void j14_theStoreTabFiltersTwiceInARowAndPagesOnAfterAStorePage() {
		toMain();
		phone.tap("rgStore");
		// A service mode is chosen and then a distance; the mode spinner must be back on its
		// placeholder 服务方式 and no dialog may be left open.
		phone.type("store_serverMode", "上门");
		assertNotEquals("到店", text("到店"));
		phone.type("store_distance", "3km");
		assertEquals("服务方式", ((Spinner) phone.find("store_serverMode")).getSelectedItem());
		assertNull(phone.dialog());
		ListView list = (ListView) phone.find("list");
		List<Client> stores = clients(list);
		assertFalse(stores.isEmpty());
		// Every listed store's getDistance must be at most 3, matching the 3km filter.
		for (Client store : stores) {
			assertTrue(store.getDistance() <= 3);
		}
		phone.type("store_sort", "智能排序");
		assertEquals("丽人美甲店", text("name"));
		// Size of the first page, kept to compare after the store-page detour and the failed
		// loads.
		int firstPage = list.getAdapter().getCount();
		phone.tap("丽人美甲店");
		assertTrue(phone.top() instanceof StoreDetailActivity);
		phone.back();
		assertTrue(phone.top() instanceof MainActivity);
		// The pull-up is tried twice while loading must fail, first offline and then with the
		// server refusing; each time the list must settle.
		online(false);
		pullUpSettles("store_list");
		online(true);
		reachable(false);
		pullUpSettles("store_list");
		reachable(true);
		for (int i = 0; i < 3; i++) {
			phone.swipe("store_list", "up");
		}
		assertTrue(list.getAdapter().getCount() > firstPage);
	}

	@Test
	public void j12_theSearchsNextPageAfterAStorePageKeepsTheSearch() {
		// Ten copies of client 1, named 美甲分店0 to 美甲分店9, give the search results a second page.
		copies("clients", 1, "nickName", "美甲分店", 10);
		toMain();
		phone.tap("homepage_searchtext");
		phone.type("name", "美甲");
		phone.tap("搜索");
		phone.tap("美甲分店0");
		assertTrue(phone.top() instanceof StoreDetailActivity);
		phone.back();
		for (int i = 0; i < 3; i++) {
			phone.swipe("pull_refresh_list", "up");
		}
		java.util.Set<String> names = new java.util.HashSet<String>();
		for (Client store : clients((ListView) phone.find("list"))) {
			assertTrue(store.getNickName().contains("美甲"));
			names.add(store.getNickName());
		}
		// Paging after the store page must keep the search word: all names contain it, and 16
		// distinct names appear, the 10 copies plus 6 other matches.
		assertEquals(6 + 10, names.size());
		reachable(false);
		phone.tap("搜索");
		// Searching again while the server refuses must leave no serverMode view found.
		assertNull(phone.find("serverMode"));
	}

	@Test
	public void j15_j16_aStoresNextPageOfProductsAfterAProductPageAndOfClerks() {
		// Ten copies each of product 101 and clerk 201 make the store's product and clerk lists
		// long enough for a next page; the last copies, 新款9 and 店员9, must show after three pulls.
		copies("commodities", 101, "cdName", "新款", 10);
		copies("employees", 201, "emName", "店员", 10);
		toMain();
		phone.tap("丽人美甲店");
		phone.tap("法式美甲");
		phone.back();
		reachable(false);
		pullUpSettles("list");
		reachable(true);
		for (int i = 0; i < 3; i++) {
			phone.swipe("list", "up");
		}
		assertNotNull(phone.find("新款9"));
		phone.back();
		phone.tap("丽人美甲店");
		phone.tap("clerk");
		for (int i = 0; i < 3; i++) {
			phone.swipe("list", "up");
		}
		assertNotNull(phone.find("店员9"));
	}

	@Test
	public void j15_j16_j18_aStorePageWithItsProductsClerksPhoneAndShare() {
		toMain();
		phone.tap("丽人美甲店");
		assertTrue(phone.top() instanceof StoreDetailActivity);
		assertEquals("09:00~21:00", text("opentime"));
		assertEquals("13800000001", text("store_phonenum"));
		assertEquals("全场美甲八折", text("notice"));
		assertNotNull(phone.find("vip"));
		assertNotNull(phone.find("法式美甲"));
		// Switching to the eyelash tab replaces the nail products, so 法式美甲 is no longer found.
		phone.tap("eyelash");
		assertNotNull(phone.find("自然嫁接睫毛"));
		assertNull(phone.find("法式美甲"));
		phone.tap("clerk");
		assertNotNull(phone.find("小李"));
		assertNotNull(phone.find("小张"));
		phone.tap("store_phonenum");
		// Tapping the number must start a dial intent, the last entry in phone.others, whose tel:
		// URI is built from the shown number.
		Intent dial = phone.others.get(phone.others.size() - 1);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());
		phone.tap("分享");
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j17_collectingNeedsALoginAndOnlyOnce() {
		toMain();
		phone.tap("丽人美甲店");
		// Collecting while logged out opens LoginActivity; after logging in, the app returns to
		// the same store page.
		phone.tap("heart");
		assertTrue(phone.top() instanceof LoginActivity);
		phone.type("login_phone", "13800000004");
		phone.type("login_password", "123456");
		phone.tap("loginBtn");
		assertTrue(phone.top() instanceof StoreDetailActivity);
		phone.tap("heart");
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// A second collect gets the already-collected toast instead of adding another.
		phone.tap("heart");
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j19_j20_j22_j23_aProductPageLikedReportedSharedWithItsComments() {
		login("13800000004");
		phone.tap("rgHomepage");
		phone.tap("丽人美甲店");
		phone.tap("法式美甲");
		assertEquals("￥68.0", text("price"));
		assertEquals("已有3人预约", text("buyNum"));
		assertEquals("(12)", text("commentNum"));
		assertEquals("效果超出预期", text("latestComment"));
		assertEquals("丽人美甲店", text("nickName"));
		phone.tap("heart");
		assertTrue(((CheckBox) phone.find("heart")).isChecked());
		// The like count goes from 2 to 3 when the heart is checked and back to 2 when it is
		// unchecked.
		assertEquals("3赞", text("likeNum"));
		phone.tap("heart");
		assertEquals("2赞", text("likeNum"));
		phone.tap("更多");
		phone.tap("举报");
		phone.tap("确定");
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		// Confirming the report adds exactly one row to the backend's reports collection.
		assertEquals(1, phone.server.all("reports").size());
		phone.tap("更多");
		phone.tap("分享");
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		phone.tap("latestComment");
		assertTrue(phone.top() instanceof ProductCommentItemsListActivity);
		assertNotNull(phone.find("效果超出预期"));
		ListView list = (ListView) phone.find("list");
		// The adapter holds ten comments plus two other entries; after paging it holds 12
		// comments, matching the count (12) shown on the product page.
		assertEquals(10, list.getAdapter().getCount() - 2);
		reachable(false);
		pullUpSettles("pull_refresh_list");
		reachable(true);
		phone.swipe("pull_refresh_list", "up");
		phone.swipe("pull_refresh_list", "up");
		assertEquals(12, list.getAdapter().getCount() - 2);
		phone.swipe("pull_refresh_list", "up");
		// A replied comment shows as one text: the comment, a newline, then 回复： and the reply.
		assertNotNull(phone.find("很漂亮\n回复：谢谢惠顾"));
	}
}
