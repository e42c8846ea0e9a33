package net.nordetec.nail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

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
		// Each test starts from a logged-out state; otherwise a login left by one test would carry
		// into the next and skip its login screens.
		MyApplication.client = null;
		MyApplication.tempLocationInfo = null;
		MyApplication.handleLocation = null;
		// The image loader is a singleton, so it is destroyed first; that lets initImageLoader
		// configure it again for this test's application.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
		MyApplication.initImageLoader(org.robolectric.RuntimeEnvironment.getApplication());
		// Phone output goes to stdout only when run with -Dnail.debug=true. Otherwise it is
		// discarded.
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

	/** Adds n copies of a row of the backend's state, named prefix0, prefix1 … */
	protected void copies(String collection, long id, String nameKey, String prefix, int n) {
		for (int i = 0; i < n; i++) {
			JsonObject copy = phone.server.byId(collection, id).deepCopy();
			// Copies take ids 9000, 9001 and so on, above the seeded ids. Calling this twice on
			// one collection in a test would repeat those ids.
			copy.addProperty("id", 9000 + i);
			copy.addProperty(nameKey, prefix + i);
			phone.server.all(collection).add(copy);
		}
	}

	/** The backend stops answering (its address refuses every request), or answers again. */
	protected void reachable(boolean answers) {
		// Port 1 on the loopback address refuses the connection, so requests fail at once instead
		// of waiting.
		System.setProperty("nail.server", answers ? phone.server.url() : "http://127.0.0.1:1");
	}

	/** The phone loses its network, or has it again. */
	protected void online(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the app sees no connection at all.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/**
	 * Pulls a list up for its next page, as far as it goes, and checks that it is not left loading
	 * (a pull-to-refresh list, or a PinterestListView's footer).
	 */
	protected void pullUpSettles(String list) {
		// Three pulls, so a list that still had a page to load is pulled again at its end.
		for (int i = 0; i < 3; i++) {
			phone.swipe(list, "up");
		}
		android.view.View v = phone.find(list);
		// A PinterestListView has no isRefreshing, so its private loadingMore field is read by
		// name. Renaming that field breaks this check.
		assertFalse(v instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) v).isRefreshing() : ReflectionHelpers.<Boolean>getField(v, "loadingMore"));
	}
}
