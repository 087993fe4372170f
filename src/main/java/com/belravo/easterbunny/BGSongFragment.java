/*
 * Plays one looping raw audio track behind its host activity, following the fragment lifecycle:
 * onResume starts or creates the player, onPause pauses it and onDestroy releases it. The track id
 * travels in the fragment arguments. The shared "soundOn" preference decides whether playback
 * starts, and toggleSound rewrites it and mutes or unmutes by volume instead of stopping the
 * player.
 */
package com.belravo.easterbunny;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

public class BGSongFragment extends Fragment {
	
	private MediaPlayer mPlayer;
	private Context context;
	
	/**
	 * Keeping the id in the arguments bundle lets the fragment manager recreate the fragment with
	 * the same track; initMusic reads it back with 0 as the default.
	 */
	public static BGSongFragment newInstance(int rID) {
		BGSongFragment f = new BGSongFragment();
		Bundle args = new Bundle();
		args.putInt("rID", rID);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = getActivity();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		pauseMusic();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		killMusic();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		playMusic();
	}
	
	public void initMusic() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int rID = getArguments().getInt("rID", 0);
		mPlayer = MediaPlayer.create(context, rID); 
		mPlayer.setLooping(true); //music should repeat
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				boolean soundOn = prefs.getBoolean("soundOn", true);
				if (soundOn) {
					mp.start();
				}
			}
		});
	}
	
	/**
	 * With no player yet, this only creates one and does not call start; else it starts the player
	 * unless sound is off.
	 */
	public void playMusic() {
		if (mPlayer != null) {
			if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("soundOn", true)) mPlayer.start();
		} else {
			initMusic();
		}
	}
	
	/**
	 * Takes the current state and returns the new one: true writes false and sets volume 0, while
	 * false writes true, sets volume 1 and returns true. A player that is not playing goes through
	 * playMusic before its volume is set.
	 */
	public boolean toggleSound(boolean soundOn) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (soundOn) {
			//turn off sound and music
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("soundOn", false);
			editor.commit();
			if (mPlayer != null) {
				if (!mPlayer.isPlaying()) playMusic();
				mPlayer.setVolume(0.0f,0.0f);
			}
		} else {
			//turn on sound and music
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("soundOn", true);
			editor.commit();
			if (mPlayer != null) {
				if (!mPlayer.isPlaying()) playMusic();
				mPlayer.setVolume(1.0f,1.0f);
			}
			return true;
		}
		return false;
	}
	
	public void pauseMusic() {
		try {
			mPlayer.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops, resets and releases in that order, then clears mPlayer even if a step threw, so the
	 * next playMusic builds a fresh player.
	 */
	public void killMusic() {
		try {
			mPlayer.stop();
			mPlayer.reset();
			mPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPlayer = null;
	}

}
