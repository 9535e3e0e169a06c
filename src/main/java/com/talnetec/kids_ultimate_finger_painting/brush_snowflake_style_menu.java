/*
 * The style buttons only record a pending choice in intStyle and keep the menu open. OK copies
 * that choice and both bars into GlobalState and returns RESULT_OK, which lets brush_shape_menu
 * hand back the snowflake shape. Leaving any other way writes nothing.
 */
package com.talnetec.kids_ultimate_finger_painting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

/**
 * Snowflake settings: colour style, hue spread and spokes, written to GlobalState on OK.
 */
public class brush_snowflake_style_menu extends Activity {

	/**
	 * The pending style, seeded from GlobalState so that OK without a tap keeps the old one.
	 */
	private int intStyle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brush_snowflake_style_menu);

		final GlobalState gs = (GlobalState) getApplication();
		intStyle = gs.intSnowflakeStyle;

		for (int i = 0; i < MenuControls.STYLE_BUTTONS.length; i++) {
			final int style = i;
			findViewById(MenuControls.STYLE_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					intStyle = style;
				}
			});
		}

		final SeekBar spread = MenuControls.seekBar(this, R.id.HueCyclingSpreadProgress, R.id.HueCyclingSpread, 0, 100, gs.intSnowflakeHueSpread);
		// Colorbook.getSnowflakeSteps needs spokes of 100 at most to step at least 1.
		final SeekBar spokes = MenuControls.seekBar(this, R.id.SnowflakeSpokesProgress, R.id.ShapeSpokes, 0, 100, gs.intSnowflakeSpokes);

		findViewById(R.id.SnowflakeSettingsOk).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gs.intSnowflakeStyle = intStyle;
				// With min 0, progress equals the shown value.
				gs.intSnowflakeHueSpread = spread.getProgress();
				gs.intSnowflakeSpokes = spokes.getProgress();
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
