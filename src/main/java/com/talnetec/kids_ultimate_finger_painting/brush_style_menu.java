/*
 * The spread bar starts at the saved pen spread. A style tap stores the bar's value and closes at
 * once, so leaving without a tap keeps the old spread.
 */
package com.talnetec.kids_ultimate_finger_painting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

/**
 * Pen style: hands back the style 0 to 5 and writes the hue spread to GlobalState.
 */
public class brush_style_menu extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brush_style_menu);

		final GlobalState gs = (GlobalState) getApplication();
		final SeekBar spread = MenuControls.seekBar(this, R.id.HueCyclingSpreadProgress, R.id.HueCyclingSpread, 0, 100, gs.intPenHueSpread);

		for (int i = 0; i < MenuControls.STYLE_BUTTONS.length; i++) {
			final int style = i;
			findViewById(MenuControls.STYLE_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Read at tap time, so any move of the bar before the tap is kept.
					gs.intPenHueSpread = spread.getProgress();
					MenuControls.returnKey(brush_style_menu.this, style);
				}
			});
		}
	}
}
