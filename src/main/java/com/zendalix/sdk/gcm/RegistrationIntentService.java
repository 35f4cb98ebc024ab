/*
 * Obtains a push token for a sender id on the service's worker thread and registers it with the
 * server named in Config. onHandleIntent reuses a cached InstanceID token when the app version
 * matches and the last token is under a week old. Otherwise it requests a new token over the
 * InstanceID RPC, using a stored or newly created key pair. A new token is saved as backup_token
 * and posted to user/addUser; with refresh set, it goes to user/refreshToken together with the old
 * token. Only a successful response makes it the active token and broadcasts "token-registered";
 * failures go through showError, which broadcasts "token-failed".
 */
package com.zendalix.sdk.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;
import com.zendalix.sdk.Config;
import com.zendalix.sdk.http.AsyncHttpClient;
import com.zendalix.sdk.http.HttpParams;
import com.zendalix.sdk.utils.AtomUtils;

import java.io.IOException;
import java.security.KeyPair;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {

    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        // Name given to the worker thread on which IntentService runs onHandleIntent, one intent
        // at a time.
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Get extras from intent
                String dev_key = extras.getString("dev_key","");
                String gcm_sender_id = extras.getString("gcm_sender_id","");
                // Both keys must be non-empty; otherwise the intent is dropped with no tracking
                // and no broadcast.
                if(!dev_key.equals("") && !gcm_sender_id.equals("")) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    try {
                        String old_token = preferences.getString("com.zendalix.sdk.token", "");
                        boolean refresh = extras.getBoolean("refresh", false);
                        // Work happens only when no active token is stored or a refresh is
                        // requested; otherwise the intent does nothing.
                        if (old_token == null || old_token.equals("") || refresh) {
                            InstanceID iid = InstanceID.getInstance(this);
                            /* Begin Token Code */
                            if (Looper.getMainLooper() == Looper.myLooper()) {
                                // The token request blocks, so on the main thread it fails at
                                // once; the exception reaches the catch below and is reported as a
                                // Token Error with code 23.
                                throw new IOException("MAIN_THREAD");
                            } else {
                                boolean needToRequest = true;
                                // A cached token is considered only when it was stored under the
                                // current app version.
                                String cachedAppVersion = InstanceID.store.get("appVersion");
                                if (cachedAppVersion != null && cachedAppVersion.equals(InstanceID.appVersion)) {
                                    String lastToken = InstanceID.store.get("lastToken");
                                    if (lastToken == null) {
                                        needToRequest = true;
                                    } else {
                                        // lastToken holds seconds since the epoch; a value that is
                                        // not a number makes parseLong throw, which ends in the
                                        // catch below.
                                        long lastTokenTime = Long.parseLong(lastToken);
                                        // 604800 seconds is seven days. A token stamped 700000 s
                                        // ago is requested again, while one stamped 600000 s ago
                                        // is reused.
                                        if (System.currentTimeMillis() / 1000L - lastTokenTime > 604800L) {
                                            needToRequest = true;
                                        } else {
                                            needToRequest = false;
                                        }
                                    }
                                } else {
                                    needToRequest = true;
                                }

                                String token_result = null;
                                if (!needToRequest) {
                                    // May still return null when nothing is cached for this
                                    // subtype and sender, which then falls through to a fresh
                                    // request.
                                    token_result = InstanceID.store.getToken(iid.subtype, gcm_sender_id, "GCM");
                                }
                                if (token_result == null) {
                                    Bundle parameters = new Bundle();
                                    // parameters is a new, empty bundle, so app_owner is always
                                    // true here and jwt is always false.
                                    boolean app_owner = parameters.getString("ttl") == null;
                                    boolean jwt = "jwt".equals(parameters.getString("type"));
                                    parameters.putString("scope", "GCM");
                                    parameters.putString("sender", gcm_sender_id);
                                    // An empty iid.subtype falls back to the sender id as the subtype.
                                    String subtype = "".equals(iid.subtype)?gcm_sender_id:iid.subtype;
                                    // The new bundle never holds legacy.register, so all four
                                    // subscription fields are always set.
                                    if(!parameters.containsKey("legacy.register")) {
                                        parameters.putString("subscription", gcm_sender_id);
                                        parameters.putString("subtype", subtype);
                                        parameters.putString("X-subscription", gcm_sender_id);
                                        parameters.putString("X-subtype", subtype);
                                    }
                                    InstanceID.Rpc rpc = InstanceID.rpc;
                                    // Load the stored key pair, or create one if none exists
                                    if (iid.keyPair == null) {
                                        // The key pair comes from memory first, then from the
                                        // store; a new one is created only when both are missing,
                                        // and the RPC signs with it.
                                        iid.keyPair = InstanceID.store.loadKeyPair(iid.subtype);
                                    }
                                    if (iid.keyPair == null) {
                                        iid.creationTime = System.currentTimeMillis();
                                        iid.keyPair = InstanceID.store.createKeyPair(iid.subtype, iid.creationTime);
                                    }
                                    KeyPair keyPair = iid.keyPair;
                                    Intent regintent = rpc.sendRequest(parameters, keyPair);
                                    // A reply carrying google.messenger is retried once. If the
                                    // second reply carries it too, regintent becomes null and
                                    // yields no token.
                                    if(regintent != null && regintent.hasExtra("google.messenger")) {
                                        regintent = rpc.sendRequest(parameters, keyPair);
                                        if(regintent != null && regintent.hasExtra("google.messenger")) {
                                            regintent = null;
                                        }
                                    }

                                    // token_result may be null here; it is then reported below as a
                                    // token error.
                                    token_result = InstanceID.Rpc.getToken(regintent);
                                    // With app_owner true and jwt false, any non-null token is
                                    // cached under the current app version, and the next call can
                                    // reuse it within a week.
                                    if (token_result != null && app_owner && !jwt) {
                                        InstanceID.store.putToken(iid.subtype, gcm_sender_id, "GCM", token_result, InstanceID.appVersion);
                                    }
                                }
                            /* End Token Code */
                                // No token came back: nothing is backed up or registered.
                                if (token_result == null) {
                                    // Thrown inside the try, so it ends in showError with code 23.
                                    throw new IOException("SERVICE_NOT_AVAILABLE");
                                }
                                // With refresh set but no stored token, the new token is neither
                                // backed up nor registered, and nothing is broadcast.
                                if (refresh) {
                                    // Refresh token
                                    if (!old_token.equals("")) registerToken(token_result, dev_key, true, old_token);
                                } else {
                                    // If new token - create backup first
                                    SharedPreferences.Editor editor = preferences.edit();
                                    // Written before the server call, so a later store_backup
                                    // message can promote it in GcmMessageHandler even if this
                                    // registration fails.
                                    editor.putString("com.zendalix.sdk.backup_token", token_result);
                                    editor.apply();
                                    // Register token
                                    registerToken(token_result, dev_key, false, "");
                                }

                            }
                        }
                    } catch (Exception ex) {
                        // Every exception above, whether from the RPC, parsing or the checks, is
                        // reported with code 23; getMessage may be null.
                        showError("Token Error",ex.getMessage(),Arrays.toString(ex.getStackTrace()), 23);
                    }
                }
            }
        }
    }

    /**
     * Registers the token with the server.
     *
     */
    private void registerToken(String refreshedToken, String dev_key, boolean refresh, String old_token) {
        // The response callback saves refreshedToken, the token of this call, even when another
        // call runs before the response arrives.
        try {
            // Get referrer data from shared preferences
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // An empty string is sent when no referrer was stored.
            String referrer = preferences.getString("com.zendalix.sdk.referrer", "");
            // Android ID
            String android_id = Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // Get language set in locale
            String language = Locale.getDefault().getLanguage();
            // Get app package name
            String package_name = this.getPackageName();
            // Stays empty when the package lookup throws.
            String app_version = "";
            try {
                PackageInfo info = this.getPackageManager().getPackageInfo(package_name, 0);
                app_version = info.versionName;
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                // Cannot retrieve app version
            } catch (Exception ex) {
                // Cannot retrieve app version
            }

            // IMEI and phone number are sent empty
            getSystemService(Context.TELEPHONY_SERVICE);
            String imei = "";
            String phone = "";

            // GMT time
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
            Date currentLocalTime = calendar.getTime();
            SimpleDateFormat offsetFormat = new SimpleDateFormat("Z");
            // SimpleDateFormat uses the device's default time zone, not the calendar's, so gmt
            // holds the device offset. For example, it is "+0200" in a zone two hours ahead of
            // GMT; the Date is only the current instant.
            String gmt = offsetFormat.format(currentLocalTime);

            // Post parameters
            HttpParams params = new HttpParams();
            params.put("token", refreshedToken);
            params.put("app_key", dev_key);
            params.put("android_id", android_id);
            params.put("app_version", app_version);
            params.put("package", package_name);
            params.put("sdk_version", Config.SDK_VERSION);
            params.put("locale", language);
            params.put("gmt", gmt);
            params.put("referrer", referrer);
            params.put("imei", imei);
            params.put("phone", phone);

            String url;
            if (refresh) {
                // Refresh token call
                params.put("old_token", old_token);
                // old_token is sent only on the refresh endpoint.
                url = Config.SERVER + "user/refreshToken";
            } else {
                // Register new token
                url = Config.SERVER + "user/addUser";
            }
            // Make server post user add request
            AsyncHttpClient client = new AsyncHttpClient();

            // The client decides which of the three callbacks runs, and each one uses
            // refreshedToken from this call.
            client.post(url, params, new AsyncHttpClient.HttpListener() {
                @Override
                public void onResponse(String response) {
                    // Failure means a body that is no JSON, a missing status, or a status other
                    // than "1" whose error block is missing or has a title other than "user exists".
                    boolean success = true;
                    String title = "";
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.has("status")) {
                            String status = json.getString("status");
                            if (!status.equals("1")) {
                                if (json.has("error")) {
                                    JSONObject error = json.getJSONObject("error");
                                    if (error.has("title")) {
                                        title = error.getString("title");
                                        // "user exists" is treated as success, so a repeat
                                        // registration still saves the token;
                                        // {"status":"0","error":{"title":"user exists"}} passes,
                                        // while {"status":"0"} fails.
                                        if (!title.equals("user exists")) success = false;
                                    } else {
                                        success = false;
                                    }
                                } else {
                                    success = false;
                                }
                            }
                        } else {
                            success = false;
                        }
                    }  catch (JSONException ex) {
                        // A body that is not JSON is tracked with code 3 and no "token-failed"
                        // broadcast follows. Other failed responses are neither tracked nor
                        // broadcast.
                        AtomUtils.trackError(getBaseContext(), "Registration JSON Error", ex.getMessage() + " - response:" + response, Arrays.toString(ex.getStackTrace()), 3);
                        success = false;
                    }
                    if (success) {
                        // Success: Save token
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RegistrationIntentService.this);
                        SharedPreferences.Editor editor = preferences.edit();
                        // This is the only place in the registration path that sets the active
                        // token.
                        editor.putString("com.zendalix.sdk.token", refreshedToken);
                        editor.apply();

                        Context c = getBaseContext();
                        // The token is saved either way; only the broadcast is skipped when there
                        // is no base context.
                        if (c != null) {
                            // Send registration complete intent
                            Intent registrationComplete = new Intent("token-registered");
                            registrationComplete.putExtra("token", refreshedToken);
                            LocalBroadcastManager.getInstance(c).sendBroadcast(registrationComplete);
                        }

                    }

                }

                @Override
                public void onFailure(int responseCode) {
                    // Reached for a non-success HTTP status, with the status code as the
                    // description and 2 as the code.
                    showError("Registration failed",String.valueOf(responseCode),"", 2);
                }

                @Override
                public void onError(Exception ex) {
                    // Reported with code 4.
                    showError("Http 200 error", ex.getMessage(), Arrays.toString(ex.getStackTrace()), 4);
                }
            });
        }
        catch (Exception ex) {
            // Code 1 covers exceptions while gathering the parameters or starting the post.
            showError("Registration failed",ex.getMessage(),Arrays.toString(ex.getStackTrace()), 1);
        }

    }

    /**
     * Reports a token error and broadcasts the failure
     */
    private void showError(String title, String description, String trace, float code) {
        // Always tracks first, then broadcasts "token-failed". The float code marks the call site:
        // 23, 2, 4 or 1.
        Context context = getBaseContext();
        AtomUtils.trackError(context, title, description, trace, code);

        Intent registrationFailed = new Intent("token-failed");
        // Local receivers listening for "token-failed" get an intent with no extras, so they
        // cannot tell which call site failed.
        LocalBroadcastManager.getInstance(context).sendBroadcast(registrationFailed);
    }

}
