/*
 * Checks the More tab: the image cache is measured and cleared, the update check runs against the
 * backend's version record, the About page opens, and feedback is sent. The update test waits in
 * real time with Thread.sleep before phone.settle so the download can finish. It then reads the
 * install intent from phone.others and the downloaded file from external storage.
 */
package net.nordetec.nail;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import net.nordetec.nail.view.MainActivity;
import net.nordetec.nail.view.more.AboutOrFeedbackActivity;

/** J24 to J27: the More tab's image cache, update check, About and feedback. */
public class MoreJobsTest extends AppTest {

	@Test
	public void j24_theImageCacheIsMeasuredAndCleared() {
		toMain();
		phone.tap("rgMore");
		// The cache must be non-empty before clearing and read 0K after it; a second clear only
		// shows a toast.
		assertNotEquals("0K", text("cacheSize"));
		phone.tap("clearImgCache");
		phone.tap("确定");
		assertEquals("0K", text("cacheSize"));
		phone.tap("clearImgCache");
		assertEquals("没有缓存图片，无需清理", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j25_anUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
		toMain();
		phone.tap("rgMore");
		phone.tap("upgrade");
		assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());
		// Raising appCode to 3 on the backend makes the next check offer an update with its
		// description.
		phone.server.state.getAsJsonObject("version").addProperty("appCode", 3);
		phone.tap("upgrade");
		assertNotNull(phone.find("描述:修复了一些问题"));
		phone.tap("确定");
		// Waits 3.5 s of wall time for the download, then settles so the install intent has been
		// sent.
		Thread.sleep(3500);
		phone.settle();
		Intent install = phone.others.get(phone.others.size() - 1);
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "net.nordetec.nail.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		// The saved file must hold exactly the bytes the server served, read as UTF-8.
		assertEquals("nail update nail.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void j26_aboutUs() {
		toMain();
		phone.tap("rgMore");
		phone.tap("about");
		assertTrue(phone.top() instanceof AboutOrFeedbackActivity);
		assertEquals("关于我们", text("title"));
		assertEquals("美甲帮是连接美甲店、美甲师和爱美人士的平台。", text("about_content"));
	}

	@Test
	public void j27_feedbackNeedsALoginAndSomeText() {
		toMain();
		phone.tap("rgMore");
		phone.tap("feedback");
		// Feedback while logged out only shows a login prompt; once logged in, empty content is
		// refused, and the confirmed text becomes the first row of feedbacks.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		phone.tap("rgMy");
		logIn("13800000005", "123456");
		phone.tap("rgMore");
		phone.tap("feedback");
		phone.tap("submit");
		assertEquals("请输入内容!", ShadowToast.getTextOfLatestToast());
		phone.type("feedback_content", "希望增加夜间服务");
		phone.tap("submit");
		phone.tap("确定");
		assertEquals("提交成功，感谢您的宝贵意见！", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.top() instanceof MainActivity);
		assertEquals("希望增加夜间服务", phone.server.all("feedbacks").get(0).getAsJsonObject().get("content").getAsString());
	}
}
