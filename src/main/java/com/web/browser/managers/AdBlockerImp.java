/*
 * Decides which URLs and hosts to block by combining a host set read from a file with two
 * per-domain exception lists kept in DBAdBlockStorage. The constructor reads the enabled flag and
 * data signature from Preferences and gets its ReportManager injected. It then starts loading the
 * host file and the stored domain rules, and reports the enabled state. loadBlockList reads on an
 * IO thread and applies the new signature on the main thread. toggleDomain keeps the in-memory
 * lists and the stored rule codes in step.
 */
package com.web.browser.managers;

import android.text.TextUtils;

import com.web.browser.App;
import com.web.browser.db.DBAdBlockStorage;
import com.web.browser.db.models.AdBlockDomainItem;
import com.web.browser.ui.utils.ToastUtils;
import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;
import com.web.browser.utils.FileUtils;
import com.web.browser.utils.TimeUtils;
import com.web.browser.utils.UrlUtils;

import iron.web.jalepano.browser.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AdBlockerImp implements AdBlocker {
    private DBAdBlockStorage storage;

    private boolean enabled;
    /**
     * Synchronized because readHostsFile fills it on an IO thread while isHostBlocked may read it
     * from another thread.
     */
    final Set<String> blockedHosts = Collections.synchronizedSet(new HashSet<>());
    /**
     * Domains exempted while blocking is enabled; stored with rule code 1, or 3 when also in the
     * black list.
     */
    final Set<String> whiteList = new HashSet<>();
    /**
     * Domains blocked while blocking is disabled; stored with rule code 2, or 3 when also in the
     * white list.
     */
    final Set<String> blackList = new HashSet<>();
    /**
     * Signature of the host file last read successfully; when null or empty, hasDataSource() is
     * false and the constructor skips loading.
     */
    String dataSource;
    private final Locale locale = Locale.getDefault();

    @Inject
    ReportManager reportManager;
    Preferences preferences;
    private Analytics analytics;

    public AdBlockerImp(Preferences preferences, DBAdBlockStorage storage, Analytics analytics) {
        this.preferences = preferences;
        enabled = preferences.isAdblockEnabled();
        dataSource = preferences.getAdblockDataSignature();
        this.storage = storage;
        this.analytics = analytics;
        
        // Injection must precede the reportManager call at the end of the constructor, which would
        // otherwise hit a null field.
        App.getInstance().appComponent.inject(this);

        if (hasDataSource()) {
            File file = new File(FileUtils.getAppFilesBase(), "adblock.db");
            // Reloads the stored file under the same signature and leaves the enabled flag as
            // stored.
            loadBlockList(file, dataSource, false);
        }

        // load saved domain rules into the white and black lists
        storage.getDomains()
                .filter(list -> list != null && !list.isEmpty())
                .flatMap(list -> Observable.from(list)
                        .map(domainItem -> {
                            // Rule 1 goes to the white list, 2 to the black list and 3 to both;
                            // any other code is skipped but still passed along.
                            if (domainItem.rule == 1) {
                                whiteList.add(domainItem.domain);
                            } else if (domainItem.rule == 2) {
                                blackList.add(domainItem.domain);
                            } else if (domainItem.rule == 3) {
                                whiteList.add(domainItem.domain);
                                blackList.add(domainItem.domain);
                            }
                            return domainItem;
                        }))
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    Logger.debug("Init Adblock lists from DB WHITE size: " + whiteList.size()
                            + ", BLACK size: " + blackList.size(), "AD_BLOCK", Logger.Level.DETAILS);
                });

        reportManager.putParam(ReportParamKey.AD_BLOCKER, enabled);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        reportManager.putParam(ReportParamKey.AD_BLOCKER, this.enabled);
        Logger.debug("Turn " + (this.enabled ? "ON" : "OFF") + " adBlocker", "AD_BLOCK");
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean shouldBlockUrl(String url) {
        // Answers per host and per mode. When enabled, every host not in the white list is
        // blocked; when disabled, only hosts in the black list are. A URL with no host is never
        // blocked. Example: enabled with white list {a.com}, a URL on a.com gives false and one on
        // b.com gives true.
        boolean shouldBlock = false;

        String host = UrlUtils.getHost(url);

        if (host != null) {
            if (enabled) {
                shouldBlock = !whiteList.contains(host);
            } else {
                shouldBlock = blackList.contains(host);
            }
        }
        return shouldBlock;
    }

    @Override
    public boolean isWhiteListed(String url) {
        // The argument is matched as is, without host extraction, so only a bare domain can match.
        // The result is false while the mode makes this list irrelevant, and isBlackListed mirrors
        // this for disabled mode.
        return enabled && whiteList.contains(url);
    }

    @Override
    public boolean isBlackListed(String url) {
        return !enabled && blackList.contains(url);
    }

    @Override
    public void toggleDomain(String domain) {
        // Rules are keyed by bare domain, so a string containing a scheme is refused; other URL
        // forms are not checked.
        if (domain.contains("http://") || domain.contains("https://")) {
            throw new IllegalArgumentException("Domain expected instead of Url");
        }

        // The toggle acts on the current mode's list, and the stored rule becomes whatever
        // membership remains: only white is 1, only black is 2, both is 3, and neither deletes the
        // row. Example: enabled with the domain in both lists, it leaves the white list and its
        // row is updated to 2.
        boolean isWhite = whiteList.contains(domain);
        boolean isBlack = blackList.contains(domain);

        if (enabled) {
            // Logged on every toggle in enabled mode, whether the domain is added or removed.
            analytics.logEvent(AnalyticsEventKey.ADBLOCK, AnalyticsEventValue.ADBLOCK_MENU_OFF_SITE);
            if (isWhite) {
                whiteList.remove(domain);
                if (isBlack) {
                    Logger.debug("Remove domain: " + domain +
                            " from WHITE list. It'll use only BLACK list", "AD_BLOCK");
                    saveDomainRule(domain, 2);
                } else {
                    Logger.debug("Remove domain: " + domain + " from WHITE list", "AD_BLOCK");
                    storage.removeDomain(domain, 1).subscribe();
                }
            } else {
                whiteList.add(domain);
                if (isBlack) {
                    Logger.debug("Added domain: " + domain +
                            " to WHITE list. It became to use both of lists BLACK and WHITE", "AD_BLOCK",
                            Logger.Level.DETAILS);
                    saveDomainRule(domain, 3);
                } else {
                    Logger.debug("Add domain: " + domain + " to WHITE list", "AD_BLOCK", Logger.Level.DETAILS);
                    storage.insertDomain(new AdBlockDomainItem(domain, TimeUtils.getCurrentTime(), 1)).subscribe();
                }
            }
        } else {
            // Disabled mode edits the black list with the same rule-code logic as above.
            analytics.logEvent(AnalyticsEventKey.ADBLOCK, AnalyticsEventValue.ADBLOCK_MENU_ON_SITE);
            if (isBlack) {
                blackList.remove(domain);
                if (isWhite) {
                    Logger.debug("Remove domain: " + domain +
                            " from BLACK list. It'll use only WHITE list", "AD_BLOCK");
                    saveDomainRule(domain, 1);
                } else {
                    Logger.debug("Remove domain: " + domain + " from BLACK list", "AD_BLOCK");
                    storage.removeDomain(domain, 2).subscribe();
                }
            } else {
                blackList.add(domain);
                if (isWhite) {
                    Logger.debug("Added domain: " + domain +
                            " to BLACK list. It'll use both of lists BLACK and WHITE", "AD_BLOCK");
                    saveDomainRule(domain, 3);
                } else {
                    Logger.debug("Add domain: " + domain + " to BLACK list", "AD_BLOCK");
                    storage.insertDomain(new AdBlockDomainItem(domain, TimeUtils.getCurrentTime(), 2)).subscribe();
                }
            }
        }
    }

    /**
     * Rewrites an existing row with the combined code. It is called only when the domain was
     * already stored and stays in at least one list.
     */
    private void saveDomainRule(String domain, int domainRule) {
        storage.updateDomain(new AdBlockDomainItem(domain, TimeUtils.getCurrentTime(), domainRule)).subscribe();
    }

    @Override
    public void clearDomainRules() {
        whiteList.clear();
        blackList.clear();
        storage.clearDomains()
                .subscribe();
    }

    @Override
    public boolean hasDataSource() {
        return !TextUtils.isEmpty(dataSource);
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void loadBlockList(File file, String newDataSource, boolean enableAfterLoad) {
        // A missing file stops the chain before clearing, so the old host set and signature stay
        // in effect. Otherwise the set is cleared and refilled. A read error leaves it holding
        // only the lines read before the error and keeps the old signature.
        Observable.just(file)
                .subscribeOn(Schedulers.io())
                .filter(file1 -> FileUtils.isExistingFile(file))
                .map(file1 -> {
                    blockedHosts.clear();
                    return file1;
                })
                .map(file1 -> {
                    return readHostsFile(file);
                })
                .filter(loaded -> loaded)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loaded -> {
                    // Signature and enabled state change on the main thread, and only after a
                    // successful read.
                    Logger.debug("AdBlock database was loaded successfully", "AD_BLOCK");
                    preferences.setAdblockDataSignature(newDataSource);
                    dataSource = newDataSource;
                    if (enableAfterLoad) {
                        Logger.debug("AdBlocker is enabled automatically after data is download", "AD_BLOCK");
                        setEnabled(true);
                        preferences.setAdblockEnabled(true);
                        ToastUtils.showResId(R.string.adblock_database_ready);
                    }
                });
    }

    private Boolean readHostsFile(File file) {
        BufferedReader reader = null;
        try {
            // Each line is stored whole and lowercased as one entry. Any IOException returns
            // false, so the caller skips the signature update.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

            String line;
            while ((line = reader.readLine()) != null) {
                blockedHosts.add(line.toLowerCase(Locale.getDefault()));
            }
            reader.close();

        } catch (IOException e) {
            Logger.error(new LogException("Error parse ad hosts file", e), "AD_BLOCK");

            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.error(new LogException("Error close reader after read AdBlock Data", e), "AD_BLOCK");
                }
            }
        }
        return true;
    }

    @Override
    public boolean isHostBlocked(String url) {
        String host = UrlUtils.getHost(url);
        // Lowercases the extracted host to match the lowercased entries; a URL without a host is
        // never reported as blocked.
        return host != null && blockedHosts.contains(host.toLowerCase(locale));
    }
}
