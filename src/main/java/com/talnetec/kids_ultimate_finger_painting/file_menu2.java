/*
 * Offers only Load and Template for the puzzle. A tap closes the menu at once with 92 or 93 as the
 * returnKey.
 */
package com.talnetec.kids_ultimate_finger_painting;

import android.app.Activity;
import android.os.Bundle;

/**
 * The puzzle's File menu. Each button hands back game_puzzle's SUB_MENU_* number.
 */
public class file_menu2 extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_menu2);

		MenuControls.returnKeyOnClick(this, R.id.Load, 92);
		MenuControls.returnKeyOnClick(this, R.id.Template, 93);
	}
}
