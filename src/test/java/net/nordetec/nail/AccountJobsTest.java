/*
 * Runs account journeys end to end on the test phone and fake server that AppTest provides: a
 * wrong then right password, merchant and nail-artist centres, logout, registering a shop, a
 * customer editing name and map address, a shop editing its profile, and a camera avatar. Each
 * test checks both what the screens show and what the server stored.
 */
package net.nordetec.nail;

import static org.junit.Assert.*;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import net.nordetec.nail.view.ChooseAddrActivity;
import net.nordetec.nail.view.EditAddressActivity;
import net.nordetec.nail.view.EditLoverActivity;
import net.nordetec.nail.view.EditMerchantActivity;
import net.nordetec.nail.view.LoginActivity;
import net.nordetec.nail.view.MainActivity;
import net.nordetec.nail.view.Register3Activity;
import net.nordetec.nail.view.RegisterSuccessActivity;

/** J04 to J08, J28, J29, J39, J40: logging in and out, registering, profiles, addresses, pictures. */
public class AccountJobsTest extends AppTest {

	@Test
	public void j04_aWrongPasswordIsRefusedThenTheRightOneLogsIn() {
		toMain();
		phone.tap("rgMy");
		phone.tap("loginUI");
		phone.type("login_phone", "13800000004");
		phone.type("login_password", "654321");
		phone.tap("loginBtn");
		// A refused login keeps LoginActivity on top and shows the server's message as a toast.
		assertTrue(phone.top() instanceof LoginActivity);
		assertEquals("手机号或密码错误", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		phone.type("login_password", "123456");
		phone.tap("loginBtn");
		assertTrue(phone.top() instanceof MainActivity);
		assertEquals("爱美丽", text("nickname"));
	}

	@Test
	public void j39_shopAndNailArtistSeeTheMerchantCentre() {
		login("13800000001");
		assertEquals("丽人美甲店", text("name"));
		// The shop account ending 01 sees the VIP badge and the clerk entry; the nail artist
		// ending 03, logged in afterwards, sees neither.
		assertNotNull(phone.find("vipImg"));
		assertNotNull(phone.find("myClerk"));
		phone.tap("rgMore");
		phone.tap("more_quitButton");
		logIn("13800000003", "123456");
		assertEquals("小美美甲师", text("name"));
		assertNull(phone.find("vipImg"));
		assertNull(phone.find("myClerk"));
	}

	@Test
	public void j06_logoutShowsTheLoginEntriesAgain() {
		login("13800000004");
		phone.tap("rgMore");
		phone.tap("more_quitButton");
		assertFalse(MyApplication.isLogin);
		assertNotNull(phone.find("loginUI"));
		// The stored password is read with "" as the default, so the check passes whether logout
		// emptied the key or removed the whole file.
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("loginInfo", 0).getString("password", ""));
	}

	@Test
	public void j05_j08_registerAShopWithAnAvatarAndAProfileThenLogIn() throws Exception {
		toMain();
		phone.tap("rgMy");
		phone.tap("register");
		phone.tap("同意");
		Drawable before = ((ImageView) phone.find("uploading")).getDrawable();
		phone.tap("uploading");
		phone.tap("相册");
		assertNotSame(before, ((ImageView) phone.find("uploading")).getDrawable());
		phone.type("nickname", "新开的店");
		phone.tap("radio_merchant");
		phone.tap("下一步");
		phone.type("register_inputPhone", "13800000001");
		phone.type("register_inputPwd", "654321");
		phone.tap("下一步");
		assertEquals("该手机号已被注册", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		phone.type("register_inputPhone", "13900000009");
		phone.tap("下一步");
		assertTrue(phone.top() instanceof Register3Activity);
		// Picks a code that is sure to differ from the one the server sent: 111111 if the real
		// code is 000000, otherwise 000000.
		phone.type("code", "000000".equals(sms()) ? "111111" : "000000");
		phone.tap("完成注册");
		assertEquals("验证码错误", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		phone.type("code", sms());
		// System.out is captured while registration completes so the test can check that the
		// password 654321 is never printed; the original stream is restored in finally.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			phone.tap("完成注册");
		} finally {
			System.setOut(out);
		}
		assertFalse(log.toString("UTF-8").contains("654321"));
		assertTrue(phone.top() instanceof EditMerchantActivity);
		assertEquals("商家", text("type"));
		phone.tap("address");
		phone.type("detailAddress", "光华路1号");
		phone.tap("保存");
		// The shown address is the chosen region followed by the typed street.
		assertEquals("北京市东城区光华路1号", text("address"));
		phone.type("account", "newshop@example.com");
		phone.tap("保存");
		assertTrue(phone.top() instanceof RegisterSuccessActivity);
		JsonObject created = phone.server.find("clients", c -> c.get("phone").getAsString().equals("13900000009")).get(0);
		assertEquals("newshop@example.com", created.get("alipay").getAsString());
		assertEquals("东城区", created.get("location").getAsString());
		// The avatar was uploaded, so its URL points into the fake server's /files/ area.
		assertTrue(created.get("headUrl").getAsString().startsWith(phone.server.url() + "/files/"));
		phone.tap("完成");
		phone.tap("loginUI");
		// The login screen opens with the newly registered number already filled in.
		assertEquals("13900000009", text("login_phone"));
		phone.type("login_password", "654321");
		phone.tap("loginBtn");
		assertEquals("新开的店", text("name"));
	}

	/**
	 * Returns the verification code the fake server recorded for the new number.
	 */
	private String sms() {
		return phone.server.state.getAsJsonObject("sms").get("13900000009").getAsString();
	}

	@Test
	public void j28_j29_customerEditsNameAndAddressOnTheMap() {
		login("13800000004");
		phone.tap("edit");
		assertTrue(phone.top() instanceof EditLoverActivity);
		phone.tap("headImg");
		phone.tap("相册");
		phone.tap("nickname");
		// Backing out of the first nickname editor must leave the profile usable, so the second
		// tap opens the editor again.
		phone.back();
		phone.tap("nickname");
		phone.type("inputinfo", "爱美丽2");
		phone.tap("保存");
		assertEquals("爱美丽2", text("nickname"));
		phone.tap("address");
		assertTrue(phone.top() instanceof EditAddressActivity);
		phone.tap("地图选点");
		assertTrue(phone.top() instanceof ChooseAddrActivity);
		phone.tap("bmapView");
		// Tapping the map fills the chosen-address text with a coordinate description starting
		// with 北纬.
		assertTrue(text("conaddress").startsWith("北纬"));
		phone.tap("确定");
		phone.type("detailAddress", "建国门外大街");
		// Two saves: the first closes the address editor, and the second saves the profile and
		// returns to MainActivity.
		phone.tap("保存");
		phone.tap("保存");
		assertTrue(phone.top() instanceof MainActivity);
		JsonObject me = phone.server.byId("clients", 4);
		assertEquals("爱美丽2", me.get("nickName").getAsString());
		assertEquals("建国门外大街", me.get("address").getAsString());
		// The head URL no longer ends with the default head4.png, so the new avatar replaced it on
		// the server.
		assertFalse(me.get("headUrl").getAsString().endsWith("/head4.png"));
		assertEquals("爱美丽2", text("nickname"));
		// With the network cut, switching tabs must still show the edited nickname from the app's
		// local state.
		reachable(false);
		phone.tap("rgHomepage");
		phone.tap("rgMy");
		assertEquals("爱美丽2", text("nickname"));
	}

	@Test
	public void j40_aShopEditsItsNoticePhoneAndServiceType() {
		login("13800000006");
		phone.tap("edit");
		assertTrue(phone.top() instanceof EditMerchantActivity);
		// Shop 6 starts with only the second service type checked.
		assertTrue(((android.widget.CheckBox) phone.find("serverType2")).isChecked());
		assertFalse(((android.widget.CheckBox) phone.find("serverType1")).isChecked());
		phone.tap("headImg");
		phone.tap("相册");
		phone.tap("address");
		phone.back();
		phone.tap("notice");
		phone.type("inputinfo", "新店开业");
		phone.tap("保存");
		phone.tap("phone");
		phone.type("phone", "1390000");
		phone.tap("保存");
		// A seven-digit number is refused with a toast, and the editor stays open for a valid one.
		assertEquals("请输入正确的手机号", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		phone.type("phone", "13900000066");
		phone.tap("保存");
		phone.type("account", "shop6@example.com");
		phone.tap("保存");
		assertTrue(phone.top() instanceof MainActivity);
		JsonObject me = phone.server.byId("clients", 6);
		assertEquals("新店开业", me.get("notice").getAsString());
		assertEquals("13900000066", me.get("phone").getAsString());
		assertEquals(1, me.get("serviceType").getAsInt());
		assertFalse(me.get("headUrl").getAsString().endsWith("/head6.png"));
		reachable(false);
		phone.tap("rgMore");
		phone.tap("rgMy");
		assertTrue(phone.top() instanceof MainActivity);
	}

	@Test
	public void j08_aPhotoIsTakenThenCroppedForTheAvatar() {
		login("13800000004");
		phone.tap("edit");
		Drawable before = ((ImageView) phone.find("headImg")).getDrawable();
		phone.tap("headImg");
		phone.tap("拍照");
		// Taking a photo goes through the crop step and must replace the avatar drawable.
		assertNotSame(before, ((ImageView) phone.find("headImg")).getDrawable());
	}
}
