/*
 * Finds the launcher activity through the package manager, much as a home screen does, and builds
 * it with an explicit intent. It then walks the view tree from the content view and prints every
 * visible TextView. It only prints and asserts nothing, so it fails only when launch or layout
 * throws.
 */
package com.talnetec.kids_ultimate_finger_painting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a phone's launcher does and prints what its first screen shows. Run with
 * mvn -B test -Dtest=Launch (not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		// Makes the intent explicit, naming the resolved class, before the activity is built from
		// it.
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity screen = Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class), main).setup().get();
		System.out.println("Screen: " + screen.getTitle());
		print(screen.getWindow().getDecorView().findViewById(android.R.id.content));
	}

	private static void print(View view) {
		// Buttons are TextViews too, so their labels print. isShown is false when the view or any
		// ancestor is hidden.
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  [" + ((TextView) view).getText() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
