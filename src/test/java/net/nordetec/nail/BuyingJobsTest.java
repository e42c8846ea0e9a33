/*
 * Covers buying and what follows it: orders paid or left unpaid, consumer codes, orders opened by
 * state, likes and comments, collections, published needs with their bids, and the wallet. Payment
 * goes through PayTask, and its test switch setPaysForTest decides whether paying succeeds.
 * unpaid() turns that switch off after each test. Assertions read the backend JSON in phone.server
 * directly, mostly through lastOrder(), so the effect of each tap is checked on the server as well
 * as on screen.
 */
package net.nordetec.nail;

import static org.junit.Assert.*;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import net.nordetec.nail.view.ConsumerCodeActivity;
import net.nordetec.nail.view.LoverOrderDetailCompleteActivity;
import net.nordetec.nail.view.LoverOrderItemsListActivity;
import net.nordetec.nail.view.MainActivity;
import net.nordetec.nail.view.MyBidDetailActivity;
import net.nordetec.nail.view.MyCollectActivity;
import net.nordetec.nail.view.MyWalletActivity;
import net.nordetec.nail.view.PayCompleteActivity;
import net.nordetec.nail.view.ProductDetailActivity;
import net.nordetec.nail.view.ReleaseBidActivity;
import net.nordetec.nail.view.StoreDetailActivity;
import net.nordetec.nail.view.WaitPayActivity;

/** J21, J30 to J38: buying, paid and used orders, comments, consumer codes, collections, needs and bids, the wallet. */
public class BuyingJobsTest extends AppTest {

	/**
	 * Turns the payment switch off again so that a test which enabled paying cannot make the next
	 * test's payments succeed.
	 */
	@After
	public void unpaid() {
		PayTask.setPaysForTest(false);
	}

	/**
	 * The order appended last to the backend; this throws if the orders collection is empty, so
	 * call it only after a purchase.
	 */
	private JsonObject lastOrder() {
		List<com.google.gson.JsonElement> orders = phone.server.all("orders").asList();
		return orders.get(orders.size() - 1).getAsJsonObject();
	}

	/**
	 * Goes from the home tab to the product 法式美甲 of store 丽人美甲店, so the main screen must already
	 * be showing.
	 */
	private void toProduct() {
		phone.tap("rgHomepage");
		phone.tap("丽人美甲店");
		phone.tap("法式美甲");
		assertTrue(phone.top() instanceof ProductDetailActivity);
	}

	@Test
	public void j21_anUnpaidOrderIsCancelled() {
		login("13800000004");
		toProduct();
		phone.tap("购买");
		phone.tap("支付宝支付");
		// Paying is off, so the new order ends in state 2 and the app stays on the product page.
		assertEquals(2, lastOrder().get("state").getAsInt());
		assertTrue(phone.top() instanceof ProductDetailActivity);
		phone.back();
		// With the server refusing, the like is toggled twice and the last toast asks the user to
		// retry later.
		reachable(false);
		phone.tap("法式美甲");
		phone.tap("heart");
		phone.tap("heart");
		assertEquals("请稍候再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j21_j32_aPaidOrderWaitsForUseAndCanBeRefunded() {
		login("13800000001");
		toProduct();
		PayTask.setPaysForTest(true);
		phone.tap("购买");
		phone.tap("支付宝支付");
		assertTrue(phone.top() instanceof WaitPayActivity);
		JsonObject order = lastOrder();
		assertEquals(1, order.get("state").getAsInt());
		// A paid order is in state 1 and carries an eight-digit consumer code.
		assertTrue(order.get("cnsumerCode").getAsString().matches("\\d{8}"));
		assertEquals("法式美甲", text("cdName"));
		phone.tap("申请退款");
		phone.tap("确定");
		// The refund is checked on the same order object fetched before it: the state moves to 2
		// and the waiting page is left.
		assertEquals(2, order.get("state").getAsInt());
		assertFalse(phone.top() instanceof WaitPayActivity);
	}

	@Test
	public void j30_j31_codesAndOrdersOpenByTheirState() {
		login("13800000004");
		phone.tap("cnsumerCode");
		assertTrue(phone.top() instanceof ConsumerCodeActivity);
		// Only 80012345 is listed for this user; the other code 80023456 must not appear.
		assertEquals("80012345", text("consumerCode"));
		assertNull(phone.find("80023456"));
		phone.back();
		phone.tap("myOrder");
		assertTrue(phone.top() instanceof LoverOrderItemsListActivity);
		phone.tap("法式美甲");
		assertTrue(phone.top() instanceof WaitPayActivity);
		phone.back();
		// Each order opens the page for its state: the first opens WaitPayActivity and this one
		// opens PayCompleteActivity.
		phone.tap("渐变美甲");
		assertTrue(phone.top() instanceof PayCompleteActivity);
		phone.back();
		phone.back();
		// Ten copies of order 501 with codes 70000000 to 70000009 lengthen the code list. Going
		// back while the server refuses must then leave no consumerCode view.
		copies("orders", 501, "cnsumerCode", "7000000", 10);
		phone.tap("cnsumerCode");
		phone.tap("consumerCode");
		reachable(false);
		phone.back();
		assertNull(phone.find("consumerCode"));
	}

	@Test
	public void j33_aLikedOrderIsUnlikedAndACommentWithAnAmpersandIsRefusedThenShowsOnTheProduct() {
		// User 4 is added to product 102's likedBy before logging in, so the order page opens with
		// the heart checked; unchecking it empties that array.
		phone.server.byId("commodities", 102).getAsJsonArray("likedBy").add(4);
		login("13800000004");
		phone.tap("myOrder");
		phone.tap("渐变美甲");
		assertTrue(((android.widget.CheckBox) phone.find("heart")).isChecked());
		phone.tap("heart");
		assertEquals(0, phone.server.byId("commodities", 102).getAsJsonArray("likedBy").size());
		phone.tap("toComment");
		phone.type("comment", "好看&耐看");
		phone.tap("发布");
		// A comment containing & is refused with a toast that names the character; a comment
		// without it is saved.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("&"));
		phone.type("comment", "颜色正");
		phone.tap("发布");
		assertTrue(phone.top() instanceof LoverOrderDetailCompleteActivity);
		phone.tap("nickName");
		assertTrue(phone.top() instanceof StoreDetailActivity);
		assertEquals("丽人美甲店", text("store_name"));
		phone.tap("渐变美甲");
		assertEquals("颜色正", text("latestComment"));
		// The backend marks order 502 as commented with isComments = 1.
		assertEquals(1, phone.server.byId("orders", 502).get("isComments").getAsInt());
	}

	@Test
	public void j34_collectedStoresAreListed() {
		login("13800000004");
		phone.tap("rgHomepage");
		phone.tap("丽人美甲店");
		phone.tap("heart");
		phone.back();
		phone.tap("rgMy");
		// Ten collections copied from the first one, pointed at client 2 and given ids 9000 to
		// 9009, give My Collect a second page to pull for.
		for (int i = 0; i < 10; i++) {
			JsonObject more = phone.server.all("collections").get(0).getAsJsonObject().deepCopy();
			more.addProperty("id", 9000 + i);
			more.addProperty("toClientId", 2);
			phone.server.all("collections").add(more);
		}
		phone.tap("myCollect");
		assertTrue(phone.top() instanceof MyCollectActivity);
		assertNotNull(phone.find("丽人美甲店"));
		online(false);
		pullUpSettles("list");
		online(true);
		reachable(false);
		pullUpSettles("list");
	}

	@Test
	public void j35_aFirstNeedIsPublishedAfterTheSharePrompt() {
		login("13800000005");
		phone.tap("publishBid");
		phone.tap("shareImg");
		assertTrue(phone.top() instanceof ReleaseBidActivity);
		phone.tap("bidImg");
		phone.tap("相册");
		// The share prompt comes first, then an album photo; next, a price with two decimals
		// (88.55) is refused and 88.5 is accepted.
		phone.tap("savebtn");
		phone.type("desc", "周末上门做手部护理");
		phone.type("bidPrice", "88.55");
		phone.tap("releaseBid");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("最多一位小数"));
		phone.type("bidPrice", "88.5");
		phone.tap("releaseBid");
		assertTrue(phone.top() instanceof MainActivity);
		// The new task is found by ownerId 5. Its photo URL points at the test server, and client
		// 5 is marked isTask = 1.
		JsonObject task = phone.server.find("tasks", t -> t.get("ownerId").getAsLong() == 5).get(0);
		assertEquals(88.5, task.get("price").getAsDouble(), 0);
		assertTrue(task.get("taskPhoto").getAsString().startsWith(phone.server.url()));
		assertEquals(1, phone.server.byId("clients", 5).get("isTask").getAsInt());
	}

	@Test
	public void j36_j37_aChosenBidderIsPaidAndTheOrdersOpenThenTheNeedIsDeleted() {
		login("13800000004");
		phone.tap("myBid");
		phone.tap("婚礼前做一套法式美甲");
		assertTrue(phone.top() instanceof MyBidDetailActivity);
		assertNotNull(phone.find("小美美甲师"));
		// Swiping the bidder left shows choiceImg; paying for the chosen bid creates an order tied
		// to task 601 in state 1.
		phone.swipe("小美美甲师", "left");
		phone.tap("choiceImg");
		PayTask.setPaysForTest(true);
		phone.tap("支付宝支付");
		JsonObject order = lastOrder();
		assertEquals(601, order.get("taskId").getAsLong());
		assertEquals(1, order.get("state").getAsInt());
		assertTrue(phone.top() instanceof LoverOrderItemsListActivity);
		phone.back();
		phone.back();
		phone.swipe("婚礼前做一套法式美甲", "left");
		phone.tap("cancelImg");
		// Swiping the need left and tapping cancelImg removes task 601 from the backend and from
		// the list.
		assertTrue(phone.server.find("tasks", t -> t.get("id").getAsLong() == 601).isEmpty());
		assertNull(phone.find("婚礼前做一套法式美甲"));
	}

	@Test
	public void j36_myNeedsPageOnOnlyWhenTheyCanAndAfterAReturn() {
		// Ten copies of task 601 give My Bid a next page. Pulls must settle both offline and with
		// the server refusing. After one entry is opened and left while the server still refuses,
		// no bidImg view may remain.
		copies("tasks", 601, "taskExplain", "需求", 10);
		login("13800000004");
		phone.tap("myBid");
		online(false);
		pullUpSettles("bid_list");
		online(true);
		reachable(false);
		pullUpSettles("bid_list");
		phone.tap("name");
		phone.back();
		assertNull(phone.find("bidImg"));
	}

	@Test
	public void j38_aWithdrawalAboveTheBalanceIsRefused() {
		login("13800000003");
		phone.tap("我的钱包");
		assertTrue(phone.top() instanceof MyWalletActivity);
		// Merchant 3 starts with 100.00: "." is rejected as malformed, 100.01 as above the
		// balance, and 30 is accepted, leaving 70.00.
		assertEquals("100.00", text("balance"));
		phone.tap("提现");
		phone.type("draw", ".");
		phone.tap("确定");
		assertEquals("请输入正确的提现金额", ShadowToast.getTextOfLatestToast());
		phone.type("draw", "100.01");
		phone.tap("确定");
		assertEquals("输入金额大于可提现金额！", ShadowToast.getTextOfLatestToast());
		phone.type("draw", "30");
		phone.tap("确定");
		assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
		assertEquals("70.00", text("balance"));
	}
}
