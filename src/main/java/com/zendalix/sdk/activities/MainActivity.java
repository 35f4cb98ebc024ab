/*
 * Relays each start request to RegistrationIntentService and stops itself.
 */
package com.zendalix.sdk.activities;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zendalix.sdk.gcm.RegistrationIntentService;

/**
 * Despite its name, a Service: Reaction starts it with the "dev_key" and "gcm_sender_id" extras,
 * and it hands them to RegistrationIntentService, which gets and registers the token.
 */
public class MainActivity extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // putExtras copies every extra of the start intent, not only the two keys.
        startService(new Intent(this, RegistrationIntentService.class).putExtras(intent));
        // stopSelf with this startId stops the service only if no later start request has arrived.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
