/*
 * Keeps the app's drawing settings and document state as public fields on the Application object,
 * so any activity can reach the same instance through getApplication() and read or change it
 * directly. No accessors or locking stand between callers and these fields.
 */
package com.talnetec.kids_ultimate_finger_painting;

import android.app.Application;
import android.net.Uri;

public class GlobalState extends Application {

	public int intPenColor;
	public int intPenHueSpread;
	public int intPenStyle;
	public int intPenAnimation;
	public boolean blnShapeFill;
	public boolean blnMirror;
	public int intOrientation;
	public int intShape;
	public int intShapeSize;
	public int intShapeThickness;
	public int intSnowflakeStyle;
	public int intSnowflakeHueSpread;
	public int intSnowflakeSpokes;
	public boolean blnDrawingChanged;
	public boolean blnSupportShown;
	public Uri uri;
	public boolean blnSaveTemp;
	public boolean blnTempLoaded;
	public int intCanvasWidth;
	public int intCanvasHeight;
	public float fltHeight;
	public float fltWidth;
	public boolean blnNewDoc;
	public int intNewOrientation;
	public int intCanvasColor;
	public int intButtonColor[] = new int[9]; // palette button colors
	
	/**
	 * Sets the values a fresh session starts with: no temporary save made or loaded, a new
	 * document pending, and intNewOrientation at -1 rather than 0. Other fields keep their Java
	 * defaults of 0, false or null.
	 */
	public GlobalState() {
		
		blnSupportShown = false;
		blnSaveTemp = false;
		blnTempLoaded = false;
		blnNewDoc = true;
		intNewOrientation=-1;
		
	}

    @Override
    public void onCreate() {
    	super.onCreate();
    	// Fills the palette once when the process starts. Later calls to setDefaultPaletteColors
    	// reset it again.
    	setDefaultPaletteColors();
    }

    /**
     * Writes opaque ARGB values into slots 0 to 7 only. Slot 8 keeps its current value, which is 0
     * on a fresh instance.
     */
    public void setDefaultPaletteColors() {
		intButtonColor[0] = 0xffff0000; // Red
		intButtonColor[1] = 0xff00ff00; // Green
		intButtonColor[2] = 0xff0000ff; // Blue
		intButtonColor[3] = 0xff00ffff; // Cyan
		intButtonColor[4] = 0xffff00ff; // Magenta
		intButtonColor[5] = 0xffffff00; // Yellow
		intButtonColor[6] = 0xff804000; // Brown
		intButtonColor[7] = 0xff000000; // Black
    }
    
}
