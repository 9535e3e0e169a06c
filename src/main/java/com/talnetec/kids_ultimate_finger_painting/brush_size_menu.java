/*
 * Two SeekBars show the current pen thickness (1 to 50) and shape size (1 to 200) from
 * GlobalState, beside fill and mirror toggles. Only OK writes the bars back. The toggle states
 * travel in the result bits, so the opener decides what to do with them.
 */
package com.talnetec.kids_ultimate_finger_painting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

/**
 * Pen thickness and shape size, with fill and mirror. OK hands back bit 1 for fill and bit 2 for
 * mirror; Cancel changes nothing.
 */
public class brush_size_menu extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brush_size_menu);

		final GlobalState gs = (GlobalState) getApplication();

		// Thickness keeps a minimum of 1 as well, so progress 0 shows and stores 1.
		final SeekBar thickness = MenuControls.seekBar(this, R.id.ShapeThicknessProgress, R.id.ShapeThickness, 1, 50, gs.intShapeThickness);
		// Colorbook divides by the size, so it starts at 1.
		final SeekBar size = MenuControls.seekBar(this, R.id.ShapeSizeProgress, R.id.ShapeSize, 1, 200, gs.intShapeSize);

		final CompoundButton fill = (CompoundButton) findViewById(R.id.ShapeFillToggle);
		fill.setChecked(gs.blnShapeFill);
		final CompoundButton mirror = (CompoundButton) findViewById(R.id.ShapeMirrorToggle);
		mirror.setChecked(gs.blnMirror);

		findViewById(R.id.BrushShapeSizeOk).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The +1 undoes seekBar's min of 1; for example, size progress 39 stores 40.
				gs.intShapeThickness = thickness.getProgress() + 1;
				gs.intShapeSize = size.getProgress() + 1;
				// With both toggles on, the result is 1 | 2 = 3; with both off, it is 0.
				MenuControls.returnKey(brush_size_menu.this, (fill.isChecked() ? 1 : 0) | (mirror.isChecked() ? 2 : 0));
			}
		});

		findViewById(R.id.BrushShapeSizeCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// GlobalState is left untouched, so moved bars are dropped.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
