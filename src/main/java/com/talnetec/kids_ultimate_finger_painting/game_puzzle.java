/*
 * Runs a sliding-tile picture puzzle on a SurfaceView. An image comes from a content URI, a
 * bundled resource or a saved PNG, and is drawn onto the shared bitmap through tempCanvas. It is
 * then marked with a dashed grid, cut into bitmapPieces and redrawn in the order held in
 * piecePosition. Loading has two steps: loadImageToCanvasPart1 reads only the image bounds to
 * choose orientation and grid, and loadImageToCanvasPart2 draws and saves the image, either at
 * once or from surfaceCreated after a requested rotation rebuilds the surface. Touches go through
 * moveIfPossible, which swaps a tapped neighbour with the blank bottom-right piece and refreshes
 * completion, time, moves and score. Much state is static and shared, including the loop counters
 * i, ii, xx and yy, so grid loops overwrite values that other methods read.
 */
package com.talnetec.kids_ultimate_finger_painting;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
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
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Registers itself on the surface holder in InitializeUI, so surfaceCreated drives image loading
 * and surfaceDestroyed saves the bitmap.
 */
public class game_puzzle extends Activity implements SurfaceHolder.Callback {

	private static SurfaceView mSurfaceView;
	private static SurfaceHolder mSurfaceHolder;
	
	private static SoundPool sounds;
	private static int sndComplete, sndIncorrectTile, sndMoveTile;
	private static TextView txtLevelCompletion, txtTimeMovesScore;
	private AudioManager audio;

	/**
	 * Scratch counters shared by the grid loops in several methods; none keeps a value that
	 * another call relies on.
	 */
	private static int i, ii;
	private int intPiecePosition;
	private int intPosition;

	private static Canvas canvas;
	/**
	 * One cut-out piece per grid cell, numbered row by row; 36 covers the largest grid, 6 by 6,
	 * which level 3 gives on the 3 by 3 base.
	 */
	private Bitmap[] bitmapPieces = new Bitmap[36];
	/**
	 * The working image: loadImageToCanvasPart2 binds tempCanvas to it, the picture, grid lines
	 * and pieces are all drawn into it, it is copied to the surface after each drawing step, and
	 * saveFile writes it out.
	 */
	private static Bitmap bitmap;
	private static Random rnd = new Random();
	private static Canvas tempCanvas = new Canvas();
	private static int intCanvasColor = Color.WHITE;
	private static int intCanvasWidth, intCanvasHeight;
	/**
	 * onTouchEvent sets these to the touch point and moveIfPossible reads them, but drawGrid,
	 * putPiecesIntoBitmapArray and displayPieces also use them as loop counters, so moveIfPossible
	 * must read them before it calls displayPieces.
	 */
	private static int xx, yy;
	private static int xxx, yyy;
	
	private static Paint canvasPaint = new Paint();
	private static Paint penPaint = new Paint();

	private static Paint penRed = new Paint();
	private static Paint penGreen = new Paint();
	private static Paint penBlue = new Paint();
	private static Paint penBlack = new Paint();
	/**
	 * intStartCompletion holds the completion right after a shuffle and sets the score ceiling in
	 * displayTimeMovesScore.
	 */
	private static int intCompletion = 100, intStartCompletion;
	private static int intScore = 0;
	private long mStartTime;	
	private long mTotalTime;	
	private String strTime;
	private int intSeconds, intMinutes;
	private static int intMoves;
	
	private int intPieceColumn, intPieceRow;
	private int intBlankColumn, intBlankRow;
	private int intBlankPosition;
	private int intPieces;
	private static int intOrientation;
	/**
	 * Starts at 0; the level button cycles it through 1 to 3 and setLevel turns 0 into 1. It
	 * scales the grid and multiplies the score.
	 */
	private static int intLevel;
	private int gridRows, gridColumns;
	private float fltGridWidth, fltGridHeight;
	/**
	 * piecePosition[slot] is the index of the piece drawn in that slot, with slots counted row by
	 * row from the top left; the piece numbered intPieces-1 is the blank.
	 */
	private int[] piecePosition = new int[36];
	private static boolean blnTesting;
	private static boolean blnImageLoaded;
	private static boolean bMainMenuClosed;
    /**
     * Subtracted from every touch y before the touch is mapped to a grid row.
     */
    private static int intYOffset=114;
	private static int intSubMenu;
	private static int intMainMenu;
	/**
	 * Menu codes are appended to the intent action in activateMenu and compared in
	 * onActivityResult to route each result.
	 */
	private static final int ABOUT = 20;
	private static final int GUIDE_PUZZLE_MENU = 39;
	private static final int OTHER_APPS = 40;
	private static final int MAIN_MENU_FILE = 91;
	private static final int SUB_MENU_MEDIASTORE = 92;
	private static final int SUB_MENU_TEMPLATE = 93;
	private static String strLastFile;
	private static String strPathAndFileName;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The orientation kept in GlobalState chooses the requested orientation and the default
		// grid in InitializeUI.
		GlobalState gs = (GlobalState)getApplication();		
		intOrientation = gs.intOrientation;
		
		InitializeUI();
	}

	//========================================================
	// Initialize UI
	//========================================================
	private void InitializeUI() {
		
		// Portrait gives 3 rows by 2 columns and landscape 2 by 3. Any other orientation value
		// gives 3 by 3, shown in landscape. setLevel scales these same bases.
		if(intOrientation==Configuration.ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
			gridRows=3;
			gridColumns=2;
		}
		else if(intOrientation==Configuration.ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			gridRows=2;
			gridColumns=3;
		}
		else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			gridRows=3;
			gridColumns=3; 
		}

		// Inflating the layout creates a new SurfaceView. Its surfaceCreated callback, registered
		// below, loads the image once the surface exists.
		setContentView(R.layout.game_puzzle);

		mSurfaceView = (SurfaceView)findViewById(R.id.Paper);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);

		// Lets activateMenu open a menu activity. The flag stays false while one is open.
		bMainMenuClosed = true;
		
		txtLevelCompletion = (TextView)findViewById(R.id.LevelCompletion); 
		txtTimeMovesScore = (TextView)findViewById(R.id.TimeMovesScore);

		// Set up net painting
		penRed.setColor(Color.RED);
		penRed.setStrokeWidth(2);
		penGreen.setColor(Color.rgb(0,128,0));
		penGreen.setStrokeWidth(2);
		penBlue.setColor(Color.BLUE);
		penBlue.setStrokeWidth(2);
		canvasPaint.setColor(intCanvasColor);
		penBlack.setColor(Color.BLACK);
		
		// Menu button
		ImageButton btn_menu=(ImageButton)findViewById(R.id.FileMenu);	//---------------- Menu
		btn_menu.setOnClickListener(new View.OnClickListener()
		{					
			public void onClick(View v)
			{
				activateMenu(MAIN_MENU_FILE);
			}
		});

		// Grid button
		ImageButton btn_grid=(ImageButton)findViewById(R.id.Level);
		btn_grid.setOnClickListener(new View.OnClickListener()
		{					
			public void onClick(View v)
			{
				// Cycles through levels 1, 2 and 3, then back to 1.
				intLevel=intLevel + 1;
				if (intLevel==4) {intLevel=1;}

				GlobalState gs = (GlobalState)getApplication();
				// temp.png holds the picture without grid lines, so reloading it gives a clean
				// image to cut at the new size. Saving stays off during the reload so the file is
				// not overwritten, and drawGrid(true) then resets grid, moves and timer for the
				// level.
				gs.blnSaveTemp=false;	// Do not save temp
				// Recreates grid with the new level
				loadImageToCanvasPart1(mSurfaceView.getHolder(), null, Environment.getExternalStorageDirectory()+File.separator+"PhotoPuzzler"+File.separator+"temp.png");
				gs.blnSaveTemp=true;	// Save temp
				
				drawGrid(true); 
				
			}
		});

		// Randomize button
		ImageButton btn_randomize=(ImageButton)findViewById(R.id.Randomize);
		btn_randomize.setOnClickListener(new View.OnClickListener()
		{					
			public void onClick(View v)
			{
				// A shuffle resets moves and score. The completion shown right after it becomes
				// intStartCompletion, so a more scrambled start allows a higher score, and the
				// timer restarts here.
				randomizePieces();
				displayPieces();
				displayLevelCompletion();
				intStartCompletion=intCompletion;
				mStartTime=System.currentTimeMillis();
				displayTimeMovesScore();
			}
		});
		
		// Used by onKeyDown to step the music stream volume.
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// See surfaceCreated for the rest...
		// Load image to draw, draw grid, etc.
	}
	//========================================================
	// Set up menu item ActionItems	
	//========================================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Fills the options menu whose items onOptionsItemSelected handles.
        inflater.inflate(R.layout.menu, menu);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch falls through to the superclass call, and its result is returned.
		switch (item.getItemId()) {
		case R.id.menu_how_to_guides:	// Opens the menu 
			activateMenu(GUIDE_PUZZLE_MENU);
			break;
		case R.id.menu_about:	// Opens the about dialog screen
			activateMenu(ABOUT);
			break;
		case R.id.AdFree:	// Purchase ad free
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.talnetec.kids_fingerpainting_deluxe"));
			startActivity(intent);
			break;
		case R.id.menu_other_apps:	// Opens other apps screen
			activateMenu(OTHER_APPS);
			break;
		}
		return super.onOptionsItemSelected(item);
	}	
	//================================================================
	// Scrolls media volume or closes app as defined in KeyDown event
	//================================================================
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    // Volume keys step the music stream, which the SoundPool plays on, and return true so the
	    // key is consumed. Other keys go to the default handler.
	    boolean handled = true;
	    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
	    {
	        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
	                AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	    }
	    else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
	    {
	        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
	                AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	    }
	    else if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	// Back releases the SoundPool before default handling. The pool is only created in the
	    	// first-load branch of surfaceCreated.
	    	sounds.release();
	    	handled=super.onKeyDown(keyCode, event);
	    }
	    else
	    {
	        handled = super.onKeyDown(keyCode, event);
	    }
	    return handled;
	}
	//================================================================
	// Called from the menus & button click
	//================================================================
    protected void activateMenu(int intMenu) {
    	// Keeps a second menu from opening while one is up; onActivityResult sets the flag back.
    	// The action is the package name plus the menu code, so the file menu's action ends in
    	// ".91", and every menu uses request code 0.
    	if (bMainMenuClosed)
    	{
    		bMainMenuClosed = false;
    		intMainMenu=intMenu;
    		Intent intent = new Intent("com.talnetec.kids_ultimate_finger_painting."+intMenu);
    		startActivityForResult(intent, 0);
    	}
    }
    //========================================================
    // Retrieve result from submenu
    //========================================================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

    	super.onActivityResult(requestCode, resultCode, intent);
    	
    	GlobalState gs = (GlobalState)getApplication();
    	   	    	
    	// The flag must be reset first: the template branch below calls activateMenu again, and
    	// activateMenu does nothing while the flag is false.
    	bMainMenuClosed = true;			// close menu
    	if (resultCode == RESULT_OK) {
	        // intMainMenu records which activity produced this result: the image picker, the
	        // template menu or a main menu.
	        if (intMainMenu == SUB_MENU_MEDIASTORE) { 
	        	// Only the picked URI is stored here. When the surface is created again on return,
	        	// surfaceCreated sees intSubMenu and loads the image through part 1.
	        	gs.uri=Uri.parse(intent.getDataString()); 
	        	// Set to medistore sub-menu
	        	intSubMenu = SUB_MENU_MEDIASTORE;
	        }
	        // if SUB_MENU_TEMPLATE
	        else if (intMainMenu == SUB_MENU_TEMPLATE) { 
		        // The template menu returns a resource id in the "id" extra, turned here into an
		        // android.resource URI. blnImageLoaded is cleared so surfaceCreated loads the
		        // image if part 1 requests a rotation.
		        gs.uri=Uri.parse("android.resource://com.talnetec.kids_ultimate_finger_painting/"+intent.getIntExtra("id", 0));
		        // Set to bundled template sub-menu
	        	intSubMenu = SUB_MENU_TEMPLATE;
		        blnImageLoaded = false;
	    		loadImageToCanvasPart1(mSurfaceView.getHolder(), gs.uri, "");
	        }
	        else {
		    	// Set to new submenu from the main menu
	        	intSubMenu = intent.getIntExtra("returnKey", 0);

	        	if (intMainMenu == MAIN_MENU_FILE) {
			    	if(intSubMenu == SUB_MENU_MEDIASTORE) {
			    		System.gc();	
			    		// intMainMenu is switched before the picker starts, so its result takes
			    		// the media store branch above; request code 1 is not checked.
			    		intMainMenu = SUB_MENU_MEDIASTORE;
			    		blnImageLoaded = false;
			        	startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),1);
			    	}
			    	else if(intSubMenu == SUB_MENU_TEMPLATE) {
			    		// Opens only because bMainMenuClosed was set back to true at the top of
			    		// this method.
			    		activateMenu(SUB_MENU_TEMPLATE);
			    	}
	        	}
	        }
    	}
	}	// End of: MENU
	//========================================================
	// Sets the level
	//========================================================
    private void setLevel() {

		// intLevel is 0 before any level press, so the first grid uses level 1.
		if (intLevel==0) {intLevel=1;}

		//================================================
		// Sets the default grid
		//================================================
		intMoves = 0;
		intScore = 0;
		txtLevelCompletion.setText(" LEVEL "+String.valueOf(intLevel)+"  COMPLETION 100%");
		
		if (intOrientation==Configuration.ORIENTATION_PORTRAIT) {
			gridRows=3;
			gridColumns=2;
		}
		else if (intOrientation==Configuration.ORIENTATION_LANDSCAPE) {
			gridRows=2;
			gridColumns=3;
		}
		else {
			gridRows=3;
			gridColumns=3;
		}
		// rows = (int)(base*level*0.5+1.5). On the portrait 3 by 2 base, level 1 gives 3 by 2,
		// level 2 gives 4 by 3 and level 3 gives 6 by 4. The 3 by 3 base at level 3 gives 6 by 6,
		// the 36 pieces the arrays hold.
		gridRows=(int)(gridRows*(intLevel*.5)+1.5);
		gridColumns=(int)(gridColumns*(intLevel*.5)+1.5);
		intPieces=gridRows*gridColumns;
		//================================================
		// Populates the default position array
		//================================================
		for (i=0; i<intPieces; i++) {
			// Identity order is the solved board, so completion starts at 100%.
			piecePosition[i]=i;
		}
		//================================================
		// Starts the time, moves and score
		//================================================
		// get starting time
		mStartTime = System.currentTimeMillis();	
		displayTimeMovesScore();
		// Until a shuffle changes it, the score formula gives level times 0 minus time and moves,
		// which clamps to 0.
		intStartCompletion=100;
    }
 	//========================================================
	//  Drawn lines on image grid, level button method
    //========================================================
    private void drawGrid(boolean blnLevel) {

    	// Call set if true
    	if (blnLevel) { setLevel(); }

    	//================================================
		// Creates the paper and draws grid
    	//================================================    	    	
		canvas = mSurfaceHolder.lockCanvas();
		// draw grid lines with multi-colors
		fltGridWidth=(float)intCanvasWidth/gridColumns;
		// Cell sizes stay fractional and each line position is truncated separately. For example,
		// 800 pixels over 3 columns gives 266.67 and lines at 0, 266, 533 and 800.
		fltGridHeight=(float)intCanvasHeight/gridRows;
		// draw horizontal grid lines
    	for (yy=0; yy<=gridRows; yy++) {
    		yyy=(int)(yy*fltGridHeight);
    		// The last line would sit at intCanvasHeight, just outside the bitmap, so it moves up
    		// one pixel to stay visible.
    		if (yy==gridRows) {
    			yyy=yyy-1;
    		}
    		// Each line repeats red, green and blue dashes of 5 pixels each. They are drawn
    		// through tempCanvas into bitmap, so the lines become part of the pieces cut later.
    		for (xx=0; xx<=intCanvasWidth-5; xx=xx+15) {
    			tempCanvas.drawLine(xx, yyy, xx+5, yyy, penRed);
    			tempCanvas.drawLine(xx+5, yyy, xx+10, yyy, penGreen);
    			tempCanvas.drawLine(xx+10, yyy, xx+15, yyy, penBlue);
    	    }
		}
    	// draw vertical grid lines
    	for (xx=0; xx<=gridColumns; xx++) {
    		xxx=(int)(xx*fltGridWidth);
    		if (xx==gridColumns) {
    			xxx=xxx-1;
    		}
    		for (yy=0; yy<=intCanvasHeight-5; yy=yy+15) {
    			tempCanvas.drawLine(xxx, yy, xxx, yy+5, penRed);
    			tempCanvas.drawLine(xxx, yy+5, xxx, yy+10, penGreen);
    			tempCanvas.drawLine(xxx, yy+10, xxx, yy+15, penBlue);
    	    }
		}
    	// Draw closing edge lines for empty space
		tempCanvas.drawRect((gridColumns-1)*fltGridWidth, (gridRows-1)*fltGridHeight, intCanvasWidth, intCanvasHeight, penBlack);

		// The black rectangle drawn just above covers the bottom-right cell, which makes piece
		// intPieces-1 the blank tile. The finished bitmap is then copied to the surface.
		canvas.drawBitmap(bitmap, 0, 0, null);
	   	mSurfaceHolder.unlockCanvasAndPost(canvas);

	   	// Pieces are cut after the grid and the blank are drawn, so each piece carries its grid
	   	// edges and the last piece is black.
	   	putPiecesIntoBitmapArray();
    }	
	//========================================================
	// Cut the image into the pieces
    //========================================================
    private void putPiecesIntoBitmapArray() {
    	//=============================================
		// Put pieces into bitmap array
		//=============================================    	    	   
    	i = 0;
    	for (yy=0; yy<gridRows; yy++) { 
			for (xx=0; xx<gridColumns; xx++) { 
				// Piece i runs row by row, matching the slot numbering of piecePosition. Sizes are
				// truncated, so for 800 over 3 the pieces end at 799 and the last pixel column is
				// left out.
				bitmapPieces[i] = Bitmap.createBitmap(bitmap, (int)(xx*fltGridWidth), (int)(yy*fltGridHeight), (int)fltGridWidth, (int)fltGridHeight);
				i=i+1;
			}
		}    	
    }
	//========================================================
	// Randomize the pieces
    //========================================================
    private void randomizePieces() {
		//=============================================
		// Mix pieces 
		//=============================================
    	intMoves = 0;	// set moves to zero
    	intScore = 0;	// set score to zero
    	// Builds a random permutation by rejection. Each slot draws a piece index and scans the
    	// slots already filled; on a match it draws again and restarts the scan from slot 0, so no
    	// index repeats.
    	for (i=0; i<intPieces; i++) { 
	    	blnTesting=true;
	    	// Checks random duplication
	    	while (blnTesting) {
	    		intPosition = rnd.nextInt(intPieces);
	    		if (i>0) { 
	    			ii=0;
	    			do { 
	    				if (piecePosition[ii]==intPosition) {
	        				intPosition = rnd.nextInt(intPieces);
	        				ii=0;
	    				}
	    				else {
	    					ii=ii+1;
	    				}
	    			} while (ii<i);   			
	    		}
	    		blnTesting=false;
	    	}
	    	piecePosition[i]=intPosition;
	    }
		// A slide swaps the blank with a neighbour, so only boards whose inversions plus the
		// blank's row and column distance from its home slot are even can be solved. An odd board
		// becomes solvable when two pieces other than the blank swap places.
		intPosition=0;
		// intPosition is reused as the parity counter. It adds the blank's row and column distance
		// from the bottom-right slot, plus one for each out-of-order pair. Example on 3 by 2 with
		// the blank (5) in slot 0: the distance is 2+1 = 3, and the blank before five smaller
		// pieces adds 5 more.
		for (i=0; i<intPieces; i++) {
			if (piecePosition[i]==intPieces-1) {
				intPosition=intPosition+(gridRows-1-i/gridColumns)+(gridColumns-1-i%gridColumns);
			}
			for (ii=i+1; ii<intPieces; ii++) {
				if (piecePosition[i]>piecePosition[ii]) {intPosition=intPosition+1;}
			}
		}
		if (intPosition%2==1) {
			// Swapping two neighbouring non-blank entries changes the pair count by exactly one,
			// which flips an odd total to even. Slots 0 and 1 are used unless one holds the blank;
			// then the last two slots are used, and with at least 6 slots the blank cannot be in
			// both pairs.
			ii=(piecePosition[0]==intPieces-1 || piecePosition[1]==intPieces-1) ? intPieces-2 : 0;
			intPosition=piecePosition[ii];
			piecePosition[ii]=piecePosition[ii+1];
			piecePosition[ii+1]=intPosition;
		}
   }
	//========================================================
	// Draw the pieces into the puzzle grid
    //========================================================
    private void displayPieces() {
		canvas = mSurfaceHolder.lockCanvas();
		i = 0;
    	for (yy=0; yy<gridRows; yy++) { 
			for (xx=0; xx<gridColumns; xx++) { 
				// Draws piece piecePosition[i] into slot i of bitmap, so the blank slot gets the
				// black piece.
				tempCanvas.drawBitmap(bitmapPieces[piecePosition[i]], (int)(xx*fltGridWidth), (int)(yy*fltGridHeight), null);
				i=i+1;
			}
		}
		canvas.drawBitmap(bitmap, 0, 0, null);
	   	mSurfaceHolder.unlockCanvasAndPost(canvas);
    }
	//========================================================
	// Show the level completion
    //========================================================
    private void displayLevelCompletion() {
    	ii = 0;
		// Logic for level completion display
    	// and check completion
    	for (i=0; i<intPieces; i++) { 
    		// Counts slots holding their own piece, the blank included.
    		if (piecePosition[i]==i) {
        			ii = ii + 1;
    		}
    	}
		// Rounds the share of correct slots to a percentage: with 6 pieces and 4 in place, 100/6*4
		// = 66.67, plus 0.55 gives 67. With at most 36 pieces, 35 correct gives 97, so only a
		// solved board reaches 100 and plays the sound.
		intCompletion = (int)(100f/intPieces*ii+0.55);
		if (intCompletion == 100) {
	        sounds.play(sndComplete, 1f, 1f, 1, 0, 1f);
		}
    	txtLevelCompletion.setText(" LEVEL "+intLevel+"  COMPLETION "+intCompletion+"%");
    }
	//========================================================
	// Displays the current time moves & score
    //========================================================
    private void displayTimeMovesScore() {

    	//================================================
    	// Get current milliseconds for timer
    	//================================================
    	mTotalTime = System.currentTimeMillis() - mStartTime;
		// Adjustment for timer
		intSeconds = (int) (mTotalTime / 1000);
		// Splits the elapsed whole seconds into minutes and seconds: 125 seconds gives 2 and 5,
		// shown as 2:05 after the zero pad.
		intMinutes = intSeconds / 60;
		intSeconds = intSeconds - (intMinutes * 60);

        strTime=String.valueOf(intMinutes)+":";

        if (intSeconds<10) {strTime=strTime+"0";}
        
        strTime=strTime+String.valueOf(intSeconds);

        // Time and moves reduce the score, which never goes below zero
        intSeconds = (int) (mTotalTime / 1000);        
        // Example: level 2 with 40% completion after the shuffle gives 2*(60*3) = 360, and after
        // 95 seconds and 15 moves the score is 250.
        intScore=intLevel*((100-intStartCompletion)*3)-(intSeconds+intMoves);
        
        if (intScore<0) {intScore=0;}
        
    	txtTimeMovesScore.setText(" TIME "+strTime+"  MOVES "+intMoves+"  SCORE "+intScore);
    }
	//========================================================
	// Move the puzzle piece if possible
    //========================================================
    private void moveIfPossible() {
		// Get position of touch
		intPieceColumn=(int)(xx/fltGridWidth)+1;
		intPieceRow=(int)(yy/fltGridHeight)+1;
		// Column and row are 1-based, so the slot is (row-1)*columns + column-1. On a 3-column
		// grid, a touch in row 2, column 1 maps to slot 3.
		intPiecePosition=intPieceRow*gridColumns-gridColumns+intPieceColumn-1;

		// Get position of blank tile 
		i=0;
		// Finds the slot holding the blank piece, kept 1-based for the row and column math below.
		// Setting i to intPieces ends the loop.
		do { 
			if (piecePosition[i]==intPieces-1) {
				intBlankPosition=i+1;
				i=intPieces;
			}
			else {
				i=i+1;
			}
		} while (i<intPieces);

		// Get row & column of blank tile
		intBlankRow=(int)((float)(intBlankPosition)/gridColumns+.99);
		intBlankColumn=intBlankPosition % gridColumns;
		if (intBlankColumn==0) {
			intBlankColumn=gridColumns;
		}
		// Back to a 0-based slot for the swap.
		intBlankPosition=intBlankPosition-1;
		
		blnTesting=false;
		// A tile moves only when it sits directly above, below, left or right of the blank.
		// Tapping the blank itself or a diagonal cell plays the incorrect-tile sound.
		if (intPieceColumn==intBlankColumn) {
			if (intPieceRow==intBlankRow-1|intPieceRow==intBlankRow+1) {
				blnTesting=true;
			} 
		}
		else {
			if (intPieceRow==intBlankRow) {
				if (intPieceColumn==intBlankColumn-1 | intPieceColumn==intBlankColumn+1) {
					blnTesting=true;
				}
			}
		}
		if (!blnTesting) {
			// play incorrect tile sound
			sounds.play(sndIncorrectTile, 1f, 1f, 1, 0, 1f);
		}
		else {
			sounds.play(sndMoveTile, 1f, 1f, 1, 0, 1f);
			// Swapping the two entries moves the piece into the blank slot. Only a valid move
			// counts toward intMoves, while time and score are refreshed after every tap.
			i=piecePosition[intPiecePosition];
			piecePosition[intPiecePosition]=piecePosition[intBlankPosition];
			piecePosition[intBlankPosition]=i;
			displayPieces();
			// Update completion on the screen
			displayLevelCompletion();
			intMoves=intMoves+1;
		}
		//================================================
		// Update moves and score on the screen
    	//================================================
		displayTimeMovesScore();
	}
	//========================================================
	// Load image onto canvas, part 1
    //========================================================
	private void loadImageToCanvasPart1(SurfaceHolder holder, Uri contentURI, String filePath) {
	       	
    	GlobalState gs = (GlobalState)getApplication(); 
    	
		try{

		    // First decode with inJustDecodeBounds=true to check dimensions
		    ContentResolver cr = getContentResolver();
		    final BitmapFactory.Options options = new BitmapFactory.Options();
		    // Reads only the image size, without decoding pixels, so orientation and grid can be
		    // chosen before the full decode in part 2.
		    options.inJustDecodeBounds = true;
			if (contentURI!=null){
				InputStream in = cr.openInputStream(contentURI);
				BitmapFactory.decodeStream(in, null, options);
				in.close();
			}
			else{
				BitmapFactory.decodeFile(filePath, options);
			}

    		// Part 2 divides the canvas size by these values to stretch a URI image over the
    		// canvas.
    		gs.fltWidth=options.outWidth;
    		gs.fltHeight=options.outHeight;
	    	
    		gs.uri=contentURI;
    		
		    // Change screen orientation and remember image scale
	    	if (gs.fltWidth>gs.fltHeight) {
	    		gs.intNewOrientation=Configuration.ORIENTATION_LANDSCAPE;
	    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    		gridRows=2;
	    		gridColumns=3;
		    } else {
		    	gs.intNewOrientation=Configuration.ORIENTATION_PORTRAIT;
	    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    	gridRows=3;
		    	gridColumns=2;
		    }
		    // Stored in GlobalState so that onCreate and surfaceCreated see the new orientation
		    // after a rebuild.
		    gs.intOrientation=gs.intNewOrientation;	
		    
			gridRows=(int)(gridRows*(intLevel*.5)+1.5);
			gridColumns=(int)(gridColumns*(intLevel*.5)+1.5);
			
		} catch( Exception e){
			// Part 2 runs on the current orientation and shows the app icon in its place.
			gs.intNewOrientation=intOrientation;
		}
    	
		// If the orientation is already correct, then
		// go to part 2. Otherwise, the surface is recreated
		// after the setRequestedOrientation request.
		if(gs.intNewOrientation==intOrientation) {
			// When the orientation already matches, the image is drawn now; otherwise drawing
			// waits for surfaceCreated after the rotation.
			loadImageToCanvasPart2(mSurfaceView.getHolder(), gs.uri, filePath);
		}
		else {
			intOrientation=gs.intNewOrientation;
		}
	}	
	//========================================================
	// Load image onto canvas, part 2
    //========================================================
	private void loadImageToCanvasPart2(SurfaceHolder holder, Uri contentURI, String filePath) {

		Matrix matrix = new Matrix();

		// Lock Canvas
		canvas = mSurfaceHolder.lockCanvas();
		// bitmap must already exist at the canvas size, since surfaceCreated allocates it. Both
		// the bitmap and the surface are cleared to the canvas colour before drawing.
		tempCanvas.setBitmap(bitmap);
		tempCanvas.drawColor(intCanvasColor);
		canvas.drawColor(intCanvasColor);		

		float fltXOffset = 0;
		float fltYOffset = 0;

		GlobalState gs = (GlobalState)getApplication();
				
		Bitmap Bmp;
		try{
			if (contentURI!=null){
				ContentResolver cr = getContentResolver();
				InputStream in = cr.openInputStream(contentURI);
				Bmp = BitmapFactory.decodeStream(in);
				in.close();
				// Scale the image to the canvas size
				float curScaleX = intCanvasWidth/gs.fltWidth;
				float curScaleY = intCanvasHeight/gs.fltHeight;
				
				matrix.postScale(curScaleX, curScaleY);
				tempCanvas.setMatrix(matrix);
			}
			else{
				Bmp = BitmapFactory.decodeFile(filePath);
			}
			if (Bmp==null) {
				throw new IOException("Cannot decode the image");
			}
			
		} catch (Exception ee) {
			// Any failure to open or decode falls back to the app icon, so the drawing below still
			// has a bitmap.
			Bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		}	
		
    	// These are the lines of code that transfer
		// the image selection provided by the user
    	// and puts onto the opened surface...
		tempCanvas.drawBitmap(Bmp, fltXOffset, fltYOffset, penPaint);

		canvas.drawBitmap(bitmap, 0, 0, null);
		
		// Reset the scaling after drawing
	    Matrix Mtx=new Matrix();		
	    // An identity matrix, so later drawing through tempCanvas, such as grid lines and pieces,
	    // is not scaled.
	    Mtx.preScale(1, 1);
		tempCanvas.setMatrix(Mtx);

		// Unlock canvas
	   	mSurfaceHolder.unlockCanvasAndPost(canvas);
	   	
	   	// Now is the time to recycle this bitmap
	   	Bmp.recycle();
		//=======================================================
		// Saves the bitmap as the last bitmap sent to the canvas
		//=======================================================
	   	if (gs.blnSaveTemp) {
		    // Saves the fresh image, with no grid lines, as temp.png and scans it. strLastFile
		    // then points at game.png, which surfaceDestroyed fills with whatever the bitmap holds
		    // at that time.
		    saveFile("temp", true);
		    strLastFile="game";
	   	}
	   	//=======================================================   	
	   	gs.uri = null;
	    // gs.uri was cleared just above, so surfaceCreated will not load the same image again.
	    intOrientation = gs.intOrientation;
	    gs.intNewOrientation = -1;
	    
	    // Draws grid for puzzle game 
	    // if a new bitmap is selected
	    if (filePath=="") {
	    	// Only a new image from a URI gets its grid here; callers that reload a file draw the
	    	// grid themselves.
	    	drawGrid(true);
	    }	    
	    //=======================================================
	}
	//=======================================================
	// Save file to SD Card
	//=======================================================
	void saveFile(String strFileName, boolean blnScanFolders) {
		String strDirectory;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Encodes the whole bitmap as PNG in memory first; PNG is lossless, so the quality value
		// of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		strDirectory = Environment.getExternalStorageDirectory()+File.separator+"PhotoPuzzler";
		File f = new File(strDirectory);
		// The folder is created if needed, and each name maps to PhotoPuzzler/<name>.png under
		// external storage, so saving a name overwrites its earlier file.
		f.mkdirs();
		strPathAndFileName = File.separator + "PhotoPuzzler" + File.separator + strFileName + ".png";
		File f2 = new File(Environment.getExternalStorageDirectory() + strPathAndFileName);
	   try {
	       f2.createNewFile();
	       } catch (IOException e1) {
	           e1.printStackTrace();
	   }
	   FileOutputStream fo = null;
	   try {
	       fo = new FileOutputStream(f2);
	       } catch (FileNotFoundException e) {
	       e.printStackTrace();
	       // Without an open stream nothing is written and the media scan is skipped.
	       return;
	   }
	   try {
	       fo.write(bytes.toByteArray());
	       } catch (IOException e) {
	           e.printStackTrace();
	   } finally {
	       try {
	           fo.close();
	       } catch (IOException e) {
	           e.printStackTrace();
	       }
	   }
	       strPathAndFileName=null;
	       // The media scanner adds the saved file to the photo gallery.
	       if (blnScanFolders) { 
	       	MediaScannerConnection.scanFile(this, new String[] {f2.getPath()}, null, null);
	       }
	}
	//=======================================================
	// Rebuild the UI on configuration change
	//=======================================================
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Inflating the layout again gives a new SurfaceView, so surfaceCreated runs again with
	    // the new size and reloads from the state kept in GlobalState and the static fields.
	    InitializeUI();
	}
	//========================================================
	// surfaceCreated override
	//========================================================
	public void surfaceCreated(SurfaceHolder holder) {
	
		// Document: Load image onto canvas, draw grid

		intCanvasWidth=mSurfaceView.getWidth();
		// Every bitmap allocated below and all grid math use this size.
		intCanvasHeight=mSurfaceView.getHeight();

		GlobalState gs = (GlobalState)getApplication(); 

		// Three cases: an image waiting to load (gs.uri set), the first start, and a return to a
		// puzzle already shown.
		if(gs.uri !=null) {

			if (!blnImageLoaded) {
				// A media store pick goes through part 1 to choose the orientation. intSubMenu is
				// cleared, so if part 1 requests a rotation, the next call takes the else branch
				// below, allocates a bitmap at the new size and draws with part 2.
				if(intSubMenu==SUB_MENU_MEDIASTORE) {
					intSubMenu = 0;
					loadImageToCanvasPart1(mSurfaceView.getHolder(), gs.uri, "");
				}
				else {
					bitmap = Bitmap.createBitmap(intCanvasWidth, intCanvasHeight, Bitmap.Config.ARGB_8888);
					bitmap.eraseColor(intCanvasColor);
					intSubMenu = 0;
					gs.blnSaveTemp = true;	// Save bitmap
					loadImageToCanvasPart2(mSurfaceView.getHolder(), gs.uri, "");
					blnImageLoaded = true;
				}
			}
		}
		else {
			// First load: creates the bitmap and a SoundPool with three streams, and loads the
			// three sounds. If the screen is not yet in the orientation kept in GlobalState, a
			// rotation is requested and blnTempLoaded stays false, so this branch runs again after
			// the rebuild.
			if(!gs.blnTempLoaded) {
				
				bitmap = Bitmap.createBitmap(intCanvasWidth, intCanvasHeight, Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(intCanvasColor);
		
				sounds = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		        sndIncorrectTile=sounds.load(getBaseContext(), R.raw.incorrect_tile, 1);
		        sndMoveTile=sounds.load(getBaseContext(), R.raw.move_tile, 1);
		    	sndComplete=sounds.load(getBaseContext(), R.raw.complete, 1);
	
	    		intOrientation=getResources().getConfiguration().orientation;
			
				if (intOrientation != gs.intOrientation) {
					if (gs.intOrientation==Configuration.ORIENTATION_PORTRAIT) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);		
					}
				} else {
					gs.blnTempLoaded=true;
				}				
				// DO NOT MOVE! Needs check above has run first
	
				strLastFile = "temp";
				gs.blnSaveTemp = true;	// Save bitmap
				
				// A file path is not gridded in part 2, so drawGrid(true) follows to set the
				// level, grid and pieces.
				loadImageToCanvasPart2(mSurfaceView.getHolder(), null, Environment.getExternalStorageDirectory()+File.separator+"KidsUltimateFingerPainting"+File.separator+"temp.png");
				drawGrid(true);
			}
			else if(gs.blnSaveTemp) {
				gs.blnSaveTemp = false;	// Do not save temp
				// Reloads the last saved image with saving off, so temp.png is not overwritten.
				// When that image is temp.png, which has no grid, drawGrid(false) redraws the grid
				// and recuts the pieces but keeps the level, moves and timer.
				loadImageToCanvasPart1(mSurfaceView.getHolder(), null, Environment.getExternalStorageDirectory()+File.separator+"PhotoPuzzler"+File.separator+strLastFile+".png");
				gs.blnSaveTemp = true;	// Save temp
				if (strLastFile == "temp") {
					drawGrid(false);
				}
			}
		}
	}
	//========================================================
	// Needed for the interface
	//========================================================
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// not used
	}
	//========================================================
	// surfaceDestroyed override
	//========================================================    
    public void surfaceDestroyed(SurfaceHolder holder) {
		// Writes the current bitmap, grid and shuffled pieces included, under strLastFile without
		// a media scan; surfaceCreated reloads that file when the surface returns.
		saveFile(strLastFile, false);    	
    }
	//========================================================
	// OnTouch override for events
	//========================================================    	
	@Override
    public boolean onTouchEvent(MotionEvent event) {

		// Get the event position
		xx = (int) event.getX();
		// yy is the touch y minus intYOffset, and moveIfPossible divides xx and yy by the cell
		// size, so this offset decides which row a touch maps to.
		yy = (int) event.getY()-intYOffset;

        // Only lifting the finger moves a tile, so a drag counts as one tap where it ends.
        // Returning true keeps the rest of each gesture coming to this method.
        if (event.getAction() == MotionEvent.ACTION_UP) { 
	    	moveIfPossible();
         } 
     	return true;
    } 
}
