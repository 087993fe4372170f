/*
 * Holds static helpers that the tests call in order: setUp before a screen is built, then run or
 * runUntil to let time pass, and googleMap and field to look inside a screen. setUp also hooks the
 * creation of media players, so player always holds the newest one.
 */
package com.belravo.easterbunny;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The phone's part under Robolectric, for the start and the tests: Play Services, GPS, media
 * that plays and time that passes.
 */
final class Phone {
	/** The last media player that the app created. */
	static MediaPlayer player;

	/** Play Services installed or not, GPS on with this fix or off when it is null, and media that plays. */
	static void setUp(boolean playServices, Location fix) {
		Application app = RuntimeEnvironment.getApplication();
		if (playServices) {
			PackageInfo info = new PackageInfo();
			// An installed package with this name is all that the stub GooglePlayServicesUtil
			// checks for.
			info.packageName = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		// The game asks for no permission at run time: the user allows location in the settings.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager gps = app.getSystemService(LocationManager.class);
		// The provider is on only when there is a fix, and the last known location is that fix or
		// null.
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, fix != null);
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// Ten minutes a track: Robolectric's player posts each loop's end twice, so a short
		// looping track floods the main looper within a minute.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// Each new player replaces the last one, so tests must read player after the screen has
		// created its own.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
	}

	static Location fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		return fix;
	}

	/** The map that the screen's map fragment shows. */
	static GoogleMap googleMap(GameMap map) {
		// The stub fragment's getMap returns the same GoogleMap every time, so tests see the
		// markers the screen added.
		return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** A private field of the screen's, such as the sound pool that the phone finishes loading. */
	static Object field(GameMap map, String name) throws Exception {
		// Finds only fields declared in GameMap itself; a wrong name throws NoSuchFieldException.
		Field field = GameMap.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(map);
	}

	/** Lets real time pass, for the app's timer threads, while the main looper runs. */
	static void run(long ms) throws InterruptedException {
		// Steps of 100 ms, each advancing the looper's clock and then sleeping as long in real
		// time for the timer threads; ms rounds up, so run(250) takes 300 ms and run(0) takes
		// none.
		for (long i = 0; i < ms; i += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	/** Runs until shown gives something, for at most the given seconds. */
	static <T> T runUntil(Supplier<T> shown, int seconds) throws InterruptedException {
		// Polls before each step, so a result that is already there returns at once; there are 10
		// steps a second.
		for (int i = 0; i < seconds * 10; i++) {
			T it = shown.get();
			if (it != null) {
				return it;
			}
			run(100);
		}
		throw new AssertionError("not shown within " + seconds + " s");
	}
}
