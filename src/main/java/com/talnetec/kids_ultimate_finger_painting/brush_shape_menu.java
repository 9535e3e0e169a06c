/*
 * Each shape button returns its position plus one. Snowflake and Cliparts instead open a sub menu
 * and remember which one in intSubMenu. When the sub menu answers with RESULT_OK, onActivityResult
 * may store the chosen clipart in GlobalState and then returns the remembered shape number.
 */
package com.talnetec.kids_ultimate_finger_painting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Shape menu: hands back the shape numbers 1 to 11 that Colorbook.doDraw uses. Snowflake first
 * opens its style menu (7) and Cliparts the clipart chooser (14).
 */
public class brush_shape_menu extends Activity {

	private static final int SNOWFLAKE = 9;
	private static final int STAMP = 10;

	/**
	 * Shape number of the sub menu last opened, which onActivityResult hands back.
	 */
	private int intSubMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brush_shape_menu);

		int[] shapes = {R.id.Dots, R.id.Continuous, R.id.Line, R.id.Triangle, R.id.Rectangle, R.id.RoundedRectangle,
				R.id.Circle, R.id.Star, R.id.Snowflake, R.id.Cliparts, R.id.Fill};
		for (int i = 0; i < shapes.length; i++) {
			// Position 0 (Dots) returns 1 and position 10 (Fill) returns 11.
			MenuControls.returnKeyOnClick(this, shapes[i], i + 1);
		}

		// These replace the listeners set in the loop, so Snowflake and Cliparts do not close the
		// menu at once.
		findViewById(R.id.Snowflake).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openSubMenu(SNOWFLAKE, 7);
			}
		});
		findViewById(R.id.Cliparts).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openSubMenu(STAMP, 14);
			}
		});
	}

	private void openSubMenu(int shape, int action) {
		intSubMenu = shape;
		// The action is the package name plus the number; for example, 7 gives
		// "com.talnetec.kids_ultimate_finger_painting.7".
		startActivityForResult(new Intent("com.talnetec.kids_ultimate_finger_painting." + action), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// A cancelled sub menu leaves this menu open and returns nothing.
		if (resultCode == RESULT_OK) {
			if (intSubMenu == STAMP) {
				// Colorbook loads the stamp from gs.uri, in the form it uses for templates.
				GlobalState gs = (GlobalState) getApplication();
				// getIntExtra falls back to 0 when the chooser sent no "id".
				gs.uri = Uri.parse("android.resource://com.talnetec.kids_ultimate_finger_painting/" + intent.getIntExtra("id", 0));
			}
			MenuControls.returnKey(this, intSubMenu);
		}
	}
}
