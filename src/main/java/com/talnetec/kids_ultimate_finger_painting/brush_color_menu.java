/*
 * Colours and wires nine buttons whose positions match the intButtonColor slots 0 to 8, so a tap
 * hands back the slot index.
 */
package com.talnetec.kids_ultimate_finger_painting;

import android.app.Activity;
import android.os.Bundle;

/**
 * Pen colour: hands back the GlobalState.intButtonColor slot. Each button shows its slot's colour;
 * the eraser's slot 8 paints in the canvas colour.
 */
public class brush_color_menu extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brush_color_menu);

		GlobalState gs = (GlobalState) getApplication();
		// Refreshed on every opening, before the buttons are coloured, so the eraser shows the
		// current canvas colour.
		gs.intButtonColor[8] = gs.intCanvasColor;

		int[] colors = {R.id.Red, R.id.Green, R.id.Blue, R.id.Cyan, R.id.Magenta, R.id.Yellow, R.id.Brown, R.id.Black, R.id.Eraser};
		for (int i = 0; i < colors.length; i++) {
			findViewById(colors[i]).setBackgroundColor(gs.intButtonColor[i]);
			MenuControls.returnKeyOnClick(this, colors[i], i);
		}
	}
}
