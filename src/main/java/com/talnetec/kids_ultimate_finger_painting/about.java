/*
 * Shows the about layout; it handles no input and sets no result.
 */
package com.talnetec.kids_ultimate_finger_painting;

import android.app.Activity;
import android.os.Bundle;

/**
 * About screen: the app's name and what it is.
 */
public class about extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
