/*
 * Shows a fixed map centred on the device's GPS position, with a home marker and a bunny marker
 * that jumps to random points around it, and counts taps on the bunny. getLocation runs setValues
 * to pick the map span and countdown from the time to Easter. The first fix then sets the zoom
 * from that span and starts scheduled tasks that move the bunny, change its message and hide the
 * hint. Those tasks run on a shared scheduler, post UI work with runOnUiThread and share rDist as
 * a flag. A 45-second timer shows a no-location dialog unless a fix cancels it.
 */
package com.belravo.easterbunny;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class GameMap extends FragmentActivity implements LocationListener, GoogleMap.OnMarkerClickListener {

	private Context context = this;
	private GoogleMap map = null;
	/**
	 * Built for each activity instance, but onCreate swaps it for the restored fragment when the
	 * activity is recreated.
	 */
	private BGSongFragment bgSongFragment = BGSongFragment.newInstance(R.raw.map);
	private TextView timeToEasterText, cuteText, pokeBunnyText, totalPokesText;
	private ImageButton toggleSoundButton;
	private static final double METERS_PER_MILE = 1609.344;
	private static final float EQUATOR_LENGTH = 4.007516E07F;
	Random r = new Random();
	private static final int MAP_SPAN_MILES = 750;
	private boolean isInitialized = false;
	private LatLng latLng = new LatLng(0, 0), oldLocation = new LatLng(0, 0), easterbunnyLoc;
	/**
	 * Volatile because scheduler threads write it and the UI thread reads it; it holds the bunny's
	 * last distance and doubles as the "move pending" flag.
	 */
	private volatile double rDist = 0.0;
	private double spanSize;
	private Marker bunnyMarker, homeMarker;
	private Location location;
	private Runnable moveEB;
	/**
	 * Runs the bunny move, message and hint tasks and the location fail check; onDestroy shuts it
	 * down.
	 */
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(4);
	private ScheduledFuture<?> moveEBTask;
	private SoundPool sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	private float volume = 0;
	private ArrayList<Integer> sfx = new ArrayList<Integer>();
	private int kidlaugh, totalPokes;
	private boolean spLoaded = false;
	protected LocationManager locationManager;
	private DialogFragment noLocationDialogFrag = NoLocationDialogFragment.newInstance();
	private Runnable locFailCheck;
	private ScheduledFuture<?> locFailCheckTask;
	private int timesLocationChecked = 0;
	private float screenWidth;
	private SharedPreferences prefs;
	public boolean soundOn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//lock portrait mode
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//set screen width for later zoom functions
		screenWidth = setScreenWidth();
		setContentView(R.layout.game_map);
		
		//check if init
		if (savedInstanceState == null) {
			// The song fragment has no view, so it is added by tag only. On recreation the manager
			// has already restored it, so the existing instance is looked up instead of adding a
			// second one.
			getSupportFragmentManager().beginTransaction().add(bgSongFragment, "bgMapSongFragment").commit();
		} else {
			bgSongFragment = (BGSongFragment) getSupportFragmentManager().findFragmentByTag("bgMapSongFragment");
		}
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		soundOn = prefs.getBoolean("soundOn", true);
		
		//Set sound pool for sfx
		setSoundPool();
		
		//init text controls
		Typeface chalkDust = Typeface.createFromAsset(getAssets(), "fonts/chalkduster.ttf");
		TextView totalPokesLabel = (TextView) findViewById(R.id.total_pokes_label);
		pokeBunnyText = (TextView) findViewById(R.id.poke_easter_bunny);
		totalPokesText = (TextView) findViewById(R.id.total_pokes);
		timeToEasterText = (TextView) findViewById(R.id.time_to_easter);
		cuteText = (TextView) findViewById(R.id.cute_text);
		cuteText.setTypeface(chalkDust);
		pokeBunnyText.setTypeface(chalkDust);
		totalPokesText.setTypeface(chalkDust);
		timeToEasterText.setTypeface(chalkDust);
		totalPokesLabel.setTypeface(chalkDust);
		
		// The hint shows only on first creation; hidePoke hides it five seconds after the bunny
		// tasks start.
		if (savedInstanceState == null) {
			pokeBunnyText.setVisibility(View.VISIBLE);
		}
		
		toggleSoundButton = (ImageButton) findViewById(R.id.toggle_sound_button);
		toggleSoundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSound();
			}
		});
		
		//set whether sound was turned on or off
		setToggleSoundButtonGraphic();
		
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest); //ads loaded
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Taps are ignored, including the count, until at least one SoundPool sample has finished
		// loading.
		if (spLoaded){
			if (marker.getId().equals(bunnyMarker.getId())){
				totalPokes++;
				totalPokesText.setText(" "+Integer.toString(totalPokes));
				// The tap speeds the bunny up: rMS is 1000 to 4001 ms. cancel(false) lets a
				// running move finish, and the zero initial delay moves the bunny at once, then
				// every rMS ms until the next tap.
				int rMS = r.nextInt(3001) + 1000;
				moveEBTask.cancel(false);
				moveEBTask = scheduler.scheduleAtFixedRate(moveEB, 0, rMS, TimeUnit.MILLISECONDS);
				// Picks one of the sixteen sample ids loaded in setSoundPool, index 0 to 15.
				int rInd = r.nextInt(sfx.size());
				sp.play(sfx.get(rInd), volume, volume, 1, 0, 1.0f);
			} else if (marker.getId().equals(homeMarker.getId())){
				sp.play(kidlaugh, volume, volume, 1, 0, 1.0f);
			}
		}
		// Returning true consumes the click, so the map does not run its default marker behaviour.
		return true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		//Get and Set Total Pokes from prefs
		totalPokes = prefs.getInt("totalPokes", 0);
		totalPokesText.setText(" "+Integer.toString(totalPokes));
		
		// Get a handle to the Map Fragment
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// The map is shown as a static view: no gestures, no zoom controls, no my-location layer,
		// and extra bottom padding.
		map = mapFragment.getMap();
        map.setMyLocationEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setAllGesturesEnabled(false);
        map.setPadding(10, 10, 10, 60);
        map.setOnMarkerClickListener(this);
		
        //register no location fail timer
        locFailTimer();
        
        EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
	@Override
	public void onStop() {
		super.onStop();
		
		SharedPreferences.Editor editor = prefs.edit();
		// Committed on each stop and read back in onStart, so the count survives restarts.
		editor.putInt("totalPokes", totalPokes); //hold on to total pokes
		editor.commit();
		
		EasyTracker.getInstance(this).activityStop(this);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
        //keep track of location
        getLocation(context);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Updates are requested in getLocation, so none arrive while paused.
		locationManager.removeUpdates(this); //onResume asks again
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		scheduler.shutdownNow(); //no more tasks for a closed screen
	}
	
	public void toggleSound() {
		// The fragment writes the preference and returns the new state, which the button graphic
		// then follows.
		soundOn = bgSongFragment.toggleSound(soundOn);
		setToggleSoundButtonGraphic();
	}
	
	public void setToggleSoundButtonGraphic() {
		if (soundOn) {
			toggleSoundButton.setImageResource(R.drawable.sound_on);
		} else {
			toggleSoundButton.setImageResource(R.drawable.sound_off);
		}
	}
	
	@SuppressWarnings("deprecation")
	private float setScreenWidth() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		//use the shorter screen side
		float height = (displaymetrics.heightPixels / displaymetrics.scaledDensity);
		float width = (displaymetrics.widthPixels / displaymetrics.scaledDensity);
		if (width < height) {
			height = width;
		} 
		return height;
	}
	
	public Location getLocation(Context mContext){
	    try {
	        if(locationManager == null) {
	            locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
	        }
	        // Get GPS & Network Status
	        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	        // With neither provider on, updates are removed and location stays as it was. With
	        // only the network provider on, nothing is set up: no setValues and no update request.
	        if (!isGPSEnabled && !isNetworkEnabled) {
	            if (locationManager != null) {
	                locationManager.removeUpdates(this);
	            }
	        } else {
	            if (isGPSEnabled) {
	                if (locationManager != null) {
	                	// This must run before updateLocation, because the first fix computes the
	                	// zoom from spanSize and places the bunny within it.
	                	setValues(); //init and map crap
	                	
	                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	                    updateLocation(location);
	                    locationManager.requestLocationUpdates(
	                    		LocationManager.GPS_PROVIDER,
	                    		15000, //location check every 15 seconds
	                    		100, //uh 100 meters
	                    		this);
	                }
	            }
	        }
	        
	    } catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the stored field, which may still be null if GPS has no last known fix.
		return location;
	}
	
	private void locFailTimer() {
		locFailCheck = new Runnable() { 
			public void run() {
				//no location found...
                noLocationDialogFrag.setCancelable(false); //dialog does not cancel
                noLocationDialogFrag.show(getSupportFragmentManager(), "NoLocationDialog");
			}
		};
		
		//If the phone isn't given location data within 45 seconds, show the no location dialog
		locFailCheckTask = scheduler.schedule(locFailCheck, 45, TimeUnit.SECONDS);
	}
	
	private void updateLocation(Location location) {
		if (location != null) {
			//if not null, then dont run failed check
			locFailCheckTask.cancel(false);
			
			// Fixes from onLocationChanged do not replace an existing field value.
			// calculateZoomLevel and setEBLocation read the field, so the bunny circles the
			// position getLocation last stored.
			if (this.location == null) {this.location = location;}
		
			latLng = new LatLng(location.getLatitude(), location.getLongitude());
			if (!isInitialized) { //initialize
				
				// The first bunny move is posted to the UI thread, so it runs after this method
				// has set isInitialized, and that run adds the bunny marker.
				moveEBLocation();
				setBounds(calculateZoomLevel());
				
				isInitialized = true;
				//add home
				homeMarker = map.addMarker(new MarkerOptions()
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.smiley_icon))
						.position(latLng));
				
			} else if (!oldLocation.equals(latLng)) {
				
				//update home
				homeMarker.setPosition(latLng);
				oldLocation = latLng;
				
			}
		}
	}
	
	public void setValues() {
		
		Calendar c = Calendar.getInstance();
		Date now = new Date();
		c.setTime(now);
		
		//find Easter
		FindEasterDate ed = new FindEasterDate();
		Calendar easter = ed.getEasterDay(c.get(Calendar.YEAR));
		
		//diff between easter and current date in minutes
		double minutesUntil = (((easter.getTimeInMillis() - c.getTimeInMillis()) / 1000) / 60.0);
		double hoursUntil = (minutesUntil / 60);
		int daysLeftUntil = (int)((hoursUntil) / 24);
		int hoursRemaining = (int)Math.ceil(hoursUntil - (daysLeftUntil * 24));
		int minutesRemaining = (int)Math.ceil(minutesUntil);
		
		// Below -2000 hours, that is more than about 83 days after this year's Easter, the text
		// points to next year. From -2000 up to 0 hours, Easter counts as here.
		if(hoursUntil < -2000) {
			//Easter comes again next year
			spanSize = MAP_SPAN_MILES * METERS_PER_MILE; //set span
			timeToEasterText.setText("Easter Comes Again Next Year!");
		} else if (hoursUntil < 0) {
			//Easter is here
			spanSize = 5.0 * METERS_PER_MILE; //set span
			timeToEasterText.setText("Easter Is Here! Happy Easter!!");
		} else {
			
			//means easter is more than a day away
			if(hoursUntil > 24) {
				
				spanSize = MAP_SPAN_MILES * METERS_PER_MILE; //set span
				timeToEasterText.setText("Easter Comes In "+
					Integer.toString(daysLeftUntil)+" Days "+
					Integer.toString(hoursRemaining)+" Hours");
				
			} if (hoursUntil <= 24 && hoursUntil >= 1) {
				
				// The three ifs below are not chained, but their ranges (over 24, 1 to 24, under
				// 1) do not overlap, so exactly one sets the span. This one shrinks linearly: 24 h
				// gives 124 miles, 12 h gives 62 and 1 h about 5.2, close to the 5-mile span below
				// one hour.
				spanSize = ((31.0 * hoursUntil / 6.0) * METERS_PER_MILE); //set span
				timeToEasterText.setText("Easter Comes In "+
						Integer.toString(hoursRemaining)+" Hours!");
				
			} if (hoursUntil < 1) {
				
				spanSize = 5.0 * METERS_PER_MILE; //set span
				timeToEasterText.setText("Easter Comes In "+
						Integer.toString(minutesRemaining)+" Minutes!");
				
			}
		}
	}
	
	public void setBounds(double zoomLevel) {
		CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, (float)zoomLevel);
		map.moveCamera(cu);
	}
	
	private double calculateZoomLevel() {
	    // Computes zoom = log2(EQUATOR_LENGTH × screenWidth × cos(lat) / (spanSize × 512)). At the
	    // equator, with width 360 and a 750-mile span (1,207,008 m), arg is about 23.35 and zoom
	    // about 4.55; a smaller span gives a higher zoom.
	    double latitudinalAdjustment = Math.cos(Math.PI * location.getLatitude()/180.0);
	    double arg = EQUATOR_LENGTH * screenWidth * latitudinalAdjustment / (spanSize * 512.0);
	    return (Math.log(arg)/Math.log(2.0));
	}
	
	//Easter Bunny...
	private void setEBLocation() {
		// Whole metres from 5 to (int)spanSize inclusive; it relies on setValues having set a span
		// of at least five miles. A non-zero value also tells the pending UI block in moveEB that
		// the move is done.
		rDist = r.nextInt((int)spanSize - 5 + 1) + 5;
		
	    // Takes a random whole-degree bearing from 0 to 359 and moves rDist along a great circle
	    // from the stored location; the result is converted back to degrees for the marker.
	    double rBrng = Math.toRadians(r.nextInt(360));
	    double angDist = rDist / 6.37101e6;
	    double lat1 = Math.toRadians(location.getLatitude());
	    double lon1 = Math.toRadians(location.getLongitude());
	    
	    double lat2 = Math.asin( Math.sin(lat1)*Math.cos(angDist) + 
                Math.cos(lat1)*Math.sin(angDist)*Math.cos(rBrng) );
	    double lon2 = lon1 + Math.atan2(Math.sin(rBrng)*Math.sin(angDist)*Math.cos(lat1), 
	                 Math.cos(angDist)-Math.sin(lat1)*Math.sin(lat2));
	    
	    easterbunnyLoc = new LatLng(Math.toDegrees(lat2), Math.toDegrees(lon2));
	}
	
	private void moveEBLocation(){
		// This runs on a scheduler thread, so it only clears rDist and posts the map and marker
		// work to the UI thread.
		moveEB = new Runnable() {
			public void run() {
				rDist = 0;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						
						// A new position is drawn only while rDist is 0; the scheduled wrappers
						// set it back to 0, this one before posting this block.
						if(rDist == 0) {
							setEBLocation();
							
							if(isInitialized) {
								//custom bunny
								
								if (bunnyMarker == null) {
									bunnyMarker = map.addMarker(new MarkerOptions()
											.icon(BitmapDescriptorFactory.fromResource(R.drawable.bouncingbunny))
											.position(easterbunnyLoc));
								} else {
									//update bunny
									bunnyMarker.setPosition(easterbunnyLoc);
								}
							}
						}
					}
					
				});
			}
		};
		
		Runnable changeMsg = new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						
						// Picks 1 to 69 and looks up the string resource "ebtext" plus that number
						// by name.
						int rMsg = r.nextInt(69) + 1;
						if(isInitialized) {
							cuteText.setText(getText(getResources().getIdentifier("ebtext"+rMsg, "string", context.getPackageName())));
						}
						
					}
					
				});
				rDist = 0;
			}
		};
		
		Runnable hidePoke = new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						
						pokeBunnyText.setVisibility(View.GONE);
						
					}
					
				});
			}
		};
		
		// The bunny moves at once and then every 4 s, and only this handle is kept so
		// onMarkerClick can reschedule it. Messages change from 10 s on, every 15 s. The other two
		// tasks end only with shutdownNow.
		moveEBTask = scheduler.scheduleAtFixedRate(moveEB, 0, 4, TimeUnit.SECONDS);
		scheduler.scheduleAtFixedRate(changeMsg, 10, 15, TimeUnit.SECONDS);
		scheduler.schedule(hidePoke, 5, TimeUnit.SECONDS);
	}
	
	private void setSoundPool() {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Fixed at creation as current over maximum music volume; for example, 10 of 15 gives
		// about 0.67, used for both channels on every play.
		volume = actualVolume / maxVolume;
		
		//sfx array
		sfx.add(sp.load(context, R.raw.sfx1, 1));sfx.add(sp.load(context, R.raw.sfx2, 1));
		sfx.add(sp.load(context, R.raw.sfx3, 1));sfx.add(sp.load(context, R.raw.sfx4, 1));
		sfx.add(sp.load(context, R.raw.sfx5, 1));sfx.add(sp.load(context, R.raw.sfx6, 1));
		sfx.add(sp.load(context, R.raw.sfx7, 1));sfx.add(sp.load(context, R.raw.sfx8, 1));
		sfx.add(sp.load(context, R.raw.sfx9, 1));sfx.add(sp.load(context, R.raw.sfx10, 1));
		sfx.add(sp.load(context, R.raw.sfx11, 1));sfx.add(sp.load(context, R.raw.sfx12, 1));
		sfx.add(sp.load(context, R.raw.sfx13, 1));sfx.add(sp.load(context, R.raw.sfx14, 1));
		sfx.add(sp.load(context, R.raw.sfx15, 1));sfx.add(sp.load(context, R.raw.sfx16, 1));
		
		kidlaugh = sp.load(context, R.raw.kidlaugh, 1);
		
		// Set true on the first completed load, whatever its sample id or status.
		sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				spLoaded=true;
			}	
		});
	}

	@Override
	public void onLocationChanged(Location location) {
		updateLocation(location);
	}

	@Override public void onProviderDisabled(String provider) {}
	@Override public void onProviderEnabled(String provider) {}
	@Override public void onStatusChanged(String provider, int status,
			Bundle extras) {}

}
