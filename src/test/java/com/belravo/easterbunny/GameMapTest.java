/*
 * Drives the GameMap screen under Robolectric. Phone sets up Play Services, GPS and media before
 * each screen is built, and then lets time pass. ShadowFindEasterDate replaces getEasterDay, so
 * Easter falls at a chosen offset from now; setUp resets that static offset to 30 days before each
 * test. Tests reach the screen's private fields through Phone.field and its markers through the
 * stub GoogleMap, where marker 0 is home and marker 1 is the bunny.
 */
package com.belravo.easterbunny;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.DAYS;
import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Instrumenting the FindEasterDate class is what lets Robolectric apply the shadow to an app
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameMapTest.ShadowFindEasterDate.class,
		instrumentedPackages = "com.belravo.easterbunny.FindEasterDate")
public class GameMapTest {
	/**
	 * Meters in a mile; spans and distances are compared in meters.
	 */
	private static final double MILE = 1609.344;

	/** Puts Easter at a chosen time from now, so that each branch of the countdown is reached. */
	@Implements(FindEasterDate.class)
	public static class ShadowFindEasterDate {
		/**
		 * Milliseconds from now to Easter, negative once Easter has passed; the field is static,
		 * so it outlives each test until setUp resets it.
		 */
		static long easterFromNow;

		@Implementation
		public Calendar getEasterDay(int year) {
			Calendar easter = Calendar.getInstance();
			// Keeps the current time of day rather than midnight, so the gap to Easter equals the
			// offset at the moment of the call.
			easter.setTimeInMillis(System.currentTimeMillis() + easterFromNow);
			return easter;
		}
	}

	private final LatLng home = new LatLng(40.71, -74.0);
	private ActivityController<GameMap> controller;
	private GameMap map;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		ShadowFindEasterDate.easterFromNow = DAYS.toMillis(30);
	}

	@After
	public void tearDown() {
		// A destroyed screen's timers can no longer show a dialog in a later test.
		if (!map.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	private void start(boolean gpsFix) {
		// Phone.setUp runs before the build, so the package, the GPS state and the player hooks
		// are in place when setup() runs the screen's lifecycle.
		Phone.setUp(true, gpsFix ? Phone.fix(home.latitude, home.longitude) : null);
		controller = Robolectric.buildActivity(GameMap.class).setup();
		map = controller.get();
		prefs = PreferenceManager.getDefaultSharedPreferences(map);
	}

	private String text(int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	@Test
	public void countdownShowsTheTimeLeftAndSetsTheSpanInEachBranch() throws Exception {
		start(false);
		// Each case holds Easter's offset from now, the expected countdown text and the expected
		// span in miles; 270 minutes is 4.5 hours, which is shown as 5 Hours, and -2001 hours puts
		// Easter about 83 days back.
		Object[][] cases = {
				{DAYS.toMillis(30) + MINUTES.toMillis(270), "Easter Comes In 30 Days 5 Hours", 750.0},
				{HOURS.toMillis(6), "Easter Comes In 6 Hours!", 31.0},
				{MINUTES.toMillis(30), "Easter Comes In 30 Minutes!", 5.0},
				{-HOURS.toMillis(10), "Easter Is Here! Happy Easter!!", 5.0},
				{-HOURS.toMillis(2001), "Easter Comes Again Next Year!", 750.0}};
		for (Object[] c : cases) {
			ShadowFindEasterDate.easterFromNow = (Long) c[0];
			// Called directly, so each case reads its offset right after it is set.
			map.setValues();
			assertEquals(c[1], text(R.id.time_to_easter));
			// The tolerance is a hundredth of a mile, about 16 m.
			assertEquals((Double) c[2] * MILE, (Double) Phone.field(map, "spanSize"), MILE / 100);
		}
	}

	@Test
	public void firstFixZoomsAndMarksHomeAndTheBunnyHopsWithinTheSpan() throws Exception {
		start(true);
		Phone.run(500);
		GoogleMap googleMap = Phone.googleMap(map);
		assertEquals(home, googleMap.camera.latLng);
		// 750 miles over half of the 320 dp wide screen at this latitude
		assertEquals(3.975, googleMap.camera.zoom, 0.001);
		// The 45-second no-fix check is cancelled once a fix arrives.
		assertTrue(((ScheduledFuture<?>) Phone.field(map, "locFailCheckTask")).isCancelled());
		// The markers were added in this order, and the stub numbers them by their position in its
		// list.
		Marker homeMarker = googleMap.markers.get(0), bunny = googleMap.markers.get(1);
		assertEquals(R.drawable.smiley_icon, homeMarker.icon.resourceId);
		assertEquals(home, homeMarker.position);
		assertEquals(R.drawable.bouncingbunny, bunny.icon.resourceId);
		float[] meters = new float[1];
		Location.distanceBetween(home.latitude, home.longitude, bunny.position.latitude, bunny.position.longitude, meters);
		// The bunny lands more than 4.9 m from home and within the 750-mile span, allowing 1%
		// slack.
		assertTrue(meters[0] > 4.9 && meters[0] < 750 * MILE * 1.01);

		LatLng hop = bunny.position;
		Phone.run(4500);
		// Within 4.5 s the bunny has hopped somewhere else.
		assertNotEquals(hop, bunny.position);

		ShadowLocationManager gps = shadowOf(map.getSystemService(LocationManager.class));
		gps.simulateLocation(Phone.fix(40.8, -74.1));
		// Idling the looper delivers the simulated fix to the screen.
		shadowOf(getMainLooper()).idle();
		assertEquals(new LatLng(40.8, -74.1), homeMarker.position);
		// A new fix moves the home marker instead of adding another one.
		assertEquals(2, googleMap.markers.size());

		// GPS updates stop while the screen is away, and its timers when it is closed.
		controller.pause();
		assertTrue(gps.getLocationUpdateListeners().isEmpty());
		controller.resume();
		// The screen itself is the registered location listener.
		assertTrue(gps.getLocationUpdateListeners().contains(map));
		controller.pause().stop().destroy();
		assertTrue(((ExecutorService) Phone.field(map, "scheduler")).isShutdown());
	}

	@Test
	public void pokingTheBunnyCountsPlaysAndMovesItHomeLaughsAndTheTotalIsKept() throws Exception {
		start(true);
		Phone.run(500);
		assertEquals(View.VISIBLE, map.findViewById(R.id.poke_easter_bunny).getVisibility());
		GoogleMap googleMap = Phone.googleMap(map);
		Marker homeMarker = googleMap.markers.get(0), bunny = googleMap.markers.get(1);
		// The shadow of the screen's own SoundPool, reached by reflection, records loads and
		// playbacks.
		ShadowSoundPool sounds = shadowOf((SoundPool) Phone.field(map, "sp"));
		googleMap.onMarkerClickListener.onMarkerClick(bunny);
		// Before any sound has loaded, a poke is not counted; the text starts with a space.
		assertEquals(" 0", text(R.id.total_pokes));

		sounds.notifyResourceLoaded(R.raw.sfx1, true);
		LatLng hop = bunny.position;
		googleMap.onMarkerClickListener.onMarkerClick(bunny);
		assertEquals(" 1", text(R.id.total_pokes));
		// After 300 ms the poked bunny has moved from where it was.
		Phone.run(300);
		assertNotEquals(hop, bunny.position);
		int played = 0;
		// Each of the poke sounds sfx1 to sfx16 is looked up by name, and exactly one playback in
		// all is expected.
		for (int i = 1; i <= 16; i++) {
			played += sounds.getResourcePlaybacks(map.getResources().getIdentifier("sfx" + i, "raw", map.getPackageName())).size();
		}
		assertEquals(1, played);
		googleMap.onMarkerClickListener.onMarkerClick(homeMarker);
		assertTrue(sounds.wasResourcePlayed(R.raw.kidlaugh));

		Phone.run(4500);
		// 4.5 s later the poke hint is hidden.
		assertEquals(View.GONE, map.findViewById(R.id.poke_easter_bunny).getVisibility());
		controller.pause().stop();
		// Stopping the screen saved the single counted poke.
		assertEquals(1, prefs.getInt("totalPokes", 0));
		prefs.edit().putInt("totalPokes", 41).commit();
		// A total changed while the screen was stopped shows after the restart, so the screen
		// rereads it when it comes back.
		controller.restart().resume();
		assertEquals(" 41", text(R.id.total_pokes));
	}

	@Test
	public void aCuteMessageShowsTenSecondsAfterTheFirstFix() throws Exception {
		start(true);
		List<String> messages = new ArrayList<String>();
		for (int i = 1; i <= 69; i++) {
			messages.add(map.getString(map.getResources().getIdentifier("ebtext" + i, "string", map.getPackageName())));
		}
		Phone.run(8000);
		// No message shows at 8 s; by 11 s one of the 69 is shown.
		assertEquals("", text(R.id.cute_text));
		Phone.run(3000);
		assertTrue(messages.contains(text(R.id.cute_text)));
	}

	@Test
	public void musicLoopsWithTheScreenAndTheButtonMutesAndUnmutesIt() throws Exception {
		start(true);
		shadowOf(getMainLooper()).idle();
		MediaPlayer music = Phone.player;
		assertTrue(music.isPlaying());
		assertTrue(music.isLooping());
		controller.pause();
		assertFalse(music.isPlaying());
		controller.resume();
		assertTrue(music.isPlaying());

		ImageButton button = map.findViewById(R.id.toggle_sound_button);
		button.performClick();
		// Muting sets the player's volume to 0 and stores soundOn false; unmuting sets the volume
		// to 1 and stores true.
		assertEquals(0f, shadowOf(music).getLeftVolume(), 0f);
		assertFalse(prefs.getBoolean("soundOn", true));
		assertEquals(R.drawable.sound_off, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		assertEquals(1f, shadowOf(music).getLeftVolume(), 0f);
		assertTrue(prefs.getBoolean("soundOn", false));
		assertEquals(R.drawable.sound_on, shadowOf(button.getDrawable()).getCreatedFromResId());

		// Recreated, the screen finds its song fragment again by its tag.
		map = controller.recreate().get();
		// The old screen's player was released when the screen was recreated.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		map.findViewById(R.id.toggle_sound_button).performClick();
		assertFalse(prefs.getBoolean("soundOn", true));
		// Muted, the next screen's new player stays silent when the screen comes back.
		controller.recreate().pause().resume();
		// Phone.player is now the newest player, the one created for the last screen.
		assertFalse(Phone.player.isPlaying());
	}

	@Test
	public void withoutAFixTheNoLocationDialogLeadsBackToTheMenu() throws Exception {
		start(false);
		ScheduledFuture<?> check = (ScheduledFuture<?>) Phone.field(map, "locFailCheckTask");
		// The check is scheduled 45 s ahead, give or take a second.
		assertEquals(45, check.getDelay(SECONDS), 1);
		assertFalse(check.isCancelled());
		((Runnable) Phone.field(map, "locFailCheck")).run(); // what the timer runs after 45 s
		shadowOf(getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(map.getString(R.string.no_location_dialog), shadowOf(dialog).getMessage().toString());
		// The dialog is not cancelable, so Back cannot dismiss it without a choice.
		assertFalse(shadowOf(dialog).isCancelable());
		// The negative button opens MainMenu and finishes the map.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(MainMenu.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		assertTrue(map.isFinishing());
	}

	@Test
	public void theBannerLoadsAnAdRequest() {
		start(false);
		// A non-null request means the screen called loadAd.
		assertNotNull(((AdView) map.findViewById(R.id.adView)).request);
	}
}
