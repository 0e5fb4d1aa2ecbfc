package co.zalvevel.agruweather.controllers.field.manager;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.zalvevel.agruweather.R;
import co.zalvevel.agruweather.data.AppData;
import co.zalvevel.agruweather.data.MixpanelManager;
import co.zalvevel.agruweather.dialogs.Dialogs;
import co.zalvevel.agruweather.models.Field;
import co.zalvevel.agruweather.webservices.AddFieldService;
import co.zalvevel.agruweather.webservices.WebServicesManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Add Field Process's main activity.
 * 
 * Activity where the user is able to use a scaling map to select the location of the desired field and also enter some basic data.
 * 
 */
public class AddFieldActivity extends FragmentActivity
{
	/**
	 * Map's zoom value for the partial location estimation zoom value.
	 */
	private static final float MAP_PARTIAL_LOCATION_ZOOM_VALUE = 3.8f;
	
	/**
	 * Map's zoom value for the full location estimation zoom value.
	 */
	private static final float MAP_LOCATION_ZOOM_VALUE = 12.0f;
	
	/**
	 * Map used on the application to both show and select the field's location.
	 */
	private GoogleMap mAddFieldMap;
	
	/**
	 * User's ID used in the server.
	 */
	private String mUserId;
	
	/**
	 * Pressed location on the map. It's indicated with a marker on the map and is part of the new field's data.
	 */
	private LatLng mSelectedLocation = null;

	/**
	 * Manual location selection listener. Puts a pin on the map located on the current touched location.
	 */
	private GoogleMap.OnMapClickListener mAddFieldMapListener = new GoogleMap.OnMapClickListener()
	{
		@Override
		public void onMapClick(LatLng point)
		{
			// mMixpanelManager is assigned in onStart, which runs before any map touch can arrive.
			mMixpanelManager.trackEvent("Locations Selected on Map", "User Manually Location", "Pin Added");
			mSelectedLocation = point;
			// The map is cleared first so only the latest selection keeps a marker.
			mAddFieldMap.clear();
			mAddFieldMap.addMarker(new MarkerOptions().position(mSelectedLocation));
		}
	};
	
	/**
	 * System's location manager.
	 */
	private LocationManager mLocationManager;
	
	/**
	 * System's location manager listener for the mobile's current location.
	 */
	private LocationListener mLocationListener = new LocationListener()
	{
			// Updates are ignored here; positions are only ever read through getLastKnownLocation.
			@Override
			public void onLocationChanged(Location location)
			{
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras)
			{
			}

			@Override
			public void onProviderEnabled(String provider)
			{
			}

			@Override
			public void onProviderDisabled(String provider)
			{
			}
	};
	
	/**
	 * Dialog used to add all of the additional information of the field.
	 */
	private Dialog mSaveFieldDialog;
	
	// Dialog's components
	private EditText mFieldNameEditor;
	private EditText mFieldAreaEditor;
	private TextView mSaveFieldButton;
	private TextView mCancelButton;
	
	/**
	 * Dialog's save button listener.
	 */
	private View.OnClickListener mSaveFieldButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Both name and area must be non-empty, and the area a number. A whitespace-only name
			// still counts as filled.
			if (isSaveFieldDialogComplete())
			{
				mMixpanelManager.trackEvent("Fields Successfully Created", "Save Field Dialog Save Button", "Pressed");
				
				// buildField reads the editors before closeSaveFieldDialog empties them, so this
				// order must stay. The dialog closes as soon as the request is sent, so after an
				// error the name and area must be entered again.
				saveField(buildField());
				closeSaveFieldDialog();
			}
			else
			{
				mMixpanelManager.trackEvent("Save Field Dialogs Incomplete", "Save Field Dialog Completion", "Incomplete");
				
				mDialogs.getSingleButtonTextDialog(getString(R.string.incomplete_field_data_title),
																getString(R.string.incomplete_field_data_message),
																getString(R.string.accept_lower_case),
																AddFieldActivity.this,
																new Dialogs.SingleButtonDialogListener()
																{
																	@Override
																	public void onButtonPressed()
																	{
																		// Do nothing.
																	}
																}).show();
			}
		}
	};
	
	/**
	 * Dialog's cancel button listener.
	 */
	private View.OnClickListener mCancelButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mMixpanelManager.trackEvent("Save Field Cancels", "Save Field Dialog Cancel Button", "Pressed");
			closeSaveFieldDialog();
		}
	};
	
	/**
	 * "Add" button listener. Shows the "save field dialog".
	 */
	private View.OnClickListener mAddButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mMixpanelManager.trackEvent("Add Field Process Started", "Field Selection", "Selected");
			// The save dialog opens only with a chosen location, which keeps mSelectedLocation
			// non-null in buildField.
			if (mSelectedLocation != null)
				mSaveFieldDialog.show();
			else // Error dialog
			{
				mMixpanelManager.trackEvent("Add Field With No Field", "Field Selection", "Missed");
				mDialogs.getSingleButtonTextDialog(getString(R.string.undefined_location_title),
																														getString(R.string.undefined_location_message),
																														getString(R.string.accept_lower_case),
																														AddFieldActivity.this,
																														new Dialogs.SingleButtonDialogListener()
																														{
																															@Override
																															public void onButtonPressed()
																															{
																																// Do nothing.
																															}
																														}).show();
			}
		}
	};
	
	/**
	 * Utils
	 */
	private Dialogs mDialogs;
	private WebServicesManager mWebServicesManager;
	private MixpanelManager mMixpanelManager;
	
	
	/**
	 * Creates the activity's formation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The content view must be set before the map fragment and add button can be found.
		setContentView(R.layout.add_field_activity);
		
		// Views
		mAddFieldMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.GM_map)).getMap();
		TextView addButton = (TextView) findViewById(R.id.AF_add_button);
		
		//Basic activity's attributes
		mUserId = getIntent().getExtras().getString("user_id");
		
		// Utils initialization
		mDialogs = Dialogs.getInstance();
		mWebServicesManager = WebServicesManager.getInstance();
		
		// Dialog's initialization
		setupSaveFieldDialog();
		
		// Action bar configuration
		setupActionBar();
		
		// Location's utils initialization
		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Zero minimum time and distance ask for every network position change.
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
		
		// The last known position can be null before any fix. The camera then stays where it is.
		Location myLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (myLocation != null && mAddFieldMap != null)
		{
			// Uses the wide zoom, since a network fix only gives a rough area.
			mAddFieldMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), MAP_PARTIAL_LOCATION_ZOOM_VALUE));
		}
		
		// Listeners assignation
		addButton.setOnClickListener(mAddButtonListener);
		if (mAddFieldMap != null)
			mAddFieldMap.setOnMapClickListener(mAddFieldMapListener);
		// These buttons are looked up in setupSaveFieldDialog, which must have run earlier in
		// onCreate.
		mSaveFieldButton.setOnClickListener(mSaveFieldButtonListener);
		mCancelButton.setOnClickListener(mCancelButtonListener);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		
		// Mixpanel
		mMixpanelManager = MixpanelManager.getInstance(this);
		mMixpanelManager.trackTimeEvent("Add Field");
	}

	@Override
	public void onResume()
	{
		// Mixpanel
		super.onResume();
		// Restarts the "Add Field" timer on each resume; onPause stops it under the same name.
		mMixpanelManager.trackTimeEvent("Add Field");
	}
	
	private void setupActionBar()
	{
		ActionBar actionBar = getActionBar();
		if(actionBar != null)
		{
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
	
	private void setupSaveFieldDialog()
	{
		mSaveFieldDialog = new Dialog(this);
		mSaveFieldDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_background_shape));
		// Not cancelable, so only the save and cancel buttons close it, and both go through
		// closeSaveFieldDialog.
		mSaveFieldDialog.setCancelable(false);
		// The content must be set before the editors and buttons below can be found.
		mSaveFieldDialog.setContentView(R.layout.save_field_dialog);
		mSaveFieldDialog.setTitle(getString(R.string.new_field));
		
		mFieldNameEditor = (EditText) mSaveFieldDialog.findViewById(R.id.SFD_name);
		mFieldAreaEditor = (EditText) mSaveFieldDialog.findViewById(R.id.SFD_area);
		mSaveFieldButton = (TextView) mSaveFieldDialog.findViewById(R.id.SFD_save_button);
		mCancelButton = (TextView) mSaveFieldDialog.findViewById(R.id.SFD_cancel_button);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.add_field_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean itemSelected = true;
		
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
				
			case R.id.AFM_current_location_button:
				onCurrentLocationButtonPressed();
				break;
				
			default:
				itemSelected = super.onOptionsItemSelected(item);
				break;
		}
		
		return itemSelected;
	}
	
	/**
	 * Hides the save field dialog and clears all of its components.
	 */
	private void closeSaveFieldDialog()
	{
		// The editors are emptied so the next opening starts blank.
		mSaveFieldDialog.dismiss();
		mFieldNameEditor.setText("");
		mFieldAreaEditor.setText("");
	}
	
	/**
	 * Confirm that every field of the dialog is filled.
	 * 
	 * @return true if no editor field is empty and the area is a number.
	 */
	private boolean isSaveFieldDialogComplete()
	{
		try
		{
			Double.parseDouble(mFieldAreaEditor.getText().toString());
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		return (mFieldNameEditor.getText() != null && !mFieldNameEditor.getText().toString().equals("") &&
				mFieldAreaEditor.getText() != null && !mFieldAreaEditor.getText().toString().equals(""));
	}
	
	/**
	 * Creates a field on the mobile according to all of the entered information.
	 * 
	 * @return the field created from the user entries on the save field dialog. 
	 */
	private Field buildField()
	{
		String fieldName = mFieldNameEditor.getText().toString();
		String city = "";
		String state = "";
		// The area text parses as a double, e.g. "12.5" gives 12.5: isSaveFieldDialogComplete
		// checked it.
		double area = Double.parseDouble(mFieldAreaEditor.getText().toString());
		double lat = mSelectedLocation.latitude;
		double lon = mSelectedLocation.longitude;
		int gmtOffset = 0;
		
		return new Field(fieldName, city, state, area, lat, lon, gmtOffset);
	}
	
	/**
	 * Makes the necessary calls for the field to be saved.
	 * 
	 * @param field - field built from the user dialog's entries.
	 */
	private void saveField(Field field)
	{
		// Stays on screen until either callback dismisses it.
		final ProgressDialog progressDialog = mDialogs.getProgressDialog(getString(R.string.adding_field), this);
		progressDialog.show();
		
		AddFieldService.AddFieldServiceListener listener = new AddFieldService.AddFieldServiceListener()
		{
			@Override
			public void onSuccess()
			{
				AppData.getInstance().setRecentFieldAdded(true);
				progressDialog.dismiss();
				Toast.makeText(AddFieldActivity.this, getString(R.string.field_successfully_added), Toast.LENGTH_LONG).show();
				
				// Without arguments, a Handler binds to the calling thread's Looper, so this
				// callback must run on a thread that has one.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						finish();
					}
				}, 500);
			}
			
			@Override
			public void onError(int errorCode)
			{
				progressDialog.dismiss();
				
				mDialogs.showCustomCodeDialog(errorCode, getString(R.string.cancel_lower_case), getString(R.string.accept_lower_case), AddFieldActivity.this);
			}
		};

		mWebServicesManager.addField(mUserId, field, listener);
	}

	/**
	 * Sets the user's current location as the selected location for the new field.
	 */
	public void onCurrentLocationButtonPressed()
	{
		// Uses the same provider that onCreate subscribed to.
		Location myLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (myLocation != null)
		{
			mMixpanelManager.trackEvent("Automatic Geolocation Uses", "User Geolocation", "Success");
			
			mSelectedLocation = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
			// Without a map (see onCreate) the location is still chosen.
			if (mAddFieldMap != null)
			{
				mAddFieldMap.clear();
				mAddFieldMap.addMarker(new MarkerOptions().position(mSelectedLocation));
				// A closer zoom than in onCreate, centred on the new marker.
				mAddFieldMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()),
																																			MAP_LOCATION_ZOOM_VALUE));
			}
		}
		else
		{
			mMixpanelManager.trackEvent("Automatic Geolocation Uses", "User Geolocation", "UnSuccess");
			
			mDialogs.getSingleButtonTextDialog(getString(R.string.no_current_location_obtained_title),
																				getString(R.string.no_current_location_obtained_message),
																				getString(R.string.accept_lower_case),
																				this,
																				new Dialogs.SingleButtonDialogListener()
																				{
																					@Override
																					public void onButtonPressed()
																					{
																						// Do nothing.
																					}
																				}).show();
		}
	}
	
	
	@Override
	protected void onPause() 
	{
		// Mixpanel
		mMixpanelManager.stopTrackTimeEvent("Add Field");
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		// Ends the updates that onCreate asked for
		mLocationManager.removeUpdates(mLocationListener);
		super.onDestroy();
	}
}
