/*
 * Stand-in for the phone (launcher, screen, touch and activity manager) inside Robolectric: it
 * starts the stand-in backend and points the app at it, grants the manifest's permissions as an
 * install does, turns location on, starts the LAUNCHER activity, and then runs the activity stack:
 * an activity the app starts is created and shown, a finished one returns to the one below with
 * its result. The SD card is mounted. Commands (tap, longtap, type, swipe, back, wait, screen, shot) act on what is shown.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.StandInServer;

public class Phone {
	private static final String[] APP_PACKAGES = { "net.nordetec.", "com.albenia.", "com.jaltebex.", "com.baidu.", "com.umeng.", "com.alipay.", "com.loopj.", "com.nostra13.", "android.os.AsyncTask$" };

	/** An activity on the stack, with the intent and request code it was started with. */
	static class Entry {
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		final int requestCode;
		/** Results of activities it started that finished while it was not on top. */
		final List<Object[]> results = new ArrayList<Object[]>();

		Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
		}
	}

	public final StandInServer server;
	private final PrintStream out;
	private final List<Entry> stack = new ArrayList<Entry>();
	/** What the app handed to the phone's other apps (the dialer, the installer …). */
	public final List<Intent> others = new ArrayList<Intent>();
	private int toastsSeen;

	public Phone(PrintStream out) throws Exception {
		this.out = out;
		server = new StandInServer(0);
		System.setProperty("nail.server", server.url());
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/** Taps the launcher icon: the manifest's MAIN/LAUNCHER activity. */
	public Phone launch() {
		Application app = RuntimeEnvironment.getApplication();
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		settle();
		return this;
	}

	public void stop() {
		server.stop();
		System.clearProperty("nail.server");
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	// ---- the activity manager ----

	private void start(Intent intent, int requestCode) {
		Application app = RuntimeEnvironment.getApplication();
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		Class<? extends Activity> type = null;
		try {
			String name = intent.getComponent() != null ? intent.getComponent().getClassName() : info != null ? info.activityInfo.name : null;
			// Only activities whose class name starts with the app's package run here. Any other,
			// even a library's activity in the manifest, goes to the other apps, while Android
			// would start whatever resolves.
			if (name != null && name.startsWith(app.getPackageName())) {
				type = Class.forName(name).asSubclass(Activity.class);
			}
		} catch (ClassNotFoundException e) {
			type = null;
		}
		if (type == null) {
			others.add(intent);
			out.println("(外部应用: " + intent.getAction() + " " + (intent.getData() == null ? "" : intent.getData()) + ")");
			Intent result = otherApp(intent);
			if (requestCode >= 0 && top() != null) {
				// The result reaches the caller at once, without the pause and resume Android puts
				// around onActivityResult.
				shadowOf(top()).receiveResult(intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
			}
			return;
		}
		Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			below.controller.pause();
		}
		stack.add(new Entry(Robolectric.buildActivity(type, intent).setup(), intent, requestCode));
		if (below != null && !below.controller.get().isFinishing()) {
			below.controller.stop();
		}
	}

	/**
	 * The phone's own apps that the app hands work to: the camera writes a photo to the file it
	 * is given, the gallery picks a photo, the crop returns a square bitmap. Others (the dialer,
	 * the installer, the settings) have no result. Null means no result.
	 */
	private Intent otherApp(Intent intent) {
		String action = intent.getAction();
		try {
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
				Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				photo(new java.io.File(output.getPath()), 640, 480);
				return new Intent();
			}
			if ((Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) && String.valueOf(intent.getType()).startsWith("image")) {
				java.io.File picked = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery_" + System.nanoTime() + ".jpg");
				photo(picked, 800, 600);
				return new Intent().setData(Uri.fromFile(picked));
			}
			if ("com.android.camera.action.CROP".equals(action)) {
				return new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return null;
	}

	private static void photo(java.io.File file, int w, int h) throws java.io.IOException {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFFE91E63);
		file.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
	}

	/** Starts what was started and closes what was finished; true when anything changed. */
	private boolean manage() {
		boolean changed = false;
		// every start is logged twice, with and without its request code: take the first, drop the second
		if (top() != null) {
			ShadowActivity.IntentForResult next;
			while ((next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
				start(next.intent, next.requestCode);
				changed = true;
			}
			while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
				continue;
			}
		}
		Intent fromApp;
		while ((fromApp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			start(fromApp, -1);
			changed = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			Activity a = e.controller.get();
			if (!a.isFinishing()) {
				continue;
			}
			boolean wasTop = i == stack.size() - 1;
			if (wasTop) {
				e.controller.pause();
			}
			e.controller.stop().destroy();
			stack.remove(i);
			changed = true;
			if (e.requestCode >= 0 && i > 0) {
				// the result waits for its caller, the activity below, to come back
				stack.get(i - 1).results.add(new Object[] { e.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent() });
			}
			if (wasTop && !stack.isEmpty()) {
				Entry now = stack.get(stack.size() - 1);
				if (!now.controller.get().isFinishing()) {
					now.controller.restart();
					for (Object[] r : now.results) {
						shadowOf(now.controller.get()).receiveResult((Intent) r[0], (Integer) r[1], (Intent) r[2]);
					}
					now.results.clear();
					now.controller.resume();
				}
			}
		}
		return changed;
	}

	/** Runs the main looper until the app's background work is done, then the activity stack. */
	public void settle() {
		for (int round = 0; round < 30; round++) {
			idle();
			if (!manage()) {
				break;
			}
		}
	}

	private void idle() {
		long deadline = System.currentTimeMillis() + 30000;
		for (int quiet = 0; quiet < 12 && System.currentTimeMillis() < deadline;) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			frame();
			quiet = busy() ? 0 : quiet + 1;
		}
	}

	/** Draws the screen once, as a display does, which moves scrolls and animations on. */
	private void frame() {
		for (View root : roots()) {
			if (root.getWidth() > 0 && root.getHeight() > 0) {
				root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
			}
		}
	}

	/** Whether an app thread is working (not sleeping or waiting, as a countdown does). */
	private static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (t.getKey() == Thread.currentThread() || t.getKey().getState() == Thread.State.TIMED_WAITING || t.getKey().getState() == Thread.State.WAITING) {
				continue;
			}
			for (StackTraceElement frame : t.getValue()) {
				for (String p : APP_PACKAGES) {
					if (frame.getClassName().startsWith(p)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// ---- the screen ----

	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<View>();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			roots.add(popup.getContentView().getRootView());
		}
		Dialog d = dialog();
		if (d != null) {
			roots.add(d.getWindow().getDecorView());
		}
		if (top() != null) {
			roots.add(top().getWindow().getDecorView());
		}
		return roots;
	}

	static String idName(View v) {
		if (v.getId() == View.NO_ID) {
			return null;
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static String text(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		if (v instanceof ImageView && v.getContentDescription() != null) {
			return v.getContentDescription().toString();
		}
		return "";
	}

	/** The visible views, depth first, with their depth. */
	private static void visible(View v, int depth, List<View> views, List<Integer> depths) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		views.add(v);
		depths.add(depth);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				visible(g.getChildAt(i), depth + 1, views, depths);
			}
		}
	}

	public View find(String what) {
		for (boolean byText : new boolean[] { false, true }) {
			for (View root : roots()) {
				List<View> views = new ArrayList<View>();
				visible(root, 0, views, new ArrayList<Integer>());
				for (View v : views) {
					if (byText ? what.equals(text(v)) : what.equals(idName(v))) {
						return v;
					}
				}
			}
		}
		for (View root : roots()) {
			List<View> views = new ArrayList<View>();
			visible(root, 0, views, new ArrayList<Integer>());
			for (View v : views) {
				if (text(v).contains(what)) {
					return v;
				}
			}
		}
		return null;
	}

	public void screen() {
		if (top() == null) {
			out.println("== (应用已退出) ==");
			return;
		}
		out.println("== " + top().getClass().getSimpleName() + " ==");
		Dialog d = dialog();
		List<View> roots = roots();
		for (int r = roots.size() - 1; r >= 0; r--) {
			if (d != null && roots.get(r) == d.getWindow().getDecorView()) {
				out.println("-- 对话框 " + d.getClass().getSimpleName() + (shadowOf(d).getTitle() == null ? "" : " \"" + shadowOf(d).getTitle() + "\"") + " --");
			} else if (roots.get(r) != top().getWindow().getDecorView()) {
				out.println("-- 弹出菜单 --");
			}
			List<View> views = new ArrayList<View>();
			List<Integer> depths = new ArrayList<Integer>();
			visible(roots.get(r), 0, views, depths);
			for (int i = 0; i < views.size(); i++) {
				View v = views.get(i);
				String id = idName(v), text = text(v);
				if (id == null && text.isEmpty()) {
					continue;
				}
				StringBuilder line = new StringBuilder();
				for (int k = 0; k < Math.min(depths.get(i), 12); k++) {
					line.append(' ');
				}
				line.append(id == null ? "-" : id).append("  ").append(v.getClass().getSimpleName());
				if (!text.isEmpty()) {
					line.append("  \"").append(text.replace("\n", "\\n")).append('"');
				}
				if (v instanceof CompoundButton && ((CompoundButton) v).isChecked()) {
					line.append("  [选中]");
				}
				out.println(line);
			}
		}
		toasts();
	}

	private int smsSeen;

	private void toasts() {
		JsonObject sms = server.state.getAsJsonObject("sms");
		if (sms != null && sms.size() > smsSeen) {
			smsSeen = sms.size();
			for (String phone : sms.keySet()) {
				out.println("-- 短信 " + phone + ": 验证码 " + sms.get(phone).getAsString());
			}
		}
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			out.println("-- 提示: \"" + ShadowToast.getTextOfLatestToast() + "\"");
		}
	}

	// ---- touch ----

	private View need(String what) {
		View v = find(what);
		if (v == null) {
			throw new IllegalArgumentException("没有这个: " + what);
		}
		return v;
	}

	public void tap(String what) {
		View v = need(what);
		if (v instanceof ViewGroup && !v.isClickable()) {
			// a container (a ViewPager, say): the tap lands on what it shows at its centre
			v = hit((ViewGroup) v, v.getWidth() / 2f, v.getHeight() / 2f);
		}
		click(v);
		settle();
	}

	/** Clicks the view, or what handles a click on it: an ancestor with a listener, or the list the row is in. */
	private static boolean click(View v) {
		for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
			ViewParent p = x.getParent();
			if (x.hasOnClickListeners() || x instanceof CompoundButton || x instanceof Spinner) {
				return x.performClick();
			}
			if (p instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p;
				int position = list.getPositionForView(x);
				return list.performItemClick(x, position, list.getItemIdAtPosition(position));
			}
		}
		// a view that takes touches itself (a map, say): a touch at its centre
		long now = SystemClock.uptimeMillis();
		float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cx, cy, 0));
		return v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, cx, cy, 0));
	}

	/** The deepest visible view under the point x, y of the group. */
	private static View hit(ViewGroup g, float x, float y) {
		for (int i = g.getChildCount() - 1; i >= 0; i--) {
			View c = g.getChildAt(i);
			float cx = x + g.getScrollX() - c.getLeft(), cy = y + g.getScrollY() - c.getTop();
			if (c.getVisibility() == View.VISIBLE && cx >= 0 && cy >= 0 && cx < c.getWidth() && cy < c.getHeight()) {
				return c instanceof ViewGroup && !c.hasOnClickListeners() ? hit((ViewGroup) c, cx, cy) : c;
			}
		}
		return g;
	}

	public void longtap(String what) {
		View v = need(what);
		for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
			if (x.isLongClickable() && x.performLongClick()) {
				break;
			}
			if (x.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) x.getParent();
				int position = list.getPositionForView(x);
				if (list.getOnItemLongClickListener() != null) {
					list.getOnItemLongClickListener().onItemLongClick(list, x, position, list.getItemIdAtPosition(position));
				}
				break;
			}
		}
		settle();
	}

	/** Types into an EditText, or picks the entry with that text in a Spinner. */
	public void type(String what, String text) {
		// An EditText gets its whole text in one setText: TextWatchers fire, but key listeners see
		// no key events, unlike typing on a keyboard.
		View v = need(what);
		if (v instanceof Spinner) {
			Spinner s = (Spinner) v;
			for (int i = 0; i < s.getCount(); i++) {
				if (text.equals(String.valueOf(s.getItemAtPosition(i)))) {
					s.setSelection(i);
				}
			}
		} else {
			((EditText) v).setText(text);
		}
		settle();
	}

	/** A finger drawn from the view's centre across half the screen, up, down, left or right. */
	public void swipe(String what, String direction) {
		View v = need(what);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		View root = v.getRootView();
		float dx = 0, dy = 0;
		switch (direction) {
		case "up":
			dy = -root.getHeight() * 0.45f;
			break;
		case "down":
			dy = root.getHeight() * 0.45f;
			break;
		case "left":
			dx = -root.getWidth() * 0.45f;
			break;
		default:
			dx = root.getWidth() * 0.45f;
		}
		long start = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		settle();
	}

	public void back() {
		// Calls onBackPressed directly, so an onKeyDown or onKeyUp override for the back key is
		// skipped, unlike a real back press.
		Dialog d = dialog();
		if (d != null) {
			d.onBackPressed();
		} else {
			top().onBackPressed();
		}
		settle();
	}

	public void shot(String file) throws Exception {
		View root = top().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		Dialog d = dialog();
		if (d != null) {
			d.getWindow().getDecorView().draw(new Canvas(b));
		}
		try (FileOutputStream o = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	/** Runs one command line; false on quit. */
	public boolean command(String line) throws Exception {
		String[] p = line.trim().split("\\s+", 3);
		switch (p[0]) {
		case "":
			return true;
		case "tap":
			tap(line.trim().substring(4).trim());
			break;
		case "longtap":
			longtap(line.trim().substring(8).trim());
			break;
		case "type":
			type(p[1], p.length > 2 ? p[2] : "");
			break;
		case "swipe":
			swipe(p[1], p.length > 2 ? p[2] : "up");
			break;
		case "back":
			back();
			break;
		case "wait":
			settle();
			break;
		case "screen":
			break;
		case "shot":
			shot(p[1]);
			out.println("(截图: " + p[1] + ")");
			return true;
		case "quit":
			return false;
		default:
			out.println("未知命令: " + p[0]);
			return true;
		}
		screen();
		return true;
	}
}
