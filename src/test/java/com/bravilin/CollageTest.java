package com.bravilin;

import static com.bravilin.CardSteps.cardScreen;
import static com.bravilin.CardSteps.find;
import static com.bravilin.CardSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bravilin.ui.activity.setting.EZShareSetting;
import com.lz.EZApplication;
import com.lz.imageview.AppUtil;
import com.lz.imageview.PhotoHostActive;
import com.lz.pintu.MubanActivity;
import com.lz.pintu.PinjieActivity;
import com.lz.pintu.PintuFolderSelectActivity;
import com.lz.pintu.PosterActivity;
import com.lz.pintu.PosterModel;
import com.lz.pintu.posterView.PosterView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Collages from the card screen's settings: stitch, template and poster. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTest {

	@Test
	public void stitchesAndTemplatesTwoPhotosAtTheirSizes() throws Exception {
		Steps.photos(2, 200, 100);
		PintuFolderSelectActivity select = collages(cardScreen(0));
		File folder = AppUtil.getEditFolder();

		// stitch: the two photos one above the other, screen wide, 15 px borders
		pick(select, 0, 1);
		find(select.getWindow().getDecorView(), Button.class, select.getString(R.string.puzzle_join_title)).performClick();
		ShadowActivity.IntentForResult request = shadowOf(select).getNextStartedActivityForResult();
		PinjieActivity stitch = Robolectric.buildActivity(PinjieActivity.class, request.intent).setup().get();
		stitch.findViewById(R.id.btn_save).performClick();
		File[] saved = folder.listFiles((dir, name) -> name.startsWith("pj_"));
		assertEquals(1, saved.length);
		Bitmap out = BitmapFactory.decodeFile(saved[0].getPath());
		int width = stitch.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, out.getWidth());
		assertEquals(15 + 2 * ((width - 30) / 2 + 15), out.getHeight(), 2);
		// back on the picker, which clears its choice
		shadowOf(select).receiveResult(request.intent, shadowOf(stitch).getResultCode(), shadowOf(stitch).getResultIntent());

		// template: the first two-photo layout, saved as drawn on the screen
		pick(select, 0, 1);
		find(select.getWindow().getDecorView(), Button.class, select.getString(R.string.puzzle_module_title)).performClick();
		MubanActivity template = Robolectric.buildActivity(MubanActivity.class,
				shadowOf(select).getNextStartedActivityForResult().intent).setup().get();
		View drawn = template.findViewById(R.id.template_layout_view);
		template.findViewById(R.id.btn_save).performClick();
		// a second tap before the save is made still gives one picture
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		template.findViewById(R.id.btn_save).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		saved = folder.listFiles((dir, name) -> name.startsWith("pt_"));
		assertEquals(1, saved.length);
		out = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(drawn.getWidth(), out.getWidth());
		assertEquals(drawn.getHeight(), out.getHeight());
	}

	/** Setting tab → collage: the photo picker. */
	private static PintuFolderSelectActivity collages(PhotoHostActive host) {
		host.findViewById(R.id.ezshare_setting).performClick();
		EZShareSetting setting = tab(host, EZShareSetting.class);
		setting.findViewById(R.id.st_puzzle).performClick();
		return Steps.next(setting, PintuFolderSelectActivity.class);
	}

	private static void pick(PintuFolderSelectActivity select, int... photos) {
		GridView grid = find(select.getWindow().getDecorView(), GridView.class, null);
		for (int p : photos) {
			grid.performItemClick(null, p, p);
		}
	}

	@Test
	public void makesAPosterWithThePhotoTurnedAsTheFingersTurnedIt() throws Exception {
		// a photo on the phone: left half red, right half blue
		List<File> photos = Steps.photos(1, 200, 200);
		Bitmap split = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(split);
		canvas.drawColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		canvas.drawRect(0, 0, 100, 200, red);
		try (FileOutputStream out = new FileOutputStream(photos.get(0))) {
			split.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		PintuFolderSelectActivity select = collages(cardScreen(0));
		pick(select, 0);
		find(select.getWindow().getDecorView(), Button.class, select.getString(R.string.puzzle_poster)).performClick();
		PosterModel models = Steps.next(select, PosterModel.class);
		GridView modelGrid = (GridView) models.findViewById(R.id.poster_gridview);
		modelGrid.performItemClick(null, 0, 0); // the first one-photo template
		PosterActivity poster = Steps.next(models, PosterActivity.class);
		LinearLayout content = (LinearLayout) poster.findViewById(R.id.poster_view);
		PosterView view = (PosterView) content.getChildAt(0);

		// the photo's frame in this template (poster pixels 52,69-1027,1698), on the screen
		float cx = (52 + 1027) / 2f * PosterActivity.displaywidth / PosterActivity.BITMAPWIDTH;
		float cy = (69 + 1698) / 2f * PosterActivity.displayheight / PosterActivity.BITMAPHEIGHT;
		// two fingers on the photo, side by side, turn a quarter turn clockwise until one is
		// straight above the other, far enough apart that the float difference of their heights
		// rounds down, as touch coordinates often do
		float d = cy / 2;
		while ((double) (cy + d) - (cy - d) <= (cy + d) - (cy - d)) {
			d += 0.01f;
		}
		long t = SystemClock.uptimeMillis();
		touch(view, t, MotionEvent.ACTION_DOWN, cx - d, cy);
		touch(view, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				cx - d, cy, cx + d, cy);
		touch(view, t + 400, MotionEvent.ACTION_MOVE, cx, cy - d, cx, cy + d);
		touch(view, t + 800, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				cx, cy - d, cx, cy + d);
		touch(view, t + 810, MotionEvent.ACTION_UP, cx, cy - d);

		File folder = AppUtil.getEditFolder();
		poster.findViewById(R.id.btn_save).performClick();
		File[] saved = folder.listFiles((dir, name) -> name.startsWith("yspt_"));
		assertEquals(1, saved.length);
		Bitmap out = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(content.getWidth(), out.getWidth());
		assertEquals(content.getHeight(), out.getHeight());
		// turned clockwise by a quarter: the red half is now on top, the blue one below
		assertQuarterTurned(out, (int) cx, (int) cy, 30);

		// the poster view's own export at the full poster size (no button of this version calls
		// it): the photo keeps the same turn and size
		view.saveMyBitmap();
		File[] full = new File(EZApplication.fileDir, "pinjie").listFiles();
		assertEquals(1, full.length);
		out = BitmapFactory.decodeFile(full[0].getPath());
		assertEquals(PosterActivity.BITMAPWIDTH, out.getWidth());
		assertEquals(PosterActivity.BITMAPHEIGHT, out.getHeight());
		assertQuarterTurned(out, (52 + 1027) / 2, (69 + 1698) / 2, 100);
	}

	/** Red (under the template's tint) above the centre, blue below, on both sides of it. */
	private static void assertQuarterTurned(Bitmap b, int cx, int cy, int r) {
		assertTrue("top left red", isRed(b.getPixel(cx - r, cy - r)));
		assertTrue("top right red", isRed(b.getPixel(cx + r, cy - r)));
		assertTrue("bottom left blue", !isRed(b.getPixel(cx - r, cy + r)));
		assertTrue("bottom right blue", !isRed(b.getPixel(cx + r, cy + r)));
	}

	private static boolean isRed(int pixel) {
		return Color.red(pixel) > Color.blue(pixel) + 60;
	}

	/** A touch event with one or two pointers at the given points, sent to the view. */
	private static void touch(View view, long time, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		MotionEvent e = MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}
}
