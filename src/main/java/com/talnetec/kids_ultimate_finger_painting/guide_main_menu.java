/*
 * Shows the guide's main menu and wires six image buttons, each opening another guide screen by a
 * custom intent action. This screen stays open underneath, so going back from a launched screen
 * returns here. Each click also sets RESULT_CANCELED with no data. A caller that started this menu
 * for a result receives that result when the menu later finishes.
 */
package com.talnetec.kids_ultimate_finger_painting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class guide_main_menu extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_main_menu);

		// findViewById returns null when the layout lacks the id, so each lookup here relies on
		// guide_main_menu defining it; otherwise setOnClickListener throws.
		final ImageButton FileBtn = (ImageButton) findViewById(R.id.File);
		FileBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Android matches the action string against declared intent filters; if none
					// matches, startActivity throws ActivityNotFoundException.
					startActivity(new Intent("com.talnetec.kids_ultimate_finger_painting.31"));
	    			// The result is set without calling finish, so it stays pending until this
	    			// menu closes by other means.
	    			setResult(RESULT_CANCELED, null);
	    		}
	    	});

		final ImageButton ShapeBtn = (ImageButton) findViewById(R.id.Shape);
		ShapeBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent("com.talnetec.kids_ultimate_finger_painting.33"));
	    			setResult(RESULT_CANCELED, null);
	    		}
	    });

		final ImageButton SizeBtn = (ImageButton) findViewById(R.id.Size);
		SizeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent("com.talnetec.kids_ultimate_finger_painting.34"));
				setResult(RESULT_CANCELED, null);
	    	}
	    });

		final ImageButton ColorBtn = (ImageButton) findViewById(R.id.Color);
		ColorBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent("com.talnetec.kids_ultimate_finger_painting.35"));
	    			setResult(RESULT_CANCELED, null);
	    		}
	    });

		final ImageButton StyleBtn = (ImageButton) findViewById(R.id.Style);
		StyleBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent("com.talnetec.kids_ultimate_finger_painting.36"));
	    			setResult(RESULT_CANCELED, null);
	    		}
	    });

		final ImageButton PuzzleBtn = (ImageButton) findViewById(R.id.Puzzle);
		PuzzleBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent("com.talnetec.kids_ultimate_finger_painting.39"));
	    			setResult(RESULT_CANCELED, null);
	    		}
	    });
	}
}
