/*
 * Asks the user whether to leave the app, then closes and reports the answer to the activity that
 * launched it for a result.
 */
package com.talnetec.kids_ultimate_finger_painting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class prompt_app_exit extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prompt_app_exit);

		final Intent resultIntent = new Intent();

		final TextView exitNoBtn = (TextView) findViewById(R.id.ExitNo);
		exitNoBtn.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
		      // Choosing No returns a cancelled result with no data.
		      setResult(RESULT_CANCELED, null);
		      finish();
		  }
		});

		final TextView exitYesBtn = (TextView) findViewById(R.id.ExitYes);
		exitYesBtn.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View v) {
		      // Choosing Yes returns RESULT_OK with a "returnKey" extra of 1, which the caller can
		      // check.
		      resultIntent.putExtra("returnKey", 1);
		      setResult(RESULT_OK, resultIntent);
		      finish();
		  }
		});
	}
}
