/*
 * Upgrade steps that move on-disk data from older names to current ones: web view state files, the
 * database, cached screenshots and favicons, files into the history subdirectory, and a
 * preferences file with its keys. Old names are found by comparing String.hashCode values with
 * fixed numbers. The steps are independent and best-effort: errors are logged, and a failed rename
 * leaves the old file in place. migrateSharedPreferences reloads "browser_preferences" only after
 * renaming the old file to that name.
 */
package com.web.browser.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.web.browser.App;
import com.web.browser.managers.LogException;
import com.web.browser.managers.Logger;

import java.io.File;
import java.util.Map;
import java.util.Set;

import rx.Observable;

public class MigrationHelper {

    /**
     * Renames files in the files dir whose first 19 characters hash to a fixed value, keeping the
     * rest as the suffix of a "browser.webview." name, the form buildWebViewFileName produces; a
     * rest of "42" gives "browser.webview.42".
     */
    public static void migrateTabsCache() {
        try {
            File baseDir = FileUtils.getAppFilesBase();
            String[] files = baseDir.list();
            if (files != null) {
                for (String fileName : files) {
                    // Requiring more than 19 characters keeps substring(0, 19) from throwing and
                    // guarantees a non-empty suffix.
                    if (fileName.length() > 19 && fileName.substring(0, 19).hashCode() == -167174656) {
                        File oldFile = new File(baseDir, fileName);
                        File newFile = new File(baseDir, "browser.webview." + fileName.substring(19));
                        // A file that could not be renamed is kept.
                        if (oldFile.renameTo(newFile)) {
                            oldFile.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(new LogException("Error migrate tabs cache", e));
        }
    }

    /**
     * Finds the databases directory from getDatabasePath of a dummy name, falling back to
     * files/databases when that has no parent. It then renames the first entry whose name hashes
     * to a fixed value to WEB_BROWSER.db.
     */
    public static void migrateDatabase(Application application) {
        try {
            File placeholderDbFile = application.getDatabasePath(" ");
            File dbRootDir = null;
            if (placeholderDbFile != null) {
                File databasesDir = placeholderDbFile.getParentFile();
                if (databasesDir == null) {
                    File dataDir = application.getFilesDir();
                    if (dataDir != null) {
                        databasesDir = new File(dataDir, "databases");
                    }
                }
                dbRootDir = databasesDir;
            }

            if (dbRootDir != null) {
                String[] oldDbCandidates = dbRootDir.list();
                String oldDbName = "";
                if (oldDbCandidates != null) {

                    for (String candidate : oldDbCandidates) {
                        if (candidate.hashCode() == 1060364539) {
                            oldDbName = candidate;
                            break;
                        }
                    }

                    if (!TextUtils.isEmpty(oldDbName)) {
                        File oldDb = new File(dbRootDir, oldDbName);
                        File newDb = new File(dbRootDir, "WEB_BROWSER.db");
                        if (oldDb.exists()) {
                            if (oldDb.renameTo(newDb)) {
                                // The journal and write-ahead log go with it, as they may hold
                                // committed changes.
                                for (String suffix : new String[]{"-journal", "-wal"}) {
                                    new File(dbRootDir, oldDbName + suffix).renameTo(new File(dbRootDir, "WEB_BROWSER.db" + suffix));
                                }
                                // deleteDatabase removes anything still under the old name,
                                // including side files such as -shm that were not renamed.
                                application.deleteDatabase(oldDbName);
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            Logger.error(new LogException("Error migrate DB", e));
        }
    }

    // Moves tab screenshots and favicons from the cache dir into the files dir
    public static void migrateCacheDir(Application application) {

        // No scheduler is set, so this runs synchronously on the calling thread. Its prefixes are
        // looser than elsewhere: "favicon" rather than "favicon_large_".
        Observable.just(application.getCacheDir())
                .map((dir) -> dir.listFiles())
                .filter((files) -> files != null && files.length != 0)
                .flatMap((files) -> Observable.from(files))
                .filter((file) -> file.getName().startsWith("tab_screenshot") || file.getName().startsWith("favicon"))
                .subscribe((file) -> {
                    // A failed rename leaves the file in the cache dir.
                    if (file.renameTo(new File(application.getFilesDir(), file.getName()))) {
                        file.delete();
                    }
                });
    }

    /**
     * Files that migrateCacheDir moves into the files dir reach the history directory only if that
     * method runs first.
     */
    public static void migrateFilesToHistory(Application application) {
        File filesDir = application.getFilesDir();
        File[] files = filesDir.listFiles((file) -> file.getName().startsWith("tab_screenshot_") ||
                        file.getName().startsWith("favicon_large_"));

        File historyDir = FileUtils.getHistoryDir(application);

        for (File file: files) {
            File newFilePath = new File(historyDir, file.getName());
            boolean isOk = file.renameTo(newFilePath);

            if (!isOk) {
                Logger.error(new LogException("problem with migration, with file movement - filename:" + file.getName()));
            }
        }
    }

    /**
     * Looks for a preferences XML whose base name hashes to a fixed value and renames it to
     * browser_preferences.xml. It then copies each mapped key to its new name, cast to the
     * described type, and removes the old key.
     */
    public static void migrateSharedPreferences(Context context, Map<Integer, KeyMigrationDesc> migrationKeyMap) {
        try {
            File prefsDir = new File(App.getInstance().getApplicationInfo().dataDir, "shared_prefs");
            String prefsFileName = null;
            if(prefsDir.exists() && prefsDir.isDirectory()){

                String[] sharedPrefsFileSet = prefsDir.list();
                if (sharedPrefsFileSet != null) {
                    for (String candidate : sharedPrefsFileSet) {
                        // Cutting at the first dot turns "name.xml" into "name". prefsFileName is
                        // reset to null on each miss, so only a match survives the loop.
                        int cutPos = candidate.indexOf('.');
                        prefsFileName = cutPos == -1 ? candidate : candidate.substring(0, cutPos);
                        if (prefsFileName.hashCode() == 423954366) {
                            break;
                        } else {
                            prefsFileName = null;
                        }
                    }
                }
            }

            if (!TextUtils.isEmpty(prefsFileName)) {
                File oldSharedPrefsFile = new File(App.getInstance().getApplicationInfo().dataDir,
                    "shared_prefs" + File.separator + prefsFileName + ".xml");

                File newSharedPrefsFile = new File(
                        App.getInstance().getApplicationInfo().dataDir,
                        "shared_prefs" + File.separator + "browser_preferences.xml");

                if (oldSharedPrefsFile.renameTo(newSharedPrefsFile)) {
                    oldSharedPrefsFile.delete();
                }

                // Runs after the rename. App.attachBaseContext has already loaded (and cached) the
                // then missing browser_preferences, so MODE_MULTI_PROCESS makes it reload the
                // renamed file and the loaded preferences are the old file's contents.
                SharedPreferences sharedPreferences = context.getSharedPreferences("browser_preferences", Context.MODE_MULTI_PROCESS);
                Map<String, ?> oldSharedPrefs = sharedPreferences.getAll();

                Set<Integer> oldKeys = migrationKeyMap.keySet();

                // Old keys are looked up by their hashCode, so migrationKeyMap must be keyed by
                // those hashes. Unmapped keys stay as they are.
                for (Map.Entry<String, ?> entry : oldSharedPrefs.entrySet()) {
                    int oldKeyHash = entry.getKey().hashCode();
                    if (oldKeys.contains(oldKeyHash)) {
                        KeyMigrationDesc desc = migrationKeyMap.get(oldKeyHash);
                        // A stored value of another type throws ClassCastException. The outer
                        // catch logs it, and later keys are then left unmigrated.
                        if (desc.valueType == Integer.class) {
                            sharedPreferences.edit().putInt(desc.prefKey, (Integer) entry.getValue()).apply();

                        } else if (desc.valueType == Long.class) {
                            sharedPreferences.edit().putLong(desc.prefKey, (Long) entry.getValue()).apply();

                        } else if (desc.valueType == String.class) {
                            sharedPreferences.edit().putString(desc.prefKey, (String) entry.getValue()).apply();

                        } else if (desc.valueType == Boolean.class) {
                            sharedPreferences.edit().putBoolean(desc.prefKey, (Boolean) entry.getValue()).apply();
                        }
                        // Each put and remove uses its own editor. The old key is removed even
                        // when valueType matched none of the four branches, so its value is
                        // dropped.
                        sharedPreferences.edit().remove(entry.getKey()).commit();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(new LogException("Error migrate Shared Preferences", e));
        }
    }

    /**
     * Target key and value type for one old preference. A value is copied only when valueType is
     * the Integer, Long, String or Boolean class.
     */
    public static class KeyMigrationDesc {
        String prefKey;
        Class valueType;

        public KeyMigrationDesc(String prefKey, Class valueType) {
            this.prefKey = prefKey;
            this.valueType = valueType;
        }
    }
}
