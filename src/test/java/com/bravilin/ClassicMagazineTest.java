package com.bravilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.TextView;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.RegisterActivity;
import com.bravilin.util.UploadUtils;
import com.bravilin.ui.activity.magazine.PictureSelectActivity;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.ui.activity.magazine.WebpageShare;
import com.bravilin.ui.activity.magazine.classic.WebpageEditActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Classic magazines: one made from the phone's photos and published (job 30), an own one edited
 * and published again (job 32), and the share screen's cover upload when the session has ended.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicMagazineTest {

	@Test
	public void makesAClassicMagazineFromPhotosAndPublishesIt() throws Exception {
		MainActivity main = Steps.main();
		Steps.photos(2, 320, 240);
		login(main, "13800000001");
		main.findViewById(R.id.main_bottom_vmook_layout).performClick();
		AppHost.idleUntil(() -> true, 0);
		main.findViewById(R.id.vmook_classic).performClick();
		PictureSelectActivity pick = Steps.next(main, PictureSelectActivity.class);
		ViewGroup grid = (ViewGroup) pick.findViewById(R.id.img_gridview);
		AppHost.idleUntil(() -> grid.getChildCount() > 1, 5000);
		grid.getChildAt(0).findViewById(R.id.share_select_photo).performClick();
		grid.getChildAt(1).findViewById(R.id.share_select_photo1).performClick();
		pick.findViewById(R.id.next_ll).performClick();

		final WebpageEditActivity edit = Steps.next(pick, WebpageEditActivity.class);
		((EditText) edit.findViewById(R.id.share_webpage_title)).setText("春日小记");
		((EditText) edit.findViewById(R.id.share_webpage_cover_descrip)).setText("封面的话");
		((EditText) edit.findViewById(R.id.share_webpage_end)).setText("谢谢观看");
		final ImageView cover = (ImageView) edit.findViewById(R.id.share_webpage_cover);
		until(() -> cover.getDrawable() instanceof BitmapDrawable);

		edit.findViewById(R.id.share_webpage_review_rl).performClick();
		until(() -> shadowOf(edit).peekNextStartedActivity() != null);

		WebpagePreview preview = Steps.next(edit, WebpagePreview.class);
		preview.findViewById(R.id.magazine_share).performClick();
		final WebpageShare share = Steps.next(preview, WebpageShare.class);
		final ViewGroup themes = (ViewGroup) share.findViewById(R.id.hot_theme_lay);
		until(() -> themes.getChildCount() > 1);
		Button tag = (Button) themes.getChildAt(0);
		String tagName = tag.getText().toString();
		tag.performClick();
		agreeAndSend(share);

		// the backend holds the published magazine with both pictures, its texts and the tag
		final String me = Steps.session("13800000001", "123456");
		until(() -> Steps.api(me, "user/magazine.json", "userid", "1000001").contains("春日小记"));
		String mid = new JSONObject(Steps.api(me, "user/magazine.json", "userid", "1000001"))
				.getJSONArray("list").getJSONObject(0).getString("mid");
		JSONObject magazine = new JSONObject(Steps.api(me, "magazine/detail.json", "mid", mid));
		assertEquals("春日小记", magazine.getString("title"));
		assertEquals("封面的话", magazine.getJSONObject("cover").getJSONObject("img").getString("description"));
		assertEquals("谢谢观看", magazine.getString("end"));
		assertEquals(tagName, magazine.getJSONArray("tag").getString(0));
		assertEquals(1, magazine.getJSONArray("pages").length());
		// both pictures were uploaded to the backend's store
		assertTrue(fetch(magazine.getJSONObject("cover").getJSONObject("img").getString("url")) > 0);
		assertTrue(fetch(magazine.getJSONArray("pages").getJSONObject(0).getString("url")) > 0);
	}

	@Test
	public void editsAndRepublishesAnOwnMagazine() throws Exception {
		MainActivity main = Steps.main();
		login(main, "13800000002");
		WebpageShare share = editOwnMagazine(main, "海边的周末", "海边的周末（修订）");
		agreeAndSend(share);

		// the backend holds the magazine, published again under its new title
		final String other = Steps.session("13800000001", "123456");
		until(() -> Steps.api(other, "user/magazine.json", "userid", "1000002").contains("海边的周末（修订）"));
	}

	@Test
	public void aCoverPickAfterTheSessionEndedAsksForALoginAndStops() throws Exception {
		// no upload token left over from an earlier test
		Field cached = UploadUtils.class.getDeclaredField("uploadToken");
		cached.setAccessible(true);
		cached.set(null, null);
		MainActivity main = Steps.main();
		Steps.photos(1, 640, 360);
		login(main, "13800000002");
		WebpageShare share = editOwnMagazine(main, "海边的周末", "海边的周末");
		// the session ends on the server, as a logout on another device does
		SharedPreferences reginf = share.getSharedPreferences("reginf", 0);
		Steps.api(reginf.getString("username", "") + ":" + reginf.getString("token", ""), "user/logout.json");

		share.findViewById(R.id.magazine_cover).performClick();
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.getChildAt(0).performClick(); // "相册图片"
		ShadowActivity.IntentForResult request = shadowOf(share).getNextStartedActivityForResult();
		PictureSelectActivity pick = Robolectric.buildActivity(PictureSelectActivity.class, request.intent).setup().get();
		ViewGroup grid = (ViewGroup) pick.findViewById(R.id.img_gridview);
		AppHost.idleUntil(() -> grid.getChildCount() > 0, 5000);
		grid.getChildAt(0).findViewById(R.id.share_select_photo).performClick();
		pick.findViewById(R.id.next_ll).performClick();
		shadowOf(share).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		// the system's crop screen writes the cropped picture where it was asked to
		ShadowActivity.IntentForResult crop = shadowOf(share).getNextStartedActivityForResult();
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream file = new FileOutputStream(out.getPath());
		Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		file.close();
		shadowOf(share).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		AppHost.idleUntil(() -> true, 0);

		// the user is told the upload could not start and is sent to log in; nothing else fails
		assertEquals("获取文件上传令牌失败", ShadowToast.getTextOfLatestToast());
		assertEquals(RegisterActivity.class.getName(),
				shadowOf(share).getNextStartedActivity().getComponent().getClassName());
	}

	/** Logs in through tab 5; the login screen's request is then taken off the started screens. */
	private static void login(MainActivity main, String mobile) throws Exception {
		Steps.login(main, mobile, "123456");
		while (shadowOf(main).getNextStartedActivity() != null) {
			// drained
		}
	}

	/**
	 * From my center's magazine list, opens the own magazine of that title in its editor, gives
	 * it a title, previews it (confirming the overwrite) and goes on to the share screen.
	 */
	private static WebpageShare editOwnMagazine(final MainActivity main, String title, String newTitle)
			throws Exception {
		final View[] row = new View[1];
		until(() -> (row[0] = rowOf(main.getWindow().getDecorView(), title)) != null);
		row[0].findViewById(R.id.edit).performClick();
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		final WebpageEditActivity edit = Steps.next(main, WebpageEditActivity.class);
		((EditText) edit.findViewById(R.id.share_webpage_title)).setText(newTitle);
		final ImageView cover = (ImageView) edit.findViewById(R.id.share_webpage_cover);
		until(() -> cover.getDrawable() instanceof BitmapDrawable);
		edit.findViewById(R.id.share_webpage_review_rl).performClick();
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_id_ok).performClick();
		until(() -> shadowOf(edit).peekNextStartedActivity() != null);
		WebpagePreview preview = Steps.next(edit, WebpagePreview.class);
		preview.findViewById(R.id.magazine_share).performClick();
		return Steps.next(preview, WebpageShare.class);
	}

	/** The list row that shows a magazine of that title, or null. */
	private static View rowOf(View view, String title) {
		if (view.getId() == R.id.title && view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
			while (!(view.getParent() instanceof AbsListView)) {
				view = (View) view.getParent();
			}
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = rowOf(((ViewGroup) view).getChildAt(i), title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void agreeAndSend(WebpageShare share) {
		CheckBox agree = (CheckBox) share.findViewById(R.id.btn_agree);
		if (!agree.isChecked()) {
			agree.performClick();
		}
		share.findViewById(R.id.btn_share_send).performClick();
	}

	private static int fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		int n = in.readAllBytes().length;
		in.close();
		return n;
	}

	/** Idles the main looper, with its clock running, until the condition holds (10 s at most). */
	private static void until(final Callable<Boolean> condition) throws Exception {
		assertTrue(AppHost.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		}, 10000));
	}
}
