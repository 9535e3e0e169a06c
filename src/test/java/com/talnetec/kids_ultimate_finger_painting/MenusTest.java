/*
 * Drives each painting menu from the toolbar as a user would and checks what Colorbook then does.
 * Menus are opened and answered through App, so results travel through the real onActivityResult.
 * Drawing is checked by counting and reading the shadow canvas's draw history, and screen state by
 * reading Colorbook's static fields and the Paper view's shadow. In these tests a touch at window
 * (x, y) lands at picture (x, y - 114), as the Line check shows: the finger comes up at y 220 and
 * the line ends at 106.
 */
package com.talnetec.kids_ultimate_finger_painting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

	private GlobalState gs;
	private ActivityController<Colorbook> controller;
	private Colorbook painting;

	@Before
	public void startPainting() {
		// The application object is what every menu casts to GlobalState, so changes made here
		// reach the screens.
		gs = (GlobalState) RuntimeEnvironment.getApplication();
		gs.intNewOrientation = -1;
		controller = App.startPainting();
		painting = controller.get();
	}

	private ShadowCanvas.LinePaintHistoryEvent lastLine() {
		ShadowCanvas canvas = shadowOf(App.drawingCanvas());
		// History is indexed from 0, so count minus 1 is the line drawn last.
		return canvas.getDrawnLine(canvas.getLinePaintHistoryCount() - 1);
	}

	@Test
	public void fileNewInTheOtherOrientationRotatesThenClears() {
		// The stroke first gives the drawing content that New must clear.
		App.stroke(painting, 100, 200);
		App.choose(painting, R.id.FileMenu, file_menu.class, R.id.New);
		file_new orientation = App.open(painting, file_new.class).get();
		// Tapping Landscape hands back ORIENTATION_LANDSCAPE, which differs from the current
		// portrait, so Colorbook requests a rotation instead of clearing at once.
		App.tap(painting, orientation, orientation.findViewById(R.id.Landscape));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, painting.getRequestedOrientation());

		// Robolectric does not rotate by itself; the qualifiers and configurationChange stand in
		// for the phone turning.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(new Configuration(painting.getResources().getConfiguration()));
		// Runs the work posted to the main looper during the change, before the results are read.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap drawing = App.drawing();
		assertEquals(470, drawing.getWidth());
		// The pixel is white, so the new drawing was cleared.
		assertEquals(0xffffffff, drawing.getPixel(400, 100));
		assertEquals(206, App.display(painting).getSurfaceBitmap().getHeight());
		// With nothing to undo after the clear, the Undo button shows its inactive icon.
		assertEquals(R.drawable.menuundoinactive, App.drawableOf(painting, R.id.Undo));
	}

	@Test
	public void fileLoadDrawsThePickedPictureOnceTheSurfaceIsBack() throws Exception {
		App.loadFromGallery(controller, file_menu.class, App.galleryPicture(painting));
		// These match galleryPicture's 100 by 200 image.
		assertEquals(100f, gs.fltWidth, 0);
		assertEquals(200f, gs.fltHeight, 0);
		assertNull(gs.uri);
		// The drawing must be on screen after the restart, not only in memory.
		assertSame(App.drawing(), App.display(painting).getShownBitmap());
	}

	@Test
	public void aPictureThatCannotBeReadLeavesThePaintingWorking() {
		// The file does not exist, so decoding gives nothing, yet the painting screen must carry
		// on.
		App.loadFromGallery(controller, file_menu.class, Uri.parse("file:///nowhere/missing.png"));
		assertNull(gs.uri);
		assertSame(App.drawing(), App.display(painting).getShownBitmap());
		int[] before = App.figures();
		App.stroke(painting, 100, 200);
		// Three lines for down, two moves and up show that the pen still draws after the failed
		// load.
		assertEquals(3, App.figuresSince(before)[0]);
	}

	@Test
	public void fileTemplateLoadsTheChosenTemplate() {
		App.choose(painting, R.id.FileMenu, file_menu.class, R.id.Template);
		file_template chooser = App.open(painting, file_template.class).get();
		ViewGroup pictures = chooser.findViewById(R.id.root);
		// One button per template_ drawable, so this count changes when templates are added or
		// removed.
		assertEquals(32, pictures.getChildCount());
		View picture = pictures.getChildAt(5);
		assertTrue(painting.getResources().getResourceEntryName(App.drawableOf(picture)).startsWith("template_"));
		// Zeroed so that the 160 checked afterwards can only come from loading the template.
		gs.fltWidth = 0;
		App.tap(painting, chooser, picture);
		// The chooser's result carries the tapped picture's drawable id.
		assertEquals(App.drawableOf(picture), shadowOf(chooser).getResultIntent().getIntExtra("id", 0));
		assertEquals(160f, gs.fltWidth, 0);
		assertNull(gs.uri);
		assertSame(App.drawing(), App.display(painting).getShownBitmap());
	}

	@Test
	public void fileSaveWritesAPicture() throws Exception {
		App.choose(painting, R.id.FileMenu, file_menu.class, R.id.Save);
		File[] saved = new File(Environment.getExternalStorageDirectory(), "KidsUltimateFingerPainting")
				.listFiles((folder, name) -> name.matches("\\d{8}-\\d{6}\\.png"));
		assertEquals(1, saved.length);
		assertNotNull(ImageIO.read(saved[0]));
		// The folder, not the file, is what is expected to be scanned.
		App.assertScannedWithoutMediaMounted(saved[0].getParentFile());
	}

	@Test
	public void aFolderThatCannotBeWrittenLeavesThePaintingUnsavedAndWorking() throws Exception {
		App.stroke(painting, 100, 200);
		App.blockFolder("KidsUltimateFingerPainting");
		// As on a phone, a file that is missing decodes to no picture.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		App.choose(painting, R.id.FileMenu, file_menu.class, R.id.Save);
		// The save failed, so the drawing still counts as changed.
		assertTrue(gs.blnDrawingChanged);
		// A full stop and restart must still show the current drawing.
		controller.pause().stop().restart().resume();
		assertSame(App.drawing(), App.display(painting).getShownBitmap());
	}

	@Test
	public void eachShapeDrawsItsFigureAndShowsOnTheToolbar() {
		int[] buttons = {R.id.Dots, R.id.Continuous, R.id.Line, R.id.Triangle, R.id.Rectangle, R.id.RoundedRectangle, R.id.Circle, R.id.Star};
		int[] icons = {R.drawable.shapedots, R.drawable.shapecontinuous, R.drawable.shapeline, R.drawable.shapetriangle,
				R.drawable.shaperectangle, R.drawable.shaperoundedrectangle, R.drawable.shapecircle, R.drawable.shapestar};
		// Lines, paths, rectangles, rounded rectangles and circles for a stroke of pen down, two moves, up.
		int[][] figures = {{0, 0, 0, 0, 0}, {3, 0, 0, 0, 0}, {3, 0, 0, 0, 0}, {0, 3, 0, 0, 0}, {0, 0, 3, 0, 0},
				{0, 0, 0, 3, 0}, {0, 0, 0, 0, 3}, {0, 3, 0, 0, 0}};
		for (int i = 0; i < buttons.length; i++) {
			// Opens the shape menu and taps the button, so the result goes back to the painting.
			App.choose(painting, R.id.BrushShape, brush_shape_menu.class, buttons[i]);
			// The toolbar's shape button must now show that shape's icon.
			assertEquals(icons[i], App.drawableOf(painting, R.id.BrushShape));
			int[] before = App.figures();
			App.stroke(painting, 100, 200);
			// The counts are compared after the stroke, measured against the history taken just
			// before it.
			assertArrayEquals(figures[i], App.figuresSince(before));
			if (buttons[i] == R.id.Line) {
				// The line runs from where the finger went down to where it came up.
				assertEquals(100f, lastLine().startX, 0);
				assertEquals(106f, lastLine().stopY, 0);
			}
		}
		// The first circle drawn, from the Circle step, has radius 25.
		assertEquals(25f, shadowOf(App.drawingCanvas()).getDrawnCircle(0).radius, 0);

		// A fill where the pen already has the colour ends at once.
		App.choose(painting, R.id.BrushColor, brush_color_menu.class, R.id.Eraser);
		App.choose(painting, R.id.BrushShape, brush_shape_menu.class, R.id.Fill);
		assertEquals(R.drawable.shapefill, App.drawableOf(painting, R.id.BrushShape));
		int[] before = App.figures();
		App.stroke(painting, 100, 200);
		// An all-zero array: nothing at all was drawn.
		assertArrayEquals(new int[5], App.figuresSince(before));
		// A finger that slides off the picture onto the toolbar fills nothing there.
		App.touch(painting, MotionEvent.ACTION_DOWN, 100, 200);
		// Window y 50 lies above the picture's top, since window y 200 already lands at picture y
		// 86.
		App.touch(painting, MotionEvent.ACTION_MOVE, 100, 50);
		App.touch(painting, MotionEvent.ACTION_UP, 100, 50);
		assertSame(App.drawing(), App.display(painting).getShownBitmap());
	}

	@Test
	public void snowflakeGoesThroughItsStyleMenu() {
		// Passing 0 opens the shape menu without tapping, so Snowflake can be clicked and its sub
		// menu followed.
		brush_shape_menu shapes = App.choose(painting, R.id.BrushShape, brush_shape_menu.class, 0);
		shapes.findViewById(R.id.Snowflake).performClick();
		brush_snowflake_style_menu style = App.open(shapes, brush_snowflake_style_menu.class).get();
		style.findViewById(R.id.BrushStyleHueCycling).performClick();
		((SeekBar) style.findViewById(R.id.SnowflakeSpokesProgress)).setProgress(100);
		assertEquals("100", ((TextView) style.findViewById(R.id.ShapeSpokes)).getText().toString());
		// The style menu answers the shape menu first, which then hands back the snowflake shape.
		App.tap(shapes, style, style.findViewById(R.id.SnowflakeSettingsOk));
		// The shape menu's result then goes to the painting.
		App.returnResult(painting, shapes);
		// 1 is the position of BrushStyleHueCycling in STYLE_BUTTONS.
		assertEquals(1, gs.intSnowflakeStyle);
		assertEquals(100, gs.intSnowflakeSpokes);
		assertEquals(R.drawable.shapesnowflake, App.drawableOf(painting, R.id.BrushShape));

		int[] before = App.figures();
		App.touch(painting, MotionEvent.ACTION_DOWN, 100, 200);
		// At 100 spokes the snowflake steps one pixel round a radius of 25: many spokes, all from the finger.
		assertTrue(App.figuresSince(before)[0] > 40);
		assertEquals(100f, lastLine().startX, 0);
		// The finger went down at window y 200, which is picture y 86, so the spokes start there.
		assertEquals(86f, lastLine().startY, 0);
	}

	@Test
	public void clipartBecomesTheStampAndStaysItAfterAReload() {
		brush_shape_menu shapes = App.choose(painting, R.id.BrushShape, brush_shape_menu.class, 0);
		shapes.findViewById(R.id.Cliparts).performClick();
		file_template cliparts = App.open(shapes, file_template.class).get();
		View clipart = ((ViewGroup) cliparts.findViewById(R.id.root)).getChildAt(0);
		assertTrue(painting.getResources().getResourceEntryName(App.drawableOf(clipart)).startsWith("clipart_"));
		// The clipart's id goes back to the shape menu, which stores the stamp Uri in gs.uri
		// before answering the painting.
		App.tap(shapes, cliparts, clipart);
		App.returnResult(painting, shapes);

		Bitmap stamp = ReflectionHelpers.getStaticField(Colorbook.class, "bitmapStamp");
		// The stamp bitmap loaded from the clipart is 64 pixels wide.
		assertEquals(64, stamp.getWidth());
		Bitmap icon = ((BitmapDrawable) ((ImageButton) painting.findViewById(R.id.BrushShape)).getDrawable()).getBitmap();
		// The toolbar button shows the very bitmap Colorbook keeps for the stamp icon.
		assertSame(ReflectionHelpers.getStaticField(Colorbook.class, "bitmapStampButton"), icon);

		controller.pause().stop();
		controller.restart().resume();
		// The same stamp object survives the stop and restart, so it was not reloaded.
		assertSame(stamp, ReflectionHelpers.getStaticField(Colorbook.class, "bitmapStamp"));
		assertSame(App.drawing(), App.display(painting).getShownBitmap());
	}

	@Test
	public void sizeOkDrawsFilledMirroredFiguresAndCancelKeepsTheSize() {
		App.choose(painting, R.id.BrushShape, brush_shape_menu.class, R.id.Rectangle);
		brush_size_menu size = App.choose(painting, R.id.BrushSize, brush_size_menu.class, 0);
		((SeekBar) size.findViewById(R.id.ShapeSizeProgress)).setProgress(39);
		assertEquals("40", ((TextView) size.findViewById(R.id.ShapeSize)).getText().toString());
		size.findViewById(R.id.ShapeFillToggle).performClick();
		size.findViewById(R.id.ShapeMirrorToggle).performClick();
		// OK with both toggles on hands back 3 and stores size 40.
		App.tap(painting, size, size.findViewById(R.id.BrushShapeSizeOk));

		ShadowCanvas canvas = shadowOf(App.drawingCanvas());
		int before = canvas.getRectPaintHistoryCount();
		App.touch(painting, MotionEvent.ACTION_DOWN, 100, 200);
		// With mirror on, one touch draws four rectangles.
		assertEquals(before + 4, canvas.getRectPaintHistoryCount());
		// The first rectangle is centred on the finger's picture point (100, 86); the other three
		// are its mirror images.
		float[][] centres = {{100, 86}, {220, 86}, {220, 270}, {100, 270}};
		for (int i = 0; i < 4; i++) {
			ShadowCanvas.RectPaintHistoryEvent rect = canvas.getDrawnRect(before + i);
			assertEquals(centres[i][0], rect.rect.centerX(), 0);
			assertEquals(centres[i][1], rect.rect.centerY(), 0);
			assertEquals(40f, rect.rect.width(), 0);
			// Fill on draws with Paint.Style.FILL.
			assertEquals(Paint.Style.FILL, rect.paint.getStyle());
		}

		size = App.choose(painting, R.id.BrushSize, brush_size_menu.class, 0);
		// The reopened menu starts from gs, so the saved size 40 shows as progress 39.
		assertEquals(39, ((SeekBar) size.findViewById(R.id.ShapeSizeProgress)).getProgress());
		((SeekBar) size.findViewById(R.id.ShapeSizeProgress)).setProgress(99);
		App.tap(painting, size, size.findViewById(R.id.BrushShapeSizeCancel));
		App.touch(painting, MotionEvent.ACTION_DOWN, 100, 200);
		// Cancel dropped the move to 99, so the rectangle is still 40 wide.
		assertEquals(40f, canvas.getLastDrawnRect().rect.width(), 0);
	}

	@Test
	public void sizeAndThicknessNeverReachZero() {
		brush_size_menu size = App.choose(painting, R.id.BrushSize, brush_size_menu.class, 0);
		((SeekBar) size.findViewById(R.id.ShapeSizeProgress)).setProgress(0);
		((SeekBar) size.findViewById(R.id.ShapeThicknessProgress)).setProgress(0);
		assertEquals("1", ((TextView) size.findViewById(R.id.ShapeSize)).getText().toString());
		App.tap(painting, size, size.findViewById(R.id.BrushShapeSizeOk));
		assertEquals(1, gs.intShapeSize);
		assertEquals(1, gs.intShapeThickness);
	}

	@Test
	public void colourChangesThePenAndTheToolbar() {
		brush_color_menu colours = App.choose(painting, R.id.BrushColor, brush_color_menu.class, 0);
		// The Brown button's background comes from its intButtonColor slot.
		assertEquals(0xff804000, ((ColorDrawable) colours.findViewById(R.id.Brown).getBackground()).getColor());
		App.tap(painting, colours, colours.findViewById(R.id.Brown));
		// After the tap, the toolbar's colour button shows the same colour.
		assertEquals(0xff804000, ((ColorDrawable) painting.findViewById(R.id.BrushColor).getBackground()).getColor());
		App.stroke(painting, 100, 200);
		// The pen draws with it too.
		assertEquals(0xff804000, lastLine().paint.getColor());
	}

	@Test
	public void paletteCyclingChangesTheColourFromDrawToDraw() {
		App.choose(painting, R.id.BrushStyle, brush_style_menu.class, R.id.BrushStylePaletteCycling);
		// Palette cycling is position 3 in STYLE_BUTTONS, and Colorbook stores it as the pen
		// style.
		assertEquals(3, gs.intPenStyle);
		App.touch(painting, MotionEvent.ACTION_DOWN, 100, 200);
		int first = lastLine().paint.getColor();
		App.touch(painting, MotionEvent.ACTION_MOVE, 110, 210);
		App.touch(painting, MotionEvent.ACTION_MOVE, 120, 220);
		// The colour steps along the palette from one draw to the next, from slot 1 to slot 2.
		assertEquals(gs.intButtonColor[1], first);
		assertEquals(gs.intButtonColor[2], lastLine().paint.getColor());
		App.touch(painting, MotionEvent.ACTION_UP, 120, 220);

		// The eraser is no palette entry to cycle from: after its first draw the cycle starts at
		// the first colour.
		App.choose(painting, R.id.BrushColor, brush_color_menu.class, R.id.Eraser);
		App.choose(painting, R.id.BrushStyle, brush_style_menu.class, R.id.BrushStylePaletteCycling);
		App.touch(painting, MotionEvent.ACTION_DOWN, 100, 200);
		App.touch(painting, MotionEvent.ACTION_MOVE, 110, 210);
		// After the eraser, the draws run from slot 0 and then slot 1.
		assertEquals(gs.intButtonColor[0], lastLine().paint.getColor());
		App.touch(painting, MotionEvent.ACTION_MOVE, 120, 220);
		assertEquals(gs.intButtonColor[1], lastLine().paint.getColor());
	}
}
