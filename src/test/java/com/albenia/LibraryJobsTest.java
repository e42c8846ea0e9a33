/*
 * Exercises the helper libraries under Robolectric, one test per job: the database executor and
 * blobs, asynchronous image loading with a memory cache, pinyin conversion and filtering, string
 * checks, debug logging, screen width and keyboard, a voice timer, and a multipart upload to a
 * local HTTP server. Asynchronous jobs are checked with await, which polls a condition while
 * draining the main looper.
 */
package com.albenia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.albenia.android.Exception.CommonException;
import com.albenia.db.DbBlobUtil;
import com.albenia.db.impl.DBExecutorService;
import com.albenia.net.TestSimpleMultipartEntity;
import com.albenia.tools.ActivityUtils;
import com.albenia.tools.LogUtil;
import com.albenia.tools.StringUtil;
import com.albenia.tools.image.load.impl.AsyncImagerManager;
import com.albenia.tools.image.load.impl.ImageLoadType;
import com.albenia.tools.image.load.impl.Imager;
import com.albenia.tools.image.load.impl.ImagerCallback;
import com.albenia.tools.pinyin.ChineseToPinyin;
import com.albenia.tools.pinyin.ChineseToPinyinFactory;
import com.albenia.tools.pinyin.ChineseType;
import com.albenia.tools.pinyin.HanziToPinyinUtil;
import com.albenia.tools.pinyin.PinyinFilter;
import com.albenia.tools.pinyin.PinyinFilterAdatper;
import com.jaltebex.tool.audiorecorder.voice.AbstractRecorder;
import com.jaltebex.tool.audiorecorder.voice.VoiceTimer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The jobs H1 to H9 of the helper libraries, through their own classes. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

	/**
	 * Polls up to 250 times with a 20 ms sleep, about five seconds in all. Idling the main Looper
	 * each round lets callbacks posted to the main thread run. The condition is checked once more
	 * after the loop, so one met on the final round still passes.
	 */
	static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.call());
	}

	@Test
	public void h1_dbWorkRunsOnOneThreadAndObjectsRoundTripAsBlobs() throws Exception {
		// The two tasks report the same worker thread, so these submissions are run on one thread.
		Thread first = DBExecutorService.getExecutorService().submit(Thread::currentThread).get();
		Thread second = DBExecutorService.getExecutorService().submit(Thread::currentThread).get();
		assertSame(first, second);
		byte[] blob = DbBlobUtil.getBlobFromObject(new ArrayList<String>(Arrays.asList("美甲", "美睫")));
		assertEquals(Arrays.asList("美甲", "美睫"), DbBlobUtil.getObjectFromBlob(blob));
		// A null object gives a blob that isEmpty accepts, and an empty array reads back as null
		// instead of throwing.
		assertTrue(DbBlobUtil.isEmpty(DbBlobUtil.getBlobFromObject(null)));
		assertNull(DbBlobUtil.getObjectFromBlob(new byte[0]));
	}

	@Test
	public void h2_imageLoadsAsynchronouslyThenComesFromTheMemoryCache() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.png");
		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		final AtomicReference<Bitmap> loaded = new AtomicReference<Bitmap>();
		class LocalImager extends Imager {
			LocalImager() {
				super(file.getAbsolutePath());
			}

			@Override
			public ImageLoadType getImageType() {
				return ImageLoadType.LOADLOCAL;
			}

			@Override
			public void setBitmap(Bitmap bitmap) {
				loaded.set(bitmap);
			}
		}
		AsyncImagerManager manager = new AsyncImagerManager();
		final List<Imager> called = new ArrayList<Imager>();
		ImagerCallback callback = new ImagerCallback() {
			@Override
			public void imageLoaded(Imager imager) {
				called.add(imager);
			}
		};
		// The first request returns null because loading happens in the background; the bitmap
		// reaches setBitmap and the callback later.
		assertNull(manager.loadImage(new LocalImager(), callback));
		await(() -> called.size() == 1);
		assertEquals(8, loaded.get().getWidth());
		// A second request for the same path returns the very same Bitmap at once and the callback
		// count stays 1, which shows the memory cache served it.
		Bitmap cached = manager.loadImage(new LocalImager(), callback);
		assertSame(loaded.get(), cached);
		assertEquals(1, called.size());
	}

	@Test
	public void h3_chineseTurnsIntoPinyin() {
		ChineseToPinyin pinyin4j = ChineseToPinyinFactory.getChineseToPinyin();
		Set<String> readings = pinyin4j.getChineseToPinyin("重庆");
		// 重 has two readings, so the converter returns both spellings of the city name.
		assertTrue(readings.contains("chongqing") && readings.contains("zhongqing"));
		assertEquals("meijia", pinyin4j.getFirstPinyin("美甲"));
		// Hanzi become upper-case pinyin and other characters pass through unchanged. For
		// initials, each Chinese character gives its first letter and a non-Chinese one gives #,
		// so 张三a becomes ZS#.
		assertEquals("ZHANGSANabc", HanziToPinyinUtil.getHanziToPinyin("张三abc"));
		assertEquals("ZS#", HanziToPinyinUtil.getFirstPinYin("张三a"));
		ChineseToPinyin hanzi = ChineseToPinyinFactory.getChineseToPinyin(ChineseType.HANZI);
		assertEquals("MEIJIA", hanzi.getFirstPinyin("美甲"));
		// Puts the factory back on PINYIN4J, in case asking for HANZI above changed its shared
		// setting for other tests.
		ChineseToPinyinFactory.setChineseType(ChineseType.PINYIN4J);
	}

	@Test
	public void h4_adapterIsFilteredByPinyinOrByText() throws Exception {
		final List<List<String>> published = new ArrayList<List<String>>();
		// Only setData matters here: each filter run publishes its result list there, and the
		// count of published lists tells await when a run has finished.
		PinyinFilterAdatper<String> adapter = new PinyinFilterAdatper<String>() {
			public void setData(List<String> objects) {
				published.add(objects);
			}

			public void notifyDataSetChanged() {
			}

			public void notifyDataSetInvalidated() {
			}
		};
		PinyinFilter<String> filter = new PinyinFilter<String>(Arrays.asList("张三美甲", "李四SPA", "王五美睫"), adapter);
		filter.filter("meij");
		await(() -> published.size() == 1);
		// meij matches the pinyin of both 美甲 and 美睫, so two of the three names pass.
		assertEquals(2, published.get(0).size());
		filter.filter("spa");
		await(() -> published.size() == 2);
		assertEquals(Arrays.asList("李四SPA"), published.get(1));
		filter.filter("xyz");
		await(() -> published.size() == 3);
		// A query with no match still publishes, as an empty list.
		assertTrue(published.get(2).isEmpty());
	}

	@Test
	public void h5_stringsUrlsAndSdcardPathsAreChecked() {
		assertTrue(StringUtil.isEmpty("  "));
		assertFalse(StringUtil.contains(null, "a"));
		assertFalse(StringUtil.equals(null, null));
		assertTrue(StringUtil.isValidURL("http://127.0.0.1/a.png"));
		assertFalse(StringUtil.isValidURL("ftp://host/a.png"));
		assertTrue(StringUtil.isSdcardFile("/mnt/sdcard/a.jpg"));
		assertFalse(StringUtil.isSdcardFile("sdcard/a.jpg"));
	}

	@Test
	public void h6_logsOnlyWhileDebugAndReportsExceptions() {
		ShadowLog.clear();
		// isDebug is static, so switching it changes logging for every caller; the "hidden" line
		// must not reach ShadowLog.
		LogUtil.isDebug = false;
		LogUtil.i("T", "hidden");
		LogUtil.isDebug = true;
		LogUtil.i("T", "shown");
		// Constructing the exception is enough to log its message under the CommonException tag,
		// and getMessage prefixes the class name, giving CommonExceptionbad.
		new CommonException("failed", new IllegalStateException("cause"));
		assertEquals(Arrays.asList("shown"), messages("T"));
		assertEquals(Arrays.asList("failed"), messages("CommonException"));
		assertEquals("CommonExceptionbad", new CommonException("bad").getMessage());
	}

	private static List<String> messages(String tag) {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			out.add(item.msg);
		}
		return out;
	}

	@Test
	public void h7_screenWidthAndTheKeyboard() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, ActivityUtils.getPhoneWidth(activity));
		EditText text = new EditText(activity);
		activity.setContentView(text);
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		ActivityUtils.showSoft(text, activity);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		ActivityUtils.hideSoft(text, activity);
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void h8_recordingIsTimedAndItsVolumeReported() throws Exception {
		final List<Long> times = new ArrayList<Long>();
		final List<Integer> values = new ArrayList<Integer>();
		// This fake recorder always reports that it is recording and returns 1, 2, 3 and so on as
		// the amplitude, so the first reported value is known.
		AbstractRecorder recorder = new AbstractRecorder() {
			int amplitude;

			public void setVoiceTime(long time) {
				times.add(time);
			}

			public void setVoiceValue(int value) {
				values.add(value);
			}

			public boolean isRecording() {
				return true;
			}

			public int getAmplitude() {
				return ++amplitude;
			}
		};
		VoiceTimer timer = new VoiceTimer();
		timer.setVoiceRecoder(recorder);
		timer.start();
		await(() -> values.size() >= 3);
		timer.stop();
		// Waits three more tick lengths and drains the looper so that updates already posted
		// arrive before the assertions.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Integer.valueOf(1), values.get(0));
		// The first tick reports 100 ms and each time is a multiple of 100; with at least three
		// values seen, the last time is at least 300.
		assertEquals(Long.valueOf(100), times.get(0));
		long last = times.get(times.size() - 1);
		assertTrue(last >= 300 && last % 100 == 0);
	}

	@Test
	public void h9_multipartUploadReachesTheServer() throws Exception {
		final AtomicReference<String> received = new AtomicReference<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/travel/action/save", ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			ex.getRequestBody().transferTo(body);
			// Keeps the Content-Type header and the body in one string, split by a newline, so the
			// boundary and the parts can be checked together.
			received.set(ex.getRequestHeaders().getFirst("Content-Type") + "\n" + body.toString("UTF-8"));
			byte[] ok = "ok".getBytes("UTF-8");
			ex.sendResponseHeaders(200, ok.length);
			ex.getResponseBody().write(ok);
			ex.close();
		});
		server.start();
		// Points nail.server at the local server for the upload; the finally block clears it and
		// stops the server even when an assertion fails.
		System.setProperty("nail.server", "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			final AtomicReference<String> reply = new AtomicReference<String>();
			ResponseHandlerInterface handler = new ResponseHandlerInterface() {
				public void sendSuccessMessage(int statusCode, byte[] responseBody) {
					reply.set(new String(responseBody));
				}

				public void sendFailureMessage(int statusCode, byte[] responseBody, Throwable error) {
					reply.set("failed " + statusCode);
				}
			};
			new TestSimpleMultipartEntity().testMutilpart(RuntimeEnvironment.getApplication(), new AsyncHttpClient(), handler);
			await(() -> reply.get() != null);
			assertEquals("ok", reply.get());
			String body = received.get();
			assertTrue(body.startsWith("multipart/form-data; boundary="));
			assertTrue(body.contains("name=\"title\"") && body.contains("title2") && body.contains("name=\"cityId\""));
			// Splitting on the file part header gives one piece more than it has occurrences, so 4
			// pieces means three userImage files were sent.
			assertEquals(4, body.split("name=\"userImage\"; filename=\"file").length);
		} finally {
			System.clearProperty("nail.server");
			server.stop(0);
		}
	}
}
