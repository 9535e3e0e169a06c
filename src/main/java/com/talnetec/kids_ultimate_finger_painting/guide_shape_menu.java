/*
 * Shows the shape guide and wires its single image button to open another screen by a custom
 * intent action, leaving this screen open beneath it.
 */
package com.talnetec.kids_ultimate_finger_painting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class guide_shape_menu extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_shape_menu);

		final ImageButton StyleBtn = (ImageButton) findViewById(R.id.Style);
		StyleBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent("com.talnetec.kids_ultimate_finger_painting.331"));
	    			// Marks this screen cancelled for any caller waiting on its result, without
	    			// closing it.
	    			setResult(RESULT_CANCELED, null);
	    		}
	    });
	}
}
