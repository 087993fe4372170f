package com.belravo.easterbunny;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Splash screen: fades the logo in, waits one second, checks Play Services, then fades the logo
 * out and opens MainMenu.
 */
public class Init extends Activity
{

	private ImageView myImageView;
	/**
	 * Set to this activity in onCreate and used for loading animations and building the MainMenu
	 * intent.
	 */
	private static Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.splash_screen);		// initialize the view

			myImageView = (ImageView)findViewById(R.id.company_logo);
			// Get the shared preferences and set sound to "always on"
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();

			// Written on every launch, so any stored "soundOn" value is overwritten with true.
			editor.putBoolean("soundOn", true);

			// Commit the edits!
			editor.commit();
			
			// use hardware acceleration
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				myImageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);	
			}

			// Set the animation
			Animation fadeInCompanyLogo = AnimationUtils.loadAnimation(context,
					R.anim.fadein_splash_screen);
			// begin the appropriate animation
			if (fadeInCompanyLogo != null)
			{
				// Animate it in! 
				// code to execute on animation event
				fadeInCompanyLogo.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation arg0)
					{
					}

					@Override
					public void onAnimationRepeat(Animation arg0)
					{

					}

					@Override
					public void onAnimationEnd(Animation arg0)
					{
						
						// A new single-thread scheduler is made each time the fade-in ends; the
						// delayed task runs on that thread, not the UI thread.
						ScheduledExecutorService scheduler = Executors
								.newScheduledThreadPool(1);
						
						// after a one second pause, check Play Services and fade the logo out
						Runnable goToMain = new Runnable()
						{	
							public void run()
							{
								// The Play Services dialog and the logo animation touch views, so
								// they are posted back to the UI thread.
								runOnUiThread(new Runnable() {

									   @Override
									   public void run() 
									   {
										   	// On failure the logo stays and the error dialog is
										   	// left showing; canceling it finishes this activity.
										   	if(checkIfMapsIsOk())
										   	{
										   		fadeOutLogo();
										   	}
									   }
									});
							}
						};
						scheduler.schedule(goToMain, 1, TimeUnit.SECONDS);
						scheduler.shutdown(); //the delayed task still runs, then the thread ends

					}
				});
				myImageView.startAnimation(fadeInCompanyLogo);
			}
		
	}
	
	/**
	 * Back is ignored so the splash cannot be left before MainMenu is opened.
	 */
	@Override
	public void onBackPressed(){
		//nothing
	}
	@Override
	protected void onStart() {
	  super.onStart();
	  // Analytics
	  EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}
	
	private void fadeOutLogo(){
		// Set the animation
		Animation fadeOutCompanyLogo = AnimationUtils.loadAnimation(
				context, R.anim.fadeout_splash_screen);
		// begin the appropriate animation
		if (fadeOutCompanyLogo != null) {
			// create the animation listener, used for removing the image after
			// the
			// animation has completed.
			fadeOutCompanyLogo
					.setAnimationListener(new Animation.AnimationListener() {

						// Define what happens when animation is complete:
						@Override
						public void onAnimationEnd(Animation arg0) {
							// View.setAlpha does not exist below API 11, so a zero-duration alpha
							// animation with fill-after holds the logo invisible instead.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
								// on pre v11 devices, force the animation
								AlphaAnimation animation = new AlphaAnimation(
										0.0f, 0.0f);
								animation.setDuration(0);
								animation.setFillAfter(true);
								myImageView.startAnimation(animation);
							} else {
								myImageView.setAlpha(0f);
							}
							
							Intent mainMenuIntent = new Intent(context, MainMenu.class);
							mainMenuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// Finishing here keeps the splash out of the back stack behind
							// MainMenu.
							finish();
							startActivity(mainMenuIntent);
						
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationStart(Animation arg0) {

						}

					});
			myImageView.startAnimation(fadeOutCompanyLogo);
		}
	}
	
	/**
	 * True only when Play Services reports SUCCESS; any other status shows the library's error
	 * dialog and returns false.
	 */
	public boolean checkIfMapsIsOk(){
		boolean outcome = true;
		
		
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (status != ConnectionResult.SUCCESS) { // Google Play Services are
													// not available
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status, this,
	                1122, new DialogInterface.OnCancelListener() {
	                            @Override
	                            public void onCancel(DialogInterface dialog) {
	                                finish();
	                            }          
	                    });
			errorDialog.show();
			outcome = false;

		}
		return outcome;
	}
	

	
}
