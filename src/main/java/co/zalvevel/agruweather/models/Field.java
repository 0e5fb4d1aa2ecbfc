/*
 * Describes a named field with its city, state, area, coordinates and GMT offset. It also holds
 * the field's current Weather, a list of DateWeather forecasts and a last-update time, and is
 * Parcelable so it can move between Android components. The three constructors differ only in how
 * much weather data they take, and all of them set the last-update time to 0. The first two start
 * with an empty forecast list, and the first leaves the current weather null. Getters and setters
 * read and write the fields directly.
 */
package co.zalvevel.agruweather.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Field implements Parcelable {
		
	private String mName;
	
	private String mCity;
	
	private String mState;
	
	private double mArea;
	
	private double mLatitude;
	
	private double mLongitude;
	
	private int mGmtOffset;
	
	/**
	 * 0 means no update has been recorded; every constructor starts here, and only
	 * setLastWeatherUpdate or a Parcel changes it.
	 */
	private long mLastWeatherUpdate;
	
	private Weather mCurrentWeather;
	
	private ArrayList<DateWeather> mExtendedWeather;
	
	/**
	 * Leaves mCurrentWeather null and creates an empty forecast list, so getExtendedWeather
	 * returns a list, not null.
	 */
	public Field(String name, String city, String state, double area, 
			double latitude, double longitude, int gmtOffset) {
		mName = name;
		mCity = city;
		mState = state;
		mArea = area;
		mLatitude = latitude;
		mLongitude = longitude;
		mGmtOffset = gmtOffset;
		mLastWeatherUpdate = 0;
		mExtendedWeather = new ArrayList<DateWeather>();
	}
	
	public Field(String name, String city, String state, double area, 
			double latitude, double longitude, int gmtOffset, Weather currentWeather) {
		mName = name;
		mCity = city;
		mState = state;
		mArea = area;
		mLatitude = latitude;
		mLongitude = longitude;
		mGmtOffset = gmtOffset;
		mLastWeatherUpdate = 0;
		mCurrentWeather = currentWeather;
		mExtendedWeather = new ArrayList<DateWeather>();
	}
	
	/**
	 * Keeps extendedWeather by reference; a null argument leaves the forecast list null until a
	 * setter or Parcel replaces it.
	 */
	public Field(String name, String city, String state, double area, 
			double latitude, double longitude, int gmtOffset, 
			Weather currentWeather, ArrayList<DateWeather> extendedWeather) {
		mName = name;
		mCity = city;
		mState = state;
		mArea = area;
		mLatitude = latitude;
		mLongitude = longitude;
		mGmtOffset = gmtOffset;
		mLastWeatherUpdate = 0;
		mCurrentWeather = currentWeather;
		mExtendedWeather = extendedWeather;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String mName) {
		this.mName = mName;
	}

	public String getCity() {
		return mCity;
	}
	
	public void setCity(String mCity) {
		this.mCity = mCity;
	}

	public String getState() {
		return mState;
	}
	
	public void setState(String mState) {
		this.mState = mState;
	}
	
	public double getArea() {
		return mArea;
	}
	
	public void setArea(double mArea) {
		this.mArea = mArea;
	}
	
	public double getLatitude() {
		return mLatitude;
	}

	/**
	 * The boxed Double is unboxed on assignment, so passing null throws NullPointerException;
	 * setLongitude behaves the same.
	 */
	public void setLatitude(Double mLatitude) {
		this.mLatitude = mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(Double mLongitude) {
		this.mLongitude = mLongitude;
	}

	public int getGmtOffset() {
		return mGmtOffset;
	}

	public void setGmtOffset(int gmtOffset) {
		this.mGmtOffset = gmtOffset;
	}
	
	public long getLastWeatherUpdate() {
		return mLastWeatherUpdate;
	}

	public void setLastWeatherUpdate(long lastWeatherUpdate) {
		this.mLastWeatherUpdate = lastWeatherUpdate;
	}

	public Weather getCurrentWeather() {
		return mCurrentWeather;
	}
	
	public void setCurrentWeather(Weather currentWeather) {
		mCurrentWeather = currentWeather;
	}
	
	/**
	 * Returns the live list, so a caller's changes alter this Field and are what later gets
	 * written to a Parcel.
	 */
	public ArrayList<DateWeather> getExtendedWeather() {
		return mExtendedWeather;
	}
	
	public void setExtendedWeather(ArrayList<DateWeather> extendedWeather) {
		mExtendedWeather = extendedWeather;
	}
	
	public Field(Parcel parcel) {
		readFromParcel(parcel);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mName);
		out.writeString(mCity);
		out.writeString(mState);
		out.writeDouble(mArea);
		out.writeDouble(mLatitude);
		out.writeDouble(mLongitude);
		out.writeInt(mGmtOffset);
		out.writeLong(mLastWeatherUpdate);
		// writeParcelable records Weather's class name along with its data, so readParcelable can
		// rebuild it, and a null current weather comes back as null.
		out.writeParcelable(mCurrentWeather, flags);
		out.writeList(mExtendedWeather);
	}
	
	/**
	 * Must read in the exact order writeToParcel writes: three strings, three doubles, an int, a
	 * long, the Weather, then the list. A change on one side must be mirrored on the other, or
	 * every later field is read from the wrong bytes.
	 */
	private void readFromParcel(Parcel in) {
		mName = in.readString();
		mCity = in.readString();
		mState = in.readString();
		mArea = in.readDouble();
		mLatitude = in.readDouble();
		mLongitude = in.readDouble();
		mGmtOffset = in.readInt();
		mLastWeatherUpdate = in.readLong();
		mCurrentWeather = in.readParcelable(Weather.class.getClassLoader());
		ArrayList<DateWeather> extendedWeather = new ArrayList<DateWeather>();
		// readList adds into this new list, so a forecast list written as null comes back as an
		// empty list, not null.
		in.readList(extendedWeather, DateWeather.class.getClassLoader());
		mExtendedWeather = extendedWeather;
    }
	
	public static final android.os.Parcelable.Creator<Field> CREATOR = new Parcelable.Creator<Field>() {

		@Override
		public Field createFromParcel(Parcel parcel) {
			return new Field(parcel);
		}

		@Override
		public Field[] newArray(int size) {
			return new Field[size];
		}
	};

}
