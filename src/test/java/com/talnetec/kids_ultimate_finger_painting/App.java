/*
 * Test helpers that drive screens through Robolectric. A screen's button starts an intent, open
 * checks the manifest and builds the target activity from that intent, and returnResult passes the
 * menu's result back through the shadow. openedBy is the shared state linking the two: open
 * records each opened activity and returnResult consumes the entry, so open must come before
 * returnResult. The rest reads Colorbook's static fields by reflection and counts canvas draws.
 */
package com.talnetec.kids_ultimate_finger_painting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

/** Drives the app as a user and the phone would, for the tests. */
final class App {
	private App() {}

	/** The class the phone's manifest resolves an intent to. */
	static String resolve(Intent intent) {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		// Returns null when no activity in the manifest matches.
		return info == null ? null : info.activityInfo.name;
	}

	/**
	 * Links each activity opened by open to the intent that started it, because receiveResult
	 * matches a result to a request through that intent.
	 */
	private static final Map<Activity, Intent> openedBy = new HashMap<>();

	/** Opens the screen an activity started, after checking the manifest sends it to cls. */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from the shadow's queue, so every open
		// consumes one started activity.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), resolve(started));
		// setup() runs create, start and resume; the intent is copied, so the one stored in
		// openedBy stays as it was started.
		ActivityController<T> controller = Robolectric.buildActivity(cls, new Intent(started)).setup();
		openedBy.put(controller.get(), started);
		return controller;
	}

	/** Hands the result a menu set back to the activity that started it. */
	static void returnResult(Activity from, Activity menu) {
		// Removing the entry means a second returnResult for the same menu has no request to
		// match.
		shadowOf(from).receiveResult(openedBy.remove(menu), shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
	}

	/** Taps a menu's button and hands the menu's result back to the screen that opened it. */
	static void tap(Activity from, Activity menu, View menuButton) {
		// The click runs the menu's listener, which sets the result before returnResult reads it.
		menuButton.performClick();
		returnResult(from, menu);
	}

	/** Opens a menu from a button of the screen and, unless menuButton is 0, taps it. */
	static <T extends Activity> T choose(Activity from, int button, Class<T> menuClass, int menuButton) {
		from.findViewById(button).performClick();
		T menu = open(from, menuClass).get();
		// 0 leaves the menu open for tests that work inside it first, then tap or returnResult.
		if (menuButton != 0) {
			tap(from, menu, menu.findViewById(menuButton));
		}
		return menu;
	}

	/** Start on the launcher screen, as a user does. */
	static ActivityController<Colorbook> startPainting() {
		Activity select = Robolectric.setupActivity(Select.class);
		select.findViewById(R.id.Start).performClick();
		return open(select, Colorbook.class);
	}

	/** The Games button: the painting screen saves its drawing, goes under the game and opens it. */
	static ActivityController<game_puzzle> openGame(ActivityController<Colorbook> painting) {
		painting.get().findViewById(R.id.Games).performClick();
		// The painting is stopped before the game is built, in the order the phone uses, so its
		// stop handling runs first.
		painting.pause().stop();
		return open(painting.get(), game_puzzle.class);
	}

	/** A portrait picture file in the gallery, 100 by 200. */
	static Uri galleryPicture(Activity a) throws IOException {
		File picture = new File(a.getCacheDir(), "picked.png");
		// A new TYPE_INT_RGB image is all black; it is written as a PNG into the cache folder and
		// returned as a file Uri.
		ImageIO.write(new BufferedImage(100, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
		return Uri.fromFile(picture);
	}

	/**
	 * File, Load: the gallery opens over the screen, which stops, and hands back the picture; the
	 * screen then comes back.
	 */
	static void loadFromGallery(ActivityController<? extends Activity> screen, Class<? extends Activity> fileMenu, Uri picture) {
		Activity a = screen.get();
		choose(a, R.id.FileMenu, fileMenu, R.id.Load);
		Intent pick = shadowOf(a).getNextStartedActivity();
		// Load must start a pick intent; the result then arrives while the screen is stopped and
		// before it restarts.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		screen.pause().stop();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		screen.restart().resume();
	}

	/** Puts a file where the app's folder on the phone's storage goes, so nothing can be saved there. */
	static void blockFolder(String name) throws IOException {
		File folder = new File(Environment.getExternalStorageDirectory(), name);
		File[] files = folder.listFiles();
		// listFiles gives null when the path is missing or is not a folder; that case is treated
		// as having no files.
		for (File file : files == null ? new File[0] : files) {
			file.delete();
		}
		folder.delete();
		// The plain file left under that name sits where the folder would be created.
		folder.createNewFile();
	}

	/** The gallery is told of the saved path, without the media-mounted broadcast only the system may send. */
	static void assertScannedWithoutMediaMounted(File saved) {
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
		// Every broadcast the application sent is checked, not just the latest one.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertNotEquals(Intent.ACTION_MEDIA_MOUNTED, sent.getAction());
		}
	}

	static void touch(Activity a, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are equal and meta state is 0; the event goes to the activity's
		// onTouchEvent, not to a view.
		a.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A finger stroke: down, two moves, up, in window coordinates. */
	static void stroke(Activity a, float x, float y) {
		touch(a, MotionEvent.ACTION_DOWN, x, y);
		touch(a, MotionEvent.ACTION_MOVE, x + 10, y + 10);
		touch(a, MotionEvent.ACTION_MOVE, x + 20, y + 20);
		touch(a, MotionEvent.ACTION_UP, x + 20, y + 20);
	}

	static ShadowDisplaySurfaceView display(Activity a) {
		// The shadow of the Paper view, which the tests use for getSurfaceBitmap and
		// getShownBitmap.
		return Shadow.extract(a.findViewById(R.id.Paper));
	}

	static Canvas drawingCanvas() {
		// Colorbook's static canvas, whose shadow records every draw that figures counts.
		return ReflectionHelpers.getStaticField(Colorbook.class, "tempCanvas");
	}

	/** The undo slot Colorbook draws on now. */
	static Bitmap drawing() {
		Bitmap[] slots = ReflectionHelpers.getStaticField(Colorbook.class, "mDrawing");
		// mDrawing holds the undo slots and intCurrentBitmap selects the slot in use.
		return slots[ReflectionHelpers.<Integer>getStaticField(Colorbook.class, "intCurrentBitmap")];
	}

	static int drawableOf(Activity a, int id) {
		return drawableOf(a.findViewById(id));
	}

	static int drawableOf(View imageView) {
		// getCreatedFromResId gives the resource id the drawable was loaded from, so the tests
		// compare it with R.drawable values.
		return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
	}

	/** How many lines, paths, rectangles, rounded rectangles and circles Colorbook has drawn. */
	static int[] figures() {
		// The array order is lines, paths, rects, round rects, circles; figuresSince and the
		// expected tables depend on it.
		ShadowLegacyCanvas canvas = Shadow.extract(drawingCanvas());
		return new int[] {canvas.getLinePaintHistoryCount(), canvas.getPathPaintHistoryCount(), canvas.getRectPaintHistoryCount(),
				canvas.getRoundRectPaintHistoryCount(), canvas.getCirclePaintHistoryCount()};
	}

	static int[] figuresSince(int[] before) {
		int[] now = figures();
		// Subtracts in place on the fresh array from figures(), leaving before unchanged; for
		// example, 5 lines before and 8 now give 3.
		for (int i = 0; i < now.length; i++) {
			now[i] -= before[i];
		}
		return now;
	}
}
