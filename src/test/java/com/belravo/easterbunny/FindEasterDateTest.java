/*
 * Runs getEasterDay over known years and checks the date, that the day is a Sunday and that the
 * time is midnight.
 */
package com.belravo.easterbunny;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class FindEasterDateTest {

	@Test
	public void givesEasterSundayAtMidnightAsCalendarsShowIt() {
		// year, month, day: March and April Easters, the earliest and the latest possible
		int[][] known = {{2008, 3, 23}, {2011, 4, 24}, {2024, 3, 31}, {2025, 4, 20}, {2026, 4, 5},
				{2038, 4, 25}, {2285, 3, 22}};
		for (int[] easter : known) {
			Calendar found = new FindEasterDate().getEasterDay(easter[0]);
			assertEquals(easter[0], found.get(Calendar.YEAR));
			// Calendar months count from 0, so 1 is added to match the table.
			assertEquals(easter[1], found.get(Calendar.MONTH) + 1);
			assertEquals(easter[2], found.get(Calendar.DAY_OF_MONTH));
			assertEquals(Calendar.SUNDAY, found.get(Calendar.DAY_OF_WEEK));
			// None of the three fields can be negative, so a zero sum means all three are zero.
			assertEquals(0, found.get(Calendar.HOUR_OF_DAY) + found.get(Calendar.MINUTE) + found.get(Calendar.SECOND));
		}
	}
}
