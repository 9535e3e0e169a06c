/*
 * Two buttons return the Configuration orientation constants themselves, so the caller can compare
 * the returnKey directly with its current configuration's orientation.
 */
package com.talnetec.kids_ultimate_finger_painting;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * New drawing: hands back the chosen orientation, which Colorbook compares with its own.
 */
public class file_new extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_new);

		MenuControls.returnKeyOnClick(this, R.id.Portrait, Configuration.ORIENTATION_PORTRAIT);
		MenuControls.returnKeyOnClick(this, R.id.Landscape, Configuration.ORIENTATION_LANDSCAPE);
	}
}
