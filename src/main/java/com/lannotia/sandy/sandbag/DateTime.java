package com.lannotia.sandy.sandbag;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Cross Platform DateTime Representation
 */
public class DateTime {

	/** The format with time zone. */
	public static String YEAR_MONTH_DATE_HOUR_MINUTE_SECOND_ZONE = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
	
	/** The format without time zone. */
	public static String YEAR_MONTH_DATE_HOUR_MINUTE_SECOND = "yyyy-MM-dd'T'HH:mm:ss";
	
	/*
	 * The following properties fully represent a date and time format.
	 */
	
	/** The day. */
	public int day = 0;
	
	/** The month. */
	public int month = 0;
	
	/** The year. */
	public int year = 0;
	
	/** The hour. */
	public int hour = 0;
	
	/** The minute. */
	public int minute = 0;
	
	/** The seconds. */
	public int seconds = 0;

	/**
	 * The time zone offset for the time.
	 */
	public double timezone = 0;

	/** The repformat. */
	private String repformat = YEAR_MONTH_DATE_HOUR_MINUTE_SECOND;
	

	/**
	 * Instantiates a new date time.
	 * Default Constructor
	 */
	public DateTime() {
		// Captures the current time in the default time zone.
		Calendar cal = Calendar.getInstance();
		setDate(cal);
	}

	/**
	 * Instantiates a new date time.
	 *
	 * @param dateformat the dateformat
	 */
	public DateTime(String dateformat) {
		repformat = dateformat;
		Calendar cal = Calendar.getInstance();
		setDate(cal);
	}

	/**
	 * conversion from date
	 *
	 * @param inDate the in date
	 */
	public DateTime(Date inDate) {
		// The Date is split into fields using the default time zone.
		Calendar cal = Calendar.getInstance();
		cal.setTime(inDate);
		setDate(cal);
	}


	/**
	 * Gets the calendar.
	 *
	 * @return the calendar
	 */
	public Calendar getCalendar()
	{
		Calendar dt = null;
		
		/*
		 * timezone is a double already holding minutes; it is the offset used below
		 */
		int tzoffset = (int) timezone;

		/*
		 * calculate the hour and minute for a timezone gmt value
		 */
		if(tzoffset != 0)
		{
			// The zone id is built from whole hours and leftover minutes: an offset of 330 gives
			// "GMT+05:30".
			dt = Calendar.getInstance(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", (tzoffset < 0 ? "-" : "+"), (Math.abs(tzoffset) / 60), (Math.abs(tzoffset) % 60))));
		}
		else
		{
			dt = Calendar.getInstance();
		}
		
		// The month is zero-based (January is 0), matching Calendar.MONTH as read in setDate.
		dt.set(year, month, day, hour, minute, seconds);

		return dt;
	}
	
	/**
	 * Gets the date object
	 *
	 * @return the date
	 */
	public Date getDate()
	{
		return getCalendar().getTime();
	}
	

	/**
	 * Sets the date.
	 *
	 * @param cal the new date
	 */
	public void setDate(Calendar cal)
	{
		this.month = cal.get(Calendar.MONTH);
		this.day = cal.get(Calendar.DAY_OF_MONTH);
		this.year = cal.get(Calendar.YEAR);
		this.hour = cal.get(Calendar.HOUR_OF_DAY);
		this.minute = cal.get(Calendar.MINUTE);
		this.seconds = cal.get(Calendar.SECOND);

		// ZONE_OFFSET and DST_OFFSET are in milliseconds and are converted to minutes: 19800000
		// gives 330.0. The daylight saving offset is included, as the fields above include it.
		this.timezone  = (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 1000.0 / 60.0;
	}

	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
    public String toString()
    {
        Calendar dt = getCalendar();
        SimpleDateFormat sdf = null;
        
        // Matching ignores case; any format other than these two patterns falls back to the
        // pattern with a zone.
        if (repformat.equalsIgnoreCase(YEAR_MONTH_DATE_HOUR_MINUTE_SECOND_ZONE))
        {
        	sdf = new SimpleDateFormat(YEAR_MONTH_DATE_HOUR_MINUTE_SECOND_ZONE);
        }
        else if (repformat.equalsIgnoreCase(YEAR_MONTH_DATE_HOUR_MINUTE_SECOND))
        {
            sdf = new SimpleDateFormat(YEAR_MONTH_DATE_HOUR_MINUTE_SECOND);
        }
        else
        {
            sdf = new SimpleDateFormat(YEAR_MONTH_DATE_HOUR_MINUTE_SECOND_ZONE);
        }
        

        // A new SimpleDateFormat is built on each call, because that class is not thread-safe and
        // must not be shared.
        return sdf.format(dt.getTime());
    }

}
