package com.web.browser.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.web.browser.App;
import com.web.browser.components.CustomWebHistory;
import com.web.browser.db.WebPermissions;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.DialogManager;
import com.web.browser.managers.Logger;
import com.web.browser.managers.SchemeManager;
import com.web.browser.managers.SearchManager;
import com.web.browser.managers.SessionManager;
import com.web.browser.managers.WebPermissionManager;
import com.web.browser.network.ErrorInfoNewVersion;
import com.web.browser.network.ErrorInfoOldVersion;
import com.web.browser.ui.activity.BaseActivity;
import com.web.browser.ui.dialogs.ConfirmPermissionCreator;
import com.web.browser.ui.utils.ToastUtils;
import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;
import com.web.browser.utils.LoggerUtils;
import com.web.browser.utils.StringUtils;
import com.web.browser.utils.TimeUtils;
import com.web.browser.utils.UrlCompareParam;
import com.web.browser.utils.UrlUtils;

import iron.web.jalepano.browser.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.inject.Inject;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Wrapper around {@link WebView} introducing custom history processing
 */
public class CustomHistoryWebView extends VideoEnabledWebView
{
	/**
	 * restoreState can replace this object with the saved copy, so callers must not keep their own
	 * reference to it across a restore.
	 */
	public CustomWebHistory customHistory = new CustomWebHistory();

	@Inject protected Analytics analytics;
	@Inject protected SearchManager searchManager;
	@Inject protected DialogManager dialogManager;
	@Inject protected SessionManager sessionManager;
	@Inject protected WebPermissionManager webPermissionManager;
	@Inject protected SchemeManager schemeManager;

	private String httpStatus;
	private String webViewStatus;
	private String sslErrorStatus;

	private int redirectCount;
	private long loadStartTime;
	/**
	 * True from onPageStarted until finishPageLoad. It decides whether a url change counts as a
	 * new page or as a redirect.
	 */
	private boolean pageLoading = false;
	private CustomOnScrollListener scrollListener;
	private Action1<String> nextUrlListener;
	/**
	 * True only after the user denied a bad certificate. onPageFinished uses it to roll the
	 * history back, and it is cleared by that rollback, by allowing the certificate, or by any
	 * later url change.
	 */
	boolean sslBlocked;
	boolean longPressEnabled = true;

	private OnLongClickListenerHandler longClickHandler;

	private void initLongClickHandler()
	{
		longClickHandler = new OnLongClickListenerHandler(this);
	}

	public CustomHistoryWebView(Context context)
	{
		super(context);
		initLongClickHandler();
	}

	public CustomHistoryWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initLongClickHandler();
	}

	public CustomHistoryWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initLongClickHandler();
	}

	public void setCustomOnScrollListener(CustomOnScrollListener listener)
	{
		scrollListener = listener;
	}

	public void setNextUrlListener(Action1<String> nextUrlListener)
	{
		this.nextUrlListener = nextUrlListener;
	}

	@Override
	protected void injectDependencies()
	{
		App.getInstance().appComponent.inject(this);
	}

	public final boolean handleSchemeUrl(String url)
	{
		// Requires the view's context to be a BaseActivity; any other context fails the cast.
		BaseActivity activity = (BaseActivity)getContext();
		// Spaces become %20 after trimming, e.g. " a b " gives "a%20b". Returns true only when the
		// scheme was supported and handed to schemeManager.
		String trimUrl = url.trim().replaceAll(" ", "%20");
		String type = schemeManager.getSchemeType(trimUrl);
		boolean isScheme = SchemeManager.isSupportedScheme(type);
		if (isScheme)
			schemeManager.handleScheme(activity, trimUrl);
		return isScheme;
	}

	/**
	 * Sets the unique id of the tab
	 */
	@Override
	public void setTabId(long tabId)
	{
		super.setTabId(tabId);

		// save the tabId into the customWebHistory as well
		customHistory.tabId = tabId;
	}

	/**
	 * Called when the url of the page is changed.
	 */
	@Override
	public final void onPageUrlChanged(String url, Bitmap favIcon)
	{
		// A url change clears an earlier SSL denial, so only a denial after the latest url change
		// makes onPageFinished roll the history back.
		sslBlocked = false;
		// if no page loading was started yet we assume this is a new page start
		if (!pageLoading)
		{
			onPageStarted(url, favIcon, false);
		}
		else if (!UrlUtils.isSameUrlIgnoringSlash(customHistory.getCurrentUrl(), url))
		{
			onPageRedirected(url);
		}
	}

	/**
	 * Called when web page started loading.
	 */
	@Override
	public void onPageStarted(String url, Bitmap icon, boolean virtualLoading)
	{
		Logger.info(LoggerUtils.getTabPrefix(tabId) + "Page started" + (virtualLoading ? " [virtual]" : "")
				+ ", url:" + url, "WEBVIEW");

		pageLoading = true;
		redirectCount = 0;
		loadStartTime = TimeUtils.getCurrentTime();

		// Three cases: the history is empty, the url is the current one (only a trailing slash may
		// differ), or it is a new url that gets a new item.
		if (customHistory.getCurrentItem() == null)
		{
			customHistory.addItem(new CustomWebHistoryItem(url));
		}
		else if (UrlUtils.urlsMatch(url, customHistory.getCurrentItem().url, EnumSet.of(UrlCompareParam.IGNORE_TRAILING_SLASH)))
		{
			// new url is same as current url (except may be trailing slash)
			if (!url.equals(customHistory.getCurrentItem().url))
			{
				// if they are not exactly same - update with latest
				customHistory.updateCurrentUrl(url);
			}
		}
		else
		{
			// different url - add a new history item
			customHistory.addUrl(url);
		}
		// Called only after the history already holds the new url.
		if (nextUrlListener != null)
		{
			nextUrlListener.call(url);
			//contract is one-time use
			nextUrlListener = null;
		}
		super.onPageStarted(url, icon, virtualLoading);
	}

	/**
	 * Called whenever page is redirected
	 */
	@Override
	public void onPageRedirected(String url)
	{
		redirectCount++;
		customHistory.updateCurrentUrl(url);

		super.onPageRedirected(url);
		Logger.info(LoggerUtils.getTabPrefix(tabId) + "Page redirected, url:" + url, "WEBVIEW");
	}

	/**
	 * Called whenever page is loaded
	 */
	@Override
	public final void onPageFinished(String url)
	{
		if (sslBlocked)
		{
			// the user denied to continue to a page with a bad certificate,
			// restore the history to the previous url

			String prevUrl = getUrlAtOffset(copyBackForwardList(), 0);

			if (!TextUtils.isEmpty(prevUrl))
			{
				url = prevUrl;
			}

			if (!url.equals(customHistory.getCurrentUrl()))
			{
				// step back over the cancelled load
				if (customHistory.currentIndex > 0)
				{
					customHistory.currentIndex--;
					customHistory.trim();
				}

				// if customHistory is still out of sync
				if (!url.equals(customHistory.getCurrentUrl()))
				{
					Logger.info(LoggerUtils.getTabPrefix(tabId) + "Unable to restore customWebHistory to previous url" +
							" after SSL denied, calling sync", "WEBVIEW");
					// try to restore with resync of WebViews's back-forward history
					resyncHistory();
				}
			}
			sslBlocked = false;
			Logger.info(LoggerUtils.getTabPrefix(tabId) +
					"Page finished after cancel SslError, restore to previous url:" + prevUrl, "WEBVIEW");
		}
		else if (!url.equals(customHistory.getCurrentUrl()))
		{
			checkUrlReadjusted();
			if (!url.equals(customHistory.getCurrentUrl()) && pageLoading)
			{
				// replace received value of loaded url by checked one in case if it has been changed
				Logger.info(LoggerUtils.getTabPrefix(tabId) + "PageFinished event was called with wrong " +
						"url, changing from:" + url + " to: " + customHistory.getCurrentUrl(), "WEBVIEW");
				url = customHistory.getCurrentUrl();
			}
		}

		// ignore finish events without a started page loading
		if (!pageLoading)
		{
			Logger.info(LoggerUtils.getTabPrefix(tabId) + "Page finish fired without started - ignore, url:" + url, "WEBVIEW");
			return;
		}

		pageLoading = false;

		// The history is resynced before finishPageLoad so that isSearch() is checked on the
		// synced current item.
		resyncHistory();

		finishPageLoad(url, false);
	}

	@Override
	public void finishPageLoad(String url, boolean virtualLoading)
	{
		// Cleared here as well because abortPendingLoad and virtual loads call this method without
		// going through onPageFinished.
		pageLoading = false;

		super.finishPageLoad(url, virtualLoading);

		// report analytics on page
		if (customHistory.isSearch())
		{
			if (lastLoadWithError)
			{
				// Show search page with error
				setErrorSearchViewVisibility(true);
				analytics.logEvent(AnalyticsEventKey.SEARCH,
						searchManager.isPrimarySearch() ? AnalyticsEventValue.SEARCH_FAILED : AnalyticsEventValue.SEARCH_NM_FAILED);
			}
			else
			{
				searchManager.onSearchSucceeded();
				analytics.logEvent(AnalyticsEventKey.SEARCH,
						searchManager.isPrimarySearch() ? AnalyticsEventValue.SEARCH_SUCCESS : AnalyticsEventValue.SEARCH_NM_SUCCESS);
			}

			if (!TextUtils.isEmpty(sslErrorStatus))
				analytics.logEvent(AnalyticsEventKey.SEARCH, AnalyticsEventValue.SEARCH_CERT_FAILED);
		}
		else
		{
			if (lastLoadWithError)
			{
				// content failed
				analytics.logEvent(AnalyticsEventKey.CONTENT, AnalyticsEventValue.PAGE_FAILED);
			}
			else if (!isAborted())
			{
				// content loaded
				analytics.logEvent(AnalyticsEventKey.CONTENT, AnalyticsEventValue.PAGE_LOADED);
			}
		}

		// Aborted and virtual loads without an error also count as loaded pages.
		if (lastLoadWithError)
			sessionManager.getSession().pagesFailed++;
		else
			sessionManager.getSession().pagesOk++;

		sessionManager.incrementTotalPagesCount();

		// log loading for diagnostics
		StringBuilder msgBuilder = new StringBuilder(LoggerUtils.getTabPrefix(tabId) + "Page loading finished");
		if (virtualLoading)
			msgBuilder.append(" [virtual]");

		msgBuilder.append(": ");

		// A loadStartTime of 0 means no start was recorded, e.g. after an earlier finish already
		// reset it.
		String loadingTime =
				loadStartTime != 0 ? "loadingTime:" + TimeUtils.formatSeconds(TimeUtils.getCurrentTime() - loadStartTime) + "s" : "loadingTime:UNAVAIL";

		List<String> statusParts = new ArrayList<>();
		statusParts.add(loadingTime);

		if (!TextUtils.isEmpty(webViewStatus))
			statusParts.add(webViewStatus);
		else if (lastLoadWithError)
		{
			// an error was detected but no error status was received
			statusParts.add("webViewStatus:UNAVAIL");
		}
		else
			statusParts.add("webViewStatus:0");

		if (!TextUtils.isEmpty(httpStatus))
			statusParts.add(httpStatus);
		else if (!lastLoadWithError)
		{
			// On M and above a failed main request sets httpStatus in onResourceLoadFailed, so a
			// missing status there means success. Below M there is no such callback.
			statusParts.add("httpCode:" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? "200" : "UNAVAIL"));
		}
		if (!TextUtils.isEmpty(sslErrorStatus))
			statusParts.add(sslErrorStatus);
		statusParts.add("redirectCnt:" + redirectCount);
        String pageTitle = getTitle();
        statusParts.add("title:\"" + (UrlUtils.isHttpUrl(pageTitle) ? UrlUtils.truncateUrl(pageTitle) : pageTitle) + "\"");

		if (isAborted())
			statusParts.add("UserAborted: true");

		// Gives e.g. "loadingTime:…s; webViewStatus:0; httpCode:200; redirectCnt:1; title:\"…\"".
		String statusStr = TextUtils.join("; ", statusParts);

		// Reset so the next load's log does not show this load's statuses.
		webViewStatus = null;
		httpStatus = null;
		sslErrorStatus = null;

		loadStartTime = 0;

		msgBuilder.append(statusStr);
		Logger.debug(msgBuilder.toString(), "WEBVIEW");
	}

	public final void handleLongPress()
	{
		if (longPressEnabled)
		{
			Message msg = longClickHandler.obtainMessage();
			if(msg != null)
			{
				msg.setTarget(longClickHandler);

				// ask WebView to put the url of the focused node into the message
				try
				{
					Logger.debug(LoggerUtils.getTabPrefix(tabId) + "Long press try to get message", "WEBVIEW");
					// WebView fills the message with the focused link asynchronously and delivers
					// it to longClickHandler.
					requestFocusNodeHref(msg);
				}
				catch(NullPointerException e)
				{
					Logger.warn("NPE, long press, issue with Android 4.2.2");
				}
			}
		}
	}

	public final boolean handleLinkClick()
	{
		// Save the time of user click
		setLastClickTime(System.currentTimeMillis());

		HitTestResult hitTestResult = getHitTestResult();
		// Any hit test result with a non-null extra is treated as a link click.
		boolean isHref = hitTestResult != null && hitTestResult.getExtra() != null;

		if (isHref)
		{
			// abort any pending loading only in case we receive href click
			abortPendingLoad();
			Logger.debug(LoggerUtils.getTabPrefix(tabId) + "User pressed a link", "WEBVIEW");
			analytics.logEvent(AnalyticsEventKey.CONTENT, AnalyticsEventValue.LINK_OPEN);
		}

		// Always returns false, whether or not a link was hit.
		return false;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		// setCustomOnScrollListener must be called before the first scroll, because the listener
		// is used without a null check.
		scrollListener.onScrolled();
	}

	/**
	 * It is needed that the local history contains same url which is showing instantly after opening.
	 *
	 * @param url - Url which corresponds current page merged to current history item
	 */
	@Override
	public final void syncHistoryUrl(String url)
	{
		customHistory.updateCurrentUrl(url);

		super.syncHistoryUrl(url);
	}

	/**
	 * Compares page url with current history item url and adjusts the history to be in sync with page url.
	 */
	private void checkUrlReadjusted()
	{
		String currentUrl = customHistory.getCurrentUrl();
		// Nothing to do while our current url already equals what WebView shows.
		if (currentUrl.equals(getUrl()))
		{
			// urls are fine - no readjustment
			return;
		}

		WebBackForwardList history = copyBackForwardList();
		if (history == null)
		{
			// native back forward history is unavailable - sync is impossible
			return;
		}
		// Only a native list positioned at its last item is adjusted.
		if (history.getCurrentIndex() != history.getSize() - 1)
		{
			// user went back in history - that kind of readjustment is not allowed
			return;
		}

		String currentPageUrl = getUrlAtOffset(history, 0);

		if (!currentPageUrl.equals(getUrl()))
		{
			return;
		}

		String prevUrl = getUrlAtOffset(history, -1);
		String customTopUrl = customHistory.getLastUrl();

		// same history size but a different current index - the histories are out of sync by index
		if (history.getSize() == customHistory.size() && history.getCurrentIndex() != customHistory.getCurrentIndex())
		{
			return;
		}

		// The native list moved one item past our current url without a start event, e.g. a url
		// set from script. A virtual start and finish then add the new url as its own item.
		if (prevUrl.equals(currentUrl))
		{
			// the previous native item is our current one - virtually complete the loading of the current page

			if (pageLoading)
			{
				//finalize any previous page started loading
				finishPageLoad(prevUrl, true);
			}

			onPageStarted(currentPageUrl, null, true);

			// virtually complete this page loading
			finishPageLoad(currentPageUrl, true);
		}
		else
		{
			// A longer custom history that already ends with this url, or lists it among the
			// current item's redirects, needs no change.
			if (customHistory.size() > history.getSize() && (customTopUrl.equals(currentPageUrl) ||
					customHistory.getCurrentItem().redirects.indexOf(currentPageUrl) != -1))
			{
				// custom web history already contains the current url or its redirect path - skip syncing
				return;
			}

			if (pageLoading)
			{
				// url was changed while loading - treat as a redirect
				onPageRedirected(getUrlAtOffset(history, 0));
			}
			else
			{
				Logger.info(LoggerUtils.getTabPrefix(tabId) + "Page url was readjusted from Javascript, url:" + getUrlAtOffset(history, 0),
						"WEBVIEW");
				syncHistoryUrl(getUrlAtOffset(history, 0));
			}
		}

		// sync customWebHistory back-forward indexes with internal WebView history
		resyncHistory();
	}

	/**
	 * Checks on every progress change whether the page url was changed by javascript.
	 */
	@Override
	public final void onProgressChanged(int newProgress)
	{
		super.onProgressChanged(newProgress);
		// Runs on every progress tick, which is how url changes made by script are detected.
		checkUrlReadjusted();
	}

	/**
	 * Handles javascript alerts about a failed search.
	 *
	 * @return <code>false</code> for allow webView to show alert dialog,<br><code>true</code> alert dialog were
	 * canceled.
	 */
	@Override
	public final boolean onJsAlert(String url, String message, JsResult result)
	{
		Logger.debug(LoggerUtils.getTabPrefix(tabId) + "Web alert url: " + url + " message:" + message, "TAB");

		// A failed search is recognised only by this text in an alert raised on a search page.
		boolean isSearchFailureAlert = customHistory.isSearch()
				&& !TextUtils.isEmpty(message)
				&& message.contains("Something went wrong");

		if (isSearchFailureAlert)
		{
			setLastLoadWithError(true);
			setErrorSearchViewVisibility(true);
			analytics.logEvent(AnalyticsEventKey.SEARCH, AnalyticsEventValue.SEARCH_JS_FAILED);

			// cancel the alert
			result.cancel();
			return true;
		}

		return false;
	}

	/**
	 * Resyncs back-forward history of WebView with internal {@link CustomWebHistory}.
	 * <p>
	 * Items are kept while their urls match; from the first mismatch on the custom history is
	 * rebuilt from the native one and the current index is taken from WebView.
	 */
	private void resyncHistory()
	{
		WebBackForwardList nativeHistory = copyBackForwardList();

		if (nativeHistory != null)
		{
			WebHistoryItem webHistoryItem = nativeHistory.getCurrentItem();
			if (webHistoryItem != null)
			{
				CustomWebHistoryItem currentItem = customHistory.getCurrentItem();
				// A full rebuild is only considered when the sizes differ, there is no current
				// item, or the current urls differ apart from a trailing slash.
				if (nativeHistory.getSize() != customHistory.size() || currentItem == null ||
						!UrlUtils.urlsMatch(currentItem.url, webHistoryItem.getUrl(), EnumSet.of(UrlCompareParam.IGNORE_TRAILING_SLASH)))
				{
					final List<CustomWebHistoryItem> newHistory = new ArrayList<>();
					String nativeUrl;
					for (int i = 0; i < nativeHistory.getSize(); ++i)
					{
						WebHistoryItem nativeItem = nativeHistory.getItemAtIndex(i);
						CustomWebHistoryItem customItem = customHistory.getItem(i);
						if (nativeItem == null)
						{
							// A missing native item abandons the resync and leaves the custom
							// history unchanged.
							return;
						}
						String ourUrl = customItem != null ? customItem.url : "";
						nativeUrl = nativeItem.getUrl();
						// Items that match are kept as they are. From the first mismatch on, every
						// remaining native url becomes a new item and the native current index is
						// taken.
						if (customItem == null || !UrlUtils.urlsMatch(ourUrl, nativeUrl, EnumSet.of(UrlCompareParam.IGNORE_TRAILING_SLASH)))
						{
							Logger.warn(LoggerUtils.getTabPrefix(customHistory.tabId) +
									"Custom Web History(size: " + customHistory.size() + ") went out of sync with Native History(size: " +
									nativeHistory.getSize() + "), resyncing now; index: " + i + ", ourUrl: " + ourUrl +
									", nativeUrl: " + nativeUrl, "WEBVIEW");

							// i advances inside this loop, and the outer loop is then left through
							// the break below.
							while (i < nativeHistory.getSize())
							{
								nativeItem = nativeHistory.getItemAtIndex(i++);
								CustomWebHistoryItem newItem = new CustomWebHistoryItem(nativeItem.getUrl());
								newHistory.add(newItem);
								customHistory.onItemRestored(newHistory, newItem);
							}

							// set new history
							customHistory.items = newHistory;
							// take the current index from WebView
							customHistory.currentIndex = nativeHistory.getCurrentIndex();
							// If every native item matches, the loop ends without replacing items
							// or the index, so a longer custom history keeps its extra tail.
							break;
						}
						else
						{
							newHistory.add(customItem);
						}
					}
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public final void onResourceLoadFailed(WebResourceRequest request, final WebResourceResponse originalResponse)
	{
		super.onResourceLoadFailed(request, originalResponse);

		// when there was an error while loading the current page - report the errorCode:
		if (isCurrentPageUrl(request.getUrl().toString()))
		{
			setLastLoadWithError(true);
			httpStatus = "httpCode:" + originalResponse.getStatusCode();

			ToastUtils.showShort(String.format(getContext().getString(R.string.page_loading_failed_format),
					originalResponse.getStatusCode(), originalResponse.getReasonPhrase()));
		}

		Logger.debug(LoggerUtils.getTabPrefix(tabId) + "Resource loading failed, error reason:" + originalResponse.getReasonPhrase()
				+ ", httpCode:" + originalResponse.getStatusCode() + ", url:" + request.getUrl());
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public final void onReceivedNewError(ErrorInfoNewVersion errorInfo)
	{
		super.onReceivedNewError(errorInfo);

		// check if error belongs to the current page
		if (isCurrentPageUrl(errorInfo.request.getUrl().toString()))
		{
			setLastLoadWithError(true);
			webViewStatus = "webViewStatus:" + errorInfo.error.getErrorCode() + " (" + errorInfo.error.getDescription() + ")";
		}
	}

	@Override
	public final void onReceivedOldError(ErrorInfoOldVersion errorInfo)
	{
		super.onReceivedOldError(errorInfo);

		if (isCurrentPageUrl(errorInfo.failingUrl))
		{
			setLastLoadWithError(true);
			webViewStatus = "webViewStatus:" + errorInfo.errorCode + " (" + errorInfo.description + ")";
		}
	}

	private boolean isCurrentPageUrl(String failingUrl)
	{
		// With no current item or an empty current url, every error is attributed to the current
		// page.
		return customHistory.getCurrentItem() == null
				|| TextUtils.isEmpty(customHistory.getCurrentItem().url)
				|| UrlUtils.urlsMatch(customHistory.getCurrentItem().url, failingUrl, EnumSet.of(UrlCompareParam.IGNORE_TRAILING_SLASH));
	}

	@Override
	public final void onReceivedSslError(WebView view, final SslError error, final Action0 confirmAction, final Action0 denyAction)
	{
		super.onReceivedSslError(view, error, confirmAction, denyAction);

		// collect error codes for the log and readable descriptions for the user
		final StringBuilder errorsBuilder = new StringBuilder();
		final Resources resources = getResources();
		final StringBuilder descBuilder = new StringBuilder(resources.getString(R.string.security_problem)).append(":").append("\n");
		final String bulletPoint = getContext().getString(R.string.bulletin);

		if (error.hasError(SslError.SSL_NOTYETVALID))
		{
			errorsBuilder.append("NOTYETVALID, ");
			descBuilder.append(bulletPoint).append(resources.getString(R.string.certificate_not_yet_valid)).append("\n");
		}

		if (error.hasError(SslError.SSL_DATE_INVALID))
		{
			errorsBuilder.append("DATE_INVALID, ");
			descBuilder.append(bulletPoint).append(resources.getString(R.string.certificate_date_invalid)).append("\n");
		}

		if (error.hasError(SslError.SSL_EXPIRED))
		{
			errorsBuilder.append("EXPIRED, ");
			descBuilder.append(bulletPoint).append(resources.getString(R.string.certificate_expired)).append("\n");
		}

		if (error.hasError(SslError.SSL_IDMISMATCH))
		{
			errorsBuilder.append("IDMISMATCH, ");
			descBuilder.append(bulletPoint).append(resources.getString(R.string.certificate_domain_mismatch)).append("\n");
		}

		if (error.hasError(SslError.SSL_INVALID))
		{
			errorsBuilder.append("INVALID, ");
			descBuilder.append(bulletPoint).append(resources.getString(R.string.certificate_invalid)).append("\n");
		}

		if (error.hasError(SslError.SSL_UNTRUSTED))
		{
			errorsBuilder.append("UNTRUSTED, ");
			descBuilder.append(bulletPoint).append(resources.getString(R.string.certificate_untrusted)).append("\n");
		}

		// Drops the trailing ", ". For example, NOTYETVALID plus EXPIRED gives "NOTYETVALID,
		// EXPIRED", and no matching flag gives "".
		String errorsStr = errorsBuilder.length() > 2 ? errorsBuilder.substring(0, errorsBuilder.length() - 2) : "";

		final Pair<String, String> sslErrorDesc = new Pair<>(errorsStr, descBuilder.toString());
		sslErrorStatus = "sslError:" + error.getPrimaryError() + "(" + sslErrorDesc.first + ")";

		// shows user appropriate permission dialog and stores the choice if user wants it to be remembered
		final int[] permission = {WebPermissions.BAD_CERTIFICATE_EXCEPTION.code};
		final String url = error.getUrl();

		Action1<Boolean> allowFunction = isAllow ->
		{
			sslBlocked = false;
			// user allowed to continue
			confirmAction.call();
			((BaseActivity)getContext()).showMessage(getContext().getString(R.string.remember_not_secure), true);
			if (isAllow)
				// add cert exception to user settings
				webPermissionManager.allowPermissions(error.getUrl(), permission);
			// log: user allowed to continue to page
			analytics.logEvent(AnalyticsEventKey.CONTENT, AnalyticsEventValue.BAD_SSL_ALLOW);
		};

		Action1<Boolean> denyFunction = isDenied ->
		{
			// onPageFinished reads this flag to roll the custom history back to the previous url.
			sslBlocked = true;

			// user blocked the page
			denyAction.call();
			if (isDenied)
				// add denial to user settings
				webPermissionManager.denyPermissions(error.getUrl(), permission);
			// log: user blocked the page
			analytics.logEvent(AnalyticsEventKey.CONTENT, AnalyticsEventValue.BAD_SSL_BLOCK);
		};

		// if there is nothing to show as host - don't do anything at all (without asking user anything)
		if (!TextUtils.isEmpty(UrlUtils.getHost(url)))
		{
			List<WebPermissions> perms = new ArrayList<>(1);
			perms.add(WebPermissions.BAD_CERTIFICATE_EXCEPTION);
			webPermissionManager.requestPermission(getContext(), url, perms, sslErrorDesc.second, allowFunction, denyFunction);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public final void onPermissionRequest(PermissionRequest request)
	{
		super.onPermissionRequest(request);

		// These ids are what gets stored for the origin when the user asks to remember the choice.
		int[] permissions = WebPermissionManager.mapResourcesToPermissions(request.getResources());

		// custom way to handle request (custom dialog to ask a user before):
		final Context context = getContext();
		final String origin = request.getOrigin().toString();

		Action1<Boolean> allowFunction = isAllow ->
		{
			// user allowed permissions
			request.grant(request.getResources());
			if (isAllow)
				// put permissions into user settings
				webPermissionManager.allowPermissions(request.getOrigin().toString(), permissions);
		};

		Action1<Boolean> denyFunction = isDenied ->
		{
			// user denied permissions
			request.deny();
			if (isDenied)
				// put denial into user settings
				webPermissionManager.denyPermissions(request.getOrigin().toString(), permissions);
		};

		String requestedResources[] = request.getResources();
		// Change set of permissions to list.
		List<WebPermissions> perms = new ArrayList<>(requestedResources.length);
		for (String item : requestedResources)
		{
			// Unknown resource strings are skipped, so the dialog may list fewer permissions than
			// allowFunction grants.
			switch (item)
			{
				case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
				{
					perms.add(WebPermissions.CAMERA);
					break;
				}
				case PermissionRequest.RESOURCE_MIDI_SYSEX:
				{
					perms.add(WebPermissions.MIDI_SYSEX);
					break;
				}
				case PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID:
				{
					perms.add(WebPermissions.PROTECTED_MEDIA_ID);
					break;
				}
				case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
				{
					perms.add(WebPermissions.MICROPHONE);
					break;
				}
			}
		}
		final String permList = TextUtils.join(", ", ConfirmPermissionCreator.getPermissionNames(perms));

		String requestFromSite = UrlUtils.getHost(origin);
		// The raw origin is shown when no host can be extracted from it.
		if (requestFromSite == null)
			requestFromSite = origin;
		final String message = String.format(context.getString(R.string.site_requires_permission), requestFromSite, permList);

		webPermissionManager.requestPermission(context, origin, perms,
				StringUtils.highlightSubstring(message, requestFromSite), allowFunction, denyFunction);
	}

	@Override
	public final void onGeolocationPermission(String origin, GeolocationPermissions.Callback callback)
	{
		super.onGeolocationPermission(origin, callback);

		List<WebPermissions> wp = new ArrayList<>(1);
		wp.add(WebPermissions.LOCATION);
		final int[] permissions = { WebPermissions.LOCATION.code };
		final String requestFromSite = (UrlUtils.getHost(origin) != null) ? UrlUtils.getHost(origin) : origin;
		final String message = String.format(getContext().getString(R.string.site_requires_permission), requestFromSite, getContext().getString(R.string.location));

		Action1<Boolean> allowFunction = isAllow ->
		{
			// user allow site to use own location services
			callback.invoke(origin, true, false);
			if (isAllow)
				webPermissionManager.allowPermissions(origin, permissions);
		};

		Action1<Boolean> denyFunction = isDenied ->
		{
			// user denied site to use own location services
			callback.invoke(origin, false, false);
			if (isDenied)
				webPermissionManager.denyPermissions(origin, permissions);
		};

		webPermissionManager.requestPermission(getContext(), origin, wp,
				StringUtils.highlightSubstring(message, requestFromSite), allowFunction, denyFunction);
	}

	/**
	 * Requesting to load another url. Aborts previously started request.
	 *
	 * @param url - URL to load
	 */
	@Override
	public void loadUrl(final String url)
	{
		// if any page is currently loading, stop any previous loading and start new request
		abortPendingLoad();

		super.loadUrl(url);
	}

	@Override
	public void goBack()
	{
		Logger.info(LoggerUtils.getTabPrefix(tabId) + "Going back in history", "WEBVIEW");

		abortPendingLoad();

		// 1st sync customWebHistory
		customHistory.goBack();

		// then sync current page url
		String url = getUrlAtOffset(copyBackForwardList(), -1);
		// Empty when there is no previous entry or the native list is unavailable. The custom
		// history has still moved.
		if (!TextUtils.isEmpty(url))
			syncHistoryUrl(url);

		super.goBack();
	}

	@Override
	public void goForward()
	{
		Logger.info(LoggerUtils.getTabPrefix(tabId) + "Going forward in history", "WEBVIEW");

		abortPendingLoad();

		// 1st sync customWebHistory
		customHistory.goForward();

		// then sync current page url
		String url = getUrlAtOffset(copyBackForwardList(), 1);
		if (!TextUtils.isEmpty(url))
			syncHistoryUrl(url);

		super.goForward();
	}

	@Override
	public WebBackForwardList saveState(Bundle outState)
	{
		// restoreState reads the same key and keeps the current history when the key is missing.
		outState.putParcelable("custom_web_history", customHistory);
		return super.saveState(outState);
	}

	@Override
	public WebBackForwardList restoreState(Bundle inState)
	{
		final CustomWebHistory savedHistory = inState.getParcelable("custom_web_history");
		customHistory = savedHistory == null ? customHistory : savedHistory;
		return super.restoreState(inState);
	}

	/**
	 * Aborts loading if there has been already started previous page loading.
	 */
	public final void abortPendingLoad()
	{
		// if there was pending page loading:
		if (pageLoading)
		{
			Logger.info(LoggerUtils.getTabPrefix(tabId) + "Loading aborted due to another operation", "WEBVIEW");
			// mark the current loading as aborted
			loadAborted = true;
			finishPageLoad(getUrl(), true);
		}
	}

	/**
	 * Never returns null. It returns "" for a null list, an out-of-range position or a null item.
	 * For example, with index 2 of size 3, offset -1 reads index 1 and offset 1 gives "".
	 */
	private static String getUrlAtOffset(WebBackForwardList history, int offset)
	{
		if (history == null)
			return "";

		int position = history.getCurrentIndex() + offset;

		if (position >= 0 && position < history.getSize())
		{
			WebHistoryItem item = history.getItemAtIndex(position);
			if (item != null)
				return item.getUrl();
		}
		return "";
	}

	public String getCurrentSearchQuery()
	{
		return customHistory.getCurrentItem() != null ? customHistory.getCurrentItem().searchQuery : "";
	}

	@Override
	public WebBackForwardList copyBackForwardList()
	{
		WebBackForwardList backForwardList = null;
		try
		{
			backForwardList = super.copyBackForwardList();
		}
		catch (Exception e)
		{
			backForwardList = null;
		}
		return backForwardList;
	}
}
