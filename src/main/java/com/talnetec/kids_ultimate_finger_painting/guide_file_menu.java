/*
 * Shows the file guide as a fixed layout, with no buttons, handlers or state of its own.
 */
package com.talnetec.kids_ultimate_finger_painting;

import android.app.Activity;
import android.os.Bundle;

public class guide_file_menu extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_file_menu);
	}
}
