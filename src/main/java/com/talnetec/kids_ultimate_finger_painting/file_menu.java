/*
 * Offers New, Load, Template and Save for the painting screen. A tap closes the menu at once with
 * its fixed number as the returnKey, and nothing else is stored.
 */
package com.talnetec.kids_ultimate_finger_painting;

import android.app.Activity;
import android.os.Bundle;

/**
 * The painting screen's File menu. Each button hands back Colorbook's SUB_MENU_* number.
 */
public class file_menu extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_menu);

		MenuControls.returnKeyOnClick(this, R.id.New, 11);
		MenuControls.returnKeyOnClick(this, R.id.Load, 12);
		MenuControls.returnKeyOnClick(this, R.id.Template, 13);
		MenuControls.returnKeyOnClick(this, R.id.Save, 15);
	}
}
