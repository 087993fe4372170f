/*
 * Clicks the menu's play button and checks that the next screen started is GameMap.
 */
package com.belravo.easterbunny;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void itsButtonOpensTheMap() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(R.id.play_button).performClick();
		// getNextStartedActivity returns the Intent the menu passed to startActivity, without
		// launching that screen.
		assertEquals(GameMap.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
