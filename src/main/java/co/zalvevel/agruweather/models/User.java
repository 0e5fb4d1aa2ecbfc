/*
 * Holds one user's id, names, e-mail and phone number.
 */
package co.zalvevel.agruweather.models;

/**
 * The app's user, as the users web services and the local user file hold it.
 */
public class User {

	private String mId;

	private String mFirstName;

	private String mLastName;

	private String mEmail;

	private long mPhoneNumber;

	public User(String id, String firstName, String lastName, String email, long phoneNumber) {
		mId = id;
		mFirstName = firstName;
		mLastName = lastName;
		mEmail = email;
		mPhoneNumber = phoneNumber;
	}

	/**
	 * Only the first and last names have setters; the id, e-mail and phone number are fixed by the
	 * constructor.
	 */
	public String getId() {
		return mId;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	public String getEmail() {
		return mEmail;
	}

	public long getPhoneNumber() {
		return mPhoneNumber;
	}
}
