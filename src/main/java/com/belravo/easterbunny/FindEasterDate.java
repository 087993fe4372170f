/*
 * Integer arithmetic on the year gives one number that packs month and day, which is then split
 * into a Calendar date.
 */
package com.belravo.easterbunny;

import java.util.Calendar;

/**
 * Finds western Easter Sunday in the Gregorian calendar (the anonymous Gregorian algorithm).
 */
public class FindEasterDate {

	/**
	 * Returns 00:00 local time on Easter Sunday of the given year.
	 */
	public Calendar getEasterDay(int year) {
		int a = year % 19;
		int b = year / 100;
		int c = year % 100;
		int f = (b + 8) / 25;
		int g = (b - f + 1) / 3;
		int h = (19 * a + b - b / 4 - g + 15) % 30;
		int l = (32 + 2 * (b % 4) + 2 * (c / 4) - h - c % 4) % 7;
		int m = (a + 11 * h + 22 * l) / 451;
		int monthAndDay = h + l - 7 * m + 114;
		
		Calendar easter = Calendar.getInstance();
		easter.clear();
		// For 2024 monthAndDay is 123, so the month is 123/31-1 = 2 (March, since Calendar counts
		// months from 0) and the day is 123%31+1 = 31.
		easter.set(year, monthAndDay / 31 - 1, monthAndDay % 31 + 1);
		return easter;
	}
}
