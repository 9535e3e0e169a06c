/*
 * Each button starts an ACTION_VIEW intent with a market search URI for a fixed app name, leaving
 * whatever app handles that URI to open it. No result comes back.
 */
package com.talnetec.kids_ultimate_finger_painting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Other apps: each button opens the app store's search for that app.
 */
public class other_apps extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_apps);

		openStoreOnClick(R.id.WhiteChristmas, "White Christmas");
		openStoreOnClick(R.id.TunnelRun, "Tunnel Run");
	}

	private void openStoreOnClick(int buttonId, final String appName) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Uri.encode turns the space into %20, which GuidesTest expects.
				intent.setData(Uri.parse("market://search?q=" + Uri.encode(appName)));
				startActivity(intent);
			}
		});
	}
}
