/*
 * Builds the Init splash screen with and without Play Services installed and follows what it opens
 * or shows. Phone.runUntil polls in real time, since the next screen or the error dialog appears
 * only after a while.
 */
package com.belravo.easterbunny;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

	@Test
	public void splashTurnsSoundOnAndOpensMainMenuWhenPlayServicesIsThere() throws Exception {
		// Play Services is installed and GPS is off.
		Phone.setUp(true, null);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// soundOn starts false, to show that the splash sets it back to true.
		prefs.edit().putBoolean("soundOn", false).commit();
		Init splash = Robolectric.buildActivity(Init.class).setup().get();
		assertTrue(prefs.getBoolean("soundOn", false));
		assertTrue(shadowOf(splash.<View>findViewById(R.id.company_logo)).getAnimations().get(0) instanceof AlphaAnimation);
		// Back is ignored while the splash shows.
		splash.onBackPressed();
		assertFalse(splash.isFinishing());

		// Waits up to 10 s for the splash to start its next screen.
		Intent next = Phone.runUntil(() -> shadowOf(splash).getNextStartedActivity(), 10);
		assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void withoutPlayServicesTheErrorDialogShowsAndCancellingItClosesTheApp() throws Exception {
		Phone.setUp(false, null);
		Init splash = Robolectric.buildActivity(Init.class).setup().get();
		// The dialog comes from the stub getErrorDialog.
		Dialog error = Phone.runUntil(ShadowDialog::getLatestDialog, 10);
		assertTrue(error.isShowing());
		assertFalse(splash.isFinishing());

		// Cancelling runs the listener that the splash passed, which finishes the splash without
		// opening another screen.
		error.cancel();
		shadowOf(getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
