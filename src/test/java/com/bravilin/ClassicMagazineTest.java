package com.bravilin;

import static com.bravilin.ScreenSteps.login;
import static com.bravilin.ScreenSteps.row;
import static com.bravilin.ScreenSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bravilin.data.magazine.classic.MagazineClassic;
import com.bravilin.data.magazine.classic.MagazineCoverImage;
import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.RegisterActivity;
import com.bravilin.ui.activity.magazine.PictureSelectActivity;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.ui.activity.magazine.WebpageShare;
import com.bravilin.ui.activity.magazine.classic.WebpageEditActivity;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Classic magazines: one made from the phone's photos and published, an own one edited
 * and published again, and the share screen's cover upload, also when the session has ended.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicMagazineTest {

	@Test
	public void makesAClassicMagazineFromPhotosAndPublishesIt() throws Exception {
		PictureSelectActivity pick = openClassicPicker(2);
		ViewGroup grid = (ViewGroup) pick.findViewById(R.id.img_gridview);
		AppHost.idleUntil(() -> grid.getChildCount() > 1, 5000);
		grid.getChildAt(0).findViewById(R.id.share_select_photo).performClick();
		grid.getChildAt(1).findViewById(R.id.share_select_photo1).performClick();
		pick.findViewById(R.id.next_ll).performClick();

		final WebpageEditActivity edit = Steps.next(pick, WebpageEditActivity.class);
		((EditText) edit.findViewById(R.id.share_webpage_title)).setText("春日小记");
		((EditText) edit.findViewById(R.id.share_webpage_cover_descrip)).setText("封面的话");
		((EditText) edit.findViewById(R.id.share_webpage_end)).setText("谢谢观看");
		WebpagePreview preview = preview(edit, false);
		preview.findViewById(R.id.magazine_share).performClick();
		final WebpageShare share = Steps.next(preview, WebpageShare.class);
		final ViewGroup themes = (ViewGroup) share.findViewById(R.id.hot_theme_lay);
		until(() -> themes.getChildCount() > 1);
		Button tag = (Button) themes.getChildAt(0);
		String tagName = tag.getText().toString();
		tag.performClick();
		// a cover of its own, picked and uploaded on the share screen
		final MagazineCoverImage cover = ((MagazineClassic) field(share, "magazineClassic")).getCover().getImg();
		final String firstPicture = cover.getUrl();
		pickCover(share);
		until(() -> !firstPicture.equals(cover.getUrl()));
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
		assertEquals(cover.getUrl(), magazine.getJSONObject("cover").getJSONObject("img").getString("url"));
		assertEquals(tagName, magazine.getJSONArray("tag").getString(0));
		assertEquals(1, magazine.getJSONArray("pages").length());
		// both pictures were uploaded to the backend's store
		assertTrue(Steps.get(magazine.getJSONObject("cover").getJSONObject("img").getString("url")).length > 0);
		assertTrue(Steps.get(magazine.getJSONArray("pages").getJSONObject(0).getString("url")).length > 0);
	}

	@Test
	public void aPhoneWithoutPhotosOpensAnEmptyAlbum() throws Exception {
		PictureSelectActivity pick = openClassicPicker(0);
		assertEquals(0, ((ListView) pick.findViewById(R.id.img_gridview)).getAdapter().getCount());
	}

	@Test
	public void editsAnOwnMagazineKeepsItAsADraftAndRepublishesItFromTheDrafts() throws Exception {
		final MainActivity main = Steps.main();
		login(main, "13800000002");
		WebpageEditActivity edit = openOwnMagazine(main, "海边的周末");
		((EditText) edit.findViewById(R.id.share_webpage_title)).setText("海边的周末（修订）");
		preview(edit, true);
		// the preview saved it as a draft; the user opens it from my center's drafts
		main.findViewById(R.id.guestaccess_draft).performClick();
		View row = row(main.findViewById(R.id.center_content), R.id.webpage_history_title, "海边的周末（修订）");
		AbsListView drafts = (AbsListView) row.getParent();
		drafts.performItemClick(row, drafts.getPositionForView(row), 0);
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		edit = Steps.next(main, WebpageEditActivity.class);
		assertEquals("海边的周末（修订）", ((EditText) edit.findViewById(R.id.share_webpage_title)).getText().toString());
		WebpagePreview preview = preview(edit, false);
		preview.findViewById(R.id.magazine_share).performClick();
		agreeAndSend(Steps.next(preview, WebpageShare.class));

		// the backend holds the magazine, published again under its new title
		final String other = Steps.session("13800000001", "123456");
		until(() -> Steps.api(other, "user/magazine.json", "userid", "1000002").contains("海边的周末（修订）"));
	}

	@Test
	public void aCoverPickAfterTheSessionEndedAsksForALoginAndStops() throws Exception {
		MainActivity main = Steps.main();
		Steps.photos(1, 640, 360);
		login(main, "13800000002");
		WebpagePreview preview = preview(openOwnMagazine(main, "海边的周末"), true);
		preview.findViewById(R.id.magazine_share).performClick();
		WebpageShare share = Steps.next(preview, WebpageShare.class);
		// the session ends on the server, as a logout on another device does
		SharedPreferences reginf = share.getSharedPreferences("reginf", 0);
		Steps.api(reginf.getString("username", "") + ":" + reginf.getString("token", ""), "user/logout.json");

		pickCover(share);
		AppHost.idleUntil(() -> true, 0);

		// the user is told the upload could not start and is sent to log in; nothing else fails
		assertEquals("获取文件上传令牌失败", ShadowToast.getTextOfLatestToast());
		assertEquals(RegisterActivity.class.getName(),
				shadowOf(share).getNextStartedActivity().getComponent().getClassName());
	}

	/** With that many photos on the phone, logs in and opens the classic magazine's photo picker. */
	private static PictureSelectActivity openClassicPicker(int photos) throws Exception {
		MainActivity main = Steps.main();
		Steps.photos(photos, 320, 240);
		login(main, "13800000001");
		main.findViewById(R.id.main_bottom_vmook_layout).performClick();
		AppHost.idleUntil(() -> true, 0);
		main.findViewById(R.id.vmook_classic).performClick();
		return Steps.next(main, PictureSelectActivity.class);
	}

	/** Picks the first photo as the share screen's cover, answering the gallery and crop screens. */
	private static void pickCover(WebpageShare share) throws Exception {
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
	}

	/** From my center's magazine list, opens the own magazine of that title in its editor. */
	private static WebpageEditActivity openOwnMagazine(final MainActivity main, String title) throws Exception {
		row(main.findViewById(R.id.center_content), R.id.title, title).findViewById(R.id.edit).performClick();
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		return Steps.next(main, WebpageEditActivity.class);
	}

	/** Previews the magazine in the editor (confirming the overwrite of an own magazine). */
	private static WebpagePreview preview(final WebpageEditActivity edit, boolean own) throws Exception {
		final ImageView cover = (ImageView) edit.findViewById(R.id.share_webpage_cover);
		until(() -> cover.getDrawable() instanceof BitmapDrawable);
		edit.findViewById(R.id.share_webpage_review_rl).performClick();
		if (own) {
			until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_id_ok).performClick();
		}
		until(() -> shadowOf(edit).peekNextStartedActivity() != null);
		return Steps.next(edit, WebpagePreview.class);
	}

	private static void agreeAndSend(WebpageShare share) {
		CheckBox agree = (CheckBox) share.findViewById(R.id.btn_agree);
		if (!agree.isChecked()) {
			agree.performClick();
		}
		share.findViewById(R.id.btn_share_send).performClick();
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
