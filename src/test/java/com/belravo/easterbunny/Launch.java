/*
 * Steps through splash, menu and map in turn, building each screen from the Intent its predecessor
 * started. Native graphics mode makes the saved PNGs real drawings. Time passes through Phone.run,
 * which also lets the screen's own timer threads work.
 */
package com.belravo.easterbunny;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The start: runs the game as its user does, with Robolectric standing in for the phone.
 *   mvn test -Dtest=Launch -Dlat=40.71 -Dlng=-74.0
 * With a fix, the user then pokes the bunny, taps home and turns the sound off; without -Dlat and
 * -Dlng the phone's GPS is off, and the user presses Okay on the no-location dialog. Prints what
 * each screen shows, and what the stand-ins were asked to do, and saves each screen as
 * target/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void run() throws Exception {
		String lat = System.getProperty("lat"), lng = System.getProperty("lng");
		// Without -Dlat the fix is null, so GPS is off and the no-location path runs.
		Phone.setUp(true, lat == null ? null : Phone.fix(Double.parseDouble(lat), Double.parseDouble(lng)));

		Activity splash = Robolectric.buildActivity(Init.class).setup().get();
		show(splash, "splash");
		Intent toMenu = Phone.runUntil(() -> shadowOf(splash).getNextStartedActivity(), 10);

		// Built from the splash's Intent, so the menu gets exactly what the splash sent.
		Activity menu = Robolectric.buildActivity(MainMenu.class, toMenu).setup().get();
		show(menu, "menu");
		menu.findViewById(R.id.play_button).performClick();

		GameMap map = Robolectric.buildActivity(GameMap.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// The phone's sound pool finishes loading the pokes' sounds.
		ShadowSoundPool sounds = shadowOf((SoundPool) Phone.field(map, "sp"));
		// Until a sound has loaded, pokes are not counted.
		sounds.notifyResourceLoaded(R.raw.sfx1, true);
		// 12 s covers the cute message, due 10 s after the fix; 50 s without a fix passes the 45 s
		// check that opens the no-location dialog.
		Phone.run(lat != null ? 12000 : 50000);
		if (lat != null) {
			// The user pokes the bunny, taps home and turns the sound off.
			GoogleMap googleMap = Phone.googleMap(map);
			// Marker 1 is the bunny and marker 0 is home, in the order the screen added them.
			googleMap.onMarkerClickListener.onMarkerClick(googleMap.markers.get(1));
			googleMap.onMarkerClickListener.onMarkerClick(googleMap.markers.get(0));
			map.findViewById(R.id.toggle_sound_button).performClick();
			Phone.run(500);
		}
		show(map, "map");
		// soundOn is read directly, since the test shares the screen's package.
		System.out.println("music playing: " + Phone.player.isPlaying() + ", sound on: " + map.soundOn
				+ ", home laughed: " + sounds.wasResourcePlayed(R.raw.kidlaugh));
		// Null when no dialog was shown.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (dialog != null) {
			System.out.println("== dialog:" + texts(dialog.getWindow().getDecorView()));
			save(dialog.getWindow().getDecorView(), "dialog");
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			Phone.run(100);
			System.out.println("Okay opens " + shadowOf(map).getNextStartedActivity().getComponent().getShortClassName()
					+ ", map finishing: " + map.isFinishing());
		}
		// The stubs log under these tags, so this lists what the map, the banner and the tracker
		// were asked to do.
		for (String tag : new String[] {"GoogleMap", "AdView", "EasyTracker"}) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
				System.out.println(tag + ": " + item.msg);
			}
		}
	}

	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "):" + texts(root));
		save(root, name);
	}

	/**
	 * Lists the texts of visible TextViews depth first, each in brackets; only a TextView's own
	 * visibility is checked, and buttons count as TextViews.
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return view.getVisibility() == View.VISIBLE ? " [" + ((TextView) view).getText() + "]" : "";
		}
		String all = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all += texts(((ViewGroup) view).getChildAt(i));
		}
		return all;
	}

	private static void save(View root, String name) throws Exception {
		// Sized to the laid-out window; createBitmap throws if either side is 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Cleared so that running animations, such as the splash logo's fade, do not change what
		// is drawn.
		clearAnimations(root);
		root.draw(new Canvas(bitmap));
		// The target folder must exist, as it does under Maven; try-with-resources closes the file
		// even if compress throws.
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			// The quality of 100 has no effect on PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void clearAnimations(View view) {
		view.clearAnimation();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			clearAnimations(((ViewGroup) view).getChildAt(i));
		}
	}
}
