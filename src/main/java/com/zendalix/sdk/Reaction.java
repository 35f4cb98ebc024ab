package com.zendalix.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.zendalix.sdk.activities.MainActivity;
import com.zendalix.sdk.utils.AtomUtils;
import com.zendalix.sdk.utils.Debug;
import com.zendalix.sdk.utils.PreferencesUtils;
import com.zendalix.sdk.utils.Utils;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that stores SDK keys, registers the local broadcast receivers and forwards events to
 * the listeners set by the app.
 */
public class Reaction  {

    public interface ExtrasListener {
    }

    public interface TokenListener {
        void onTokenRequest();
        void onTokenReady();
    }

    public interface MessageListener {
    }

    public interface PlacementListener {
    }

    public interface NotificationListener {
        void onNotificationDismissed(String trackingID);
        void onNotificationClicked(String trackingID);
        void onNotificationReceived(String trackingID);
    }

    // Instance of the singleton Reaction
    private static Reaction instance = null;
    private static TokenListener tokenListener;
    private static PlacementListener placementListener;

    private Context context;
    private static ExtrasListener extrasListener;
    private String gcmSenderId;
    private String devKey;
    private static NotificationListener notificationListener;
    private boolean newUser;
    private static MessageListener messageListener;

    // Number of failed token requests.
    private int failedTokenRequests = 0;


    private Reaction() {
    }

    /**
     * Initializes Reaction with the data provided by the developer.
     *
     * @param context    current's api context
     * @param gcmSenderId Google Cloud Messaging sender Id.
     * @param devKey     Reaction dev key
     */
    public static Reaction initialize(Context context, String gcmSenderId, String devKey) {
        // Only the first call does any work. Later calls return the same instance and ignore their
        // arguments.
        if (instance == null) {

            instance = new Reaction();

            Debug.enabled = false;

            instance.context = context;

            // Despite its class name, this intent is passed to startService at the end of
            // initialize.
            Intent mainActivityIntent = new Intent(instance.context, MainActivity.class);
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainActivityIntent.putExtra("dev_key", devKey);
            mainActivityIntent.putExtra("gcm_sender_id", gcmSenderId);

            instance.gcmSenderId = gcmSenderId;
            instance.devKey = devKey;
            // Each first initialize in a process starts a new session id.
            AtomUtils.sessionId = UUID.randomUUID().toString();

            // Migrates the token and app key stored under the old com.notification.sdk prefix.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance.context);
            String oldToken = prefs.getString("com.notification.sdk.token", "");
            String oldDevKey = prefs.getString("com.notification.sdk.app_key", "");
            // Both old values are copied when either is non-empty, so the missing one is written
            // as "". The old keys are then removed, so this runs only once.
            if ((oldToken != null && !oldToken.equals("")) ||
                    (oldDevKey != null && !oldDevKey.equals(""))) {

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("com.zendalix.sdk.app_key", oldDevKey);
                editor.putString("com.zendalix.sdk.token", oldToken);
                editor.remove("com.notification.sdk.token");
                editor.remove("com.notification.sdk.app_key");
                editor.apply();
            }

            // The sender id and app key are stored under the "com.zendalix.sdk" prefix.
            // Reads after the migration above. apply updates the in-memory values at once, so the
            // migrated key is visible here.
            String storedDevKey = prefs.getString("com.zendalix.sdk.app_key", "");
            String gcm = prefs.getString("com.zendalix.sdk.gcm", "");
            boolean save = false;
            SharedPreferences.Editor editor = prefs.edit();

            // Saves the gmc senderid of the project.
            if (gcm == null || gcm.equals("")) {
                editor.putString("com.zendalix.sdk.gcm", instance.gcmSenderId);
                save = true;
            }

            if (storedDevKey == null || storedDevKey.equals("")) {
                editor.putString("com.zendalix.sdk.app_key", instance.devKey);
                save = true;
            } else if (!instance.devKey.equals(storedDevKey)) {
                // If the app key stored in the data base doesn't match with the current app key
                // stored delete the token
                editor.putString("com.zendalix.sdk.app_key", instance.devKey);
                editor.remove("com.zendalix.sdk.token");
                save = true;
            }

            if (save)
                editor.apply();

            SharedPreferences appPrefs = PreferencesUtils.getPreferences(instance.context);
            String lastTimeAppLaunch = appPrefs.getString("com.zendalix.sdk.last_time_app_launch", "");
            // A user counts as new when no launch time has been stored.
            instance.newUser = lastTimeAppLaunch == null || lastTimeAppLaunch.equals("");

            // Registers the receivers for the SDK's local broadcasts.
            LocalBroadcastManager.getInstance(instance.context).registerReceiver(instance
                            .customKeysReceiver,
                    new IntentFilter("custom-keys-event"));
            LocalBroadcastManager.getInstance(instance.context).registerReceiver(instance
                    .extrasReceiver, new IntentFilter("extras-event"));
            LocalBroadcastManager.getInstance(instance.context).registerReceiver(instance.webViewDestroyReceiver
                    ,new IntentFilter("web-view-destroy"));
            LocalBroadcastManager.getInstance(instance.context).registerReceiver(instance
                            .notificationEventReceiver,
                    new IntentFilter("notification-event"));

            // onTokenReady Listener

            String token = PreferenceManager.getDefaultSharedPreferences(instance.context)
                    .getString("com.zendalix.sdk.token", "");
            // With a stored token the user is reported right away. Otherwise the token receivers
            // are registered and reporting waits for "token-registered".
            if (token != null && !token.equals("")) {
                AtomUtils.reportUser(instance.context, instance.newUser);
                instance.fetchAdvertisingId();
                if (Reaction.tokenListener != null) Reaction.tokenListener.onTokenReady();
            } else {
                LocalBroadcastManager.getInstance(instance.context).registerReceiver(instance
                        .tokenRegisteredReceiver, new IntentFilter("token-registered"));
                LocalBroadcastManager.getInstance(instance.context).registerReceiver(instance
                                .tokenFailedReceiver,
                        new IntentFilter("token-failed"));
            }


            Utils.isClassAvailable("com.google" +
                    ".android.gms.common.GooglePlayServicesUtil");
            instance.context.startService(mainActivityIntent);
        }

        return Reaction.instance;
    }

    /**
     * When the token is registered, reports the user and fetches the advertising id.
     */
    private BroadcastReceiver tokenRegisteredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AtomUtils.reportUser(context, true);
            if (!newUser) {
                AtomUtils.reportAttribute(context, "NewUser", "false", "", 25.0F);
            }
            fetchAdvertisingId();
            // To notify user when token is ready.
            if (tokenListener != null)
                tokenListener.onTokenReady();
        }
    };


    // Retries the token request a limited number of times, after a delay, when it fails.
    private BroadcastReceiver tokenFailedReceiver = new BroadcastReceiver() {

        private String gcmSenderId;
        private String devKey;

        @Override
        public void onReceive(final Context context, Intent intent) {
            // The count is never reset. With MAX_TOKEN_REQUESTS 3, failures 1 to 3 schedule a
            // retry and the 4th stops. onTokenRequest fires only on the first failure.
            failedTokenRequests++;
            if (failedTokenRequests == 1) {
                if (tokenListener != null)
                    tokenListener.onTokenRequest();
            }
            if (failedTokenRequests <= Config.MAX_TOKEN_REQUESTS) {
                // LocalBroadcastManager delivers on the main looper, so the Handler posts the
                // retry there.
                Handler handler = new Handler();
                gcmSenderId = instance.gcmSenderId;
                devKey = instance.devKey;
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intent mainActivityIntent = new Intent(context, MainActivity.class);
                        mainActivityIntent.putExtra("dev_key", devKey);
                        mainActivityIntent.putExtra("gcm_sender_id", gcmSenderId);
                        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startService(mainActivityIntent);

                    }
                }, Config.TOKEN_REQUEST_DELAY);
            }
        }
    };

    /**
     * Adds a default TokenListener.
     *
     * @param listener - Listener notified when the token is ready.
     */
    public final void setTokenListener(final TokenListener listener)  {

        tokenListener = listener;

        final String token = PreferenceManager.getDefaultSharedPreferences(instance.context)
                .getString("com.zendalix.sdk.token", "");

        if (token != null && !token.equals(""))
            tokenListener.onTokenReady();
    }

    /**
     * Receives the keys that are send through the push message custom_keys key.
     */
    private BroadcastReceiver customKeysReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (messageListener != null) {
                String type = intent.getStringExtra("type");
                String messageType;

                // Maps SDK type names to listener names: "message" becomes "notification", "pref"
                // becomes "remote_config". Other types map to "".
                switch (type) {
                    case "message":
                        messageType = "notification";
                        break;
                    case "url":
                        messageType = "url";
                        break;
                    case "html":
                        messageType = "html";
                        break;
                    case "pref":
                        messageType = "remote_config";
                        break;
                    default:
                        messageType = "";
                        break;
                }

                if (!messageType.equals(""))
                    intent.getBundleExtra("customKeysBundle");
            }
        }
    };


    /**
     * Receives the extras events.
     */
    private BroadcastReceiver extrasReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (extrasListener != null) {
                intent.getExtras();
            }
        }
    };

    /**
     * Receives the web view destroy events.
     */
    private BroadcastReceiver webViewDestroyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (placementListener != null) {
                intent.getBooleanExtra("status", true);
            }
        }
    };

    /**
     * Forwards notification events to the NotificationListener.
     */
    private BroadcastReceiver notificationEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (notificationListener != null) {

                String eventType = intent.getStringExtra("state");
                // States "0", "1" and "2" mean received, clicked and dismissed. Other values are
                // ignored, and the tracking id passed on is always "".
                switch (eventType) {
                    case "0":
                        notificationListener.onNotificationReceived("");
                        break;
                    case "1":
                        notificationListener.onNotificationClicked("");
                        break;
                    case "2":
                        notificationListener.onNotificationDismissed("");
                        break;
                }
            }
        }
    };

    /**
     * Sets the listener notified of notification events.
     *
     * @param listener - Defines the function/method which implements the methods from the interface
     *                NotificationListener
     */
    public static void setNotificationListener(NotificationListener listener) {
        notificationListener = listener;
    }


    /**
     * Fetches the advertising id on a background thread and reports it.
     */
    private void fetchAdvertisingId() {
        if (Utils.isClassAvailable("com.google" +
                ".android.gms.ads.identifier.AdvertisingIdClient")) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    String advertisingId = null;

                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        // If this fails, adInfo stays null.
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
                    }
                    try {
                        // When adInfo is null, the exception below is caught and a null id is
                        // passed to setAdvertisingId.
                        advertisingId = adInfo.getId();
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                    }
                    return advertisingId;
                }

                @Override
                protected void onPostExecute(String advertisingId) {
                    AtomUtils.setAdvertisingId(context, advertisingId);
                }
            }.execute();
        }
    }

    /**
     * Reports a named string event.
     *
     * @param eventName - String key to send
     * @param value     - String value to be associate with key
     */
    public final void reportEvent(String eventName, String value) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("event_name", eventName);
            jsonObject.put("string_value", value);
            AtomUtils.sendEvent(context, jsonObject, "ironlabs.gcm.events");

        } catch (JSONException e) {
            // The event is dropped if it cannot be built.
        }
    }



}
