package com.web.browser.managers;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.webkit.PermissionRequest;

import com.web.browser.db.DBStorage;
import com.web.browser.db.SitePermission;
import com.web.browser.db.WebPermissions;
import com.web.browser.ui.activity.BaseActivity;
import com.web.browser.ui.dialogs.ConfirmDialogListener;
import com.web.browser.ui.dialogs.ConfirmPermissionCreator;
import com.web.browser.utils.PermissionListener;
import com.web.browser.utils.UrlUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.zip.CRC32;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Handles webView permission`s logic.
 * Stores info about allowed/denied permissions per host.
 * And the logic of showing permissions dialog.
 */
public class WebPermissionManager {

    public DBStorage storage;
    private DialogManager dialogManager;

    /**
     * Maps a host hash to the set of permissions granted to that host. The load in the constructor
     * replaces this object, so a reference held from before the swap still points to the old map.
     */
    public LongSparseArray<EnumSet<WebPermissions>> allowed = new LongSparseArray<>();
    /**
     * Same layout as allowed, holding the permissions the user refused for each host.
     */
    LongSparseArray<EnumSet<WebPermissions>> denied = new LongSparseArray<>();

    public WebPermissionManager(DBStorage storage, DialogManager dialogManager) {
        this.storage = storage;
        this.dialogManager = dialogManager;

        storage.getSitePermissions()
            .flatMap((List<SitePermission> permissions) -> {

                // Rows are sorted into local maps and the fields are replaced only after every row
                // is processed, so lookups never see a half-filled map from the load.
                LongSparseArray<EnumSet<WebPermissions>> allowedMap = new LongSparseArray<>();
                LongSparseArray<EnumSet<WebPermissions>> deniedMap = new LongSparseArray<>();

                return Observable.from(permissions)
                        .map(permission -> {
                            // entries stored without a hash get one and are passed on to be saved again
                            SitePermission updated = null;
                            // A domainKey of 0 marks a row stored without a hash. The hash is
                            // computed from domain and the row is returned, so it is saved again
                            // below.
                            if (permission.domainKey == 0) {
                                permission.domainKey = computeHash(permission.domain);
                                updated = permission;
                            }
                            // status 1 = allowed, 2 = denied
                            if (permission.status == 1) {
                                addPermission(allowedMap, permission.domainKey, permission.permissionId);
                            } else if (permission.status == 2) {
                                addPermission(deniedMap, permission.domainKey, permission.permissionId);
                            }
                            // Rows that already had a hash return null, and the filter drops them,
                            // so only rows that gained a hash reach saveSitePermissions.
                            return updated;
                        })
                        .filter(o -> o != null)
                        .toList()
                        .doOnNext(list -> {
                            // This runs in doOnNext after toList, so it happens once, after all
                            // rows have been classified.
                            allowed = allowedMap;
                            denied = deniedMap;
                        });
            })
            .flatMap(permissions ->
                !permissions.isEmpty() ?
                    storage.saveSitePermissions(permissions)
                    .flatMap(it -> {
                            // The saved rows are added to the live maps a second time. Because
                            // addPermission adds to an EnumSet, re-adding a permission that is
                            // already present leaves the set unchanged.
                            return Observable.from(permissions).doOnNext(permission -> {
                                if (permission.status == 1) {
                                    addPermission(allowed, permission.domainKey, permission.permissionId);
                                } else if (permission.status == 2) {
                                    addPermission(denied, permission.domainKey, permission.permissionId);
                                }

                            }).toList();
                    })
                    :
                    Observable.just(true)

            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(it -> {
                Logger.debug("Permission cache is initialized", "WEBVIEW");
            });
    }

    /**
     * Adds one permission to the set stored under the given hash. It creates a single-element
     * EnumSet on first use and otherwise adds to the existing set. If WebPermissions.fromCode
     * returns null for the code, the map is left untouched.
     */
    static void addPermission(LongSparseArray<EnumSet<WebPermissions>> permissionMap,
                               long hash, int permissionCode) {

        EnumSet<WebPermissions> cachedPermissions = permissionMap.get(hash);
        WebPermissions webPermission;
        if ((webPermission = WebPermissions.fromCode(permissionCode)) != null) {
            if (cachedPermissions == null) {
                permissionMap.put(hash, EnumSet.of(webPermission));
            } else {
                cachedPermissions.add(webPermission);
                permissionMap.put(hash, cachedPermissions);
            }
        }
    }

    /**
     * Drops the whole allowed/denied cache once the stored permissions are cleared.
     */
    public final void clearCachedPermissions(Boolean cleared) {
        // The maps are emptied in place, so the allowed and denied objects keep serving later
        // lookups and additions.
        allowed.clear();
        denied.clear();
    }

    static void logClearError(Throwable error) {
        Logger.error(new LogException("Error of clearing permissions", error), "DB");
    }

    /**
     * Only a true value is logged. A null Boolean would throw NullPointerException when unboxed.
     */
    static void logClearResult(Boolean cleared) {
        if (cleared) {
            Logger.debug("Permissions cleared", "DB");
        }
    }

    public static long computeHash(String key) {
        CRC32 hasher = new CRC32();
        key = key.replace("www.", "");
        byte bytes[] = key.getBytes();
        hasher.update(bytes);
        return hasher.getValue();
    }

    public final void requestPermission(Context context, String url, List<WebPermissions> permissions,
                                        CharSequence permissionDescription, Action1<Boolean> allow,
                                        Action1<Boolean> forbid) {

        String host = UrlUtils.getHost(url);
        // If the host is null or empty, only a warning is logged and neither callback runs, so the
        // caller gets no answer.
        if (!TextUtils.isEmpty(host)) {
            long hash = computeHash(host);
            // Only LOCATION, MICROPHONE and CAMERA map to Android permissions. A request made only
            // of others, such as MIDI_SYSEX, needs no runtime check.
            List<String> systemPermissions = new ArrayList<>(permissions.size());
            for (WebPermissions permission:permissions) {
                switch (permission) {
                    case LOCATION:
                        systemPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        break;
                    case MICROPHONE:
                        systemPermissions.add(Manifest.permission.RECORD_AUDIO);
                        break;
                    case CAMERA:
                        systemPermissions.add(Manifest.permission.CAMERA);
                        break;
                }
            }

            EnumSet<WebPermissions> allowedPermission = allowed.get(hash);
            EnumSet<WebPermissions> deniedPermission = denied.get(hash);

            // The allowed set is checked before the denied set, so a host listed in both counts as
            // allowed. containsAll requires every requested permission to be present. For example,
            // allowed {CAMERA} against a request for {CAMERA, MICROPHONE} falls through to the
            // denied check and then to the dialog. A cached approval still goes through the
            // runtime check, and remember is false because nothing new was chosen.
            if (allowedPermission != null && allowedPermission.containsAll(permissions)) {
                if (!systemPermissions.isEmpty()) {
                    requestSystemPermissions(context, systemPermissions, allow, forbid, false);
                } else {
                    allow.call(false);
                }
            } else if (deniedPermission != null && deniedPermission.containsAll(permissions)) {
                // A full match in the denied set refuses the request without a dialog.
                forbid.call(false);
            } else {
                ((BaseActivity)context).showDialog(DialogManager.createConfirmPermissionDialog(context, permissions,
                        permissionDescription, new ConfirmDialogListener() {
                    // When the user confirms, the runtime check still decides the outcome. The
                    // checkbox state is passed along unchanged so the caller can choose to store
                    // the decision.
                    @Override
                    public void onConfirm(DialogInterface dialog, boolean dontAskAgain) {
                        dialog.dismiss();
                        if (!systemPermissions.isEmpty()) {
                            requestSystemPermissions(context, systemPermissions, allow, forbid, dontAskAgain);
                        } else {
                            allow.call(dontAskAgain);
                        }
                        Logger.debug("User allow permission request for: " +
                                TextUtils.join(", ", ConfirmPermissionCreator.getPermissionNames(permissions)) +
                                ", \"don’t ask again\" checkbox state:" + dontAskAgain,
                                "WEBVIEW");
                    }

                    // A decline skips the runtime check and reports the checkbox state straight to
                    // forbid.
                    @Override
                    public void onDecline(DialogInterface dialog, boolean dontAskAgain) {
                        dialog.dismiss();
                        forbid.call(dontAskAgain);
                        Logger.debug("User forbid permission request for: " +
                                TextUtils.join(", ", ConfirmPermissionCreator.getPermissionNames(permissions)) +
                                ", \"don’t ask again\" checkbox state:" + dontAskAgain,
                                "WEBVIEW");
                    }
                }));
                Logger.debug("Show dialog for permission request:" +
                        TextUtils.join(", ", ConfirmPermissionCreator.getPermissionNames(permissions)),
                        "WEBVIEW");

            }
        } else {
            Logger.warn("Fail to get permissions invalid url:" + url, "WEBVIEW");
        }
    }


    /**
     * context must be a BaseActivity, or the cast throws. Both outcomes pass remember unchanged,
     * so a denial at the OS level still carries the dialog's checkbox value.
     */
    private void requestSystemPermissions(Context context, List<String> systemPermissions,
                                 Action1<Boolean> allow, Action1<Boolean> forbid,
                                 boolean remember) {

        ((BaseActivity)context).checkAndRequestPermissions(new PermissionListener(){
            @Override
            public void onGranted() {
                allow.call(remember);
                Logger.debug("User allow system permission request for: " +
                                TextUtils.join(", ", systemPermissions),
                        "WEBVIEW");
            }

            @Override
            public void onDenied() {
                forbid.call(remember);
                Logger.debug("User forbid system permission request for: " +
                                TextUtils.join(", ", systemPermissions),
                        "WEBVIEW");

            }
        }, systemPermissions.toArray(new String[systemPermissions.size()]));

    }

    /**
     * Converts WebView resource strings into WebPermissions codes, index by index. A string that
     * matches no case leaves the default 0 at that index. A null element throws
     * NullPointerException in the switch.
     */
    public static int[] mapResourcesToPermissions(String[] requested) {

        int[] permissions = new int[requested.length];
        for (int i = 0; i < permissions.length;i++) {
            switch (requested[i]) {
                case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
                    permissions[i] = WebPermissions.MICROPHONE.code;
                    break;

                case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
                    permissions[i] = WebPermissions.CAMERA.code;
                    break;
                case PermissionRequest.RESOURCE_MIDI_SYSEX:
                    permissions[i] = WebPermissions.MIDI_SYSEX.code;
                    break;
                case PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID:
                    permissions[i] = WebPermissions.PROTECTED_MEDIA_ID.code;
                    break;
            }
        }
        return permissions;
    }

    /**
     * Only the allowed map is consulted, so a denied permission and one never asked about both
     * return false.
     */
    public final boolean hasPermission(String url, WebPermissions permission) {
        String host = UrlUtils.getHost(url);

        if (host != null) {
            long hash = computeHash(host);
            EnumSet<WebPermissions> permissions = allowed.get(hash);
            return permissions != null && permissions.contains(permission);
        }
        return false;
    }

    public final void allowPermissions(String url, int[] permissions) {
        String host = UrlUtils.getHost(url);

        if (!TextUtils.isEmpty(host)) {
            host = host.replace("www.", "");
            long hash = computeHash(host);

            for (int permission:permissions) {
                addPermission(allowed, hash, permission);
            }

            // 1 = allowed
            storage
                .savePermissions(host, hash, permissions, 1)
                .subscribe();
        }
    }

    public final void denyPermissions(String url, int[] permissions) {
        String host = UrlUtils.getHost(url);

        if (!TextUtils.isEmpty(host)) {
            host = host.replace("www.", "");
            long hash = computeHash(host);

            // Stores the refusal under the same hash as above, since computeHash returns the same
            // value for the same host.
            for (int permission:permissions) {
                addPermission(denied, computeHash(host), permission);
            }

            // 2 = denied
            storage.savePermissions(host, hash, permissions, 2).subscribe();
        }
    }
}
