/*
 * Exercises merchant flows for users 1, 3 and 6 against the backend in phone.server: VIP purchase,
 * sold orders and code confirmation, bids on nearby needs, products, replies to comments, and
 * clerks. PayTask's test switch sets the payment result and is turned off after each test. Lists
 * are lengthened with copies and then paged with the server refused and restored. pullUpSettles or
 * the refreshing flag then shows that no list is left loading.
 */
package net.nordetec.nail;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import net.nordetec.nail.view.AddClerkActivity;
import net.nordetec.nail.view.BuyVipActivity;
import net.nordetec.nail.view.LoverDetailActivity;
import net.nordetec.nail.view.MainActivity;
import net.nordetec.nail.view.MerchantOrderDetailActivity;
import net.nordetec.nail.view.MyCdDetailActivity;
import net.nordetec.nail.view.NearbyDetailActivity;
import net.nordetec.nail.view.NearbyNeedItemsListActivity;
import net.nordetec.nail.view.ReleaseProductActivity;

/** J41 to J50: the merchant's VIP, orders and codes, nearby needs and bids, products, comments and clerks. */
public class MerchantJobsTest extends AppTest {

	@After
	public void unpaid() {
		PayTask.setPaysForTest(false);
	}

	@Test
	public void j41_vipIsUnpaidUntilPaidThenYearly() {
		login("13800000003");
		phone.tap("buyVip");
		assertTrue(phone.top() instanceof BuyVipActivity);
		assertEquals("月会员：30.0元", text("buyvip_monthPrice"));
		phone.tap("buyMonth");
		phone.tap("支付宝支付");
		// With paying off, the monthly purchase fails and the client's state stays 1.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1, phone.server.byId("clients", 3).get("state").getAsInt());
		PayTask.setPaysForTest(true);
		phone.tap("buyYear");
		phone.tap("支付宝支付");
		JsonObject me = phone.server.byId("clients", 3);
		// A paid yearly purchase sets state 4 and a deadline twelve months from today, compared as
		// the yyyy-MM-dd text that LocalDate.toString gives.
		assertEquals(4, me.get("state").getAsInt());
		assertEquals(java.time.LocalDate.now().plusMonths(12).toString(), me.get("deadline").getAsString());
		assertTrue(phone.top() instanceof MainActivity);
	}

	@Test
	public void j42_j43_soldOrdersAreFoundByCodeAndTheCodeIsConfirmed() {
		login("13800000001");
		phone.tap("myOrder");
		assertNotNull(phone.find("小红"));
		// An unknown code gets the not-found toast; the right code narrows the list, so the other
		// buyer 小红 disappears.
		phone.type("inputCode", "99999999");
		phone.tap("查找");
		assertEquals("未找到订单", ShadowToast.getTextOfLatestToast());
		phone.type("inputCode", "80012345");
		phone.tap("查找");
		assertNull(phone.find("小红"));
		phone.tap("法式美甲");
		assertTrue(phone.top() instanceof MerchantOrderDetailActivity);
		phone.type("consumerCode", "80012345");
		phone.tap("确认消费");
		// Confirming consumption sets isUse = 1 on order 501 and shows the complete view.
		assertEquals(1, phone.server.byId("orders", 501).get("isUse").getAsInt());
		assertNotNull(phone.find("complete"));
		phone.tap("爱美丽");
		assertTrue(phone.top() instanceof LoverDetailActivity);
		assertEquals("13800000004", text("phone"));
		assertEquals("北京市朝阳区建国路4号", text("address"));
		// Ten copies of order 501 give the order list a next page for the refused pull-up after
		// going back twice.
		copies("orders", 501, "cnsumerCode", "7000000", 10);
		phone.back();
		phone.back();
		reachable(false);
		pullUpSettles("order_list");
	}

	@Test
	public void j44_j45_aNearbyNeedIsBidOnWithOneDecimalAtMost() {
		login("13800000006");
		phone.tap("nearby");
		phone.tap("婚礼前做一套法式美甲");
		assertTrue(phone.top() instanceof NearbyDetailActivity);
		phone.type("bidprice", "95.55");
		phone.tap("投标");
		// A bid of 95.55, with two decimals, creates no bid row for client 6; 95.5 creates one
		// with that price, and the success text shows it.
		assertTrue(phone.server.find("bids", b -> b.get("clientId").getAsLong() == 6).isEmpty());
		phone.type("bidprice", "95.5");
		phone.tap("投标");
		assertEquals(95.5, phone.server.find("bids", b -> b.get("clientId").getAsLong() == 6).get(0).get("price").getAsDouble(), 0);
		assertTrue(text("bidSuccess").contains("95.5"));
		copies("tasks", 601, "taskExplain", "需求", 10);
		// Goes back until the needs list is on top, however many screens the bid left open.
		while (!(phone.top() instanceof NearbyNeedItemsListActivity)) {
			phone.back();
		}
		reachable(false);
		phone.tap("下拉刷新");
		// A pull-down refresh with the server refusing must clear the list's private refreshing
		// field, which is read by reflection.
		assertFalse(ReflectionHelpers.<Boolean>getField(phone.find("list"), "refreshing"));
		pullUpSettles("list");
	}

	@Test
	public void j46_j47_myProductsAreCountedRenamedAndDeleted() {
		login("13800000001");
		phone.tap("myCd");
		// The tab labels carry counts: 4 nail products, and 1 eyelash product after the delete.
		assertEquals("美甲(4)", text("nailRb"));
		phone.tap("eyelashRb");
		assertNotNull(phone.find("浓密嫁接睫毛"));
		phone.tap("cancleImg");
		phone.tap("确认");
		assertEquals("美睫(1)", text("eyelashRb"));
		phone.tap("nailRb");
		phone.tap("法式美甲");
		assertTrue(phone.top() instanceof MyCdDetailActivity);
		assertTrue(text("latestComment").contains("效果超出预期"));
		phone.tap("修改名称");
		phone.type("newName", "法式美甲(新)");
		phone.tap("确定");
		// The rename reaches the backend's commodity 101.
		assertEquals("法式美甲(新)", phone.server.byId("commodities", 101).get("cdName").getAsString());
		copies("commodities", 102, "cdName", "新款", 10);
		phone.tap("删除");
		phone.tap("确定");
		// Deleting removes commodity 101 from the backend, so byId returns null.
		assertNull(phone.server.byId("commodities", 101));
		phone.tap("cdImg");
		// A product page left while the server refuses must leave no cdImg rows, and the later
		// pull-down must not stay refreshing.
		reachable(false);
		phone.back();
		assertNull(phone.find("cdImg"));
		phone.swipe("cdList", "down");
		assertFalse(((PullToRefreshBase<?>) phone.find("cdList")).isRefreshing());
	}

	@Test
	public void j48_aProductIsPublishedWithItsPhotoAfterTheShare() {
		login("13800000001");
		phone.tap("publishCd");
		assertTrue(phone.top() instanceof ReleaseProductActivity);
		phone.tap("uploading");
		phone.tap("相册");
		phone.tap("savebtn");
		// The second upload opens the album and backs out, and publishing then goes on.
		phone.tap("uploading");
		phone.tap("相册");
		phone.back();
		phone.type("release_product_name", "星空美甲");
		phone.type("release_product_price", ".");
		phone.tap("发布");
		assertEquals("请输入正确的价格（最多保留一位小数）", ShadowToast.getTextOfLatestToast());
		// Both "." and 66.66 get the same price toast; only 66.6 is accepted.
		phone.type("release_product_price", "66.66");
		phone.tap("发布");
		assertEquals("请输入正确的价格（最多保留一位小数）", ShadowToast.getTextOfLatestToast());
		phone.type("release_product_price", "66.6");
		phone.tap("发布");
		JsonObject made = phone.server.find("commodities", c -> c.get("cdName").getAsString().equals("星空美甲")).get(0);
		assertEquals(66.6, made.get("price").getAsDouble(), 0);
		// The saved photo URL points at the test server, and the nail tab count goes from 4 to 5.
		assertTrue(made.get("cdPhoto").getAsString().startsWith(phone.server.url()));
		phone.tap("myCd");
		assertEquals("美甲(5)", text("nailRb"));
	}

	@Test
	public void j49_aCommentIsRepliedToInThirtyCharactersAtMost() {
		login("13800000001");
		phone.tap("myComment");
		phone.longtap("效果超出预期");
		// A reply longer than thirty characters is refused with 回复失败; a short reply is shown under
		// the comment.
		phone.type("reply", "谢谢您的支持谢谢您的支持谢谢您的支持谢谢您的支持谢谢您的支持谢谢您的支持谢");
		phone.tap("发送");
		assertEquals("回复失败", ShadowToast.getTextOfLatestToast());
		phone.longtap("效果超出预期");
		phone.type("reply", "欢迎再来");
		phone.tap("发送");
		assertNotNull(phone.find("效果超出预期\n回复：欢迎再来"));
		phone.longtap("效果超出预期");
		phone.type("reply", "谢谢您的支持谢谢您的支持谢谢您的支持谢谢您的支持谢谢您的支持谢谢您的支持谢");
		phone.tap("发送");
		// The inner ListView of the pull-to-refresh view; its first-page count is compared after a
		// refused pull and a restored one, and the restored pull must add rows.
		ListView list = ((PullToRefreshListView) phone.find("pull_refresh_list")).getRefreshableView();
		int firstPage = list.getAdapter().getCount();
		reachable(false);
		pullUpSettles("pull_refresh_list");
		reachable(true);
		pullUpSettles("pull_refresh_list");
		assertTrue(list.getAdapter().getCount() > firstPage);
	}

	@Test
	public void j50_clerksAreAddedRenamedAndDeleted() {
		login("13800000001");
		phone.tap("myClerk");
		assertNotNull(phone.find("小李"));
		phone.tap("添加店员");
		assertTrue(phone.top() instanceof AddClerkActivity);
		// A clerk 小王 is added with an album photo, renamed by long tap, and 小李 is deleted by
		// swiping left, leaving 2 employees on the backend.
		phone.tap("uploading");
		phone.tap("相册");
		phone.type("nickname", "小王");
		phone.tap("保存");
		JsonObject clerk = phone.server.find("employees", e -> e.get("emName").getAsString().equals("小王")).get(0);
		assertNotNull(phone.find("小王"));
		phone.longtap("小王");
		phone.type("newName", "小王王");
		phone.tap("确定");
		// clerk was fetched before the rename, and the same object now holds the new name.
		assertEquals("小王王", clerk.get("emName").getAsString());
		assertNotNull(phone.find("小王王"));
		phone.swipe("小李", "left");
		phone.tap("myclerk_cancleImg");
		assertNull(phone.find("小李"));
		assertEquals(2, phone.server.all("employees").size());
		// Ten copies of clerk 202 lengthen the list. Leaving the add page while the server refuses
		// must leave no myclerk_name rows, and the pull-down must settle.
		copies("employees", 202, "emName", "店员", 10);
		phone.tap("添加店员");
		phone.back();
		phone.tap("添加店员");
		reachable(false);
		phone.back();
		assertNull(phone.find("myclerk_name"));
		phone.swipe("clerkList", "down");
		assertFalse(((PullToRefreshBase<?>) phone.find("clerkList")).isRefreshing());
	}
}
