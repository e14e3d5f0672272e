/*
 * Turns a Date into a relative phrase by comparing it with the current clock on each toString
 * call. It picks one of the fuzzy string resources by elapsed seconds and formats a count into
 * those that take one.
 */
package app.time;

import android.content.Context;

import com.evratix.wol.R;

import java.util.Date;

public class FuzzyDate {
	
	public final Context context;
	public Date date = null;
	
	// Constructor
	public FuzzyDate( Context context, Date date ) {
		this.context = context;
		this.date = date;
	}
	
	@Override
	public String toString() {
		long currentTime = System.currentTimeMillis();
		long dateTime = date.getTime();
		
		// Get Difference
		int seconds = (int) ((currentTime - dateTime) / 1000);
		
		// Minutes
		int minutes = seconds / 60;
		
		// Hours
		int hours = minutes / 60;
		
		// Days
		int days = hours / 24;
		
		// 1 Month = 30 Days
		int months = Math.round( days / 30 );
		
		// 1 Year = 365 Days
		int years = Math.round( days / 365 );
		
		// A future date gives negative seconds. The thresholds below rise in order, so the first
		// match wins.
		if( seconds < 0 ) {
			return context.getString( R.string.fusion__fuzzy_not_yet );
		} else if( seconds < 1 ) {
			return context.getString( R.string.fusion__fuzzy_just_now );
		} else if( seconds < 60 ) {
			if( seconds <= 1 ) {
				return context.getString( R.string.fusion__fuzzy_one_second_ago );
			} else {
				return context.getString( R.string.fusion__fuzzy_seconds_ago, seconds );
			}
		} else if( seconds < 120 ) {
			return context.getString( R.string.fusion__fuzzy_a_minute_ago );
		} else if( seconds < 2700 ) {
			// Minutes are truncated: 150 s gives 2, 2699 s gives 44.
			return context.getString( R.string.fusion__fuzzy_minutes_ago, minutes );
		} else if( seconds < 5400 ) {
			return context.getString( R.string.fusion__fuzzy_an_hour_ago );
		} else if( seconds < 86400 ) {
			// Hours are truncated: 5400 s gives 1, 86399 s gives 23.
			return context.getString( R.string.fusion__fuzzy_hours_ago, hours );
		} else if( seconds < 172800 ) {
			return context.getString( R.string.fusion__fuzzy_yesterday );
		} else if( seconds < 2592000 ) {
			return context.getString( R.string.fusion__fuzzy_days_ago, days );
		} else if( seconds < 31104000 ) {
			// Months are days divided by 30, rounded down: 59 days gives 1 and the one-month
			// phrase, 60 gives 2.
			if( months <= 1 ) {
				return context.getString( R.string.fusion__fuzzy_one_month_ago );
			} else {
				return context.getString( R.string.fusion__fuzzy_months_ago, months );
			}
		} else {
			// This branch starts at 360 days, and years is days divided by 365 rounded down, so
			// 360 to 729 days all give the one-year phrase.
			if( years <= 1 ) {
				return context.getString( R.string.fusion__fuzzy_one_year_ago );
			} else {
				return context.getString( R.string.fusion__fuzzy_years_ago, years );
			}
		}
	}
}
