/*
 * Builds one ImageButton for each drawable whose resource name carries the prefix, so adding a
 * drawable with that prefix adds a choice without any layout change. The opening intent's action
 * decides the prefix. A tap closes the chooser with RESULT_OK and the drawable id.
 */
package com.talnetec.kids_ultimate_finger_painting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.lang.reflect.Field;

/**
 * Shows the bundled colouring templates, or the cliparts when opened with the stamp action (14),
 * and hands back the tapped picture's drawable id as the extra "id".
 */
public class file_template extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_template);

		// Any action ending in ".14" lists the clipart_ drawables; every other action lists the
		// template_ drawables.
		String prefix = getIntent().getAction().endsWith(".14") ? "clipart_" : "template_";
		ViewGroup root = (ViewGroup) findViewById(R.id.root);

		// Reflection over R.drawable's public static int fields; buttons are added in the order
		// getFields returns them.
		for (Field field : R.drawable.class.getFields()) {
			if (field.getName().startsWith(prefix)) {
				try {
					// The fields are static, so no instance is needed.
					final int id = field.getInt(null);
					ImageButton btn = new ImageButton(this);
					btn.setImageResource(id);
					btn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent resultIntent = new Intent();
							resultIntent.putExtra("id", id);
							setResult(RESULT_OK, resultIntent);
							finish();
						}
					});
					root.addView(btn);
				} catch (IllegalAccessException e) {
					// R's fields are public.
				}
			}
		}
	}
}
