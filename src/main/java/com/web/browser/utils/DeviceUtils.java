/*
 * Groups stateless Android helpers that the app calls for device and system facts. They cover
 * restarting the process, install time, screen, clipboard, network type, storage, RAM, heap and
 * CPU load. They also resolve and launch intents for files, downloads, the file picker and
 * sharing. Most of them reach system services through the App singleton rather than a passed
 * context. Launches to external apps are not started here. openWithChooser and sendToExternalApp
 * wrap the target intent in the local broadcast "open_external_app_action", and in-process
 * receivers act on it.
 */
package com.web.browser.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import com.web.browser.App;
import com.web.browser.managers.LogException;
import com.web.browser.managers.Logger;
import com.web.browser.ui.activity.HomeActivity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

@SuppressWarnings("unused")
public class DeviceUtils {
	public static void restartApp(Context context) {
		// FLAG_CANCEL_CURRENT with this fixed request code cancels any earlier pending intent from
		// this method and replaces it.
		final int PENDING_INTENT_ID = 777;
		PendingIntent mPendingIntent = PendingIntent.getActivity(context, PENDING_INTENT_ID,
				new Intent(context, HomeActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (mgr != null) {
			// The alarm relaunches HomeActivity 200 ms later, and System.exit then kills the
			// current process; without an AlarmManager the method neither schedules nor exits.
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, mPendingIntent);
			System.exit(0);
		}
	}

	public static long getInstallTime() {
		try {
			return App.getInstance().getPackageManager().getPackageInfo(App.getInstance()
					.getPackageName(), 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(new LogException("Error of getting install time"), "SESSION");
			// 0 signals that the install time could not be read.
			return 0;
		}
	}

	public static String generateUuid() {
		String s = UUID.randomUUID().toString();
		Logger.debug("UUID generated:" + s, "SESSION");
		return s;
	}

	public static int getScreenWidth() {
		WindowManager wm = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Width in pixels of the default display, as reported by Display.getSize.
		return size.x;
	}
	public static void copyToClipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("label_tag", text);
		clipboard.setPrimaryClip(clip);
	}
	public static String getClipboardText(Context context) {
		ClipboardManager clipboardManager = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		// Only plain-text or HTML clips are read, and only their first item; coerceToText turns
		// HTML or other content into a string, and any other case yields "".
		if (clipboardManager.hasPrimaryClip() && (clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) ||
				clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML))) {
			return clipboardManager.getPrimaryClip().getItemAt(0).coerceToText(context).toString();
		}
		return "";
	}

	public static boolean isTablet() {
		// Masking extracts the size class, so both large and xlarge layouts count as tablets.
		return (App.getInstance().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isIntentResolvable(Intent intent) {
		//returning true if there is at least one app which can handle given intent
		PackageManager pm = App.getInstance().getPackageManager();
		// A non-null result can also be the system disambiguation activity, so true means some
		// activity matches, not that one specific app will open.
		ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.GET_RESOLVED_FILTER);
		return (resolveInfo != null);
	}

	public static void openWithChooser(Context context, String filename, String filePath) {
		Intent intent = IntentUtils.createOpenFileIntent(filename, filePath);
		try {
			// From API 22 the intent carries an IntentSender for
			// EXTRA_CHOSEN_COMPONENT_INTENT_SENDER, through which Android can report the picked
			// component from a chooser; the broadcast also carries the original action.
			// FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes that extra.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				Intent broadcastIntent = new Intent(context, OpenExternalAppBroadcastReceiver.class);
				broadcastIntent.putExtra("action", intent.getAction());
				PendingIntent pi = PendingIntent.getBroadcast(context, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				intent.putExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER, pi.getIntentSender());
			} else {
				Logger.info("Open intent with external app.intentAction=" + intent.getAction() + " Unavailable detail about external app");
			}
			// silentMode is true here and is forwarded to the local receiver that performs the
			// launch.
			sendToExternalApp(context, intent, true);
		} catch (Exception e) {
			Logger.error(new LogException("Error open implicit intent with chooser:" + e.getMessage(), e));
		}
	}
	public static boolean canOpenFileWithApp(String filename, String filePath){
		// The MIME type comes from filename, not from filePath, so the two must describe the same
		// file type.
		Uri uri = Uri.fromFile(new File(filePath));
		return canOpenUriWithApp(filename, uri);
	}
	public static boolean canOpenUriWithApp(String filename, Uri uri) {
		String mimeType = FileUtils.getMimeType(filename);
		Intent fileIntent = new Intent(Intent.ACTION_VIEW);
		fileIntent.setDataAndType(uri, mimeType);
		return countActivitiesForIntent(fileIntent) != 0;
	}
	public static int countActivitiesForIntent(Intent intent) {
		PackageManager packageManager = App.getInstance().getPackageManager();
		int flags = PackageManager.MATCH_DEFAULT_ONLY;
		// MATCH_DEFAULT_ONLY counts only activities that declare CATEGORY_DEFAULT; a null list is
		// treated as zero.
		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, flags);
		if (resolveInfos == null) {
			return 0;
		}
		return resolveInfos.size();
	}
	public static void openDownloads() {
		try {
			App.getInstance().startActivity(IntentUtils.createDownloadsIntent());
		} catch (ActivityNotFoundException anf) {
			Logger.error(new LogException("Error open downloads", anf), "DOWNLOAD");
		}
	}
	public static boolean openFilePicker(Activity context, Intent intent) {
		try {
			if (intent == null) {
				// With no intent supplied, a generic picker for any MIME type is used.
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
			}
			// The result comes back to the activity's onActivityResult with request code 225;
			// false is returned only when no activity can handle the intent.
			context.startActivityForResult(intent, 225);
		} catch (ActivityNotFoundException anf) {
			Logger.error(new LogException("Error open file picker", anf),
					"LIFECYCLE");
			return false;
		}
		return true;
	}

	public static long addToDownloads(File file){
		DownloadManager downloadManager = (DownloadManager) App.getInstance()
				.getSystemService(Context.DOWNLOAD_SERVICE);
		// Registers an existing file as a completed download: title and description are both the
		// file name, it is marked scannable by the media scanner, and no notification is shown.
		// The return value is the download ID.
		return downloadManager.addCompletedDownload(file.getName(), file.getName(), true,
				FileUtils.getMimeType(file.getName()), file.getPath(), file.length(), false);
	}

	public static void scanMediaFile(File file) {
		// A null MIME array lets the scanner infer the type from the file extension; the callback
		// only logs.
		MediaScannerConnection.scanFile(App.getInstance(), new String[] {file.getAbsolutePath()}, null,
				(path, uri) -> Logger.debug("Media is updated", "LIFECYCLE", Logger.Level.DETAILS));
	}

	public static boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// True only for an established Wi-Fi connection; connecting states and other network types
		// return false.
		return activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isNetworkConnectedOrConnecting() {
		ConnectivityManager connectivityManager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	public static String getNetworkType() {
		ConnectivityManager connectivityManager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Anything that is not a connected Wi-Fi or mobile network, and any mobile subtype not
		// listed below, falls through to "UNKNOWN".
		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return "WIFI";
			}
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				switch (networkInfo.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						return "1xRTT";
					case TelephonyManager.NETWORK_TYPE_CDMA:
						return "CDMA";
					case TelephonyManager.NETWORK_TYPE_EDGE:
						return "EDGE";
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						return "EHRPD";
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
						return "EVDO_0";
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
						return "EVDO_A";
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						return "EVDO_B";
					case TelephonyManager.NETWORK_TYPE_GPRS:
						return "GPRS";
					case TelephonyManager.NETWORK_TYPE_HSDPA:
						return "HSDPA";
					case TelephonyManager.NETWORK_TYPE_HSPA:
						return "HSPA";
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						return "HSPAP";
					case TelephonyManager.NETWORK_TYPE_HSUPA:
						return "HSUPA";
					case TelephonyManager.NETWORK_TYPE_IDEN:
						return "IDEN";
					case TelephonyManager.NETWORK_TYPE_LTE:
						return "LTE";
					case TelephonyManager.NETWORK_TYPE_UMTS:
						return "UMTS";
				}
			}
		}
		return "UNKNOWN";
	}

	public static Long[] getStorageMegabytes() {
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize;
		long totalBlocks;
		long availableBlocks;
		// The long getters exist from API 18; older devices use the int versions, whose products
		// are still computed as long.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = statFs.getBlockSizeLong();
			totalBlocks = statFs.getBlockCountLong();
			availableBlocks = statFs.getAvailableBlocksLong();
		} else {
			blockSize = statFs.getBlockSize();
			totalBlocks = statFs.getBlockCount();
			availableBlocks = statFs.getAvailableBlocks();
		}
		// Bytes are converted to megabytes with 1048576 = 1024 × 1024 and rounded: 2,621,440
		// blocks of 4096 bytes is 10,737,418,240 bytes, giving 10240.
		long storageTotal = Math.round(totalBlocks * blockSize / 1048576.0f);
		long storageAvailable = Math.round(availableBlocks * blockSize / 1048576.0f);
		return new Long[] {storageTotal, storageAvailable};
	}

	// returns total and available RAM of the device in megabytes
	public static Long[] getMemoryInfo() {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
		// Index 0 is total RAM and index 1 is available RAM, each rounded to whole megabytes.
		return new Long[] {Math.round(memoryInfo.totalMem / 1048576.0), Math.round(memoryInfo.availMem / 1048576.0)};
	}

	// returns maximum and free heap memory in megabytes
	public static Pair<Long, Long> getMemoryUsage() {
		Runtime runtime = Runtime.getRuntime();
		// Used heap is the allocated heap minus its free part; free is then measured against the
		// maximum heap. For example, max 256 MB, allocated 64 MB and free 16 MB give used 48 and a
		// returned pair of (256, 208).
		long usedMemory = Math.round((runtime.totalMemory() - runtime.freeMemory()) / 1048576.0f);
		long maximumMemory = Math.round(runtime.maxMemory() / 1048576.0f);
		long freeMemory = maximumMemory - usedMemory;
		return new Pair<>(maximumMemory, freeMemory);
	}

	public static String getCpuUsage() {
		DecimalFormat decimalFormat = new DecimalFormat("##.00", new DecimalFormatSymbols(Locale.ENGLISH));
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
			String load = reader.readLine();
			// The first line of /proc/stat is the aggregate cpu line. After splitting on spaces,
			// fields 1 to 8 are user, nice, system, idle, iowait, irq, softirq and steal, so field
			// 4 is idle and the others are summed as busy time.
			String[] toks = load.split(" +");
			long idle1 = Long.parseLong(toks[4]);
			long cpu1 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3])
					+ Long.parseLong(toks[5]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
			try {
				// Two samples 360 ms apart are needed because the counters are cumulative since
				// boot; only their difference shows current load.
				Thread.sleep(360);
			} catch (Exception ignore) {
			}
			reader.seek(0);
			load = reader.readLine();
			reader.close();
			toks = load.split(" +");
			long idle2 = Long.parseLong(toks[4]);
			long cpu2 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3])
					+ Long.parseLong(toks[5]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
			// Busy delta divided by total delta, as a percentage. For example, a busy delta of 40
			// and an idle delta of 60 give 40 / 100 × 100 = "40.00"; with the "##.00" pattern 0.5
			// prints as ".50".
			return decimalFormat.format((float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1)) * 100.0f);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// "0" is returned only after an IOException; other failures, such as a malformed line,
		// propagate to the caller.
		return "0";
	}

	public static void startActivitySafely(Context context, Intent intent) {
		try {
			// Every exception is caught and logged, so callers never see a launch failure.
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.error(new LogException("Error open intent:" + e.getMessage(), e));
		}
	}

	public static void sendToExternalApp(Context context, Intent intent, boolean silentMode) {
		Intent lbi = new Intent("open_external_app_action");
		lbi.putExtra(Intent.EXTRA_INTENT, intent);
		lbi.putExtra("silentMode", silentMode);
		// Local broadcast only: the intent is not started here, and an in-process receiver decides
		// how to launch it.
		LocalBroadcastManager.getInstance(context).sendBroadcast(lbi);
	}

	public static void shareUrl(Activity activity, String url, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, url);
		// A null chooser title lets the system use its default title.
		startActivitySafely(activity, Intent.createChooser(intent, null));
	}

	public static String getAndroidId() {
		String androidId = "";
		try {
			androidId = Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception ignored) {
			Logger.warn("Error getting androidId from device");
		}
		// "" is returned if the lookup throws.
		return androidId;
	}
}
