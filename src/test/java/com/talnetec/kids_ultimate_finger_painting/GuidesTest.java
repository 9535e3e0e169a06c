/*
 * Checks the screens that only inform or leave the app: guides, About, Other apps and the options
 * menu on both the painting and the puzzle. Screens are reached by clicking real buttons and menu
 * items. App.open confirms each started intent resolves to the expected activity, and store links
 * are checked by action and URI.
 */
package com.talnetec.kids_ultimate_finger_painting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class GuidesTest {

	/**
	 * Before any screen starts, intNewOrientation is set to -1, so these tests do not depend on
	 * its starting value.
	 */
	@Before
	public void freshApp() {
		((GlobalState) RuntimeEnvironment.getApplication()).intNewOrientation = -1;
	}

	private static void assertStoreOpened(Activity from, String uri) {
		// Takes the next started intent off the queue, so each call checks one click.
		Intent store = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse(uri), store.getData());
	}

	/** The options menu's four items: guides, About, the ad-free version and Other apps. */
	private static void checkOptionsMenu(Activity screen, Class<? extends Activity> guide) {
		RoboMenu menu = new RoboMenu(screen);
		// onCreateOptionsMenu fills the RoboMenu, whose size shows how many items the screen adds.
		screen.onCreateOptionsMenu(menu);
		assertEquals(4, menu.size());
		int[] items = {R.id.menu_how_to_guides, R.id.menu_about, R.id.AdFree, R.id.menu_other_apps};
		Class<?>[] opens = {guide, about.class, null, other_apps.class};
		for (int i = 0; i < items.length; i++) {
			shadowOf(screen).clickMenuItem(items[i]);
			// A null entry marks the item that opens the store page instead of a screen of the
			// app.
			if (opens[i] == null) {
				assertStoreOpened(screen, "market://details?id=com.talnetec.kids_fingerpainting_deluxe");
			} else {
				// The guide's result is handed back at once, which clears its openedBy entry
				// before the next item is clicked.
				App.returnResult(screen, App.open(screen, opens[i].asSubclass(Activity.class)).get());
			}
		}
	}

	@Test
	public void optionsMenuOnThePaintingAndThePuzzle() {
		ActivityController<Colorbook> painting = App.startPainting();
		checkOptionsMenu(painting.get(), guide_main_menu.class);
		// The game is opened from the same painting, so the puzzle's menu is checked on a screen
		// reached as a user would reach it.
		checkOptionsMenu(App.openGame(painting).get(), guide_puzzle_menu.class);
	}

	@Test
	public void guideHubOpensEveryGuide() {
		Activity select = Robolectric.setupActivity(Select.class);
		select.findViewById(R.id.HowTo).performClick();
		Activity hub = App.open(select, guide_main_menu.class).get();
		int[] buttons = {R.id.File, R.id.Shape, R.id.Size, R.id.Color, R.id.Style, R.id.Puzzle};
		Class<?>[] guides = {guide_file_menu.class, guide_shape_menu.class, guide_size_menu.class, guide_color_menu.class,
				guide_style_menu.class, guide_puzzle_menu.class};
		for (int i = 0; i < buttons.length; i++) {
			hub.findViewById(buttons[i]).performClick();
			Activity guide = App.open(hub, guides[i].asSubclass(Activity.class)).get();
			// Every guide's content view must have a ScrollView as its first child.
			assertEquals(ScrollView.class, ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0).getClass());
			// Only the shape guide links onward, from its Style button to the snowflake style
			// guide.
			if (guides[i] == guide_shape_menu.class) {
				guide.findViewById(R.id.Style).performClick();
				App.open(guide, guide_snowflake_style_menu.class);
			}
		}
	}

	@Test
	public void aboutAndOtherAppsFromTheLauncher() {
		Activity select = Robolectric.setupActivity(Select.class);
		select.findViewById(R.id.About).performClick();
		Activity about = App.open(select, about.class).get();
		// The About screen's title must equal the about string.
		assertEquals(select.getString(R.string.about), about.getTitle().toString());
		// The first child of the layout's root must be a TextView showing the app name.
		ViewGroup page = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(select.getString(R.string.app_name), ((TextView) page.getChildAt(0)).getText().toString());
		select.findViewById(R.id.Apps).performClick();
		Activity apps = App.open(select, other_apps.class).get();
		apps.findViewById(R.id.WhiteChristmas).performClick();
		// The space in the name is sent as %20.
		assertStoreOpened(apps, "market://search?q=White%20Christmas");
		apps.findViewById(R.id.TunnelRun).performClick();
		assertStoreOpened(apps, "market://search?q=Tunnel%20Run");
	}
}
