/*
 * Holds one day's label and its list of Weather entries, and can be passed between Android
 * components as a Parcelable. getActualDayPeriodId sorts the device's current local time into one
 * of the period ids DAWN through NIGHT, numbered 0 to 3.
 */
package co.zalvevel.agruweather.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class DateWeather implements Parcelable {
		
	public static final String DATE_WEATHER = "date_weather";
	
	/**
	 * Boundaries use the form hour*100+minute, so 600 means 06:00 and 2400 lies above any time the
	 * clock can produce.
	 */
	public static final int MORNING_START = 600;
	public static final int AFTERNOON_START = 1200;
	public static final int NIGHT_START = 1800;
	public static final int DAWN_START = 2400;
	
	public static final int DAWN = 0;
	public static final int MORNING = 1;
	public static final int AFTERNOON = 2;
	public static final int NIGHT = 3;
	
	private String mDay;
	private ArrayList<Weather> mWeathers;

	public DateWeather(String date, ArrayList<Weather> weathers) {
		mDay = date;
		mWeathers = weathers;
	}

	public String getDay() {
		return mDay;
	}
	
	public int getActualDayPeriodId() {
		Date actualDate = new Date();
		int actualHour = actualDate.getHours();
		int actualMins = actualDate.getMinutes();
		// Example: 13:45 gives 1345, which falls in [1200, 1800) and returns AFTERNOON. 05:59
		// gives 559 and 00:00 gives 0; both fall through to DAWN. NIGHT covers 1800 to 2359.
		int actualTime = actualHour*100+actualMins;
		if(actualTime >= MORNING_START && actualTime < AFTERNOON_START) {
			return MORNING;
		} else if(actualTime >= AFTERNOON_START && actualTime < NIGHT_START) {
			return AFTERNOON;
		} else if(actualTime >= NIGHT_START && actualTime < DAWN_START) {
			return NIGHT;
		} else {
			return DAWN;
		}
	}

	/**
	 * Throws IndexOutOfBoundsException when pos is outside the list.
	 */
	public Weather getWeather(int pos) {
		return mWeathers.get(pos);
	}
	
	public ArrayList<Weather> getWeathers() {
		return mWeathers;
	}
	
	public DateWeather(Parcel parcel) {
		readFromParcel(parcel);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mDay);
		out.writeList(mWeathers);
	}
	
	/**
	 * Must read in the same order writeToParcel writes, day first and then the list. Passing
	 * Weather's class loader lets readList rebuild the Weather items.
	 */
	private void readFromParcel(Parcel in) {
        mDay = in.readString();
        ArrayList<Weather> weathers = new ArrayList<Weather>();
        in.readList(weathers, Weather.class.getClassLoader());
        mWeathers = weathers;
    }
	
	public static final android.os.Parcelable.Creator<DateWeather> CREATOR = new Parcelable.Creator<DateWeather>() {

		@Override
		public DateWeather createFromParcel(Parcel parcel) {
			return new DateWeather(parcel);
		}

		@Override
		public DateWeather[] newArray(int size) {
			return new DateWeather[size];
		}
	};

}
