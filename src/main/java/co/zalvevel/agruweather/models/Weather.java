/*
 * Holds one weather reading or forecast: temperatures, a workability label, rainfall amount and
 * probability, wind speed and direction, relative moisture, a description and an icon name. It is
 * Parcelable so it can travel inside DateWeather and Field. Only the main constructor truncates
 * rainfall to RAINFALLS_VALUE_DECIMALS places; setters and the Parcel path store values exactly as
 * given. The workability strings, the rain-probability threshold of 20 and the value -1000 are
 * declared here as plain constants, and no method in this class checks values against them.
 */
package co.zalvevel.agruweather.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class Weather implements Parcelable {
	
	public static final String LAST_UPDATE_DATE = "last_update_date";
	
	public static final int INVALID_PARAMETER_VALUE = -1000;
	/**
	 * Decimal places rainfall keeps after the constructor truncates it.
	 */
	public static final int RAINFALLS_VALUE_DECIMALS = 1;
	public static final int MIN_RAINFALLS_PROBABILITY_FOR_WORKABILITY = 20;

	public static final String CAUTION = "caution";
	public static final String WORKABLE = "workable";
	public static final String UNWORKABLE = "unworkable";
			
	private int mTemperature;
	
	private int mMinTemperature;
	
	private int mMaxTemperature;
	
	/**
	 * The constructor and setter accept any string; nothing here checks it against CAUTION,
	 * WORKABLE or UNWORKABLE.
	 */
	private String mWorkability;
	
	private double mRainfalls;
		
	private int mRainfallsProbability;
		
	private int mWindVelocity;
	
	private String mWindDirectionPoint;
	
	private int mWindDirectionDegree;
	
	private int mRelativeMoisture;
	
	private String mBriefDescription;
	
	private String mIcon;

	public Weather(int temperature, int minTemperature, int maxTemperature, 
			String workability, double rainfalls, int rainfallsProbability, 
			int windVelocity, String windDirPoint, int windDirDegree, 
			int relMoisture, String briefDescription, String icon) {
		mTemperature = temperature;
		mMinTemperature = minTemperature;
		mMaxTemperature = maxTemperature;
		mWorkability = workability;
		// String.valueOf gives BigDecimal the double's short decimal text instead of its exact
		// binary value. For example, 2.3 stays 2.3, whereas the binary value just below 2.3 would
		// truncate to 2.2. ROUND_DOWN moves toward zero, so 2.39 becomes 2.3 and -1.25 becomes
		// -1.2. NaN or infinity makes the BigDecimal constructor throw NumberFormatException.
		mRainfalls = new BigDecimal(String.valueOf(rainfalls)).setScale(RAINFALLS_VALUE_DECIMALS, 
				BigDecimal.ROUND_DOWN).doubleValue();
		mRainfallsProbability = rainfallsProbability;
		mWindVelocity = windVelocity;
		mWindDirectionPoint = windDirPoint;
		mWindDirectionDegree = windDirDegree;
		mRelativeMoisture = relMoisture;
		mBriefDescription = briefDescription;
		mIcon = icon;
	}
	
	public int getTemperature() {
		return mTemperature;
	}
	
	public void setTemperature(int mTemperature) {
		this.mTemperature = mTemperature;
	}
	
	public int getMinTemperature() {
		return mMinTemperature;
	}
	
	public void setMinTemperature(int mMinTemperature) {
		this.mMinTemperature = mMinTemperature;
	}
	
	public int getMaxTemperature() {
		return mMaxTemperature;
	}
	
	public void setMaxTemperature(int mMaxTemperature) {
		this.mMaxTemperature = mMaxTemperature;
	}
	
	public String getWorkability() {
		return mWorkability;
	}
	
	public void setWorkability(String mWorkability) {
		this.mWorkability = mWorkability;
	}
	
	public int getRainfallsProbability() {
		return mRainfallsProbability;
	}

	public void setRainfallsProbability(int mRainfallsProbability) {
		this.mRainfallsProbability = mRainfallsProbability;
	}

	public double getRainfalls() {
		return mRainfalls;
	}
	
	/**
	 * Unlike the constructor, stores the value without truncating it to one decimal.
	 */
	public void setRainfalls(double mRainfalls) {
		this.mRainfalls = mRainfalls;
	}
	
	public int getWindVelocity() {
		return mWindVelocity;
	}
	
	public void setWindVelocity(int mWindVelocity) {
		this.mWindVelocity = mWindVelocity;
	}
	
	public String getWindDirectionPoint() {
		return mWindDirectionPoint;
	}
	
	public void setWindDirectionPoint(String mWindDirectionPoint) {
		this.mWindDirectionPoint = mWindDirectionPoint;
	}
	
	public int getWindDirectionDegree() {
		return mWindDirectionDegree;
	}
	
	public void setWindDirectionDegree(int mWindDirectionDegree) {
		this.mWindDirectionDegree = mWindDirectionDegree;
	}
	
	public int getRelativeMoisture() {
		return mRelativeMoisture;
	}
	
	public void setRelativeMoisture(int mRelativeMoisture) {
		this.mRelativeMoisture = mRelativeMoisture;
	}
	
	public String getBriefDescription() {
		return mBriefDescription;
	}
	
	public void setBriefDescription(String mBriefDescription) {
		this.mBriefDescription = mBriefDescription;
	}

	public String getIcon() {
		return mIcon;
	}
	
	public void setIcon(String mIcon) {
		this.mIcon = mIcon;
	}
		
	public Weather(Parcel parcel) {
		readFromParcel(parcel);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mTemperature);
		out.writeInt(mMinTemperature);
		out.writeInt(mMaxTemperature);
		out.writeString(mWorkability);
		out.writeDouble(mRainfalls);
		out.writeInt(mRainfallsProbability);
		out.writeInt(mWindVelocity);
		out.writeString(mWindDirectionPoint);
		out.writeInt(mWindDirectionDegree);
		out.writeInt(mRelativeMoisture);
		out.writeString(mBriefDescription);
		out.writeString(mIcon);
	}
	
	/**
	 * Reads the same types in the same order writeToParcel writes them: three ints, a string, a
	 * double, two ints, a string, two ints and two strings. A mismatch on either side shifts every
	 * later field.
	 */
	private void readFromParcel(Parcel in) {
		mTemperature = in.readInt();
		mMinTemperature = in.readInt();
		mMaxTemperature = in.readInt();
		mWorkability = in.readString();
		// The value is restored as written, with no second truncation, so it matches whatever the
		// constructor or setRainfalls stored.
		mRainfalls = in.readDouble();
		mRainfallsProbability = in.readInt();
		mWindVelocity = in.readInt();
		mWindDirectionPoint = in.readString();
		mWindDirectionDegree = in.readInt();
		mRelativeMoisture = in.readInt();
		mBriefDescription = in.readString();
		mIcon = in.readString();
	}
	
	public static final android.os.Parcelable.Creator<Weather> CREATOR = new Parcelable.Creator<Weather>() {

		@Override
		public Weather createFromParcel(Parcel parcel) {
			return new Weather(parcel);
		}

		@Override
		public Weather[] newArray(int size) {
			return new Weather[size];
		}
	};

}
