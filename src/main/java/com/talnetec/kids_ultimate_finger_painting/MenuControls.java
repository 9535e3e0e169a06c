/*
 * Static helpers shared by the menu activities. A menu wires each button with returnKeyOnClick,
 * and a tap runs returnKey, so the opener's onActivityResult reads a single number. seekBar maps a
 * SeekBar's zero-based progress onto a min-to-max range and keeps a label in step with it. Callers
 * that read the bar later must add min back themselves.
 */
package com.talnetec.kids_ultimate_finger_painting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * What the menu screens share: buttons that hand a returnKey back to the screen that opened the
 * menu, and SeekBars that show their value beside them.
 */
final class MenuControls {

	/** The style buttons in the order of Colorbook's STYLE_* numbers 0 to 5. */
	static final int[] STYLE_BUTTONS = {R.id.BrushStyleSolid, R.id.BrushStyleHueCycling, R.id.BrushStyleRandomHue,
			R.id.BrushStylePaletteCycling, R.id.BrushStyleRandomPalette, R.id.BrushStyleRandomColor};

	private MenuControls() {
	}

	/** Closes the menu with RESULT_OK and the extra "returnKey" that the caller reads. */
	static void returnKey(Activity menu, int returnKey) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("returnKey", returnKey);
		// The result is set before finish so that it travels back with the closing activity.
		menu.setResult(Activity.RESULT_OK, resultIntent);
		menu.finish();
	}

	/**
	 * Replaces any listener already on the button, so a later setOnClickListener on the same id
	 * overrides this one.
	 */
	static void returnKeyOnClick(final Activity menu, int buttonId, final int returnKey) {
		menu.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnKey(menu, returnKey);
			}
		});
	}

	/**
	 * Sets up a SeekBar for values from min to max, starting at value, and shows the value in the
	 * TextView textId as it moves. The value is getProgress() + min.
	 */
	static SeekBar seekBar(Activity menu, int seekBarId, int textId, final int min, int max, int value) {
		final TextView text = (TextView) menu.findViewById(textId);
		SeekBar bar = (SeekBar) menu.findViewById(seekBarId);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				text.setText(String.valueOf(progress + min));
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// The bar always counts from 0, so its max is the span and its progress is value minus
		// min. For example, min 1, max 200 and value 150 give max 199 and progress 149. The max is
		// set first because setProgress clamps to the current max.
		bar.setMax(max - min);
		bar.setProgress(value - min);
		// Set directly because onProgressChanged fires only when the progress changes, and it
		// stays at 0 when value equals min.
		text.setText(String.valueOf(value));
		return bar;
	}
}
