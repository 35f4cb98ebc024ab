/*
 * Stand-in for Google Play services' InstanceID (not served). The device's Play services would
 * answer the registration request; here Rpc answers it on the device with a token made from the
 * instance's key pair and the sender, so each sender gets one token, kept in the store until the
 * app data is cleared. Only the members the push SDK calls.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class InstanceID {

    public static Store store;
    public static Rpc rpc;
    /** The app's version code, as the store keeps it beside each token. */
    public static String appVersion;

    public KeyPair keyPair;
    public String subtype = "";
    public long creationTime;

    private static InstanceID instance;

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            store = new Store(app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE));
            rpc = new Rpc();
            try {
                appVersion = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = "0";
            }
            instance = new InstanceID();
        }
        return instance;
    }

    /** Tokens, their app version and time, and the key pair of each subtype. */
    public static class Store {
        private final SharedPreferences prefs;

        Store(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public String get(String key) {
            return prefs.getString(key, null);
        }

        public String getToken(String subtype, String sender, String scope) {
            return prefs.getString(tokenKey(subtype, sender, scope), null);
        }

        public void putToken(String subtype, String sender, String scope, String token, String appVersion) {
            prefs.edit()
                    .putString(tokenKey(subtype, sender, scope), token)
                    .putString("appVersion", appVersion)
                    .putString("lastToken", String.valueOf(System.currentTimeMillis() / 1000L))
                    .apply();
        }

        public KeyPair loadKeyPair(String subtype) {
            String pub = prefs.getString(subtype + "|P|", null);
            String priv = prefs.getString(subtype + "|K|", null);
            if (pub == null || priv == null) {
                return null;
            }
            try {
                KeyFactory factory = KeyFactory.getInstance("RSA");
                return new KeyPair(
                        factory.generatePublic(new X509EncodedKeySpec(Base64.decode(pub, Base64.NO_WRAP))),
                        factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(priv, Base64.NO_WRAP))));
            } catch (Exception e) {
                return null;
            }
        }

        public KeyPair createKeyPair(String subtype, long time) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                KeyPair pair = generator.generateKeyPair();
                prefs.edit()
                        .putString(subtype + "|P|", Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP))
                        .putString(subtype + "|K|", Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP))
                        .apply();
                return pair;
            } catch (Exception e) {
                return null;
            }
        }

        private static String tokenKey(String subtype, String sender, String scope) {
            return subtype + "|T|" + sender + "|" + scope;
        }
    }

    /** The registration request; its reply carries the token as "registration_id". */
    public static class Rpc {

        public Intent sendRequest(Bundle parameters, KeyPair keyPair) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(keyPair.getPublic().getEncoded());
                digest.update(parameters.getString("sender").getBytes("UTF-8"));
                // The token is a hash made on the device from the public key and the sender alone,
                // so the scope and any other parameter leave it unchanged; with Play services,
                // Google's servers issue the token instead.
                String token = Base64.encodeToString(digest.digest(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", token);
            } catch (Exception e) {
                return null;
            }
        }

        public static String getToken(Intent reply) {
            return reply == null ? null : reply.getStringExtra("registration_id");
        }
    }
}
