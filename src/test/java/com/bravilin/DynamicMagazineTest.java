/*
 * Walks through the dynamic magazine editor against a backend. Each screen started for a result is
 * built from its recorded intent, acted on, and its answer handed back with receiveResult, because
 * Robolectric starts nothing itself. The album is driven by tapping thumbnails tagged with their
 * index, and the system crop is played by writing a scaled JPEG to the requested output. settle
 * runs the main looper in 200 ms steps of clock time until a condition holds, so network replies
 * and delayed posts land. The checks read the magazine back through the API and compare
 * centre-pixel colours of the uploaded pictures with the phone's photos.
 */
package com.bravilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravilin.data.magazine.MultiPageData;
import com.bravilin.data.magazine.PageData;
import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.magazine.PictureSelectActivity;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.ui.activity.magazine.WebpageShare;
import com.bravilin.ui.activity.magazine.dynamic.MagazineEditActivity;
import com.bravilin.ui.activity.magazine.dynamic.MultPictureActivity;
import com.bravilin.ui.activity.magazine.dynamic.PageModeSelectActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A dynamic magazine from templates: tab 3 → 模板杂志 → a single-page template in the
 * editor, a picture and a text filled in, a page of three pictures inserted and a fourth picture
 * added to it (MultPictureActivity), then preview and publish; the backend holds the pages.
 * Robolectric's default (legacy) graphics: the album's loader threads make thumbnails beside the
 * main thread, and with native graphics this class hung on the CI machine inside the album screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicMagazineTest {

	@Test
	public void publishesAMagazineMadeFromTemplates() throws Exception {
		// Two photos are on the phone, one for each page's new picture.
		PageModeSelectActivity modes = templates(2);
		// s1 is matched by the template's pid, not by its place in the grid.
		pickTemplate(modes, "s1");
		final MagazineEditActivity editor = Steps.next(modes, MagazineEditActivity.class);
		// The page counter shows one page of one.
		assertTrue(AppHost.screenText(editor).contains("1 / 1"));

		// the picture slot: from the album, cropped, uploaded
		ImageView slot = (ImageView) find(page(editor), v -> v instanceof ImageView && v.hasOnClickListeners());
		assertNotNull("the page shows no picture slot", slot);
		slot.performClick();
		// The popup item is matched by its text.
		tapPopup("相册图片");
		// Index 0 is the newest photo; its path is kept for the colour check at the end.
		String picked = pickPhoto(editor, 0);
		crop(editor);
		// The first picture of page 0 counts as uploaded once its url ends in .jpg.
		assertTrue(settle(() -> editor.getMagazine().getPage(0).getPicture().get(0).url.endsWith(".jpg")));

		// the text: typed into the text popup, rendered by the server
		TextView text = (TextView) find(page(editor), v -> v instanceof TextView && "输入文字".contentEquals(((TextView) v).getText()));
		text.performClick();
		final PopupWindow textPopup = latestPopup();
		EditText field = (EditText) textPopup.getContentView().findViewById(R.id.et_magazine_textedit);
		field.setText(""); // the user clears the field, then types
		field.setText("海边的早晨");
		// Confirming the text closes the popup, which settle waits for.
		textPopup.getContentView().findViewById(R.id.btn_edit_ok).performClick();
		assertTrue(settle(() -> !textPopup.isShowing()));

		// a second page: the template whose frame holds three pictures, and a fourth added to it
		editor.findViewById(R.id.magazine_edit_insert).performClick();
		ShadowActivity.IntentForResult addPage = shadowOf(editor).getNextStartedActivityForResult();
		PageModeSelectActivity single = Robolectric.buildActivity(PageModeSelectActivity.class, addPage.intent).setup().get();
		// s3 is the template whose frame holds three pictures.
		pickTemplate(single, "s3");
		// The chosen template goes back to the editor as that screen's result.
		shadowOf(editor).receiveResult(addPage.intent, shadowOf(single).getResultCode(), shadowOf(single).getResultIntent());
		// A second page exists once the counter reads 2 / 2.
		assertTrue(settle(() -> AppHost.screenText(editor).contains("2 / 2")));
		// The page shown now is the new one, so the first clickable ImageView is its frame.
		ImageView frame = (ImageView) find(page(editor), v -> v instanceof ImageView && v.hasOnClickListeners());
		frame.performClick();
		idle();
		// Tapping the frame has started MultPictureActivity for a result.
		ShadowActivity.IntentForResult multRequest = shadowOf(editor).getNextStartedActivityForResult();
		final MultPictureActivity mult = Robolectric.buildActivity(MultPictureActivity.class, multRequest.intent).setup().get();
		ViewGroup strip = (ViewGroup) mult.findViewById(R.id.pictureLayout);
		// The strip's last cell comes after the three pictures; its image is tapped to add a
		// fourth.
		strip.getChildAt(strip.getChildCount() - 1).findViewById(R.id.image).performClick();
		tapPopup("相册图片");
		// Index 1 is a different photo from the first page's.
		String added = pickPhoto(mult, 1);
		crop(mult);
		// The fourth picture is in once the list holds four entries.
		assertTrue(settle(() -> mult.pictureList.size() == 4));
		mult.findViewById(R.id.btn_confirm).performClick();
		// The confirmed pictures go back to the editor as MultPictureActivity's result.
		shadowOf(editor).receiveResult(multRequest.intent, shadowOf(mult).getResultCode(), shadowOf(mult).getResultIntent());
		idle();

		// preview (saved as a draft), then publish from the share screen
		WebpagePreview preview = preview(editor);
		preview.findViewById(R.id.magazine_share).performClick();
		final WebpageShare share = Steps.next(preview, WebpageShare.class);
		((EditText) share.findViewById(R.id.magazine_title)).setText("海边的周末");
		((CheckBox) share.findViewById(R.id.btn_agree)).setChecked(true);
		// Sending needs a title and the ticked agreement box.
		share.findViewById(R.id.btn_share_send).performClick();
		final String mid = editor.getMagazine().getMid();

		// another user sees the published magazine with its pages, pictures and text
		final String other = Steps.session("13800000002", "123456");
		// Publishing reaches the backend later, so the detail is fetched until it holds the title.
		assertTrue(settle(() -> Steps.api(other, "magazine/detail.json", "mid", mid).contains("海边的周末")));
		JSONObject magazine = new JSONObject(Steps.api(other, "magazine/detail.json", "mid", mid));
		JSONArray pages = magazine.getJSONArray("pages");
		assertEquals(2, pages.length());
		JSONObject first = pages.getJSONObject(0);
		// The first page's picture is compared with the photo picked first.
		assertSameColour(picked, first.getJSONArray("picture").getJSONObject(0).getString("url"));
		JSONObject paragraph = first.getJSONArray("paragraph").getJSONObject(0);
		assertEquals("海边的早晨", paragraph.getString("txt"));
		// The server renders the text into an image at url1, which must have bytes.
		assertTrue(Steps.get(paragraph.getString("url1")).length > 0);
		JSONArray frame2 = pages.getJSONObject(1).getJSONArray("picture");
		// The second page's frame holds the three template pictures and the added fourth at index
		// 3.
		assertEquals(4, frame2.length());
		assertSameColour(added, frame2.getJSONObject(3).getString("url"));
	}

	/**
	 * The multi-page path: a multi-page template's preview → 批量选图 → one photo a picture slot →
	 * the editor uploads them into the pages; its preview saves the magazine to the account.
	 */
	@Test
	public void fillsAMultiPageTemplateWithPhotosPickedAtOnce() throws Exception {
		// Three photos, one per picture slot of the multi-page template.
		PageModeSelectActivity modes = templates(3);
		// The multi-page tab loads its own grid of templates.
		modes.findViewById(R.id.btn_multi_page).performClick();
		idle();
		final AdapterView<?> grid = ((PullToRefreshGridView) modes.findViewById(R.id.gv_multipage_list)).getRefreshableView();
		// Waits until the grid is loaded and its first item is m1.
		assertTrue(settle(() -> grid.getAdapter().getCount() > 0
				&& "m1".equals(((MultiPageData) grid.getAdapter().getItem(0)).pid)));
		grid.performItemClick(null, 0, 0);
		// Tapping a multi-page template opens its preview, not the editor.
		WebpagePreview template = Steps.next(modes, WebpagePreview.class);
		template.findViewById(R.id.magazine_share).performClick();
		// The batch pick opens the album for several photos at once.
		tapPopup("批量选图");
		PictureSelectActivity album = Steps.next(template, PictureSelectActivity.class);
		// The photos go into the slots in picking order.
		List<String> picked = choose(album, 0, 1, 2);
		final MagazineEditActivity editor = Steps.next(album, MagazineEditActivity.class);
		// The editor shows page 1 of 2 once it has built the pages from the picked photos.
		assertTrue(settle(() -> AppHost.screenText(editor).contains("1 / 2")));

		// Reading the detail with the author's own session checks what preview saved to the
		// account.
		preview(editor);
		String mine = Steps.session("13800000001", "123456");
		JSONArray pages = new JSONObject(Steps.api(mine, "magazine/detail.json", "mid", editor.getMagazine().getMid()))
				.getJSONArray("pages");
		assertEquals(2, pages.length());
		// Photo 0 fills page 1's only slot; photos 1 and 2 fill page 2's two slots in order.
		assertSameColour(picked.get(0), pages.getJSONObject(0).getJSONArray("picture").getJSONObject(0).getString("url"));
		assertSameColour(picked.get(1), pages.getJSONObject(1).getJSONArray("picture").getJSONObject(0).getString("url"));
		assertSameColour(picked.get(2), pages.getJSONObject(1).getJSONArray("picture").getJSONObject(1).getString("url"));
	}

	/** Logs in, puts the photos on the phone, and opens tab 3's 模板杂志 (the template screen). */
	private static PageModeSelectActivity templates(int photos) throws Exception {
		// Every test starts from the main screen, logged in as the first account.
		MainActivity main = Steps.main();
		Steps.login(main, "13800000001", "123456");
		// Photos are 640×1008 pixels each.
		Steps.photos(photos, 640, 1008);
		// The bottom tab bar opens tab 3; idle lets it lay out before its entry is tapped.
		main.findViewById(R.id.main_bottom_vmook_layout).performClick();
		idle();
		main.findViewById(R.id.vmook_dynamic).performClick();
		return Steps.next(main, PageModeSelectActivity.class);
	}

	/** Taps the editor's preview: it saves the magazine as a draft, then opens the preview. */
	private static WebpagePreview preview(final MagazineEditActivity editor) throws Exception {
		// Drains the activities started so far, so the check below sees only the preview's start.
		while (shadowOf(editor).getNextStartedActivity() != null) {
			// the screens started before (login, album, crop ...)
		}
		editor.findViewById(R.id.magazine_edit_preview).performClick();
		// Saving the draft takes network replies, so the start is waited for.
		assertTrue(settle(() -> shadowOf(editor).peekNextStartedActivity() != null));
		return Steps.next(editor, WebpagePreview.class);
	}

	/** Waits for the template grid to hold the template, then taps it. */
	private static void pickTemplate(final PageModeSelectActivity modes, final String pid) throws Exception {
		// The single-page templates' grid, reached through the pull-to-refresh wrapper.
		final AdapterView<?> grid = ((PullToRefreshGridView) modes.findViewById(R.id.gv_singlepage_list)).getRefreshableView();
		assertTrue("template " + pid + " not listed", settle(() -> position(grid, pid) >= 0));
		// Looked up again once the grid has settled, since the found index is not passed back by
		// settle.
		int position = position(grid, pid);
		grid.performItemClick(null, position, position);
		idle();
	}

	/**
	 * Linear search by pid; -1 when the template is not listed (yet).
	 */
	private static int position(AdapterView<?> grid, String pid) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (pid.equals(((PageData) grid.getAdapter().getItem(i)).pid)) {
				return i;
			}
		}
		return -1;
	}

	/** The editor's page area: the page view's drawn page. */
	private static View page(MagazineEditActivity editor) {
		// Pending main-looper work runs first, so the page view shows the current page.
		idle();
		return editor.findViewById(R.id.rl_fragment_pageview);
	}

	/**
	 * Picks the photo at the index (newest first) in the album screen the activity opened for a
	 * result, and hands its answer back; returns the picked file's path.
	 */
	private static String pickPhoto(Activity from, int index) throws Exception {
		// The album screen was started for a result by the activity given.
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		PictureSelectActivity album = Robolectric.buildActivity(PictureSelectActivity.class, request.intent).setup().get();
		String picked = choose(album, index).get(0);
		// The album's answer goes back to the activity that asked for it, which then asks for the
		// crop.
		shadowOf(from).receiveResult(request.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		idle();
		return picked;
	}

	/** Taps the photos at the indexes (newest first) in the album screen, then 下一步; returns their paths. */
	private static List<String> choose(PictureSelectActivity album, int... indexes) {
		// The thumbnails are laid out and tagged before they are searched.
		idle();
		List<String> paths = new ArrayList<String>();
		for (int index : indexes) {
			// Each thumbnail's tag is its index as a string.
			final String tag = String.valueOf(index);
			find(album.findViewById(R.id.img_gridview), v -> v instanceof ImageView && tag.equals(v.getTag())).performClick();
			// The album keeps the chosen files in picking order, so the one just chosen is at the
			// count of paths chosen before it.
			paths.add(album.getSharefilesName().get(paths.size()));
		}
		// 下一步 ends the selection and returns or starts the next screen.
		album.findViewById(R.id.next_ll).performClick();
		idle();
		return paths;
	}

	/**
	 * Plays the system crop the activity asked for: writes the picture, scaled to the asked size,
	 * to the output file and answers OK.
	 */
	private static void crop(Activity from) throws Exception {
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		// The request must be the system crop intent.
		assertEquals("com.android.camera.action.CROP", request.intent.getAction());
		// The picture to crop is the file the intent's data points to.
		Bitmap source = BitmapFactory.decodeFile(request.intent.getData().getPath());
		// A request without outputX or outputY yields 0, and createScaledBitmap rejects a zero
		// size.
		Bitmap cropped = Bitmap.createScaledBitmap(source, request.intent.getIntExtra("outputX", 0),
				request.intent.getIntExtra("outputY", 0), true);
		// The result is written to the file named by the EXTRA_OUTPUT uri.
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream out = new FileOutputStream(output.getPath());
		cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// RESULT_OK with an empty intent; the picture goes back only through the output file.
		shadowOf(from).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
		idle();
	}

	private static void tapPopup(String item) {
		idle();
		// Taps the first visible TextView in the latest popup whose text is the item.
		find(latestPopup().getContentView(), v -> v instanceof TextView && item.contentEquals(((TextView) v).getText()))
				.performClick();
		idle();
	}

	private static PopupWindow latestPopup() {
		idle();
		// The latest popup window the application has shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The uploaded picture the backend serves has the colour of the phone's photo. */
	private static void assertSameColour(String photo, String url) throws Exception {
		byte[] bytes = Steps.get(url);
		Bitmap uploaded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		Bitmap original = BitmapFactory.decodeFile(photo);
		// Only the centre pixels are compared; each channel may differ by up to 15 to allow for
		// JPEG and scaling.
		int a = uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 2);
		int b = original.getPixel(original.getWidth() / 2, original.getHeight() / 2);
		assertTrue(url + " is not the picked photo", Math.abs(Color.red(a) - Color.red(b)) < 16
				&& Math.abs(Color.green(a) - Color.green(b)) < 16 && Math.abs(Color.blue(a) - Color.blue(b)) < 16);
	}

	/**
	 * Depth-first search in child order; a view that is not visible is skipped with all its
	 * children, and null means no match.
	 */
	private static View find(View root, java.util.function.Predicate<View> match) {
		if (root == null || root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (match.test(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View hit = find(((ViewGroup) root).getChildAt(i), match);
				if (hit != null) {
					return hit;
				}
			}
		}
		return null;
	}

	private static void idle() {
		// Runs the main-thread work that is due now, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, delayed posts included, until the condition holds (network replies come meanwhile). */
	private static boolean settle(final Callable<Boolean> condition) throws Exception {
		// Each attempt moves the clock 200 ms and then checks; idleUntil gives up after 15000 ms.
		return AppHost.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return condition.call();
		}, 15000);
	}

}
