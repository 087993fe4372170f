/*
 * Shows the main_menu layout and, on a click of play_button, starts GameMap without finishing
 * itself.
 */
package com.belravo.easterbunny;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Main menu, opened by Init and by the no-location dialog; its button opens the map screen.
 */
public class MainMenu extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		findViewById(R.id.play_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// MainMenu.this is needed because a plain this here would be the click listener.
				startActivity(new Intent(MainMenu.this, GameMap.class));
			}
		});
	}
}
