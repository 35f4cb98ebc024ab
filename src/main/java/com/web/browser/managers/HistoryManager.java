/*
 * Keeps browsing history within size limits and wipes browser data on request. The constructor
 * starts two count-then-trim chains on DBStorage, one for history and one for URL history.
 * clearAll first calls the cookie, form, auth and web-storage clear helpers. It then waits for
 * both the file-history clear from clearFileHistory and the stored-permission clear, and calls the
 * given action on the Android main thread.
 */
package com.web.browser.managers;

import com.web.browser.App;
import com.web.browser.db.DBStorage;
import com.web.browser.utils.FileUtils;
import com.web.browser.utils.WebUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class HistoryManager {

	public DBStorage storage;
	private WebPermissionManager permissionManager;

	public HistoryManager(DBStorage storage, WebPermissionManager permissionManager) {
		this.storage = storage;
		this.permissionManager = permissionManager;
		// Once a history exceeds 100 items, it is trimmed to 30 items below that limit
		this.storage.getHistoryCount()
			.filter(count -> count > 100)
			.flatMap(count -> {
				// Counts of 100 or fewer are filtered out and never reach this call; for 130 items
				// the argument is 130 - 100 + 30 = 60.
				return this.storage.trimHistory(count - 100 + 30);
			})
			.subscribe(deleted -> Logger.debug("Trim history to limit deleted: " + deleted + " items", "DB"));
		this.storage.getUrlHistoryCount()
			.filter(count -> count > 100)
			.flatMap(count -> {
				return this.storage.trimUrlHistory(count - 100 + 30);
			})
			.subscribe(deleted -> Logger.debug("Trim url history to limit deleted: " + deleted + " items", "DB"));
	}

	public final void clearAll(Action0 action) {
		CookieSyncManagerHelper.clearCookies(App.getInstance());
		WebUtils.clearFormData(App.getInstance());
		WebUtils.clearAuthData(App.getInstance());
		WebUtils.clearWebStorage();

		WebPermissionManager permissions = this.permissionManager;
		// zip emits only after both sources have emitted, so the action runs once both clears have
		// produced a result; the combined boolean is not used.
		Observable.zip(
				clearFileHistory(),
				permissions.storage.clearPermissions()
					.doOnNext(permissions::clearCachedPermissions)
					.doOnError(WebPermissionManager::logClearError)
					.doOnNext(WebPermissionManager::logClearResult),
				(fileHistoryCleared, permissionsCleared) -> fileHistoryCleared && permissionsCleared)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(ignore -> action.call());
	}

	/**
	 * FileUtils.clearHistoryFiles runs as soon as this is called, not when the returned Observable
	 * is used. The emitted value is the result of clearHistory; loadDefaultTopSites then loads the
	 * default top sites again and logs how many were added.
	 */
	public final Observable<Boolean> clearFileHistory() {
		FileUtils.clearHistoryFiles(App.getInstance());
		return storage.clearHistory()
			.doOnError(error -> Logger.error(new LogException("Error of clearing file history", error), "DB"))
			.doOnNext(cleared -> {
				if (cleared) {
					Logger.debug("File History cleared", "DB");
				} else {
					Logger.error(new LogException("Error of clearing file history"), "DB");
				}
			})
			.flatMap(cleared -> {
				// The top-site reload runs whether or not the clear succeeded, and the outer value
				// is emitted only after the reload emits.
				return storage.loadDefaultTopSites()
					.doOnNext(addedSites -> {
						if (addedSites.isEmpty()) {
							Logger.debug("No default top sites were added", "DB");
						} else {
							Logger.debug(addedSites.size() + " default top sites were added", "DB");
						}
					})
					.map(addedSites -> cleared);
			});
	}

	/**
	 * Logger skips Level.DETAILS entries unless its own global level is also DETAILS.
	 */
	static void logSavedHistoryItem(String item) {
		Logger.debug("History item is saved: " + item, "DB", Logger.Level.DETAILS);
	}
}
