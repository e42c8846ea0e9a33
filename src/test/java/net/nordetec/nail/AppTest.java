package net.nordetec.nail;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Phone;
import net.nordetec.nail.view.GuideActivity;
import net.nordetec.nail.view.MainActivity;

/** A test of the app's jobs on the phone host, with the stand-in backend behind it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Phone phone;

	@Before
	public void startPhone() throws Exception {
		// a new process: the application's static state starts empty
		MyApplication.isLogin = false;
		MyApplication.client = null;
		MyApplication.tempLocationInfo = null;
		MyApplication.handleLocation = null;
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
		MyApplication.initImageLoader(org.robolectric.RuntimeEnvironment.getApplication());
		phone = new Phone(Boolean.getBoolean("nail.debug") ? System.out : new PrintStream(OutputStream.nullOutputStream()));
	}

	@After
	public void stopPhone() {
		phone.stop();
	}

	/** From the launcher past the splash and the guide to the main screen. */
	protected void toMain() {
		phone.launch();
		assertTrue(phone.top() instanceof GuideActivity);
		phone.tap("tomainImg");
		assertTrue(phone.top() instanceof MainActivity);
	}

	/** Logs in from the My tab (password 123456, as seeded). */
	protected void login(String phoneNumber) {
		toMain();
		phone.tap("rgMy");
		logIn(phoneNumber, "123456");
		assertTrue(phone.top() instanceof MainActivity);
	}

	/** From the My tab's login entry. */
	protected void logIn(String phoneNumber, String password) {
		phone.tap("loginUI");
		phone.type("login_phone", phoneNumber);
		phone.type("login_password", password);
		phone.tap("loginBtn");
	}

	protected String text(String what) {
		return Phone.text(phone.find(what));
	}
}
