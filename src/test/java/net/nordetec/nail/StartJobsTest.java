/*
 * Covers start-up: the splash and guide, the four main tabs, a login restored when the application
 * is created again, the home banners, and the recommended stores. Each test begins with the static
 * state that AppTest resets. j02 repeats part of that reset by hand, so the new onCreate must find
 * the saved login.
 */
package net.nordetec.nail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.nordetec.nail.entity.Client;
import net.nordetec.nail.view.BannerActivity;
import net.nordetec.nail.view.MainActivity;
import net.nordetec.nail.view.StoreDetailActivity;

/** J01 to J03, J09, J10: from the launcher to the four tabs, the saved login, the banners and the recommended stores. */
public class StartJobsTest extends AppTest {

	@Test
	public void j01_splashChecksTheVersionThenGuidesOnFirstUseOnly() {
		toMain();
		// Passing the guide stores firstUse = false in the loginInfo preferences, so the second
		// launch goes straight to MainActivity.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("loginInfo", 0).getBoolean("firstUse", true));
		phone.back();
		phone.launch();
		assertTrue(phone.top() instanceof MainActivity);
	}

	@Test
	public void j01_theSplashGoesOnWhenTheServerDoesNotAnswerOrTheUpdateDoesNotDownload() {
		// With the server refusing, the splash still reaches the main screen. Next, an update
		// whose download URL refuses ends in a failure toast, then MainActivity with no dialog
		// open.
		reachable(false);
		toMain();
		phone.back();
		JsonObject version = phone.server.state.getAsJsonObject("version");
		version.addProperty("appCode", 3);
		version.addProperty("downloadUrl", "http://127.0.0.1:1/nail.apk");
		reachable(true);
		phone.launch();
		phone.tap("确定");
		assertTrue(ShadowToast.showedToast("下载新版本失败"));
		assertTrue(phone.top() instanceof MainActivity);
		assertNull(phone.dialog());
	}

	@Test
	public void j02_aSavedLoginIsRestoredWhenTheAppStarts() {
		login("13800000004");
		// a new process: the application starts again with the login that LoginActivity saved
		MyApplication.isLogin = false;
		MyApplication.client = null;
		// onCreate runs again on the same Application and must reload the saved login into
		// MyApplication.client and the request entity, whose JSON carries user and userId.
		RuntimeEnvironment.getApplication().onCreate();
		assertTrue(MyApplication.isLogin);
		assertEquals("爱美丽", MyApplication.client.getNickName());
		String request = MyApplication.gson.toJson(MyApplication.entity);
		assertTrue(request.contains("\"user\":\"爱美丽\"") && request.contains("\"userId\":\"4\""));
	}

	@Test
	public void j03_theFourTabsShow() {
		toMain();
		assertNotNull(phone.find("citySort"));
		phone.tap("rgStore");
		assertNotNull(phone.find("store_list"));
		assertNotNull(phone.find("丽人美甲店"));
		phone.tap("rgMy");
		assertNotNull(phone.find("loginUI"));
		assertNotNull(phone.find("register"));
		phone.tap("rgMore");
		assertNotNull(phone.find("upgrade"));
		assertNull(phone.find("more_quitButton"));
	}

	@Test
	public void j09_threeBannersAdvanceAndTheFirstOpens() throws Exception {
		toMain();
		ViewPager banner = (ViewPager) phone.find("banner");
		assertEquals(3, banner.getAdapter().getCount());
		// After 2.3 s of real time and a settle, the pager must have moved from item 0 to item 1.
		Thread.sleep(2300);
		phone.settle();
		assertEquals(1, banner.getCurrentItem());
		banner.setCurrentItem(0);
		phone.settle();
		phone.tap("banner");
		assertTrue(phone.top() instanceof BannerActivity);
		assertEquals("<p>活动1：新店开张，美甲八折</p>", phone.top().getIntent().getStringExtra("atExplain"));
	}

	@Test
	public void j09_aFourthBannerIsShown() {
		// A fourth banner copied from the first; the pager must accept index 3.
		phone.server.all("banners").add(phone.server.all("banners").get(0).deepCopy());
		toMain();
		ViewPager banner = (ViewPager) phone.find("banner");
		banner.setCurrentItem(3);
		phone.settle();
		assertEquals(3, banner.getCurrentItem());
	}

	@Test
	public void j10_recommendedStoresNearTheLocation() {
		toMain();
		ListView list = (ListView) phone.find("citySort");
		// The count is written as 1 + 3. The first name found is 睫毛工作室, at 0.5km.
		assertEquals(1 + 3, list.getAdapter().getCount());
		TextView nearest = (TextView) phone.find("name");
		assertEquals("睫毛工作室", nearest.getText().toString());
		assertEquals("到店", ((TextView) phone.find("serverMode")).getText().toString());
		assertEquals("0.5km", ((TextView) phone.find("distance")).getText().toString());
		((android.view.View) nearest.getParent().getParent().getParent()).performClick();
		Intent started = shadowOf(phone.top()).getNextStartedActivity();
		assertEquals(StoreDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("睫毛工作室", ((Client) started.getSerializableExtra("client")).getNickName());
	}
}
