/*
 * Runs a single-screen finger-painting activity that draws strokes, shapes, stamps and flood fills
 * onto a SurfaceView and keeps a ring of six bitmaps for undo. A touch-down copies the current
 * ring slot into the next one and points tempCanvas at it; doDraw then paints into that bitmap
 * (four times when mirroring), and the bitmap is copied to the locked surface canvas. Each menu is
 * its own activity started by activateMenu, and onActivityResult reads the chosen values back,
 * mostly through the GlobalState application object, into static pen fields and the shared
 * penPaint. Loading a picture takes two steps: part 1 reads only the bounds and may request a
 * rotation, and part 2 decodes, scales and draws once the orientation matches, with surfaceCreated
 * finishing loads that a rotation interrupted. surfaceDestroyed writes a temp PNG that
 * surfaceCreated reads back, and the nested HueSpreadAndCycling keeps one colour-stepping state
 * for the pen and one for snowflake spokes.
 */
package com.talnetec.kids_ultimate_finger_painting;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.Stack;

/**
 * Implements SurfaceHolder.Callback so that surfaceCreated can size the undo bitmaps to the view
 * and surfaceDestroyed can write the temp file. Almost all state is static, so it lasts as long as
 * the process does, even when this activity instance is replaced.
 */
public class Colorbook extends Activity implements SurfaceHolder.Callback {

	private static final int intZero = 0;
	private static final int intOne = 1;
	private static final int intThree = 3;
	private static final int intEight = 8;
	private static final int intSeven = 7;
	private static final int int200 = 200;
	private static final int int255 = 255;
	/**
	 * Size of the mDrawing ring. ACTION_UP caps intCurrentUndo at one less than this (5), so undo
	 * never walks back onto the slot that a new stroke has just overwritten.
	 */
	private static final int intMaxUndos = 6;
	/**
	 * Subtracted from every touch Y while no animation is selected; choosing an animation sets
	 * intYOffset to 0 instead.
	 */
	private static final int intYYOffset = 114;
	/**
	 * During a flood fill the pen style steps its colour once every this many painted pixels.
	 */
	private static final int intFillCycleFrequency = 2000;
	/**
	 * During a flood fill the partial result is posted to the surface once every this many painted
	 * pixels.
	 */
	private static final int intFillUpdateFrequency = 20000;



	/**
	 * activateMenu appends these codes to the intent action string, and onActivityResult matches
	 * intMainMenu against them to decide what the returned value means.
	 */
	private static final int MAIN_MENU_FILE = 1;
	private static final int MAIN_MENU_SHAPE = 3;
	private static final int MAIN_MENU_SIZE = 4;
	private static final int MAIN_MENU_COLOR = 5;
	private static final int MAIN_MENU_STYLE = 6;
	private static final int MAIN_MENU_ANIMATION = 8;
	private static final int MAIN_MENU_GAMES = 9;
	private static final int PROMPT_APP_EXIT = 10;
	private static final int ABOUT = 20;
	private static final int GUIDE_MAIN_MENU = 30;
	private static final int OTHER_APPS = 40;
	private static final int APP_SUPPORT_PLEAD = 21;


	
	/**
	 * Values returned in the file menu's "returnKey" extra. SUB_MENU_FILE_NEW and
	 * SUB_MENU_TEMPLATE are also launched as menus of their own, SUB_MENU_MEDIASTORE marks a
	 * pending image pick, and SUB_MENU_STAMP tells loadImageToCanvasPart2 to keep the image as a
	 * stamp instead of drawing it.
	 */
	private static final int SUB_MENU_FILE_NEW = 11;
	private static final int SUB_MENU_MEDIASTORE = 12;
	private static final int SUB_MENU_TEMPLATE = 13;
	private static final int SUB_MENU_STAMP = 14;

	private static final int SUB_MENU_SAVE = 15;
	
	/**
	 * Touch phase of the current event. The line shape (3) draws a point on DOWN and its segment
	 * on UP, and colour stepping for lines waits for UP.
	 */
	private static final int PEN_ACTION_NONE = 0;
	private static final int PEN_ACTION_DOWN = 1;
	private static final int PEN_ACTION_MOVING = 3;
	private static final int PEN_ACTION_UP = 4;

	/**
	 * Equal to 2^24, so rnd.nextInt(int24bit) gives a random RGB value with a zero alpha byte;
	 * every caller follows it with setAlpha(255).
	 */
	private static final int int24bit = 16777216;
	/**
	 * Used both as the per-channel closeness limit in clearCanvas and as the longest side of the
	 * stamp button image.
	 */
	private static final int int32 = 32;


	/**
	 * onActivityResult maps every non-zero animation choice to BRUSH_ANIMATION_RANDOM, and
	 * updatePhysics has cases only for NONE and RANDOM.
	 */
	public static final int BRUSH_ANIMATION_NONE = 0;
	public static final int BRUSH_ANIMATION_BOUNCE = 1;
	public static final int BRUSH_ANIMATION_FRACTALS = 2;
	public static final int BRUSH_ANIMATION_KALEIDOSCOPE = 3;
	public static final int BRUSH_ANIMATION_OBJECTS = 4;
	public static final int BRUSH_ANIMATION_RANDOM = 5;


	/**
	 * Shared by the pen and the snowflake. doDraw, plot4points and the fill step the colour for
	 * the cycling and random styles; SOLID, NEON and REVERSE_NEON have no case there, so the
	 * colour stays as set.
	 */
	private static final int STYLE_SOLID = 0;
	private static final int STYLE_HUE_CYCLE = 1;
	private static final int STYLE_RANDOM_HUE = 2;
	private static final int STYLE_PALETTE_CYCLE = 3;
	private static final int STYLE_RANDOM_PALETTE = 4;
	private static final int STYLE_RANDOM_COLOR = 5;
	private static final int STYLE_NEON = 6;
	private static final int STYLE_REVERSE_NEON = 7;


	/**
	 * True while no menu activity is open; activateMenu clears it and onActivityResult sets it
	 * again, so a double tap cannot start two menus.
	 */
	private static boolean bMainMenuClosed;
	/**
	 * -1 as an ARGB int is 0xFFFFFFFF, opaque white.
	 */
	private static int intCanvasColor = -1;
	/**
	 * intPenColor indexes gs.intButtonColor; intCurrentPenColor is the next index used by palette
	 * cycling and stays in 0..6.
	 */
	private static int intPenColor;
	private static int intCurrentPenColor;
	private static int intPenSize;
	private static int intShape;
	private static int intSnowflakeStyle;
	/**
	 * Stamp aspect factors, each at most 1: the longer side of the stamp gets 1 and the shorter
	 * side gets shorter/longer.
	 */
	private static float fltMultiplierX, fltMultiplierY;
	private static int intSnowflakeSpokes;
	private static int intSnowflakeHueSpread;
	private static int intShapeSize;
	/**
	 * FILL or STROKE; setPenColor copies it into penPaint.
	 */
	private static Paint.Style intShapeStyle;
	private static int intPenHueSpread;
	/**
	 * Orientation as reported by Configuration; it is compared with gs.intNewOrientation to decide
	 * whether an image load has to wait for a rotation.
	 */
	private static int intOrientation;
	/**
	 * ARGB colour currently chosen; the random colour style and palette styles overwrite it while
	 * drawing.
	 */
	private static int intPaintColor;
	private static int intPenStyle;
	private static int intPenAnimation;
	private static int intPenAction;
	/**
	 * Set from the SurfaceView size in surfaceCreated; bitmap creation, fill bounds, mirroring and
	 * image scaling all use them.
	 */
	private static int intCanvasWidth;
	private static int intCanvasHeight;
	private static int intGreenMul;
	private static int intRedMul;
	private static int intBlueMul;
	/**
	 * Step size of the snowflake loop in doDraw; a larger step gives fewer spokes.
	 */
	private static int intSnowflakeSteps;
	/**
	 * intCurrentUndo counts how many undo steps are available (0..5); intCurrentBitmap is the ring
	 * slot that tempCanvas draws into.
	 */
	private static int intCurrentUndo;
	private static int intCurrentBitmap;
	/**
	 * Cache key for the triangle and star path: when it differs from intShapeSize the path is
	 * rebuilt, and writing 0 forces a rebuild.
	 */
	private static int intLastShapeSize;
	/**
	 * Half the shape size; squares, circles, triangles, stamps and the snowflake radius all use
	 * it.
	 */
	private static int intXOffset;
	/**
	 * i is a static counter shared by the bitmap loops and the flood fill's posting counter.
	 */
	private static int intRound, i;
	private static float fltShape9, fltShape4;

	/**
	 * Previous and current pen positions; doDraw reads them for lines, and path shapes move by
	 * their difference.
	 */
	private static int oldX;
	private static int oldY;
	private static int newX;
	private static int newY;
	int intMainMenu;
	int intSubMenu;

	/**
	 * Touch coordinates after the Y offset; loadImageToCanvasPart2 also reuses them for the stamp
	 * button size.
	 */
	private static int xx, yy;
	private static int intStampWidth, intStampHeight;

	private static Bitmap[] mDrawing = new Bitmap[intMaxUndos];
	/**
	 * Every shape is drawn here rather than on the surface; its target bitmap is switched to the
	 * active ring slot.
	 */
	private static Canvas tempCanvas = new Canvas();
	/**
	 * Surface canvas locked by whichever method is drawing; the flood fill posts it and locks it
	 * again midway, so holders must not cache it.
	 */
	private static Canvas c;
	private static SurfaceView mSurfaceView; // Reference to parent SurfaceView for accessing its size
	private static SurfaceHolder mSurfaceHolder;

	/**
	 * Cleared while a touch is being drawn and set again afterwards; onTouchEvent ignores events
	 * that arrive while it is false.
	 */
	private static boolean blnNotDrawing;
	/**
	 * Set once surfaceCreated has drawn the picture named by gs.uri, so that a second
	 * surfaceCreated does not draw it again.
	 */
	private static boolean blnImageLoaded;


	private static Paint penPaint = new Paint();
	private static Path path = new Path();

	private static RectF rect;

	private static ImageButton UndoBtn, ShapeBtn, ColorBtn;

	private static Rect src, dst;
	private static Bitmap bitmapStamp, bitmapStampButton;

	private static int left, top, right, bottom;

	private static Random rnd = new Random();
	private static String strPathAndFileName;

	private static int intYOffset;


	/**
	 * Separate colour-stepping state for snowflake spokes, so they can cycle independently of the
	 * pen's own colour steps.
	 */
	private HueSpreadAndCycling Snowflake = new HueSpreadAndCycling();

	private HueSpreadAndCycling Pen = new HueSpreadAndCycling();

	GlobalState gs;


	//Activity lifecycle override functions
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InitializeUI();
	}


	/**
	 * Called from both onCreate and onConfigurationChanged. The buttons must be found before
	 * setDefaultDrawModes or restoreDrawModes runs, because setPenColor repaints ColorBtn and
	 * ShapeBtn.
	 */
	public void InitializeUI() {
		gs = ((GlobalState) getApplication());

		//SetupCanvas
		setContentView(R.layout.main);
		mSurfaceView = (SurfaceView) findViewById(R.id.Paper);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);

		// Pins the requested orientation to the one the device reports now; other orientation
		// requests in this class come from the new-document and image-loading steps.
		intOrientation = getResources().getConfiguration().orientation;
		if (intOrientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		gs.intOrientation = intOrientation;

		//Find buttons
		UndoBtn = (ImageButton) findViewById(R.id.Undo);
		ShapeBtn = (ImageButton) findViewById(R.id.BrushShape);
		ColorBtn = (ImageButton) findViewById(R.id.BrushColor);



		// Only the ring indexes are reset here; the bitmaps themselves are created in
		// surfaceCreated or clearCanvas.
		intCurrentBitmap = intZero;
		intCurrentUndo = intZero;

		//Setup up default draw modes if needed.
		if (gs.intNewOrientation == -1) {
			gs.intNewOrientation = intOrientation;
			setDefaultDrawModes();
		} else {
			restoreDrawModes();
		}

		// Define Main Menu Button Click Handlers
		ImageButton btnFile = (ImageButton) findViewById(R.id.FileMenu);
		btnFile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activateMenu(MAIN_MENU_FILE);
			}
		});

		ImageButton btnUndo = (ImageButton) findViewById(R.id.Undo);
		btnUndo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				undo();
			}
		});

		ImageButton btnShape = (ImageButton) findViewById(R.id.BrushShape);
		btnShape.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activateMenu(MAIN_MENU_SHAPE);
			}
		});

		ImageButton btnSize = (ImageButton) findViewById(R.id.BrushSize);
		btnSize.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activateMenu(MAIN_MENU_SIZE);
			}
		});

		ImageButton btnColor = (ImageButton) findViewById(R.id.BrushColor);
		btnColor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activateMenu(MAIN_MENU_COLOR);
			}
		});

		ImageButton btnStyle = (ImageButton) findViewById(R.id.BrushStyle);
		btnStyle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activateMenu(MAIN_MENU_STYLE);
			}
		});

		// The drawing is written to temp.png before the games menu opens. gs.uri is cleared so
		// that surfaceCreated does not reload a picked picture, and blnSaveTemp ends up true so
		// the drawing is saved and restored around the menu.
		ImageButton btnGames = (ImageButton) findViewById(R.id.Games);
		btnGames.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Save the current drawing to the temp file before opening the games.
				saveFile("temp");

				//Clear the uri for the current session.
				gs.uri = null;
				gs.blnSaveTemp = false;
				gs.blnTempLoaded = false;

				activateMenu(MAIN_MENU_GAMES);

				// activateMenu only starts the activity and returns at once, so these flags are
				// already set while the games menu is showing.
				System.gc();
				gs.blnSaveTemp = true;
				gs.uri = null;

			}
		});

	}

	//Menu methods
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu, menu);
		return true;
	}


	/**
	 * The AdFree item opens a market details link with ACTION_VIEW; the other items open menu
	 * activities through activateMenu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_how_to_guides:
			activateMenu(GUIDE_MAIN_MENU);
			break;
		case R.id.menu_about:
			activateMenu(ABOUT);
			break;
		case R.id.AdFree:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.talnetec.kids_fingerpainting_deluxe"));
			startActivity(intent);
			break;
		case R.id.menu_other_apps:
			activateMenu(OTHER_APPS);
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	//END MENU METHODS


	protected void activateMenu(int intMenu) {
		//launch your new activity via a new Intent
		oldX = -1;

		// While a menu is open the call does nothing. For example, MAIN_MENU_SIZE starts the
		// action ending in ".4", and intMainMenu records which menu the result will belong to.
		if (bMainMenuClosed) {
			bMainMenuClosed = false;

			intMainMenu = intMenu;

			startActivityForResult(new Intent("com.talnetec.kids_ultimate_finger_painting." + intMenu), 0);
		}


	}

	/**
	 * Back opens the exit prompt instead of closing; returning true consumes the key. The activity
	 * finishes only when the prompt returns 1 in onActivityResult.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//launch your new activity via a new Intent

			activateMenu(PROMPT_APP_EXIT);
			return true;
		} else
			// continue processing this key event
			return super.onKeyDown(keyCode, event);
	}


	private void undo() {
		// Steps back one slot and wraps from 0 to 5. For example, after two strokes from slot 0,
		// intCurrentBitmap is 2 and intCurrentUndo is 2; one undo shows slot 1.
		if (intCurrentUndo > intZero) {
			intCurrentUndo--;

			if (intCurrentBitmap > intZero) {
				intCurrentBitmap--;
			} else {
				intCurrentBitmap = intMaxUndos - 1; //5
			}

			// The earlier slot is drawn both onto tempCanvas, which still targets the undone slot,
			// and onto the surface, so the next stroke starts from the restored picture.
			c = mSurfaceHolder.lockCanvas();
			tempCanvas.drawBitmap(mDrawing[intCurrentBitmap], 0, 0, null);
			c.drawBitmap(mDrawing[intCurrentBitmap], 0, 0, null);
			mSurfaceHolder.unlockCanvasAndPost(c);
			// With no undo steps left, the button shows its inactive image.
			if (intCurrentUndo == 0) {
				UndoBtn.setImageResource(R.drawable.menuundoinactive);
			}
		}
	}

	/**
	 * Maps shape codes 1..11 to button icons. The stamp (10) uses the 32-pixel scaled stamp built
	 * in loadImageToCanvasPart2, and an unknown code leaves the icon unchanged.
	 */
	private void setShapeButton() {
		switch (intShape) {
		case 1:
			ShapeBtn.setImageResource(R.drawable.shapedots);
			break;
		case 2:
			ShapeBtn.setImageResource(R.drawable.shapecontinuous);
			break;
		case 3:
			ShapeBtn.setImageResource(R.drawable.shapeline);
			break;
		case 4:
			ShapeBtn.setImageResource(R.drawable.shapetriangle);
			break;
		case 5:
			ShapeBtn.setImageResource(R.drawable.shaperectangle);
			break;
		case 6:
			ShapeBtn.setImageResource(R.drawable.shaperoundedrectangle);
			break;
		case 7:
			ShapeBtn.setImageResource(R.drawable.shapecircle);
			break;
		case 8:
			ShapeBtn.setImageResource(R.drawable.shapestar);
			break;
		case 9:
			ShapeBtn.setImageResource(R.drawable.shapesnowflake);
			break;
		case 10:
			ShapeBtn.setImageBitmap(bitmapStampButton);
			break;
		case 11:
			ShapeBtn.setImageResource(R.drawable.shapefill);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		gs = ((GlobalState) getApplication());

		// Any result, even a cancel, reopens menus and allows drawing again.
		bMainMenuClosed = true;
		//Reset the drawing flag before the canvas is modified.
		blnNotDrawing = true;

		if (resultCode == RESULT_OK) {

			// The image picker is started with request code 1 and menus with 0. The picked picture
			// is loaded later by surfaceCreated, which sees gs.uri set and intSubMenu equal to
			// SUB_MENU_MEDIASTORE.
			if (intMainMenu == SUB_MENU_MEDIASTORE) {
				if (requestCode == 1) {
					gs.uri = Uri.parse(intent.getDataString());
				}
				intSubMenu = SUB_MENU_MEDIASTORE;

			} else if (intMainMenu == SUB_MENU_TEMPLATE) {

				// The template menu returns a resource id in the "id" extra (0 when absent), and
				// it is loaded at once. The early return skips the branches below, which would
				// otherwise read "returnKey".
				gs.uri = Uri.parse("android.resource://com.talnetec.kids_ultimate_finger_painting/" + intent.getIntExtra("id", 0));

				intSubMenu = intMainMenu;

				blnImageLoaded = false;
				loadImageToCanvasPart1(mSurfaceView.getHolder(), gs.uri, "");

				return;
			} else {
				// Every other menu returns its choice in "returnKey", or 0 when the extra is
				// missing.
				intSubMenu = intent.getIntExtra("returnKey", 0);

			}

			if (intMainMenu == MAIN_MENU_FILE) {
				System.gc();
				if (intSubMenu == SUB_MENU_FILE_NEW) {

					// Chains to the new-document menu; its answer comes back through the
					// SUB_MENU_FILE_NEW branch below.
					activateMenu(SUB_MENU_FILE_NEW);

				} else if (intSubMenu == SUB_MENU_MEDIASTORE) {
					// intMainMenu is changed so that the picker's result is recognised by the
					// media-store branch above.
					intMainMenu = SUB_MENU_MEDIASTORE;
					blnImageLoaded = false;
					gs.blnSaveTemp = true;
					//goto media manager
					startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
				} else if (intSubMenu == SUB_MENU_TEMPLATE) {
					activateMenu(SUB_MENU_TEMPLATE);
				} else if (intSubMenu == SUB_MENU_SAVE) {
					// A null name produces a timestamped PNG; the folder is then passed to the
					// media scanner so the new file can be found.
					saveFile(null);
					MediaScannerConnection.scanFile(this, new String[] {Environment.getExternalStorageDirectory() + File.separator + "KidsUltimateFingerPainting"}, null, null);

				}
			} else if (intMainMenu == SUB_MENU_FILE_NEW) {
				// For a new document, intSubMenu carries the chosen orientation, and it is stored
				// as both the new and the current orientation.
				gs.intNewOrientation = intSubMenu;
				gs.intOrientation = intSubMenu;

				gs.blnNewDoc = true;
				gs.blnSaveTemp = false;
				blnImageLoaded = false;
				intCanvasColor = gs.intCanvasColor;

				// Palette slot 8 mirrors the canvas colour, so pen colour 8 paints in the canvas
				// colour; if it is the current pen, its button is repainted.
				gs.intButtonColor[8] = intCanvasColor;

				if (intPenColor == 8) {
					ColorBtn.setBackgroundColor(intCanvasColor);
				}

				//clear canvas if orientation remains the same. Otherwise clear canvas after orientation change in Surface Changed / Surface Created.
				if (intOrientation == intSubMenu) {
					clearCanvas(mSurfaceHolder);
				} else {
					// Clearing gs.uri sends surfaceCreated into its clearing branch instead of
					// reloading a picture (blnSaveTemp is already false).
					gs.uri = null;
				}

				if (intSubMenu == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			} else if (intMainMenu == MAIN_MENU_SHAPE) {
				intShape = intSubMenu;

				gs.intShape = intShape;

				// Resets the cached path, so the first triangle or star after a shape change is
				// rebuilt.
				setShapeOffsets();

				//Hard coded values for snowflake (9) and stamp (10).

				if (intShape == 9) {
					// The shape menu wrote the snowflake settings into gs; they are read back here
					// and the step size is recomputed from the spoke count and shape size.
					intSnowflakeStyle = gs.intSnowflakeStyle;

					if (intSnowflakeStyle == STYLE_SOLID) {
						penPaint.setColor(intPaintColor);
					} else {
						intSnowflakeHueSpread = gs.intSnowflakeHueSpread;
						Snowflake.checkForColorUpdateNeeded(intSnowflakeStyle, intSnowflakeHueSpread, intPaintColor);
					}

					intSnowflakeSpokes = gs.intSnowflakeSpokes;

					intSnowflakeSteps = getSnowflakeSteps(intSnowflakeSpokes, intShapeSize);

				} else if (intShape == 10) {
					// While intMainMenu is SUB_MENU_STAMP, loadImageToCanvasPart2 keeps the
					// decoded gs.uri image as bitmapStamp instead of painting it. If there is no
					// URI or decoding fails, the app icon becomes the stamp.
					intMainMenu = SUB_MENU_STAMP;
					loadImageToCanvasPart2(mSurfaceView.getHolder(), gs.uri, "");
					// Back to the shape menu, so the next reload draws the painting, not a stamp.
					intMainMenu = MAIN_MENU_SHAPE;
				}

				//update the pen color and the shape button's new image
				setPenColor(intPenColor);

				Pen.checkForColorUpdateNeeded(intPenStyle, intPenHueSpread, intPaintColor);
			} else if (intMainMenu == MAIN_MENU_SIZE) {


				// The size menu returns its values through gs; the returned code only carries the
				// fill and mirror flags.
				intPenSize = gs.intShapeThickness;

				penPaint.setStrokeWidth(intPenSize);

				intShapeSize = gs.intShapeSize;

				// Offsets and snowflake steps are recomputed only when the size differs from the
				// cached path size. A cache value of 0 also takes this branch.
				if (intShapeSize != intLastShapeSize) {
					setShapeOffsets();

					intSnowflakeSteps = getSnowflakeSteps(intSnowflakeSpokes, intShapeSize);
				}

				//Bit 1 selects fill, bit 2 selects mirror.

				if ((intSubMenu & 1) == 1) {
					intShapeStyle = Paint.Style.FILL;
					gs.blnShapeFill = true;
				} else {
					intShapeStyle = Paint.Style.STROKE;
					gs.blnShapeFill = false;
				}

				penPaint.setStyle(intShapeStyle);

				if ((intSubMenu & 2) == 2) {
					gs.blnMirror = true;
				} else {
					gs.blnMirror = false;
				}
			} else if (intMainMenu == MAIN_MENU_COLOR) {
				//Set the pen color

				intPenColor = intSubMenu;


				//Set the color
				setPenColor(intPenColor);


				if (intShape == 9) {
					Snowflake.checkForColorUpdateNeeded(intSnowflakeStyle, intSnowflakeHueSpread, intPaintColor);
				}

				Pen.checkForColorUpdateNeeded(intPenStyle, intPenHueSpread, intPaintColor);

			} else if (intMainMenu == MAIN_MENU_STYLE) {
				intPenStyle = intSubMenu;
				gs.intPenStyle = intPenStyle;

				intPenHueSpread = gs.intPenHueSpread;
				intPaintColor = gs.intButtonColor[intPenColor];
				intCurrentPenColor = intPenColor;

				//The black/white and canvas color entries aren't part of the palette cycle; start at the first entry.
				if (intCurrentPenColor >= intSeven) {
					intCurrentPenColor = intZero;
				}

				Snowflake.checkForColorUpdateNeeded(intSnowflakeStyle, intSnowflakeHueSpread, intPaintColor);
				Pen.checkForColorUpdateNeeded(intPenStyle, intPenHueSpread, intPaintColor);


			} else if (intMainMenu == MAIN_MENU_ANIMATION) {
				// Choosing no animation restores the touch Y offset and ends the stroke.
				// onTouchEvent draws only while the animation is BRUSH_ANIMATION_NONE.
				if (intSubMenu == BRUSH_ANIMATION_NONE) {
					oldX = -1;
					intYOffset = intYYOffset;
					intPenAnimation = BRUSH_ANIMATION_NONE;
				} else {
					intYOffset = 0;
					intPenAnimation = BRUSH_ANIMATION_RANDOM;
				}

				gs.intPenAnimation = intPenAnimation;

			} else if (intMainMenu == PROMPT_APP_EXIT) {
				// 1 means the user confirmed. gs.intNewOrientation becomes 0 rather than -1, so
				// the next InitializeUI restores settings instead of applying defaults.
				if (intSubMenu == 1) { //yes
					//Don't keep the temp file.
					gs.blnSaveTemp = false;
					gs.intNewOrientation = 0;
					finish();
				}
			}
		}


	}

	/**
	 * Looks up the ARGB value, repaints the colour button and shape icon, and resets penPaint's
	 * colour, width and style. Any colour left by cycling or the random styles is replaced until
	 * the next colour step.
	 */
	public void setPenColor(int intPalette) {
		gs = ((GlobalState) getApplication());
		intPaintColor = gs.intButtonColor[intPalette];
		ColorBtn.setBackgroundColor(intPaintColor);

		setShapeButton();

		gs.intPenColor = intPalette;
		penPaint.setColor(intPaintColor);
		penPaint.setStrokeWidth(intPenSize);
		penPaint.setStyle(intShapeStyle);
	}

	public void setDefaultDrawModes() {
		// intPenSize and intShapeStyle are set before setPenColor because it copies both into
		// penPaint.
		blnNotDrawing = true;
		gs = ((GlobalState) getApplication());

		//Interface globals 
		oldX = -1;
		bMainMenuClosed = true;

		// Publishes the static canvas colour, which is white until a new document picks another.
		gs.intCanvasColor = intCanvasColor;

		intShape = 2;
		gs.intShape = intShape;

		intSnowflakeStyle = STYLE_SOLID;
		gs.intSnowflakeStyle = intSnowflakeStyle;

		intSnowflakeHueSpread = 20;
		gs.intSnowflakeHueSpread = intSnowflakeHueSpread;

		intSnowflakeSpokes = 75;
		gs.intSnowflakeSpokes = intSnowflakeSpokes;

		intPenSize = 2;
		gs.intShapeThickness = intPenSize;

		intShapeSize = 50;
		gs.intShapeSize = intShapeSize;

		// setShapeOffsets must run before getSnowflakeSteps here because both read intShapeSize;
		// the offsets also feed every shape's size.
		setShapeOffsets();

		intSnowflakeSteps = getSnowflakeSteps(intSnowflakeSpokes, intShapeSize);

		intShapeStyle = Paint.Style.STROKE;
		gs.blnShapeFill = false;

		// Palette index 1 is the default pen.
		intPenColor = 1;
		gs.intPenColor = intPenColor;

		setPenColor(intPenColor);
		penPaint.setFilterBitmap(true);

		intPenStyle = STYLE_SOLID;
		gs.intPenStyle = intPenStyle;

		intPenHueSpread = 50;
		gs.intPenHueSpread = intPenHueSpread;



		intPenAnimation = BRUSH_ANIMATION_NONE;
		gs.intPenAnimation = intPenAnimation;



		// The default pen uses the touch Y offset because no animation is selected.
		intYOffset = intYYOffset;
	}

	/**
	 * Rebuilds the static pen state from gs after the activity is recreated. intPaintColor is read
	 * before the snowflake seeding, and intPenSize and intShapeStyle are set before setPenColor
	 * applies them to penPaint.
	 */
	public void restoreDrawModes() {
		gs = ((GlobalState) getApplication());

		//Interface globals 
		oldX = -1;
		blnNotDrawing = true;
		bMainMenuClosed = true;
		intCanvasColor = gs.intCanvasColor;

		intPenColor = gs.intPenColor;

		intPaintColor = gs.intButtonColor[intPenColor];

		intShape = gs.intShape;

		intShapeSize = gs.intShapeSize;
		setShapeOffsets();

		intSnowflakeStyle = gs.intSnowflakeStyle;
		intSnowflakeHueSpread = gs.intSnowflakeHueSpread;
		Snowflake.checkForColorUpdateNeeded(intSnowflakeStyle, intSnowflakeHueSpread, intPaintColor);

		intSnowflakeSpokes = gs.intSnowflakeSpokes;

		intSnowflakeSteps = getSnowflakeSteps(intSnowflakeSpokes, intShapeSize);

		intPenSize = gs.intShapeThickness;

		if (gs.blnShapeFill) {
			intShapeStyle = Paint.Style.FILL;
		} else {
			intShapeStyle = Paint.Style.STROKE;
		}

		setPenColor(intPenColor);

		penPaint.setFilterBitmap(true);

		intPenStyle = gs.intPenStyle;
		intPenHueSpread = gs.intPenHueSpread;

		// Seeds the pen's hue state from the restored palette colour, so the cycling styles
		// continue from that colour.
		Pen.checkForColorUpdateNeeded(intPenStyle, intPenHueSpread, intPaintColor);

		intPenAnimation = gs.intPenAnimation;

		intYOffset = intYYOffset;
	}

	/**
	 * Simplifies to (100 - spokes) * size / 201 + 1, truncated. For example, 75 spokes and size 50
	 * give 25 * 50 / 201 + 1 = 7.2, so 7; more spokes mean a smaller step and denser spokes, and
	 * 100 spokes gives 1.
	 */
	private int getSnowflakeSteps(float fltSpokes, float fltSize) {
		//Step size between snowflake spokes; fewer spokes means larger steps.
		return (int) (((100 - fltSpokes) / fltSize) / ((201 / fltSize)) * fltSize + 1);
	}

	/**
	 * For size 50: half-width 25, corner radius 10, and star offsets 20 and 45. Zeroing
	 * intLastShapeSize makes the next triangle or star rebuild its path.
	 */
	private void setShapeOffsets() {
		intLastShapeSize = 0;
		intXOffset = intShapeSize / 2;
		intRound = intShapeSize / 5;
		fltShape4 = (float) (intShapeSize * .40);
		fltShape9 = (float) (intShapeSize * .90);
	}


	/**
	 * Needs intCanvasWidth and intCanvasHeight from surfaceCreated, because all six ring bitmaps
	 * are recreated at that size and filled with the canvas colour.
	 */
	public void clearCanvas(SurfaceHolder holder) {
		gs = ((GlobalState) getApplication());
		intCurrentBitmap = 0;
		intCurrentUndo = 0;

		for (i = 0; i < intMaxUndos; i++) {
			mDrawing[i] = Bitmap.createBitmap(intCanvasWidth, intCanvasHeight, Bitmap.Config.ARGB_8888);
			mDrawing[i].eraseColor(intCanvasColor);
		}

		//clear canvas
		tempCanvas.setBitmap(mDrawing[intCurrentBitmap + intOne]);
		c = holder.lockCanvas();

		tempCanvas.drawColor(intCanvasColor);
		c.drawColor(intCanvasColor);
		holder.unlockCanvasAndPost(c);

		//If the pen color is too close to the canvas color, switch to white or black.
		if ((Math.abs(Color.red(intCanvasColor) - Color.red(intPaintColor)) < int32)
				&& (Math.abs(Color.green(intCanvasColor) - Color.green(intPaintColor)) < int32)
				&& (Math.abs(Color.blue(intCanvasColor) - Color.blue(intPaintColor)) < int32)) {

			// For example, a canvas of (250,250,250) with a pen of (240,245,255) differs by under
			// 32 per channel; the sum 750 is at least 260, so slot 7 becomes black and the pen
			// switches to it.
			if ((Color.red(intCanvasColor) + Color.green(intCanvasColor) + Color.blue(intCanvasColor)) < 260) {
				gs.intButtonColor[intSeven] = Color.rgb(int255, int255, int255);
			} else {
				gs.intButtonColor[intSeven] = Color.rgb(intZero, intZero, intZero);
			}

			intPenColor = intSeven;
			gs.intPenColor = intPenColor;

			setPenColor(intPenColor);

			intSnowflakeStyle = gs.intSnowflakeStyle;
			intSnowflakeHueSpread = gs.intSnowflakeHueSpread;
			Snowflake.checkForColorUpdateNeeded(intSnowflakeStyle, intSnowflakeHueSpread, intPaintColor);
			Pen.checkForColorUpdateNeeded(intPenStyle, intPenHueSpread, intPaintColor);


		}

		blnNotDrawing = true;

		// A cleared canvas counts as unchanged, and the undo button is greyed because the ring was
		// reset.
		gs.blnDrawingChanged = false;

		UndoBtn.setImageResource(R.drawable.menuundoinactive);
	}

	/**
	 * Only the bounds are decoded, so no pixels are allocated. The size goes into gs for part 2's
	 * scaling, and a wider-than-tall image asks for landscape. When the needed orientation equals
	 * the current one, part 2 runs now; otherwise intOrientation is updated and surfaceCreated
	 * finishes the load on the rotated surface, where gs.uri is still set.
	 */
	private void loadImageToCanvasPart1(SurfaceHolder holder, Uri contentURI, String filePath) {
		//Part 1 reads the image bounds and requests the matching orientation.
		//Part 2 decodes, scales and draws the image on the canvas.
		gs = ((GlobalState) getApplication());

		try {
			// open input stream via content resolver
			ContentResolver cr = getContentResolver();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			// A null URI means a file path, as surfaceCreated passes for the temp PNG.
			if (contentURI != null) {
				InputStream in = cr.openInputStream(contentURI);
				BitmapFactory.decodeStream(in, null, options);
				in.close();
			} else {
				BitmapFactory.decodeFile(filePath, options);
			}

			gs.fltWidth = options.outWidth;
			gs.fltHeight = options.outHeight;

			gs.uri = contentURI;

			if (gs.fltWidth > gs.fltHeight) {
				gs.intNewOrientation = Configuration.ORIENTATION_LANDSCAPE;
				gs.intOrientation = intOrientation;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				gs.intNewOrientation = Configuration.ORIENTATION_PORTRAIT;
				gs.intOrientation = intOrientation;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} catch (Exception e) {
			// loading failed; Part 2 runs on the current orientation and shows the app icon instead.
			gs.intNewOrientation = intOrientation;
		}

		if (gs.intNewOrientation == intOrientation) {
			loadImageToCanvasPart2(mSurfaceView.getHolder(), gs.uri, filePath);
		} else {
			intOrientation = gs.intNewOrientation;
		}
	}



	/**
	 * In painting mode the ring restarts at slot 0, which is cleared, and the surface stays locked
	 * until the image is posted below. In stamp mode the decoded bitmap is kept as bitmapStamp and
	 * the canvas is left alone.
	 */
	private void loadImageToCanvasPart2(SurfaceHolder holder, Uri contentURI, String filePath) {
		Matrix matrix = new Matrix();

		if (intMainMenu != SUB_MENU_STAMP) {
			intCurrentBitmap = intZero;
			intCurrentUndo = intZero;

			c = mSurfaceHolder.lockCanvas();
			tempCanvas.setBitmap(mDrawing[0]);
			tempCanvas.drawColor(intCanvasColor);
			c.drawColor(intCanvasColor);

			//Templates use a white canvas color instead of a dark one.
			if (intMainMenu == SUB_MENU_TEMPLATE && (Math.abs(Color.red(intCanvasColor)) + Math.abs(Color.green(intCanvasColor)) + Math.abs(Color.blue(intCanvasColor))) < 100) {
				intCanvasColor = Color.WHITE;
			}
		}

		float curScale = intOne;
		float fltXOffset = .0f;
		float fltYOffset = .0f;

		Bitmap bitmap;
		gs = ((GlobalState) getApplication());

		try { //If it isn't a uri, it is the temp file after orientation change.                           
			if (contentURI != null) {
				// open input stream via content resolver
				ContentResolver cr = getContentResolver();
				InputStream in = cr.openInputStream(contentURI);

				bitmap = BitmapFactory.decodeStream(in);
				in.close();

				//Scale the image to fit the canvas.
				if (gs.fltWidth >= gs.fltHeight) {
					curScale = intCanvasWidth / gs.fltWidth;

					if ((gs.fltHeight * curScale) > intCanvasHeight) {
						curScale = intCanvasHeight / gs.fltHeight;
					}
				} else if (gs.fltHeight > gs.fltWidth) {
					curScale = intCanvasHeight / gs.fltHeight;

					if ((gs.fltWidth * curScale) > intCanvasWidth) {
						curScale = intCanvasWidth / gs.fltWidth;
					}
				}

				fltXOffset = (intCanvasWidth - gs.fltWidth * curScale) / 2;
				fltYOffset = (intCanvasHeight - gs.fltHeight * curScale) / 2;

				// Offsets are divided by the scale because tempCanvas's matrix scales them too. In
				// the example, the Y margin (800 - 240) / 2 = 280 becomes 583.3 before scaling.
				if (curScale != intOne) {
					fltXOffset = fltXOffset / curScale;
					fltYOffset = fltYOffset / curScale;
				}

				matrix.postScale(curScale, curScale);

				tempCanvas.setMatrix(matrix);
			} else {
				// The temp file is drawn unscaled at (0,0).
				bitmap = BitmapFactory.decodeFile(filePath);
			}
			if (bitmap == null) {
				throw new IOException("Cannot decode the image");
			}
		} catch (Exception e) {
			// Any failure, including an unreadable URI or a null decode, falls back to the app
			// icon, so a bitmap is always available below.
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
		}

		// Slot 0 now holds the image; the surface shows it, and the decoded bitmap is recycled
		// because its pixels have already been copied.
		if (intMainMenu != SUB_MENU_STAMP) {
			tempCanvas.drawBitmap(bitmap, fltXOffset, fltYOffset, penPaint);
			c.drawBitmap(mDrawing[intCurrentBitmap], 0, 0, null);
			mSurfaceHolder.unlockCanvasAndPost(c);
			UndoBtn.setImageResource(R.drawable.menuundoinactive);
			bitmap.recycle();

		} else {
			bitmapStamp = bitmap;
			intStampWidth = bitmapStamp.getWidth();
			intStampHeight = bitmapStamp.getHeight();

			src = new Rect(0, 0, intStampWidth, intStampHeight);

			fltMultiplierX = intOne;
			fltMultiplierY = intOne;

			// For example, a 200x100 stamp keeps X at 1 and gets Y at 0.5, giving a 32x16 button;
			// doDraw uses the same factors for the stamp's rectangle.
			if (intStampWidth < intStampHeight) {
				fltMultiplierX = (float) intStampWidth / intStampHeight;
			} else if (intStampWidth > intStampHeight) {
				fltMultiplierY = (float) intStampHeight / intStampWidth;
			}


			//Button image is at most 32x32
			xx = (int) (int32 * fltMultiplierX);
			yy = (int) (int32 * fltMultiplierY);
			bitmapStampButton = Bitmap.createScaledBitmap(bitmapStamp, xx, yy, true);
		}
		//Loading an image without a file name doesn't count as a change to the drawing.
		if (filePath == "") {
			gs.blnDrawingChanged = false;
		}

		// With gs.uri cleared and -1 stored, a later surfaceCreated does not load this image
		// again; it reloads the temp file instead.
		gs.blnSaveTemp = true;

		gs.intNewOrientation = -1;
		gs.uri = null;

		//set matrix back to normal for pen drawing
		Matrix matrix1 = new Matrix();
		matrix1.preScale(1, 1);

		tempCanvas.setMatrix(matrix1);
	}

	/**
	 * Queries the DATA column for the URI and returns its value from the first row.
	 */
	public String getRealPathFromURI(Uri contentUri) {

		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);

	}


	//Always saving to the same folder.
	void saveFile(String strFileName) {


		// mkdirs makes the folder on external storage if it is missing and does nothing otherwise.
		File file = new File(Environment.getExternalStorageDirectory() + File.separator + "KidsUltimateFingerPainting");
		file.mkdirs();

		if (strFileName == null) {
			//Create a date based file name if none passed in.
			Date d = new Date();

			// The name follows yyyyMMdd-HHmmss, so saves made in different seconds never collide.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
			strFileName = sdf.format(d);
		}

		// The path is relative to the external storage root and is kept in a field only until the
		// end of the method.
		strPathAndFileName = File.separator + "KidsUltimateFingerPainting" + File.separator + strFileName + ".png";

		File file1 = new File(Environment.getExternalStorageDirectory() + strPathAndFileName);

		try {
			file1.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileOutputStream fo = null;
		try {
			fo = new FileOutputStream(file1);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// If the file cannot be opened, nothing is written.
			return;
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The active ring slot is encoded as PNG in memory before being written; PNG ignores the
		// quality value of 100.
		mDrawing[intCurrentBitmap].compress(Bitmap.CompressFormat.PNG, 100, bytes);
		try {
			fo.write(bytes.toByteArray());
			gs = ((GlobalState) getApplication());
			// A save named "temp" leaves the changed flag as it was, so only a real save marks the
			// drawing as saved.
			if (strFileName != "temp") {
				gs.blnDrawingChanged = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fo.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		strPathAndFileName = null;
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout is rebuilt from scratch; the settings come back from gs because
		// intNewOrientation is no longer -1 after the first run.
		InitializeUI();

	}



	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}


	public void surfaceCreated(SurfaceHolder holder) {		
		// The canvas takes the view's size. Every ring bitmap, fill bound and mirror calculation
		// depends on these two values.
		intCanvasWidth = mSurfaceView.getWidth();
		intCanvasHeight = mSurfaceView.getHeight();

		gs = ((GlobalState) getApplication());
		gs.intCanvasWidth = intCanvasWidth;
		gs.intCanvasHeight = intCanvasHeight;

		if (gs.uri != null) {
			if (!blnImageLoaded) {
				// A picture is pending and its orientation was already chosen by part 1 (or it is
				// a template), so the ring is recreated and part 2 draws it directly.
				if (intSubMenu != SUB_MENU_MEDIASTORE) {
					for (i = 0; i < intMaxUndos; i++) {
						mDrawing[i] = Bitmap.createBitmap(intCanvasWidth, intCanvasHeight, Bitmap.Config.ARGB_8888);
						mDrawing[i].eraseColor(intCanvasColor);
					}

					intSubMenu = 0;
					loadImageToCanvasPart2(mSurfaceView.getHolder(), gs.uri, "");
					gs.blnSaveTemp = true;
					blnImageLoaded = true;
				} else {
					// A freshly picked picture first goes through part 1 to choose its
					// orientation. intSubMenu is cleared so that, after a rotation, the next
					// surfaceCreated takes the direct branch above.
					intSubMenu = 0;
					loadImageToCanvasPart1(mSurfaceView.getHolder(), gs.uri, "");
				}
			}
		} else {
			//Clear canvas. 
			if (!gs.blnSaveTemp) {
				for (i = 0; i < intMaxUndos; i++) {
					mDrawing[i] = Bitmap.createBitmap(intCanvasWidth, intCanvasHeight, Bitmap.Config.ARGB_8888);
					mDrawing[i].eraseColor(intCanvasColor);
				}
				c = holder.lockCanvas();
				tempCanvas.drawColor(intCanvasColor);
				c.drawColor(intCanvasColor);
				holder.unlockCanvasAndPost(c);
			} else {
				//Reload the drawing from the temp file.
				intOrientation = getResources().getConfiguration().orientation;
				loadImageToCanvasPart1(mSurfaceView.getHolder(), null, Environment.getExternalStorageDirectory() + File.separator + "KidsUltimateFingerPainting" + File.separator + "temp.png");
			}
		}

		UndoBtn.setImageResource(R.drawable.menuundoinactive);
	}



	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		gs = ((GlobalState) getApplication());

		// When the surface goes away, the drawing is written to temp.png so the next
		// surfaceCreated can restore it.
		if (gs.blnSaveTemp) {
			saveFile("temp");
		}

	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gs = ((GlobalState) getApplication());

		// Events that arrive while a previous event is still drawing are skipped.
		if (blnNotDrawing) { //use a pseudo semaphore flag
			xx = (int) event.getX();

			//Shift y by the current offset.
			yy = (int) event.getY() - (intYOffset);

			intPenAction = PEN_ACTION_NONE;

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Each touch-down starts a new undo slot. For example, intCurrentBitmap 5 becomes
				// 6, which wraps to 0, and slot 5 is copied into slot 0 as a mutable bitmap.
				intCurrentBitmap++;

				if (intCurrentBitmap == intMaxUndos) {
					intCurrentBitmap = intZero;
					mDrawing[intCurrentBitmap] = mDrawing[intMaxUndos - 1].copy(mDrawing[intMaxUndos - 1].getConfig(), true);
				} else {
					mDrawing[intCurrentBitmap] = mDrawing[intCurrentBitmap - 1].copy(mDrawing[intCurrentBitmap - 1].getConfig(), true);
				}

				tempCanvas.setBitmap(mDrawing[intCurrentBitmap]);

				c = mSurfaceHolder.lockCanvas();
				c.drawBitmap(mDrawing[intCurrentBitmap], 0, 0, null);
				mSurfaceHolder.unlockCanvasAndPost(c);
				intPenAction = PEN_ACTION_DOWN;

				oldX = xx;
				oldY = yy;
				newX = xx;
				newY = yy;

			} else if (event.getAction() == MotionEvent.ACTION_MOVE && intShape != 3) { //line don't draw on move
				intPenAction = PEN_ACTION_MOVING;

				oldX = newX;
				oldY = newY;
				newX = xx;
				newY = yy;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				UndoBtn.setImageResource(R.drawable.menuundoactive);

				// Capped at 5 with a six-slot ring, so undo stops before reaching the slot a later
				// stroke overwrote.
				if (intCurrentUndo < intMaxUndos - 1) {
					intCurrentUndo++;
				}

				gs.blnSaveTemp = true;
				gs.blnDrawingChanged = true;
				intPenAction = PEN_ACTION_UP;

				newX = xx;
				newY = yy;
			}

			// Drawing happens here only with animation off. The flag is cleared around the draw
			// and restored at the end.
			if (intPenAnimation == BRUSH_ANIMATION_NONE) {
				blnNotDrawing = false;
				//Pen up ends the stroke, except for a line, which is drawn on pen up.
				if (intPenAction == PEN_ACTION_UP && intShape != 3) {
					oldX = -1;
					intPenAction = PEN_ACTION_NONE;

					//turn off caching on bitmaps
					intLastShapeSize = 0;
				} else {
					c = mSurfaceHolder.lockCanvas();
					doDraw(c);

					// Draws the original, then the copies mirrored in X, in X and Y, and in Y, and
					// finally restores the coordinates. For example, with width 480, X 100 becomes
					// 380, stays 380 while Y flips, and then returns to 100. Each doDraw steps the
					// colour, so the copies can differ.
					if (gs.blnMirror) {
						//Draw the mirrored copies
						intLastShapeSize = 0;
						oldX = intCanvasWidth - oldX;
						newX = intCanvasWidth - newX;

						doDraw(c);
						intLastShapeSize = 0;
						oldY = intCanvasHeight - oldY;
						newY = intCanvasHeight - newY;

						doDraw(c);
						intLastShapeSize = 0;
						oldX = intCanvasWidth - oldX;
						newX = intCanvasWidth - newX;

						doDraw(c);
						intLastShapeSize = 0;
						oldY = intCanvasHeight - oldY;
						newY = intCanvasHeight - newY;
					}

					// tempCanvas's bitmap is copied to the surface only after every copy has been
					// drawn.
					c.drawBitmap(mDrawing[intCurrentBitmap], 0, 0, null);
					mSurfaceHolder.unlockCanvasAndPost(c);
				}
				blnNotDrawing = true;
			}
		}

		return true;
	}

	/**
	 * Moves the pen to a random point inside the canvas when the random animation is active.
	 */
	public void updatePhysics() {

		switch (intPenAnimation) {
		case BRUSH_ANIMATION_NONE:
			break;
		case BRUSH_ANIMATION_RANDOM:
			newX = rnd.nextInt(intCanvasWidth); // Random position on the canvas
			newY = rnd.nextInt(intCanvasHeight);
			break;
		}
	}

	public void doDraw(Canvas c) {
		//Shapes are drawn on tempCanvas, not on c.

		//Draw the selected shape.
		switch (intShape) {
		// Dots and continuous strokes use the current point; the continuous stroke joins it to the
		// previous one.
		case 1: //Dots
			tempCanvas.drawPoint(newX, newY, penPaint);
			break;
		case 2:

			tempCanvas.drawLine(oldX, oldY, newX, newY, penPaint);
			break;
		case 3: //Line
			// A line shows only a point on touch-down; on release the segment runs from the
			// touch-down point to the release point.
			if (intPenAction == PEN_ACTION_DOWN) {
				tempCanvas.drawPoint(newX, newY, penPaint);
			} else {
				tempCanvas.drawLine(oldX, oldY, newX, newY, penPaint);
			}

			break;
		case 4: //Triangle
			// The triangle is built around the origin and then moved. For size 50: apex (0,-25),
			// then (25,25) and (-25,25), offset to (newX, newY-10). Later calls only shift it by
			// the finger's movement.
			if (intLastShapeSize != intShapeSize) {
				intLastShapeSize = intShapeSize;

				path.reset();
				path.moveTo(intZero, -intXOffset);
				path.rLineTo(intXOffset, intShapeSize);
				path.rLineTo(-intShapeSize, intZero);

				path.close();

				path.offset(newX, newY - 10);
			} else {
				path.offset(newX - oldX, newY - oldY);
			}

			tempCanvas.drawPath(path, penPaint);
			break;
		case 5: //Square
			tempCanvas.drawRect(newX - intXOffset, newY - intXOffset, newX + intXOffset, newY + intXOffset, penPaint);
			break;
		case 6: //Round Square
			rect = new RectF(newX - intXOffset, newY - intXOffset, newX + intXOffset, newY + intXOffset);

			tempCanvas.drawRoundRect(rect, intRound, intRound, penPaint);
			break;
		case 7: //Circle
			tempCanvas.drawCircle(newX, newY, intXOffset, penPaint);

			break;
		case 8: //Star - drawn as a path

			// Same caching as the triangle: five relative segments scaled by the shape size trace
			// the star outline, which is moved below the touch point and then shifted by each
			// movement.
			if (intLastShapeSize != intShapeSize) {
				intLastShapeSize = intShapeSize;

				path.reset();
				path.moveTo(-fltShape4, -intXOffset);
				path.rLineTo(fltShape4, -fltShape9);
				path.rLineTo(fltShape4, fltShape9);
				path.rLineTo((float) (-intShapeSize * .95), (float) (-intShapeSize * .55));
				path.rLineTo((float) (intShapeSize * 1.09), intZero);
				path.close();

				path.offset(newX, newY + intShapeSize - 5);
			} else {
				path.offset(newX - oldX, newY - oldY);
			}

			tempCanvas.drawPath(path, penPaint);
			break;
		case 9: //Snowflake
			int x = intXOffset;
			int y = intZero;
			int error = -intXOffset;

			//halfline width looks better
			penPaint.setStrokeWidth((float) (intPenSize + .5));

			// When the pen itself cycles or randomises hue, the spokes start from the pen's
			// current components; otherwise the snowflake seeds itself from the palette colour on
			// every draw.
			if (intPenStyle == STYLE_HUE_CYCLE || intPenStyle == STYLE_RANDOM_HUE) {
				Snowflake.fltRedComponent = Pen.fltRedComponent;
				Snowflake.fltGreenComponent = Pen.fltGreenComponent;
				Snowflake.fltBlueComponent = Pen.fltBlueComponent;
			} else {
				if (intSnowflakeStyle == STYLE_HUE_CYCLE) {
					Snowflake.separatePainttoRGB(intSnowflakeHueSpread, intPaintColor);
				} else if (intSnowflakeStyle == STYLE_RANDOM_HUE) {
					Snowflake.findHighestRGBComponent(intPaintColor);
				}
			}


			// Steps a midpoint circle of radius intXOffset in increments of intSnowflakeSteps and
			// draws spokes to the circle. For radius 25 and step 7, the loop plots (25,0), (25,7)
			// and (18,14), then exits at x 11, y 21 and plots that last point.
			while (x > y) {
				plot4points(x, y);

				if (x != y) {
					plot4points(y, x);
				}

				error += y; //accumulate step on y
				y += intSnowflakeSteps;
				error += y; //and again after the y step

				if (error >= 0) {
					x -= intSnowflakeSteps;//decrease x by one step
					error -= x;
					error -= x;
				}

			}//ends while
			plot4points(x, y);

			//restore 
			penPaint.setStrokeWidth(intPenSize);
			break;
		case 10: //Stamp

			// The rectangle is the shape size scaled by the stamp's aspect factors. For example,
			// size 50 with Y factor 0.5 gives 50 wide and 24 tall around the touch.
			left = newX - (int) (intXOffset * fltMultiplierX);
			top = newY - (int) (intXOffset * fltMultiplierY);
			right = newX + (int) (intXOffset * fltMultiplierX);
			bottom = newY + (int) (intXOffset * fltMultiplierY);

			dst = new Rect(left, top, right, bottom);
			tempCanvas.drawBitmap(bitmapStamp, src, dst, null);
			break;
		case 11: //fill
			// A one-pixel stroke without anti-aliasing makes each drawPoint of the fill cover
			// exactly one pixel. The pen is restored afterwards.
			penPaint.setStrokeWidth(intOne);
			boolean blnAntiAlias = penPaint.isAntiAlias();
			penPaint.setAntiAlias(false);

			// Only a point on the picture is filled; a finger slid off it, or its mirror image at
			// the far edge, fills nothing.
			if (newX >= 0 && newX < intCanvasWidth && newY >= 0 && newY < intCanvasHeight) {
				floodFillScanlineStack(newX, newY, penPaint);
			}

			penPaint.setAntiAlias(blnAntiAlias);
			penPaint.setStrokeWidth(intPenSize);
			break;
		}

		//A line changes color only on pen up.
		if (intShape != intThree || intPenAction == PEN_ACTION_UP) {
			switch (intPenStyle) {
			case STYLE_HUE_CYCLE:
				Pen.CycleHuesAndSetPaint();
				break;
			case STYLE_RANDOM_HUE:
				Pen.RandomHuesAndSetPaint();
				break;
			case STYLE_PALETTE_CYCLE:
				Pen.PaletteCycle();
				break;
			case STYLE_RANDOM_PALETTE:
				Pen.RandomPalette();
				break;
			case STYLE_RANDOM_COLOR:
				intPaintColor = rnd.nextInt(int24bit);
				penPaint.setColor(intPaintColor);
				penPaint.setAlpha(int255); //new version of Android sets alpha too.
				break;
			}
		}


	}

	/**
	 * Holds the colour components a brush steps through. The floats let small per-draw steps
	 * accumulate between the int colour values.
	 */
	private final class HueSpreadAndCycling {
		private int intHighestRGBComponent;
		private float fltHighestRGBComponent;
		private float fltBlueComponent;
		private float fltGreenComponent;
		private float fltRedComponent;
		private float fltMultiplier;
		private float fltRnd;
		private float fltSpread;
		private float fltBlueMultiplier;
		private float fltGreenMultiplier;
		private float fltRedMultiplier;


		/**
		 * Sets the base colour and seeds whatever state the style needs; the other styles just
		 * keep that colour.
		 */
		void checkForColorUpdateNeeded(int intStyle, int intSpread, int intColor) {
			penPaint.setColor(intColor);

			if (intStyle == STYLE_HUE_CYCLE) {
				separatePainttoRGB(intSpread, intColor);
			} else if (intStyle == STYLE_RANDOM_HUE) {
				findHighestRGBComponent(intColor);
			}
		}

		// Gather component data for hue spread and hue cycling.
		void separatePainttoRGB(int intSpread, int intPaintColor) {
			fltSpread = intSpread;
			fltRedComponent = Color.red(intPaintColor);
			fltGreenComponent = Color.green(intPaintColor);
			fltBlueComponent = Color.blue(intPaintColor);

			// A pure black colour is replaced by (8,8,8), so each multiplier below starts from a
			// non-zero component.
			if ((fltRedComponent == fltGreenComponent) && (fltGreenComponent == fltBlueComponent) && (fltBlueComponent == intZero)) {
				fltRedComponent = intEight;
				fltGreenComponent = intEight;
				fltBlueComponent = intEight;
			}

			// Simplifies to spread * component / 200. For example, spread 50 with colour
			// (200,100,8) gives steps of 50, 25 and 2.
			fltRedMultiplier = ((fltSpread / fltRedComponent) / (int200 / fltRedComponent)) * fltRedComponent;
			fltGreenMultiplier = ((fltSpread / fltGreenComponent) / (int200 / fltGreenComponent)) * fltGreenComponent;
			fltBlueMultiplier = ((fltSpread / fltBlueComponent) / (int200 / fltBlueComponent)) * fltBlueComponent;
		}

		// Find Highest RGB component for random hue
		void findHighestRGBComponent(int intPaintColor) {
			fltRedComponent = Color.red(intPaintColor);
			fltGreenComponent = Color.green(intPaintColor);
			fltBlueComponent = Color.blue(intPaintColor);

			// For example, (200,100,50) gives 200.
			fltHighestRGBComponent = fltRedComponent;

			if (fltGreenComponent > fltHighestRGBComponent) {
				fltHighestRGBComponent = fltGreenComponent;
			}

			if (fltBlueComponent > fltHighestRGBComponent) {
				fltHighestRGBComponent = fltBlueComponent;
			}

			intHighestRGBComponent = (int) fltHighestRGBComponent;
		}


		// Cycle through the hues of a palette color
		void CycleHuesAndSetPaint() {
			// Each channel bounces between 0 and 255. For example, red 240 with step 20 reaches
			// 260, so the step becomes -20 and red returns to 240, then 220.
			fltRedComponent = fltRedComponent + fltRedMultiplier;

			if (fltRedComponent < intZero || fltRedComponent > int255) {
				fltRedMultiplier = -fltRedMultiplier;
				fltRedComponent = fltRedComponent + fltRedMultiplier;
			}

			fltGreenComponent = fltGreenComponent + fltGreenMultiplier;

			if (fltGreenComponent < intZero || fltGreenComponent > int255) {
				fltGreenMultiplier = -fltGreenMultiplier;
				fltGreenComponent = fltGreenComponent + fltGreenMultiplier;
			}

			fltBlueComponent = fltBlueComponent + fltBlueMultiplier;

			if (fltBlueComponent < intZero || fltBlueComponent > int255) {
				fltBlueMultiplier = -fltBlueMultiplier;
				fltBlueComponent = fltBlueComponent + fltBlueMultiplier;
			}

			penPaint.setColor(Color.rgb((int) fltRedComponent, (int) fltGreenComponent, (int) fltBlueComponent));
		}


		// Random hue for the palette color that is set.
		void RandomHuesAndSetPaint() {
			// Scales all three channels by the same random factor in [0,1), which keeps the hue
			// and varies the brightness. For example, with a highest channel of 200 and a draw of
			// 100, the factor is 0.5 and (200,100,50) becomes (100,50,25).
			fltRnd = rnd.nextFloat() * intHighestRGBComponent;
			fltMultiplier = fltRnd / fltHighestRGBComponent;
			penPaint.setColor(Color.rgb((int) (fltRedComponent * fltMultiplier), (int) (fltGreenComponent * fltMultiplier), (int) (fltBlueComponent * fltMultiplier)));
		}


		void PaletteCycle() {
			gs = ((GlobalState) getApplication());
			// Uses the current index and then advances it, wrapping at 7, so only entries 0..6 are
			// visited. The index is a field of the activity, shared by the pen and snowflake
			// instances.
			intPaintColor = gs.intButtonColor[intCurrentPenColor];
			penPaint.setColor(intPaintColor);

			intCurrentPenColor++;

			if (intCurrentPenColor == intSeven) {
				intCurrentPenColor = intZero;
			}
		}

		void RandomPalette() {
			gs = ((GlobalState) getApplication());
			// nextInt(7) picks one of entries 0..6, the same range palette cycling uses.
			intPaintColor = gs.intButtonColor[rnd.nextInt(intSeven)];
			penPaint.setColor(intPaintColor);
		}

	}

	//Draws the four mirrored spokes of a snowflake point.
	private void plot4points(int x, int y) {
		// Four spokes from the snowflake centre to (±x, ±y). The mirrored spoke is skipped when x
		// or y is 0 because it would overlap the first.
		tempCanvas.drawLine(newX, newY, newX + x, newY + y, penPaint);

		if (x != 0) {
			tempCanvas.drawLine(newX, newY, newX - x, newY + y, penPaint);
		}

		if (y != 0) {
			tempCanvas.drawLine(newX, newY, newX + x, newY - y, penPaint);
		}

		tempCanvas.drawLine(newX, newY, newX - x, newY - y, penPaint);

		// The spoke colour steps after every group of spokes, so cycling styles change colour
		// around the flake.
		switch (intSnowflakeStyle) {
		case STYLE_HUE_CYCLE:
			Snowflake.CycleHuesAndSetPaint();
			break;
		case STYLE_RANDOM_HUE:
			Snowflake.RandomHuesAndSetPaint();
			break;
		case STYLE_PALETTE_CYCLE:
			Snowflake.PaletteCycle();
			break;
		case STYLE_RANDOM_PALETTE:
			Snowflake.RandomPalette();
			break;
		case STYLE_RANDOM_COLOR:
			penPaint.setColor(rnd.nextInt(int24bit));
			penPaint.setAlpha(int255); //new version of Android sets alpha too.
			break;
		}

	}

	//Scanline flood fill: each column is filled from top to bottom and the
	//neighbouring columns are pushed on a stack.
	private void floodFillScanlineStack(int x, int y, Paint penPaint) {
		// The fill reads from the same bitmap that tempCanvas writes to, so each painted pixel
		// stops matching the old colour at once.
		int intFillColor = penPaint.getColor();
		int intOldColor = mDrawing[intCurrentBitmap].getPixel(x, y);

		// If the fill colour already equals the seed's colour, painting would not change any pixel
		// and the same columns would be pushed again forever.
		if (intOldColor == intFillColor) {
			return;
		}


		Point p;
		Point q = new Point(x, y);
		Stack<Point> stack = new Stack<Point>();

		stack.push(q);

		// Shared counter for the progress posting; it starts at zero for each fill.
		i = 0;
		int ii = 0;
		int x1;
		int y1;
		boolean spanLeft, spanRight;

		while (stack.size() > 0) {
			p = stack.pop();
			x1 = p.x;

			//move up to the top of the column
			y1 = p.y;
			// Climbs to the topmost matching pixel of this column, then paints downwards until the
			// run ends.
			while (y1 >= 0 && (mDrawing[intCurrentBitmap].getPixel(x1, y1) == intOldColor)) {
				y1--;
			}
			y1++;

			spanLeft = false;
			spanRight = false;

			while (y1 < intCanvasHeight && (mDrawing[intCurrentBitmap].getPixel(x1, y1) == intOldColor)) {
				// For the cycling and random styles the colour changes every 2000 pixels, which
				// gives the fill bands of colour.
				if (ii == intFillCycleFrequency) {
					ii = 0;

					switch (intPenStyle) {
					case STYLE_HUE_CYCLE:
						Pen.CycleHuesAndSetPaint();
						break;
					case STYLE_RANDOM_HUE:
						Pen.RandomHuesAndSetPaint();
						break;
					case STYLE_PALETTE_CYCLE:
						Pen.PaletteCycle();
						break;
					case STYLE_RANDOM_PALETTE:
						Pen.RandomPalette();
						break;
					case STYLE_RANDOM_COLOR:
						intPaintColor = rnd.nextInt(int24bit);
						penPaint.setColor(intPaintColor);
						penPaint.setAlpha(int255); //new version of Android sets alpha too.
						break;
					}
				}

				ii++;

				tempCanvas.drawPoint(x1, y1, penPaint);

				// Every 20000 pixels the partial fill is posted and the surface is locked again,
				// so c is still locked when onTouchEvent posts it after doDraw returns.
				if (i == intFillUpdateFrequency) {
					c.drawBitmap(mDrawing[intCurrentBitmap], 0, 0, null);
					mSurfaceHolder.unlockCanvasAndPost(c);
					i = 0;
					//See if we can get a new canvas.
					c = mSurfaceHolder.lockCanvas();
				}

				i++;

				// Pushes one seed per run of matching pixels in the left and right columns. For
				// example, if the left neighbour matches on rows 10..20 and not on row 21, (x1-1,
				// 10) is pushed once and the flag resets at row 21, ready for the next run.
				if (!spanLeft && x1 > 0 && (mDrawing[intCurrentBitmap].getPixel(x1 - 1, y1) == intOldColor)) {
					stack.push(new Point(x1 - 1, y1));
					spanLeft = true;
				} else if (spanLeft && x1 > 0 && !(mDrawing[intCurrentBitmap].getPixel(x1 - 1, y1) == intOldColor)) {
					spanLeft = false;
				}

				if (!spanRight && x1 < intCanvasWidth - 1 && (mDrawing[intCurrentBitmap].getPixel(x1 + 1, y1) == intOldColor)) {
					stack.push(new Point(x1 + 1, y1));
					spanRight = true;
				}

				else if (spanRight && x1 < intCanvasWidth - 1 && !(mDrawing[intCurrentBitmap].getPixel(x1 + 1, y1) == intOldColor)) {
					spanRight = false;
				}

				y1++;

			}

		}

	}

}
