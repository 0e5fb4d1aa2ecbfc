package co.zalvevel.agruweather.controllers.dashboard;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.zalvevel.agruweather.R;
import co.zalvevel.agruweather.controllers.field.manager.AddFieldActivity;
import co.zalvevel.agruweather.controllers.field.weather.FieldWeatherActivity;
import co.zalvevel.agruweather.controllers.settings.SettingsActivity;
import co.zalvevel.agruweather.data.AppData;
import co.zalvevel.agruweather.data.LocalDataManager;
import co.zalvevel.agruweather.data.MixpanelManager;
import co.zalvevel.agruweather.dialogs.Dialogs;
import co.zalvevel.agruweather.models.DateWeather;
import co.zalvevel.agruweather.models.Field;
import co.zalvevel.agruweather.models.Weather;
import co.zalvevel.agruweather.webservices.DeleteFieldService;
import co.zalvevel.agruweather.webservices.GetFieldsService;
import co.zalvevel.agruweather.webservices.GetWeatherService;
import co.zalvevel.agruweather.webservices.WebServicesManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Shows the user's fields as weather cards. The local copy is drawn on create, and the web copy is
 * refreshed on resume or on pull-to-refresh. Weather is then requested one field at a time.
 */
public class DashboardActivity extends FragmentActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, FieldWeatherCardsAdapter.FieldWeatherCardAdapterListener, SwipeRefreshLayout.OnRefreshListener {
    /* Settings menu option */
    private static final int SETTINGS = 0;
    /* Contact menu option */
    private static final int CONTACT = 1;
    /* Mail to text */
    private static final String MAILTO = "mailto";
    /* Contact e-mail */
    private static final String CONTACT_EMAIL = "info@example.com";
    /* Navigation drawer fragment instance */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /* Local data manager instance */
    private LocalDataManager mLocalDataManager;
    /* WebServicesManager object to communicate with web services */
    private WebServicesManager mWebServicesManager;
    /* User's id */
    private String mUserId;
    /* Add field indicator RelativeLayout container */
    private RelativeLayout mAddFieldIndicatorContainer;
    /* Field weather cards updater */
    private SwipeRefreshLayout mFieldWeatherCardsUpdater;
    /* Field weather cards list */
    private ListView mFieldWeatherCardsList;
    /* Refresh image */
    private ImageView mRefreshImage;
    /* Updating info footer indicator text view */
    private TextView mUpdateInfoFooterIndicator;
    /* Updating info footer data display text view */
    private TextView mUpdateInfoFooterData;
    /* Refresh image animation */
    private RotateAnimation mRotateAnimation;
    /* Dialogs instance */
    private Dialogs mDialogs;
    /* Boolean to check if the app is already updating the fields weather */
    private boolean isUpdating = false;
    /* Boolean to check if the last update request was initiated by an on refresh action */
    private boolean isOnRefreshActionUpdate = false;
    /* ArrayList of user's fields */
    private ArrayList<Field> mFields = new ArrayList<Field>();
    /* Temperature unit (C° or F°) */
    private String mTemperatureUnit;
    /* Mixpanel Manager instance */
    private MixpanelManager mMixpanelManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.dashboard_activity);
        /* Instantiate navigation drawer fragment */
        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.D_navigation_drawer);
        /* Initialize view items */
        mAddFieldIndicatorContainer = (RelativeLayout)findViewById(R.id.D_add_field_indicator_container);
        mFieldWeatherCardsUpdater = (SwipeRefreshLayout)findViewById(R.id.D_fields_weather_cards_updater);
        mFieldWeatherCardsList = (ListView)findViewById(R.id.D_fields_weather_cards_list);
        mRefreshImage = (ImageView)findViewById(R.id.UIF_drag_down_to_refresh_image);
        mUpdateInfoFooterIndicator = (TextView)findViewById(R.id.UIF_indicator_message);
        mUpdateInfoFooterData = (TextView)findViewById(R.id.UIF_update_date);
        /* Initialize required instances */
        mLocalDataManager = LocalDataManager.getInstance(this);
        // The user id keys both the web service calls and the locally stored fields.
        mUserId = mLocalDataManager.getUserDataParam("user_id", this);
        /* Setup the default temperature unit */
        if( mLocalDataManager.getUserDataParam("temperature_unit", this) == null ) {
            mLocalDataManager.storeUserDataParam("temperature_unit", getString(R.string.celsius_degrees), this);
        }
        /* Setup the default km/h unit */
        if( mLocalDataManager.getUserDataParam("speed_unit", this) == null ) {
            mLocalDataManager.storeUserDataParam("speed_unit", getString(R.string.km_per_hour), this);
        }
        // Defaults are written first only when missing, so this value is the one onResume compares
        // against.
        mTemperatureUnit = mLocalDataManager.getUserDataParam("temperature_unit", this);
        mWebServicesManager = WebServicesManager.getInstance();
        mDialogs = Dialogs.getInstance();
        /* Setup refresh image animation */
        setupRefreshImageAnimation();
        /* Setup field weather cards updater (SwipeRefreshLayout object) */
        mFieldWeatherCardsUpdater.setColorSchemeColors(0, 0, 0, 0);
        // The color scheme above is all zeros, and this activity itself handles the pull gesture.
        mFieldWeatherCardsUpdater.setOnRefreshListener(this);
        /* Setup navigation drawer */
        mNavigationDrawerFragment.setUp(R.id.D_navigation_drawer, (DrawerLayout) findViewById(R.id.D_drawer_layout));
        /* Load locally stored fields */
        loadFieldsFromLocalData();
    }

    /**
     * onStart lifecycle method, runs on activity start calls.
     */
    @Override
    public void onStart() {
        super.onStart();
        /* Start the Mixpanel Manager */
        mMixpanelManager = MixpanelManager.getInstance(this);
        // Identify the user before starting the timed event. onStop ends the same event.
        mMixpanelManager.identify(mUserId);
        mMixpanelManager.trackTimeEvent("Application");
    }

    /**
     * onResume lifecycle method. Runs when an onResume call is called.
     */
    @Override
    protected void onResume(){
        // Also runs when returning from SettingsActivity. A changed temperature unit redraws the
        // cards from local data before any network refresh is considered.
        super.onResume();
        /* Get the currently stored temperature unit */
        String currentTemperatureUnit = mLocalDataManager.getUserDataParam("temperature_unit", DashboardActivity.this);
        /* Check if the temperature unit had changed */
        if( !mTemperatureUnit.equals(currentTemperatureUnit) ){
            // The old unit is used as the log tag and the new one as the message.
            Log.i(mTemperatureUnit, currentTemperatureUnit);
            /* Update the temperature unit value */
            mTemperatureUnit = currentTemperatureUnit;
            /* Load fields from locally stored information */
            loadFieldsFromLocalData();
        }
        /* Check if it's necessary to update weather information */
        if( mustUpdateWeatherInfo() ) {
            /* Call the service to update weather information */
            loadFieldsWithWeather();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean isMenuShown;
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            /* Only show items in the action bar relevant to this screen
             * if the drawer is not showing. Otherwise, let the drawer
             * decide what to show in the action bar.
             */
            getMenuInflater().inflate(R.menu.dashboard_menu, menu);
            restoreActionBar();
            // Returning true makes the inflated menu show. This happens only while the drawer is
            // closed.
            isMenuShown = true;
        } else {
            isMenuShown = super.onCreateOptionsMenu(menu);
        }
        return isMenuShown;
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Positions follow the drawer item order: 0 opens settings and 1 opens contact. Other
        // positions do nothing.
        switch ( position ){
            case SETTINGS:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
                break;
            case CONTACT:
                openEmailClientChooser(CONTACT_EMAIL);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean optionItemSelected;
        int idItem = item.getItemId();
        /* Add field button */
        if ( idItem == R.id.DM_add_field_button ) {
            Intent addFieldActivityIntent = new Intent(this, AddFieldActivity.class);
            // AddFieldActivity receives the same user id that is used here for service calls.
            addFieldActivityIntent.putExtra("user_id", mUserId);
            startActivity(addFieldActivityIntent);
            optionItemSelected = true;
            /* Default item option selected action */
        } else {
            optionItemSelected = super.onOptionsItemSelected(item);
        }
        return optionItemSelected;
    }

    /**
     * Sets isUpdating before the request. Every ending path clears it again: a fields error, an
     * empty list, the last field loaded, or a weather error.
     */
    private void loadFieldsWithWeather(){
        isUpdating = true;
        /* Start refresh image spin animation */
        mRefreshImage.startAnimation(mRotateAnimation);
        mUpdateInfoFooterIndicator.setText(getString(R.string.updating));
        /* Call the service to get user's fields */
        mWebServicesManager.getFields(mUserId, new GetFieldsService.GetFieldsServiceListener() {
            /**
             * Method response to handle the success call of the listener object.
             * @param fields received fields.
             */
            @Override
            public void onSuccess(ArrayList<Field> fields) {
                /* Set on refresh action update value to false */
                isOnRefreshActionUpdate = false;
                /* Update user's fields weather */
                updateFieldsWeather(fields);
            }

            /**
             * Method response to handle the on error call of the listener object.
             * @param errorCode error code.
             */
            @Override
            public void onError(int errorCode) {
                /* Stop updating images animations */
                stopUpdateAnimations();
                isUpdating = false;
                // A fields-request failure shows a dialog only for a user pull-to-refresh.
                // Background refreshes just stop the animation.
                if ( isOnRefreshActionUpdate ) {
                    isOnRefreshActionUpdate = false;
                    /* Show information dialog with error code */
                    mDialogs.showCustomCodeDialog(errorCode, getString(R.string.cancel_lower_case), getString(R.string.accept_lower_case), DashboardActivity.this);
                }
            }
        });
    }

    private void updateFieldsWeather(ArrayList<Field> fields){
        /* Add the received fields that are not in the list yet */
        updateFieldsList(fields);
        /* Check if there is any field */
        if( mFields.size() > 0 ) {
            // Starts the weather chain at the first field. loadWeathers walks the rest itself.
            loadWeathers(0);
        } else {
            stopUpdateAnimations();
            /* Update information footer date TextView */
            updateInfoFooterData(new Date());
            isUpdating = false;
        }
    }

    /**
     * Requests run one at a time: the next field starts only after the previous one succeeds. An
     * error ends the chain, and later fields keep their previous weather. Fields updated within
     * the last 30 minutes (1800000 ms = 30 × 60 × 1000) skip the network. The cards are rebuilt
     * after every field.
     */
    private void loadWeathers(final int fieldIndex){
        /* Get the desired field */
        Field desiredField = mFields.get(fieldIndex);
        final int nextFieldIndex = fieldIndex + 1;
        final long currentTimeInMillis = System.currentTimeMillis();
        /* Check if the field's weather was updated more than 30 minutes ago */
        if(  currentTimeInMillis - desiredField.getLastWeatherUpdate() > 1800000L ) {
            /* Call the service to get the field weather information */
            mWebServicesManager.getWeather( desiredField.getLatitude(), desiredField.getLongitude(), desiredField.getGmtOffset(), new GetWeatherService.GetWeatherServiceListener() {
                @Override
                public void onSuccess(Weather currentWeather, ArrayList<DateWeather> extendedWeather) {
                    // Stores the time captured before the request was sent, not the response time.
                    mFields.get(fieldIndex).setLastWeatherUpdate(currentTimeInMillis);
                    mFields.get(fieldIndex).setCurrentWeather(currentWeather);
                    mFields.get(fieldIndex).setExtendedWeather(extendedWeather);
                    /* Load fields list weather interface */
                    loadFieldsListInterface();
                    /* Request weather for the next field */
                    if (nextFieldIndex < mFields.size()) {
                        loadWeathers(nextFieldIndex);
                    /* Completed action */
                    } else {
                        // Clears the flag that makes mustUpdateWeatherInfo force an update after a
                        // field was added.
                        AppData.getInstance().setRecentFieldAdded(false);
                        stopUpdateAnimations();
                        /* Update information footer date TextView */
                        updateInfoFooterData(new Date());
                        /* Store Fields to keep offline weather information */
                        storeFields();
                        isUpdating = false;
                    }
                }

                @Override
                public void onError(int errorCode) {
                    // Clears the recent-field flag on failure too, so the next resume does not
                    // force another update. Nothing is stored on this path.
                    AppData.getInstance().setRecentFieldAdded(false);
                    /* Stop loader animations and set indicator */
                    stopUpdateAnimations();
                    /* Show information dialog with error code */
                    mDialogs.showCustomCodeDialog(errorCode, getString(R.string.cancel_lower_case), getString(R.string.accept_lower_case), DashboardActivity.this);
                    isUpdating = false;
                }
            });
        } else {
            /* Load fields list weather interface */
            loadFieldsListInterface();
            /* Request weather for the next field */
            if (nextFieldIndex < mFields.size()) {
                // Fresh fields recurse straight on, without waiting on any callback.
                loadWeathers(nextFieldIndex);
                /* Completed action */
            } else {
                stopUpdateAnimations();
                /* Update information footer date TextView */
                updateInfoFooterData(new Date());
                /* Store Fields to keep the weather fetched for earlier fields and the merged list */
                storeFields();
                isUpdating = false;
            }
        }
    }

    /**
     * Method response to add the fields recently loaded from the web services that are not in the list yet.
     */
    private void updateFieldsList(ArrayList<Field> fields){
        // Merges by field name. Fields already in the list keep their weather and timestamps,
        // server entries with a known name are ignored, and new names are appended. Fields missing
        // from the server list stay in mFields. Duplicate names within the server list are all
        // added, because the map is not updated as they go in.
        HashMap<String, Field> fieldsHashMap = new HashMap<String, Field>();
        for( Field field : mFields ){
            fieldsHashMap.put(field.getName(), field);
        }
        for( Field field : fields ){
            Field existingField = fieldsHashMap.get(field.getName());
            if( existingField == null ) {
                mFields.add(field);
            }
        }
    }

    /**
     * Method response of identify when it is necessary to update the real time weather information.
     */
    private boolean mustUpdateWeatherInfo(){
        /* Check if recent field added generated this update call */
        if( AppData.getInstance().isRecentFieldAdded() ) {
            // Checked before isUpdating, so a recently added field forces an update even while
            // another is running.
            return true;
        /* Check if another action is already updating this information */
        } else if( isUpdating ) {
            return false;
        }
        /* Get the current timestamp */
        long currentTimeInMillis = System.currentTimeMillis();
        // Once any field passes an hour, loadWeathers refetches every field older than its own
        // 30-minute limit.
        if( mFields.size() > 0 ) {
            for (int i = 0; i < mFields.size(); i++) {
                if( currentTimeInMillis - mFields.get(i).getLastWeatherUpdate() > AppData.HOUR_IN_MILLISECONDS ) {
                    return true;
                }
            }
            return false;
        /* Notify the need of update if there is no recent information of fields */
        } else {
            // An empty list always asks the server, since new fields may exist there.
            return true;
        }
    }

    /**
     * The add-field indicator depends on all fields, but the cards show only fields that have
     * weather.
     */
    private void loadFieldsListInterface(){
        /* Set the add field indicator */
        setAddFieldIndicator();
        /* Show loading animation dialog */
        ProgressDialog progressDialog = mDialogs.getProgressDialog(getString(R.string.loading_your_fields), this);
        /* Update field weather cards list adapter */
        ArrayList<Field> fieldsWithLoadedWeather = getLoadedFields();
        FieldWeatherCardsAdapter fieldsWeatherCardsAdapter = new FieldWeatherCardsAdapter(this, fieldsWithLoadedWeather, this);
        mFieldWeatherCardsList.setAdapter(fieldsWeatherCardsAdapter);
        /* Cancel progress dialog */
        progressDialog.dismiss();
    }

    /**
     * Method response to get the fields loaded with data.
     * @return the fields loaded.
     */
    private ArrayList<Field> getLoadedFields(){
        // Fields whose current weather is null are left out, so adapter positions refer to this
        // filtered list.
        ArrayList<Field> loadedFields = new ArrayList<Field>();
        for( int i = 0; i < mFields.size(); i++ ){
            Field field = mFields.get(i);
            if( field.getCurrentWeather() != null ){
                loadedFields.add(field);
            }
        }
        return loadedFields;
    }

    /**
     * Method response to store the fields recently loaded from the web services.
     */
    private void storeFields(){
        try {
            // On a JSON failure the error is only logged, and the previously stored copy stays as
            // it was.
            mLocalDataManager.storeFields(mUserId, mFields);
        } catch (JSONException e) {
            Log.i("JSON_EXCEPTION", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Method response to load the user's fields stored in the local device data.
     */
    private void loadFieldsFromLocalData(){
        try {
            // Replaces mFields completely. If reading throws, mFields keeps its old contents and
            // only the indicator is refreshed.
            mFields = mLocalDataManager.getFields(mUserId);
            /* Load fields weather cards information */
            loadFieldsListInterface();
            /* Notify last update date information */
            if ( mFields.size() > 0 ) {
                // The footer date comes from the first field's last update only.
                updateInfoFooterData(new Date(mFields.get(0).getLastWeatherUpdate()));
            }
        } catch (JSONException e) {
            setAddFieldIndicator();
            Log.i("JSON_EXCEPTION", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Method response of opening any email client available in the user's phone.
     * @param email the recipient's e-mail address.
     */
    private void openEmailClientChooser(String email){
        // SENDTO with a mailto URI limits the targets to email apps, and the chooser lets the user
        // pick one.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(MAILTO, email, null));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
    }

    @SuppressWarnings("deprecation")
    private void restoreActionBar() {
        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the theme provides no action bar.
        assert actionBar != null;
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getString(R.string.app_name));
    }

    /**
     * Method response to initiate the field weather activity as response of a field weather card touch.
     * @param field the field weather card that originated this interaction.
     */
    @Override
    public void onFieldWeatherCardSelected(Field field) {
        Intent fieldWeatherActivityIntent = new Intent(this, FieldWeatherActivity.class);
        // Passes the footer text as displayed, including the "updated" label.
        fieldWeatherActivityIntent.putExtra("last_update_date", mUpdateInfoFooterData.getText());
        // Field is sent through the Intent, so it must be Serializable or Parcelable.
        fieldWeatherActivityIntent.putExtra("field_weather", field);
        startActivity(fieldWeatherActivityIntent);
    }

    @Override
    public void onFieldWeatherCardDeleteButtonPressed( final int position ) {
        // The position is one of the shown cards, which are the fields with loaded weather. Captured
        // before the dialog opens. The server identifies the field to delete by this name.
        final Field field = getLoadedFields().get(position);
        final String fieldName = field.getName();
        Dialogs.getInstance().getTwoButtonsTextDialog(getString(R.string.delete_field), getString(R.string.sure_you_want_to_delete_the_field) + " \"" + fieldName + "\"?",
                getString(R.string.no), getString(R.string.yes), this, new Dialogs.TwoButtonsDialogListener(){
                    /**
                     * Nothing to do when the first button is pressed.
                     */
                    @Override
                    public void onFirstButtonPressed() {
                    }

                    /**
                     * The action that will happen if second button is pressed.
                     */
                    @Override
                    public void onSecondButtonPressed() {
                        /* Get the progress dialog */
                        final ProgressDialog progressDialog = mDialogs.getProgressDialog(getString(R.string.deleting_field), DashboardActivity.this);
                        progressDialog.show();
                        /* Request for delete field */
                        mWebServicesManager.deleteField(mUserId, fieldName, new DeleteFieldService.DeleteFieldServiceListener() {
                            @Override
                            public void onSuccess() {
                                // The field is removed locally only after the server confirms. It
                                // is the field captured when the button was pressed, and the
                                // result is then stored and the list redrawn.
                                mFields.remove(field);
                                /* Store fields in the local device data */
                                storeFields();
                                progressDialog.cancel();
                                /* Load fields list weather interface */
                                loadFieldsListInterface();
                                Toast.makeText(DashboardActivity.this, getString(R.string.field_successfully_deleted), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onError(int errorCode) {
                                progressDialog.cancel();
                                /* Show information dialog with error code */
                                mDialogs.showCustomCodeDialog(errorCode, getString(R.string.cancel_lower_case), getString(R.string.accept_lower_case), DashboardActivity.this);
                            }
                        });
                    }
                }).show();
    }

    /**
     * Method response to setup the refresh image animation to be
     * spinning while the application updates the fields weather.
     */
    private void setupRefreshImageAnimation(){
        // One full turn about the image's own center. It is linear for a constant speed, takes 2 s
        // per turn and repeats until cancelled.
        mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setDuration(2000);
        mRefreshImage.setAnimation(mRotateAnimation);
        // Cancelled right after attaching, so the image stays still until loadFieldsWithWeather
        // starts it.
        mRotateAnimation.cancel();
    }

    /**
     * Method response to change the last update date information footer.
     */
    private void updateInfoFooterData(Date date){
        // Day/month/year with 24-hour time, in the device's default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
        mUpdateInfoFooterData.setText(getString(R.string.updated) + ": " + dateFormat.format(date));
    }

    /**
     * Method response for stop playing the loading animations when the continuous update finished.
     */
    private void stopUpdateAnimations(){
        /* Stop refresh animation */
        mFieldWeatherCardsUpdater.setRefreshing(false);
        /* Stop initial refresh image spin */
        mRotateAnimation.cancel();
        // Restores the idle footer text that loadFieldsWithWeather replaced with the updating
        // message.
        mUpdateInfoFooterIndicator.setText(getString(R.string.drag_down_to_refresh));
    }

    /**
     * Method response for set the add fields GUI indicator when the list is empty, or vice versa.
     */
    private void setAddFieldIndicator(){
        // The add-field hint shows only when there are no fields at all.
        if( mFields.size() > 0 ) {
            mAddFieldIndicatorContainer.setVisibility(View.GONE);
        } else {
            mAddFieldIndicatorContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Method response to be activated when a "drag down to refresh" gesture is done by the user.
     */
    @Override
    public void onRefresh() {
        /* Check if there is a need of update weather data */
        if( !mustUpdateWeatherInfo() ) {
            // Ends the pull spinner at once when no request will start.
            mFieldWeatherCardsUpdater.setRefreshing(false);
            /* Show toast indicating that the data is updated */
            if( !isUpdating ) {
                // No toast while another update is running, since that update is still in
                // progress.
                Toast.makeText(this, getString(R.string.weather_information_is_up_to_date), Toast.LENGTH_SHORT).show();
            }
        /* Set the update as on refresh action update and request weather information */
        } else {
            // Marks this update as user-started so a fields-request failure shows a dialog.
            isOnRefreshActionUpdate = true;
            loadFieldsWithWeather();
        }
    }

    /**
     * onStop lifecycle method, runs on activity stop calls (executes before onDestroy).
     */
    @Override
    public void onStop() {
        // Pairs with trackTimeEvent in onStart.
        mMixpanelManager.stopTrackTimeEvent("Application");
        super.onStop();
    }

    /**
     * onDestroy lifecycle method, runs on activity destroy calls.
     */
    @Override
    protected void onDestroy() {
        /* Kill the app process when the dashboard is destroyed, but not when it is recreated (rotation) */
        if( !isChangingConfigurations() ) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // Closing the dashboard ends the whole app process, including other activities and pending
        // callbacks.
        super.onDestroy();
    }
}
