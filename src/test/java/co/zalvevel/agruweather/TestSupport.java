package co.zalvevel.agruweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.zalvevel.agruweather.controllers.dashboard.DashboardActivity;
import co.zalvevel.agruweather.data.AppData;
import co.zalvevel.agruweather.data.LocalDataManager;
import co.zalvevel.agruweather.data.MixpanelManager;
import co.zalvevel.agruweather.models.Field;
import co.zalvevel.agruweather.webservices.AddFieldService;
import co.zalvevel.agruweather.webservices.RegisterUserService;
import co.zalvevel.agruweather.webservices.WebServicesManager;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * Runs the stand-in backend on one port for the whole run, and points the app at it before any
 * web service class is loaded.
 */
public final class TestSupport {

    private static BackendServer sServer;
    private static String sLowestAppVersion;
    private static int sPort;

    private TestSupport() {
    }

    /** (Re)starts the backend on the run's port, accepting app versions from the given one. */
    public static synchronized void startBackend(String lowestAppVersion) throws IOException {
        if (sServer != null && lowestAppVersion.equals(sLowestAppVersion)) {
            return;
        }
        stopBackend();
        sServer = new BackendServer(sPort, lowestAppVersion);
        sLowestAppVersion = lowestAppVersion;
        sPort = sServer.getPort();
        System.setProperty("agruweather.server_url", "http://localhost:" + sPort + "/");
    }

    public static void startBackend() throws IOException {
        startBackend("1.1");
    }

    public static synchronized void stopBackend() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }

    /**
     * Singletons outlive a test, but each test has its own application and external storage: the
     * app's data, storage and usage managers are made again for it.
     */
    public static void resetSingletons() throws Exception {
        for (Class<?> singleton : new Class<?>[] {AppData.class, LocalDataManager.class, MixpanelManager.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Registers a new user through the app's service and stores its id, as the login screen does. */
    public static String registerUser(Context context) throws Exception {
        final AtomicReference<String> userId = new AtomicReference<String>();
        WebServicesManager.getInstance().registerUser(UUID.randomUUID() + "@example.com", "secret",
                new RegisterUserService.RegisterUserServiceListener() {
            @Override
            public void onSuccess(String id) {
                userId.set(id);
            }

            @Override
            public void onError(int errorCode) {
                userId.set("error " + errorCode);
            }
        });
        waitFor(() -> userId.get() != null);
        LocalDataManager.getInstance(context).storeUserDataParam(LocalDataManager.USER_ID, userId.get(), context);
        return userId.get();
    }

    public static void addField(String userId, String name, double latitude, double longitude) throws Exception {
        final AtomicReference<Integer> status = new AtomicReference<Integer>();
        WebServicesManager.getInstance().addField(userId, new Field(name, "", "", 12.5, latitude, longitude, 0),
                new AddFieldService.AddFieldServiceListener() {
            @Override
            public void onSuccess() {
                status.set(200);
            }

            @Override
            public void onError(int errorCode) {
                status.set(errorCode);
            }
        });
        waitFor(() -> status.get() != null);
        if (status.get() != 200) {
            throw new AssertionError("field not added: " + status.get());
        }
    }

    /** Runs the main looper until the condition holds, as the web calls answer in the background. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The latest of the app's dialogs that is showing (not a progress dialog), or null. */
    public static Dialog shownDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                return dialog;
            }
        }
        return null;
    }

    /** The message of the app's text dialog that is showing, or null. */
    public static String shownDialogMessage() {
        Dialog dialog = shownDialog();
        if (dialog == null) {
            return null;
        }
        TextView message = (TextView) dialog.findViewById(R.id.SBD_body);
        if (message == null) {
            message = (TextView) dialog.findViewById(R.id.TBTD_message);
        }
        return message.getText().toString();
    }

    /** Opens the dashboard and waits until its update has drawn the given number of cards. */
    public static DashboardActivity openDashboard(final int cards) throws Exception {
        final DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        final TextView indicator = (TextView) activity.findViewById(R.id.UIF_indicator_message);
        TestSupport.waitFor(() -> indicator.getText().toString().equals(activity.getString(R.string.drag_down_to_refresh))
                && cardCount(activity) == cards);
        return activity;
    }

    /** With no fields stored nor received, no adapter is set. */
    public static int cardCount(DashboardActivity activity) {
        ListView list = cardsList(activity);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    public static ListView cardsList(DashboardActivity activity) {
        return (ListView) activity.findViewById(R.id.D_fields_weather_cards_list);
    }

    public static View card(DashboardActivity activity, int position) {
        ListView list = cardsList(activity);
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
