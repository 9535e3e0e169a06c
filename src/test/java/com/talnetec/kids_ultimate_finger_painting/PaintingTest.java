/*
 * Exercises the painting side of the app under Robolectric: the Select launcher screen, a fresh
 * Colorbook, finger strokes, undo and the back-key exit prompt. Every test starts Colorbook
 * through App.startPainting. It then reads back the drawing bitmap, its recording canvas and the
 * display surface's shadow, so the assertions check recorded draw calls and bitmap identity rather
 * than pixels drawn by strokes. The application object, a GlobalState, is shared by all the
 * activities and is reset before each test.
 */
package com.talnetec.kids_ultimate_finger_painting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class PaintingTest {

	@Before
	public void freshApp() {
		// Colorbook's drawing state is static; a new process would start from the defaults.
		((GlobalState) RuntimeEnvironment.getApplication()).intNewOrientation = -1;
	}

	@Test
	public void launcherButtonsOpenTheirScreens() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(Select.class.getName(), App.resolve(main));
		Activity select = Robolectric.setupActivity(Select.class);
		// Buttons and action suffixes are paired by index: Start goes with the Colorbook action,
		// and HowTo, About and Apps with the numbered ones.
		int[] buttons = {R.id.Start, R.id.HowTo, R.id.About, R.id.Apps};
		String[] actions = {"Colorbook", "30", "20", "40"};
		for (int i = 0; i < buttons.length; i++) {
			select.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(select).getNextStartedActivity();
			assertEquals("com.talnetec.kids_ultimate_finger_painting." + actions[i], started.getAction());
			// Only the first two actions are resolved to an activity class; for About and Apps
			// only the action string is compared.
			if (i < 2) {
				assertEquals(i == 0 ? Colorbook.class.getName() : guide_main_menu.class.getName(), App.resolve(started));
			}
		}
	}

	@Test
	public void startShowsBlankCanvasAndDefaultPen() {
		Colorbook painting = App.startPainting().get();
		assertEquals(0xffffffff, App.drawing().getPixel(10, 10));
		// -1 is 0xffffffff read as a signed int, so the last recorded operation on the surface
		// filled it with opaque white.
		assertTrue(shadowOf(App.display(painting).getSurfaceBitmap()).getDescription().endsWith("draw color -1"));
		assertEquals(R.drawable.shapecontinuous, App.drawableOf(painting, R.id.BrushShape));
		// The default pen is opaque green, read from the background of the colour swatch.
		assertEquals(0xff00ff00, ((ColorDrawable) painting.findViewById(R.id.BrushColor).getBackground()).getColor());
		assertEquals(R.drawable.menuundoinactive, App.drawableOf(painting, R.id.Undo));
	}

	@Test
	public void strokeDrawsAndUndoTakesItBack() {
		Colorbook painting = App.startPainting().get();
		// Counting from the current total keeps the check independent of lines drawn during setup;
		// one stroke adds exactly three.
		int before = shadowOf(App.drawingCanvas()).getLinePaintHistoryCount();
		App.stroke(painting, 100, 200);
		ShadowCanvas canvas = shadowOf(App.drawingCanvas());
		assertEquals(before + 3, canvas.getLinePaintHistoryCount());
		ShadowCanvas.LinePaintHistoryEvent last = canvas.getDrawnLine(canvas.getLinePaintHistoryCount() - 1);
		// The paper starts 114 px down, so the finger's y lands 114 px higher on the drawing.
		assertEquals(110f, last.startX, 0);
		// Worked through, x goes 100 → 110 and y goes 200 − 114 = 86 → 96, and the segment ends 10
		// px further on both axes.
		assertEquals(96f, last.startY, 0);
		assertEquals(120f, last.stopX, 0);
		assertEquals(106f, last.stopY, 0);
		assertEquals(0xff00ff00, last.paint.getColor());
		assertSame(App.drawing(), App.display(painting).getShownBitmap());
		assertEquals(R.drawable.menuundoactive, App.drawableOf(painting, R.id.Undo));

		android.graphics.Bitmap drawn = App.drawing();
		painting.findViewById(R.id.Undo).performClick();
		// Undo swaps in a different bitmap object rather than erasing in place, so identity is
		// compared, and the display must then show that new bitmap.
		assertFalse(drawn == App.drawing());
		assertSame(App.drawing(), App.display(painting).getShownBitmap());
		assertEquals(R.drawable.menuundoinactive, App.drawableOf(painting, R.id.Undo));
	}

	@Test
	public void undoGoesBackAtMostFiveStrokes() {
		Colorbook painting = App.startPainting().get();
		// Seven strokes are more than the five undo steps, so the limit is reached with history to
		// spare.
		for (int i = 0; i < 7; i++) {
			App.stroke(painting, 100, 200);
		}
		for (int i = 0; i < 5; i++) {
			assertEquals(R.drawable.menuundoactive, App.drawableOf(painting, R.id.Undo));
			painting.findViewById(R.id.Undo).performClick();
		}
		// After five undos the icon turns inactive, and a sixth click leaves the very same bitmap
		// in place.
		android.graphics.Bitmap oldest = App.drawing();
		assertEquals(R.drawable.menuundoinactive, App.drawableOf(painting, R.id.Undo));
		painting.findViewById(R.id.Undo).performClick();
		assertSame(oldest, App.drawing());
	}

	@Test
	public void backAsksBeforeClosing() {
		Colorbook painting = App.startPainting().get();
		// Back does not finish Colorbook directly; it opens prompt_app_exit, and the test hands
		// the prompt's result to the painting with App.returnResult.
		painting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		prompt_app_exit prompt = App.open(painting, prompt_app_exit.class).get();
		prompt.findViewById(R.id.ExitNo).performClick();
		assertTrue(prompt.isFinishing());
		App.returnResult(painting, prompt);
		assertFalse(painting.isFinishing());
		// After No, the painting still takes strokes.
		int before = shadowOf(App.drawingCanvas()).getLinePaintHistoryCount();
		App.stroke(painting, 100, 200);
		assertEquals(before + 3, shadowOf(App.drawingCanvas()).getLinePaintHistoryCount());

		painting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		prompt = App.open(painting, prompt_app_exit.class).get();
		prompt.findViewById(R.id.ExitYes).performClick();
		App.returnResult(painting, prompt);
		// Yes, by contrast, finishes the painting once its result arrives.
		assertTrue(painting.isFinishing());
	}
}
