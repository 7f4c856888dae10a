/*
 * Static helpers that native code and the app's activities call for device facts, audio control,
 * asset copying, dialogs, permissions and deep-link resolution. Most methods fetch the shared
 * context or current activity from ContextHolder and return a fixed default such as "", -1, 0 or
 * false when it is null. Deep links are resolved by getDeepLinkData. It tries Facebook app links,
 * Branch session data, intent extras and then the plain intent URI, and caches the first hit in
 * lastDeeplinkData for the getLaunch getters. onNewIntent and the asynchronous SDK callbacks push
 * their results to nativeDeeplink instead. Every call into a native method here is wrapped so that
 * a missing native library only logs an error.
 */
package com.landevia.zion.shared;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;

import com.facebook.applinks.AppLinkData;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Utility
{
	/**
	 * Tag used for every log line written by this class.
	 */
	private static final String LOGTAG = "Unity";
	/**
	 * One detector shared by enableIdleStateDetection and disableIdleStateDetection. It is created
	 * lazily on the first enable, with that call's threshold and duration, and kept for the rest
	 * of the process.
	 */
	private static IdleStateDetector mIdleStateDetector = null;
	
	/**
	 * Free bytes available to the app on the primary external storage volume, not on internal
	 * storage.
	 */
	public static long getAvailableDiskSpace() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
	    return stat.getAvailableBytes();
	}
	
	public static String getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory().getPath();
	}
	
	/**
	 * True only when an active network exists and is fully connected. A network that is still
	 * connecting counts as false here, unlike in getNetworkType, which accepts it. Without a
	 * context the answer is false.
	 */
	public static boolean isNetworkEnabled() {
		boolean isEnabled = false;
		
		Context context = ContextHolder.getContext();
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()) {
				isEnabled = true;
			} else {
				isEnabled = false;
			}
		}
		
		return isEnabled;
		
	}

	/**
	 * Only a true argument acts, setting the music stream to level 0 through
	 * setInternalAudioLevel. False leaves the current level as it is, and the earlier level is not
	 * stored for restoring.
	 */
	public static void muteAudio(boolean mute) {
		Context context = ContextHolder.getContext();
		if (context != null) {
			if (mute) {
				setInternalAudioLevel(0);
			}
		}
	}
	
	/**
	 * Muted means the normalized music level from getAudioLevel is exactly 0. This is also the
	 * result when there is no context, because getAudioLevel then returns 0.
	 */
	public static boolean isAudioMuted() {
		boolean isAudioMute = (getAudioLevel() == 0.0f ? true : false);
		return isAudioMute;
	}
	
	// 0: speaker, 1: wired headset, 2: bluetooth
	public static int getHeadsetStatus()
	{
		// Bluetooth A2DP is checked before the wired headset, so a device reporting both yields 2.
		// With no context the result is 0, the same as the speaker case.
		int status = 0;
		
		Context context = ContextHolder.getContext();
		if (context != null) {
			AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			if (audio.isBluetoothA2dpOn()) {
				status = 2;
			}
			else if (audio.isWiredHeadsetOn()) {
				status = 1;
			}
			else {
				status = 0;
			}
		}
		
		return status;
	}
	
	/**
	 * Returns the music stream volume as a fraction of its maximum index, for example index 7 of
	 * 15 gives 0.4667. Returns 0 when there is no context.
	 */
	public static float getAudioLevel()
	{
		float volume =  0;
		
		Context context = ContextHolder.getContext();
		if (context != null) {
			AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			
			volume = (float)currentVolume / (float)maxVolume;
		}
		
	    return volume;
	} 
	
	/**
	 * Takes an absolute volume index, not a fraction, and clamps it to 0..max, so with a max of 15
	 * the value 20 becomes 15 and -3 becomes 0. It sets the index with flags 0, so no volume UI is
	 * shown, then reports the new normalized level through onVolumeChanged.
	 */
	public static void setAndroidAudioLevel(int newVolume) {
		Context context = ContextHolder.getContext();
		if (context != null) {
			AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(maxVolume, newVolume)), 0);
			onVolumeChanged();
		}
	}
	
	/**
	 * Converts a 0..1 fraction to a stream index by rounding, so 0.5 of max 15 is round(7.5) = 8.
	 * Fractions outside the range are clamped to 0 or max. Unlike setAndroidAudioLevel, this does
	 * not notify native code.
	 */
	public static void setInternalAudioLevel(float volume) {
		Context context = ContextHolder.getContext();
		if (context != null) {
			AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int newVolume = Math.round(maxVolume*volume);
			newVolume = Math.max(0, Math.min(maxVolume, newVolume));
			
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
		}
	}
	
	public static void duckAudio(boolean duck) {
		try {
			nativeDuckAudio(duck);
		} catch (UnsatisfiedLinkError e) {
			// The UnsatisfiedLinkError is logged and swallowed, so callers carry on when the
			// native library is not loaded.
			Log.e(LOGTAG, "nativeDuckAudio", e);
		}
	}
	
	public static void onVolumeChanged() {
		try {
			// Sends the level read back from the stream, so native code sees the value after
			// clamping and rounding rather than the requested one.
			nativeOnVolumeChanged(getAudioLevel());
		} catch (UnsatisfiedLinkError e) {
			Log.e(LOGTAG, "nativeOnVolumeChanged", e);
		}
	}
	
	// path to the application's apk file.
	public static String getAppDir() {
		// Stays empty when there is no context.
		String appDir = "";
		Context context = ContextHolder.getContext();
		if (context != null) {
			appDir = context.getApplicationInfo().publicSourceDir;
		}
		
		return appDir;
	}
	
	// path to the application's data directory.
	public static String getDataDir() {
		// Stays empty when there is no context; otherwise the platform's data directory path for
		// this app.
		String dataDir = "";
		Context context = ContextHolder.getContext();
		if (context != null) {
			dataDir = context.getApplicationInfo().dataDir;
		}
		return dataDir;
	}
	
	/**
	 * Resolves a path under the app's external files directory of type dir. A null or empty
	 * fileName returns the directory itself, and a non-empty one is joined onto it. The result is
	 * null when there is no context.
	 */
	public static String getExternalFilesDir(String fileName, String dir) {
		String externalFilesDir = null;
		
		Context context = ContextHolder.getContext();
		if (context != null) {
			if (fileName != null && !fileName.isEmpty()) {
				externalFilesDir = new File(context.getExternalFilesDir(dir), fileName).getAbsolutePath();
			} else {
				externalFilesDir = context.getExternalFilesDir(dir).getAbsolutePath();
			}
		}
		
		return externalFilesDir;
	}
	
	// name of the device manufacture and model
	public static String getDeviceName() {
		// Manufacturer and model are joined by a single space.
		String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
		return deviceName;
	}
	
	// android version of the device
	public static String getAndroidVersion() {
		String androidVersion = Build.VERSION.RELEASE;
		return androidVersion;
	}
	
	// android ID of the device
	public static String getAndroidId() {
		// Empty without a context; otherwise the value read from the secure settings provider.
		String androidId = "";
		
		Context context = ContextHolder.getContext();
		if (context != null) {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	
		return androidId;
	}
	
	/**
	 * Writes each byte as two lowercase hex digits into sb. Formatter treats a negative byte as
	 * unsigned, so 0x0A becomes "0a" and -1 becomes "ff". Closing the formatter closes sb only if
	 * sb is Closeable, which a StringBuilder is not.
	 */
	private static Appendable hexEncode(byte[] buf, Appendable sb) 
	{
	    Formatter formatter = new Formatter(sb);
	    for(int i=0;i<buf.length;i++)
	    {
	        formatter.format("%02x",buf[i]);
	    }
	    formatter.close();
	    return sb;
	}
	
	public static String hexEncode(byte[] buf) 
	{
	    // The result is twice as long as the input array, two characters per byte.
	    return hexEncode(buf,new StringBuilder()).toString(); 
	}

	/**
	 * Hashes the UTF-8 bytes of text and returns 64 lowercase hex characters, two for each of the
	 * 32 digest bytes. If either checked exception is thrown, the stack trace is printed and the
	 * empty string is returned. text must not be null, since getBytes is called on it directly.
	 */
	public static String sha256(String text)
	{
		String hashedText = "";
	
		try {

			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(text.getBytes("UTF-8"));
			byte[] digest = md.digest();
			hashedText = hexEncode(digest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
		return hashedText;
	}

	/**
	 * Prefers the contents of the wlan0 address file and falls back to the Android ID only when
	 * that file is absent. If the file exists but reading it throws, the result stays the empty
	 * string rather than falling back.
	 */
	public static String getDeviceId() {
	
		String deviceId = "";
	
		// Read wifi mac address.
		final String MAC_FILE_PATH = "/sys/class/net/wlan0/address";
		File wifiMacAddressFile = new File(MAC_FILE_PATH);
		
		if (wifiMacAddressFile.exists()) {
	
			try {
			    StringBuffer sb = new StringBuffer();
		        String aLine;
		        BufferedReader br = new BufferedReader(new FileReader(wifiMacAddressFile));
		        while ( (aLine = br.readLine()) != null)
		        {
		            // Each line gets a "\n" appended, so a one-line address file yields the
		            // address followed by a trailing newline.
		            sb.append(aLine + "\n");
		        }
		        if (br != null)
		        {
		            br.close();
		        }
		        
		        deviceId = sb.toString();
			} catch (IOException ex) {
				
			}
		} else {
			// Use Android ID instead.
			deviceId = getAndroidId();
		}

		return deviceId;
	}

	// get the version code as defined in the AndroidManifest.xml
	public static int getVersionCode() {
		
		// Falls back to 1 when there is no context or the package lookup throws.
		int versionCode = 1;
		Context context = ContextHolder.getContext();
		if (context != null) {
			PackageManager manager = context.getPackageManager();
			try {
			    PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			    versionCode = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
	
		return versionCode;
	}

	// get the version name as defined in the AndroidManifest.xml
	public static String getVersionNumber() {
		
		// Falls back to "1.0.0" in the same cases; otherwise the manifest's versionName is
		// returned as it is.
		String versionNumber = "1.0.0";
		Context context = ContextHolder.getContext();
		if (context != null) {
			PackageManager manager = context.getPackageManager();
			try {
			    PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			    versionNumber = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				
			}
		}
	
		return versionNumber;
	}

	public static String getPackageName() {
	
		// Empty without a context.
		String pkgName = "";
		Context context = ContextHolder.getContext();
		if (context != null) {
			pkgName = context.getPackageName();
		}
	
		return pkgName;
	}

	/**
	 * Opens the system details screen for this package. FLAG_ACTIVITY_NEW_TASK is needed because
	 * the context may not be an activity.
	 */
	public static void openAppSettings()
	{
		Context context = ContextHolder.getContext();
		if (context != null) {
			Intent i = new Intent();
			i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			i.setData(Uri.parse("package:" + getPackageName()));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
	
	/**
	 * Opens the Wi-Fi settings screen in a new task, for the same reason as openAppSettings.
	 */
	public static void openNetworkSettings()
	{
		Context context = ContextHolder.getContext();
		if (context != null) {
			Intent i = new Intent();
			i.setAction(Settings.ACTION_WIFI_SETTINGS);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
	
	// This method will copy the given assets path into the app's external files directory.
	public static boolean copyAssetsToExternalFilesDir(String path, boolean overwrite)
	{
		// Recursively mirrors an asset path under the external files directory. The results of the
		// recursive calls are not read, so true means only that this level finished without an
		// IOException. No context, or an IOException such as a missing asset, gives false.
		boolean result = false;
		try {
			
			Context context = ContextHolder.getContext();
			if (context != null) {
				AssetManager assetManager = context.getAssets();
			   
				// AssetManager.list returns an empty array both for a plain file and for a path
				// that does not exist, so both cases take the file branch. A missing asset then
				// fails at open and gives false.
				String[] files = assetManager.list(path);
				
				// Check if given path is a file or a folder
		        if (files.length == 0)
		        {
		            // it's a file
	        	    File destDir = new File(getExternalFilesDir("", ""));
	                
	        	    if (!destDir.exists()) {
	                    destDir.mkdir();
	        	    }
	                
					// The destination keeps the full relative asset path, so "data/a.txt" lands at
					// <external files>/data/a.txt. Its parent folder must already exist, which the
					// folder branch ensures when recursing from "data".
					File dest = new File(destDir, path);
					
					// Without overwrite, an existing file is left alone, so repeated calls copy
					// only the files missing at the destination.
					if (overwrite || !dest.exists()) {
						InputStream src = context.getAssets().open(path);
						copy(src, dest);
					}
		        } else {
		            // it's a folder

		    	    File destDir = new File(getExternalFilesDir("", path));

	        	    // The folder is resolved through getExternalFilesDir with the asset path as
	        	    // its type, so "data" maps to <external files>/data before any children are
	        	    // copied into it.
	        	    if (!destDir.exists()) {
	                    destDir.mkdir();
	        	    }

		    	    // list returns bare names, so the parent path is prefixed to build the full
		    	    // asset path for each recursive call.
		    	    for (String file : files) {
		            	copyAssetsToExternalFilesDir(path + "/" + file, overwrite);
		            }
		        }
		        result = true;
			} else {
				// context issues?
				result = false;
			}
	        
		} catch (IOException e) {
			// no asset files exists
		}
		
		return result;
	}
	
    /**
     * Opens src and delegates to the stream overload, which closes the stream.
     */
    public static void copy(File src, File dst) throws FileNotFoundException, IOException 
    {
        InputStream in = new FileInputStream(src);
    	copy(in, dst);
    }
    
    /**
     * Copies in 4096-byte chunks until read reports no more data. Try-with-resources closes both
     * src and the output file even when a write throws, so callers hand over ownership of src. An
     * existing dst is overwritten from the start.
     */
    private static void copy(InputStream src, File dst) throws IOException 
    {
        try (InputStream in = src; OutputStream out = new FileOutputStream(dst)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

	/**
	 * Builds a send intent whose body lists the device name, Android version, app version name,
	 * version code and the caller-supplied ID, one per line, and shows a chooser from the current
	 * activity. Nothing happens unless both a context and an activity exist.
	 */
	public static void sendDiagnosticEmail(String hashedDeviceId) {
		Context context = ContextHolder.getContext();
		Activity activity = ContextHolder.getCurrentActivity();
		if (context != null && activity != null) {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			emailIntent.setType("plain/text");
			
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
					"player-diagnostic@support.example" }); // recipients
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Diagnostic info");
			
			StringBuffer sb = new StringBuffer();
			sb.append("Device: ").append(getDeviceName()).append("\n");
			sb.append("Android Version: ").append(getAndroidVersion()).append("\n");
			sb.append("App Version: ").append(getVersionNumber()).append("\n");
			sb.append("Build: ").append(getVersionCode()).append("\n");
			sb.append("ID: ").append(hashedDeviceId).append("\n");
			
			emailIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
			activity.startActivity(Intent.createChooser(emailIntent, "Send diagnostic email..."));
		}
	}
	
	// get the height of the physical screen in pixels
	public static int getDisplayHeight() {	
		// -1 signals that there is no context; otherwise the height in pixels from the resources'
		// display metrics.
		int height = -1;
		Context context = ContextHolder.getContext();
		if (context != null) {
			DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
			height = displaymetrics.heightPixels;
		}
		
		return height;
	}
	
	// get the width of the physical screen in pixels
	public static int getDisplayWidth() {
		// -1 signals that there is no context; otherwise the width in pixels from the resources'
		// display metrics.
		int width = -1;
		Context context = ContextHolder.getContext();
		if (context != null) {
			DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
			width = displaymetrics.widthPixels;
		}
		
		return width;
	}
	
	// get the screen dpi
	public static int getDisplayDPI() {
		// -1 without a context; otherwise the densityDpi value from the display metrics.
		int dpi = -1;
		Context context = ContextHolder.getContext();
		if (context != null) {
			DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
			dpi = displaymetrics.densityDpi;
		}
		
		return dpi;
	}
	
	// This method generats the current locale string. This is an example of what this may return:
	// en
	// en-US
	public static String getCurrentLocale() {    
		// Starts from the JVM default locale and replaces it with the configuration's locale when
		// a context exists.
		Locale locale = Locale.getDefault();
		
		Context context = ContextHolder.getContext();
		if (context != null) {
			locale = context.getResources().getConfiguration().locale;
		}
    
		String variant = locale.getVariant();
		String country = locale.getCountry();

		StringBuilder builder = new StringBuilder();
		builder.append(locale.getLanguage());
		// A non-empty variant takes the place of the country. For example, language "de", country
		// "DE" and variant "POSIX" give "de-POSIX", and the country is dropped.
		if (!variant.isEmpty()) {
			builder.append("-").append(variant);
		} else {
			if (!country.isEmpty()) {
				builder.append("-").append(country);
			}
		}
    
		return builder.toString();
	}
	
	// get device up time in hours
	public static float getDeviceUpTime() {
		// SystemClock.elapsedRealtime() also counts the time spent in deep sleep.
		float upTime = (float)SystemClock.elapsedRealtime() / 3600 / 1000;
		// Milliseconds are divided by 3600 and then by 1000 in float, so 7,200,000 ms gives 2.0
		// hours and 90 minutes gives 1.5.
		return upTime;
	}
	
	/**
	 * Collects the key/value lines of /proc/cpuinfo into a map with trimmed, lowercased keys, plus
	 * an "abi" entry from Build.CPU_ABI. When a key repeats, as with one block per core, the last
	 * occurrence wins.
	 */
	private static Map<String, String> getCPUInfo() {
		Map<String, String> cpuInfo = new HashMap<String, String>();

		cpuInfo.put("abi", Build.CPU_ABI);
		File file = new File("/proc/cpuinfo");
		
		if (file.exists()) {
			try {
			    BufferedReader br = new BufferedReader(new FileReader(file));
		        String aLine;
		        while ((aLine = br.readLine()) != null)
		        {
		        	// Splitting on every colon keeps only the text between the first and second
		        	// colon as the value, and lines with no colon are skipped.
		        	String[] tokens = aLine.split(":");
		        	if (tokens.length > 1) {
		        		cpuInfo.put(tokens[0].trim().toLowerCase(), tokens[1].trim());
		        	}
		        }
		        if (br != null) {
		            br.close();
		        }
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return cpuInfo;
	}
	
	public static String getCPUHardware() {
		String cpuHardware = "";
		// Re-reads /proc/cpuinfo on each call and returns "" when no "hardware" key was found.
		Map<String, String> cpuInfo = Utility.getCPUInfo();
		if (cpuInfo.containsKey("hardware")) {
			cpuHardware = cpuInfo.get("hardware");
		}
		
		return cpuHardware;
	}
	
	public static String getCPUABI() {
		String cpuAbi = "";
		// The value comes from Build.CPU_ABI, which is put into the map before /proc/cpuinfo is
		// read, so an "abi" line in that file would replace it.
		Map<String, String> cpuInfo = Utility.getCPUInfo();
		if (cpuInfo.containsKey("abi")) {
			cpuAbi = cpuInfo.get("abi");
		}
		
		return cpuAbi;
	}
	
	/**
	 * Returns "WIFI" for Wi-Fi and the mobile subtype name, such as "LTE", for cellular. It
	 * returns "UNKNOWN" for no context, no active network, or any other type such as Ethernet.
	 * Unlike isNetworkEnabled, a network that is still connecting counts.
	 */
	public static String getNetworkType()
	{
		String networkType = "UNKNOWN";
		
		Context context = ContextHolder.getContext();
		if (context != null) {
			ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			if(activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
				if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
					networkType = "WIFI";
				} else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
					// The subtype name is read from a second lookup of the active network rather
					// than from activeNetwork.
					networkType = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getSubtypeName();
				}
			}	
		}
		
		return networkType;
	}
	
	/**
	 * A single button titled "Ok" that opens the store details page for this package.
	 */
	public static void showUpdateAlert(final String title, final String message) {
		final String keyTitles[] = {"Ok"};
		String appPackageName = getPackageName();
		final String keyActions[] = {"https://play.google.com/store/apps/details?id=" + appPackageName};
		showAlert(title, message, keyTitles, keyActions);

	}
  
    /**
     * The two parallel arrays feed showAlert, so the first title pairs with the first URL. An
     * empty second title drops the second button, while an empty first title is shown as "Ok".
     */
    public static void showUrlAlert(final String title, final String message, 
    								final String firstTitle, final String firstUrl,
    								final String secondTitle, final String secondUrl)
    {
		final String keyTitles[] = {firstTitle, secondTitle};
		final String keyActions[] = {firstUrl, secondUrl};
		
		showAlert(title, message, keyTitles, keyActions);
    }
    
	/**
	 * Shows a non-cancelable dialog on the current activity. keyActions must be at least as long
	 * as keyTitles, since clicks index it by position. Any button or item dismisses the dialog
	 * and, when its matching action is non-empty, opens it as a URI with ACTION_VIEW in a new
	 * task.
	 */
	private static void showAlert(final String title, final String message, final String[] keyTitles, final String[] keyActions)
	{
		Context context = ContextHolder.getContext();
		final Activity activity = ContextHolder.getCurrentActivity();
		if (context != null && activity != null) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
	       
			// set dialog message
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setTitle(title);
			
			// Up to two titles give a message with positive and negative buttons. Three or more
			// become a tappable list, and the message is not set in that case.
			if (keyTitles.length <= 2) {
				// Display alert dialog with buttons.
				alertDialogBuilder.setMessage(message);
				
				if (keyTitles.length > 0) {
					// With at least one title, the first button always appears, with "Ok" standing
					// in for an empty title.
					alertDialogBuilder.setPositiveButton(keyTitles[0].isEmpty() ? "Ok" : keyTitles[0] , new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							String keyAction = keyActions[0];
							if (keyAction != null && !keyAction.isEmpty()) {
								Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(keyAction));
								newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								activity.startActivity(newIntent);
							}
						}
					  });
				}
				
				// The second button is added only when its title is non-empty.
				if (keyTitles.length > 1 && !keyTitles[1].isEmpty() ) {
					alertDialogBuilder.setNegativeButton(keyTitles[1],new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							String keyAction = keyActions[1];
							if (keyAction != null && !keyAction.isEmpty()) {
								Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(keyAction));
								newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								activity.startActivity(newIntent);
							}
						}
					});
				}
			} else {
				// This is a single choice alert.
				alertDialogBuilder.setItems(keyTitles, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// For the list, id is the index of the tapped item, which selects the URL
						// at the same position.
						String keyAction = keyActions[id];
						if (keyAction != null && !keyAction.isEmpty()) {
							Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(keyAction));
							newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(newIntent);
						}
					}
				});
			}
			
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
	 
			// show it
			alertDialog.show();
		}
	}
	
	/**
	 * Fills a MemoryInfo snapshot from ActivityManager, or returns null without a context so that
	 * the callers can return -1.
	 */
	private static ActivityManager.MemoryInfo getDeviceMemoryInfo()
	{
		ActivityManager.MemoryInfo memoryInfo = null;
		
		Context context = ContextHolder.getContext();
		if (context != null) {
			memoryInfo = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(memoryInfo);
		}
		
		return memoryInfo;
	}
	
	private static Runtime getAppRuntimeInfo()
	{
		return Runtime.getRuntime();
	}
	
	public static long getDeviceUsedMemory()
	{
		long usedMemory = -1;
		ActivityManager.MemoryInfo memoryInfo = getDeviceMemoryInfo();
		if (memoryInfo != null) {
			// System-wide RAM in use in bytes, computed as total minus available.
			usedMemory = memoryInfo.totalMem - memoryInfo.availMem;
		}
		
		return usedMemory;
	}
	
	public static long getDeviceTotalMemory()
	{
		long totalMemory = -1;
		ActivityManager.MemoryInfo memoryInfo = getDeviceMemoryInfo();
		if (memoryInfo != null) {
			totalMemory = memoryInfo.totalMem;
		}
		
		return totalMemory;
	}
	
	public static long getAppUsedMemory()
	{
		long usedMemory = -1;
		Runtime runtime = getAppRuntimeInfo();
		if (runtime != null) {
			// Java heap in use by this process: memory the runtime has reserved minus its free
			// part. Native allocations are not counted.
			usedMemory = runtime.totalMemory() - runtime.freeMemory();
		}
		
		return usedMemory;
	}
	
	public static long getAppTotalMemory()
	{
		long totalMemory = -1;
		Runtime runtime = getAppRuntimeInfo();
		if (runtime != null) {
			// Heap currently reserved by the runtime, which is at most Runtime.maxMemory and can
			// grow over time.
			totalMemory = runtime.totalMemory();
		}
		
		return totalMemory;
	}
	
	/**
	 * Samples the aggregate first line of /proc/stat twice and returns busy time over total time
	 * across the gap, as a fraction from 0 to 1. toks[0] is the "cpu" label and tokens 1 to 8 are
	 * counters. For example, busy 300 then 330 and total 1000 then 1100 give 30/100 = 0.3. An
	 * IOException leaves the result at 0.
	 */
	private static float getCpuUsageUnsafe()
	{
		float usage = 0.0f;
		
		try {
	        RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
			
			String[] toks = reader.readLine().split(" +");  // Split on one or more spaces
			
			// busy time (user + nice + system) and the sum of the first eight counters
			long work1 = Long.parseLong(toks[1])
	                + Long.parseLong(toks[2]) 
	                + Long.parseLong(toks[3]);
			long total1 = Long.parseLong(toks[1])
	                + Long.parseLong(toks[2]) 
	                + Long.parseLong(toks[3]) 
	                + Long.parseLong(toks[4])
	                + Long.parseLong(toks[5])
	                + Long.parseLong(toks[6]) 
	                + Long.parseLong(toks[7])
	                + Long.parseLong(toks[8]);  

	        // The 100 ms pause lets the counters advance between samples. An interrupted sleep is
	        // ignored, and the second sample is still taken.
	        try {
	            Thread.sleep(100);

	        }
	        catch (Exception e) {}

	        // Rewinding the same open file re-reads /proc/stat, which the kernel regenerates on
	        // every read, so the counters are fresh.
	        reader.seek(0);
	        String load = reader.readLine();
	        reader.close();

			toks = load.split(" +");

			long work2 = Long.parseLong(toks[1])
					+ Long.parseLong(toks[2]) 
					+ Long.parseLong(toks[3]);
			long total2 = Long.parseLong(toks[1])
					+ Long.parseLong(toks[2]) 
					+ Long.parseLong(toks[3])
					+ Long.parseLong(toks[4]) 
					+ Long.parseLong(toks[5]) 
					+ Long.parseLong(toks[6])
					+ Long.parseLong(toks[7])
					+ Long.parseLong(toks[8]);  
			
			// A zero total delta, where no ticks elapsed, yields 0 instead of dividing by zero.
			if ((total2-total1) == 0) {
				usage = 0;
			} else {
				usage = (((float)(work2-work1))/((float)(total2-total1)));
			}
			
		}
		catch (IOException ex){
			ex.printStackTrace();
		}
		
		return usage;
	}
	
	public static float getCpuUsagePercentage()
	{
		// The value is the 0..1 fraction from getCpuUsageUnsafe, not multiplied by 100, so 0.3
		// means 30 percent.
		return Utility.getCpuUsageUnsafe();
	}

	/**
	 * Turns the first non-empty line of top output into integers by removing commas, the labels
	 * User, System, IOW and IRQ, and percent signs, then collapsing runs of spaces. For example,
	 * "User 5%, System 3%, IOW 0%, IRQ 0%" becomes "5 3 0 0" and then {5, 3, 0, 0}. Any other text
	 * left in the line makes parseInt throw NumberFormatException.
	 */
	private static int[] getCpuUsageSlow() {
    	int[] cpuUsageAsInt = null;
    	
	    String tempString = executeTop();
	    
    	tempString = tempString.replaceAll(",", "");
	    tempString = tempString.replaceAll("User", "");
	    tempString = tempString.replaceAll("System", "");
	    tempString = tempString.replaceAll("IOW", "");
	    tempString = tempString.replaceAll("IRQ", "");
	    tempString = tempString.replaceAll("%", "");
	    // Each pass turns a run of n spaces into ceil(n/2), so ten passes collapse runs of up to
	    // 1024 spaces to one.
	    for (int i = 0; i < 10; i++) {
	        tempString = tempString.replaceAll("  ", " ");
	    }
	    tempString = tempString.trim();
	    String[] myString = tempString.split(" ");
	    cpuUsageAsInt = new int[myString.length];
	    for (int i = 0; i < myString.length; i++) {
	        myString[i] = myString[i].trim();
	        cpuUsageAsInt[i] = Integer.parseInt(myString[i]);
	    }

		return cpuUsageAsInt;
	}

	/**
	 * Runs top once and returns its first non-empty output line, skipping the blank lines before
	 * it. The reader is closed and the process destroyed afterwards.
	 */
	private static String executeTop() {
		java.lang.Process process = null;
		BufferedReader in = null;
		String returnString = null;
		
		try {
		    process = Runtime.getRuntime().exec("top -n 1");
		    in = new BufferedReader(new InputStreamReader(process.getInputStream()));
		    while (returnString == null || returnString.contentEquals("")) {
		        returnString = in.readLine();
		    }
		} catch (IOException e) {
		    Log.e(LOGTAG, "error in getting first line of top");
		    e.printStackTrace();
		} finally {
		    try {
		        in.close();
		        process.destroy();
		    } catch (IOException e) {
		        Log.e(LOGTAG, "error in closing and destroying top process");
		        e.printStackTrace();
		    }
		}
		
		return returnString;
	}

	/**
	 * Hands out the stored token once. The first call while "sentTokenToServer" is false returns
	 * the "gcmToken" preference, or "" if unset, and sets the flag with a synchronous commit.
	 * Every later call then returns "" unless the flag is cleared elsewhere.
	 */
	public static String getCurrentGCMToken() {
		String gcmToken = "";
		
		Context context = ContextHolder.getContext();
		if (context != null) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	        boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
	        if (!sentToken) {
	        	gcmToken = sharedPreferences.getString("gcmToken", "");
	        	sharedPreferences.edit().putBoolean("sentTokenToServer", true).commit();
	        }
		}
		
		return gcmToken;
	}

	/**
	 * Posts a RuntimeException to the main looper two seconds ahead, so the crash happens on the
	 * main thread after this call has returned.
	 */
	public static void crashAppNow()
	{
        Runnable runnable = new Runnable() {
            public void run() {
            	throw new RuntimeException("1-2-Crash!!!");
            }
        };
        new Handler(Looper.getMainLooper()).postDelayed(runnable, 2000);
	}
	
	/**
	 * Cache of the last resolved deep link. Calls with a null intent reuse it, and it is replaced
	 * whenever a new intent is processed.
	 */
	private static DeepLinkData lastDeeplinkData = null;
	
	/**
	 * Carrier for one resolved deep link. The defaults mean "no data": referrer "web", empty
	 * strings for the campaign and install fields, isInstall false, and launchUrl null until a
	 * handler sets it.
	 */
	private static class DeepLinkData {
		public DeepLinkData() {
		}
		
		public String launchUrl;
		public String referrer = "web";
		public String campaignId = "";

		public String installChannel = "";
		public String installFeature = "";
		public String installTags = "";
		public String installCampaign = "";
		public String installStage = "";
		public String installCreationSource = "";
		public String installReferringLink = "";
		public String installLinkId = "";

		public boolean isInstall = false;
	}
	

    /**
     * Reads app link data from the current activity's intent. A result is kept only when referer
     * data is present. Then the referrer becomes "facebook" and the campaign ID is the referer's
     * "app_name". A target without referer data yields null, so the later handlers are tried.
     */
    private static DeepLinkData handleFacebookDeepLink(Intent newIntent) {
    	DeepLinkData result = null;
    	
    	Context context = ContextHolder.getContext();
    	final Activity activity = ContextHolder.getCurrentActivity();
		if (context != null && activity != null) {
			AppLinkData appLinkData = AppLinkData.createFromActivity(activity);
			if (appLinkData != null) {
				result = new DeepLinkData();
				result.launchUrl = appLinkData.getTargetUri().toString();

				if (appLinkData.getRefererData() != null) {
					result.referrer = "facebook";
					result.campaignId = appLinkData.getRefererData().getString("app_name");
				} else {
					result = null;
				}
			}
		}
    	
    	return result;
    }
    
    // This need to be handled asynchronously.
    private static void handleFacebookDeferredDeepLink() { 
    	Context context = ContextHolder.getContext();
    	final Activity activity = ContextHolder.getCurrentActivity();
		if (context != null && activity != null) {
			// The SDK calls back later, so the result is sent straight to nativeDeeplink instead
			// of being returned or cached in lastDeeplinkData.
			AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
				@Override
				public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
					// Process app link data
					if (appLinkData != null) {
						try {
							DeepLinkData result = new DeepLinkData();
							result.launchUrl = appLinkData.getTargetUri().toString();

							result.referrer = "facebook";
							result.campaignId = appLinkData.getRefererData().getString("app_name");

							nativeDeeplink(result.launchUrl, result.referrer, result.installChannel, result.installFeature, result.installTags,
									result.installCampaign, result.installStage, result.installCreationSource, 
									result.installReferringLink, result.installLinkId, result.campaignId, result.isInstall);
						} catch (UnsatisfiedLinkError e) {
							Log.e(LOGTAG, "nativeDeeplink", e);
						}
					}
				}
			});
		}
    }
    
    /**
     * Builds a DeepLinkData only when the session reports that a Branch link was clicked.
     * launchUrl comes from "$deeplink_path", and each optional key fills its field only when
     * present. Any JSON error, such as a missing "$deeplink_path", is logged and yields null.
     */
    private static DeepLinkData fillBranchDeepLink(JSONObject sessionParams) {
    	DeepLinkData result = null;
    	if (sessionParams != null) {
    		try {
    			if (sessionParams.has("+clicked_branch_link") && sessionParams.getBoolean("+clicked_branch_link") == true) {
	    			result = new DeepLinkData();
	    			result.launchUrl = sessionParams.getString("$deeplink_path");				
				
					result.referrer = "Branch";
					// Only the presence of the key is tested, so isInstall is set whatever value
					// it holds.
					if (sessionParams.has("+is_first_session")) {
						result.isInstall = true;
					}
					if (sessionParams.has("~campaign")) {
						result.campaignId = sessionParams.getString("~campaign");
					}
					if (sessionParams.has("~channel")) {
						result.installChannel = sessionParams.getString("~channel");
					}
					if (sessionParams.has("~feature")) {
						result.installFeature = sessionParams.getString("~feature");
					}
					if (sessionParams.has("~tags")) {
						// The tag array is flattened by removing the leading "[", the trailing "]"
						// and every double quote, so ["a","b"] becomes a,b.
						result.installTags = sessionParams.getJSONArray("~tags").toString().replaceAll("(^\\[|\\]$|\")", "");
					}
					// "~campaign" fills both campaignId and installCampaign with the same value.
					if (sessionParams.has("~campaign")) {
						result.installCampaign = sessionParams.getString("~campaign");
					}
					if (sessionParams.has("~stage")) {
						result.installStage = sessionParams.getString("~stage");
					}
					if (sessionParams.has("~creation_source")) {
						result.installCreationSource = sessionParams.getString("~creation_source");
					}
					if (sessionParams.has("~referring_link")) {
						result.installReferringLink = sessionParams.getString("~referring_link");
					}
					if (sessionParams.has("~id")) {
						result.installLinkId = sessionParams.getString("~id");
					}
				}
			} catch (Exception e) {
				Log.e(LOGTAG, "fillBranchDeepLink", e);
				result = null;
			}
    	}
    	
    	return result;
    }
    
    /**
     * Without new intent data, the latest referring params are read synchronously and parsed. With
     * data, a session is started for that URI and null is returned at once. Any link found then
     * goes only to nativeDeeplink, not to the cache.
     */
    private static DeepLinkData handleBranchDeepLink(Intent newIntent) {
    	DeepLinkData result = null;
    	
    	Context context = ContextHolder.getContext();
    	Activity activity = ContextHolder.getCurrentActivity();
		if (context != null && activity != null) {
			if (newIntent == null || newIntent.getData() == null) {
				// This is the eligible state, where to retrive the branch deeplink from the BranchSDK.
				JSONObject sessionParams = Branch.getInstance().getLatestReferringParams();
				result = fillBranchDeepLink(sessionParams);
			} else {
				// A new intent with data: initialize the Branch session with its URI.
				Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
				   @Override
				   public void onInitFinished(JSONObject sessionParams, BranchError error) {
					   if (error == null) {
						   DeepLinkData result = fillBranchDeepLink(sessionParams);
						   if (result != null) {
							   try {
								   nativeDeeplink(result.launchUrl, result.referrer, result.installChannel, result.installFeature, result.installTags,
										result.installCampaign, result.installStage, result.installCreationSource, 
										result.installReferringLink, result.installLinkId, result.campaignId, result.isInstall);
							   } catch (UnsatisfiedLinkError e) {
								   Log.e(LOGTAG, "nativeDeeplink", e);
							   }
						   }
					   } else {
						   Log.e(LOGTAG, "Branch Initialization Error " + error.getMessage());
					   }
				   }
				}, newIntent.getData());
				// Note: In this case null is returned, the deeplink is passed to nativeDeeplink asynchronously.
			}
		}
    	
    	return result;
    }
    
    // Initializes the Branch session and passes any resulting deeplink to nativeDeeplink.
    public static void handleBranchDeferredDeepLink() { 
    	// Results reach only nativeDeeplink from the callback, never lastDeeplinkData, so the
    	// getLaunch getters do not see them. An initialization error is only logged.
    	Context context = ContextHolder.getContext();
    	final Activity activity = ContextHolder.getCurrentActivity();
		if (context != null && activity != null) {
			Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
				@Override
				public void onInitFinished(JSONObject sessionParams, BranchError error) {
					if (error == null) {
						DeepLinkData result = fillBranchDeepLink(sessionParams);
						if (result != null) {
							try {
								nativeDeeplink(result.launchUrl, result.referrer, result.installChannel, result.installFeature, result.installTags,
										result.installCampaign, result.installStage, result.installCreationSource, 
										result.installReferringLink, result.installLinkId, result.campaignId, result.isInstall);
							} catch (UnsatisfiedLinkError e) {
								Log.e(LOGTAG, "nativeDeeplink", e);
							}
						}
					} else {
						Log.e(LOGTAG, "Branch Initialization Error " + error.getMessage());
					}
				}
			}, activity);
		}
    }

    /**
     * Reads the activity's current intent rather than newIntent and requires both intent data and
     * a "uri" extra. The launch URL comes from that extra. The "zion_source" and "cid" extras
     * override the referrer and campaign ID when present.
     */
    private static DeepLinkData handleAppBoyDeepLink(Intent newIntent) {
    	DeepLinkData result = null;
    	
    	Context context = ContextHolder.getContext();
    	Activity activity = ContextHolder.getCurrentActivity();
		if (context != null && activity != null) {
			Intent intent = activity.getIntent();
			if (intent != null && intent.getData() != null && intent.hasExtra("uri")) {
				result = new DeepLinkData();
				result.launchUrl = intent.getStringExtra("uri");
				if (intent.hasExtra("zion_source")) {
					result.referrer = intent.getStringExtra("zion_source");
				}
				if (intent.hasExtra("cid")) {
					result.campaignId = intent.getStringExtra("cid");
				}
			}
		}
    	
    	return result;
    }
    
    // Handling regular deep link
    private static DeepLinkData handleRegularDeepLink(Intent newIntent) {
    	DeepLinkData result = null;
    	
    	Context context = ContextHolder.getContext();
    	Activity activity = ContextHolder.getCurrentActivity();
		if (context != null && activity != null) {
	    	Intent intent = null;
	    	// A null newIntent means the launch intent is read from the activity.
	    	if (newIntent == null) {
	    		// This is the eligible state, to retrive the launch deeplink from the intent
	    		intent = activity.getIntent();
			} else {
				// A new incoming intent is handled instead of the launch intent.
				intent = newIntent;
			}
			
			if (intent != null && intent.getData() != null) {
				final PackageManager packageManager = activity.getPackageManager();
	
				// Querying with the intent itself checks that at least one activity resolves it
				// before it is accepted as a link.
				final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
				if (list == null || list.size() <= 0) {
					// "No activities registered for this action."
				} else {
					// "there is registered activity"
					// Note: The url scheme is handled for all apps (not only landevia scheme).
					result = new DeepLinkData();
					
					if ("landevia".equalsIgnoreCase(intent.getData().getScheme())) {
						String currentScheme = String.format("%s://", intent.getData().getScheme());
						String newUri = intent.getDataString().replace(currentScheme, "https://");
						result.launchUrl = Uri.parse(newUri).toString();
					} else {
						// Any other scheme is passed through unchanged. A result is produced for
						// every URI that some activity resolves, not only for landevia links.
						result.launchUrl = intent.getDataString();
					}
				}
			}
		}
		
		return result;
    }
    
    private static DeepLinkData getDeepLinkData(Intent newIntent) {
    	DeepLinkData result = null;
    	
    	// Recomputes when nothing is cached or a new intent arrives, trying the four handlers in
    	// order and keeping the first non-null result. A null intent with a cached result returns
    	// the cache without touching any handler.
    	if (lastDeeplinkData == null || newIntent != null) {
	    	// The order of the processing is important here we need to process in the following order
	    	result = handleFacebookDeepLink(newIntent);
	    	if (result == null) {
	    		result = handleBranchDeepLink(newIntent);
	    		if (result == null) {
	    			result = handleAppBoyDeepLink(newIntent);
	    			if (result == null) {
	    				result = handleRegularDeepLink(newIntent);
	    			}
	    		}
	    	}
	    	// Overwrites even with null, so a new intent without a link clears the earlier cached
	    	// link. A cached null is retried on the next call, because the test above treats it as
	    	// empty.
	    	lastDeeplinkData = result;
    	} else {
    		result = lastDeeplinkData;
    	}
    	
    	return result;
    }
    
    // Returns the launch URI of the current deeplink, or an empty string if there is none.
	public static String getLaunchURI()
	{
		String launchUri = "";
		
		// An empty string is returned when no handler found a link.
		DeepLinkData deepLinkData = getDeepLinkData(null);
		if (deepLinkData != null) {
			launchUri = deepLinkData.launchUrl;
		}
		
		// The Branch retry reports only through nativeDeeplink, so this call still returns "" and
		// any link arrives later.
		if (deepLinkData == null) {
			// Give it another try in case that the intent is not ready on the first time.
			handleBranchDeferredDeepLink();
		}

		Log.d(LOGTAG,"getLaunchURI launchUri: " + launchUri);
		
		return launchUri;
	}
	
	public static String getLaunchURIReferrer()
	{	
		// Each getter below calls getDeepLinkData(null). After the first success they all read the
		// same cached object; until then each call may run the handlers again.
		String referrer = "web";
		DeepLinkData deepLinkData = getDeepLinkData(null);
		if (deepLinkData != null) {
			referrer = deepLinkData.referrer;
		}
		
		Log.d(LOGTAG,"getLaunchURIReferrer referrer: " + referrer);		
		return referrer;
	}
    
	public static String getLaunchURICampaignId()
	{	
		String campaignId = "";
		DeepLinkData deepLinkData = getDeepLinkData(null);
		if (deepLinkData != null) {
			campaignId = deepLinkData.campaignId;
		}
		
		Log.d(LOGTAG,"getLaunchURICampaignId campaignId: " + campaignId);		
		return campaignId;
	}	
	
	public static String getLaunchInstallChannel()
	{	
		String installChannel = "";
		
		DeepLinkData deepLinkData = getDeepLinkData(null);
		if (deepLinkData != null) {
			installChannel = deepLinkData.installChannel;
		}
		
		Log.d(LOGTAG,"getLaunchInstallChannel installChannel: " + installChannel);		
		return installChannel;
	}
	
	public static String getLaunchInstallFeature()
	{	
		String installFeature = "";

		DeepLinkData deepLinkData = getDeepLinkData(null);
		if (deepLinkData != null) {
			installFeature = deepLinkData.installFeature;
		}

		Log.d(LOGTAG,"getLaunchInstallFeature installFeature: " + installFeature);		
		return installFeature;
	}
	
	public static String getLaunchInstallTags()
	{	
		String installTags = "";
		
		DeepLinkData deepLinkData = getDeepLinkData(null);
		if (deepLinkData != null) {
			installTags = deepLinkData.installTags;
		}
		
		Log.d(LOGTAG,"getLaunchInstallTags installTags: " + installTags);		
		return installTags;
	}
	
	public static String getLaunchInstallCampaign()
	{	
		String installCampaign = "";
		
		DeepLinkData deepLinkData = getDeepLinkData(null);
		if (deepLinkData != null) {
			installCampaign = deepLinkData.installCampaign;
		}
		
		Log.d(LOGTAG,"getLaunchInstallCampaign installCampaign: " + installCampaign);		
		return installCampaign;
	}
	
	public static String getLaunchInstallStage()
	{	
		String installStage = "";
		
		DeepLinkData deepLinkData = getDeepLinkData(null);
		if (deepLinkData != null) {
			installStage = deepLinkData.installStage;
		}
		
		Log.d(LOGTAG,"getLaunchInstallStage installStage: " + installStage);		
		return installStage;
	}
	
	public static String getLaunchInstallCreationSource()
	{	
		String installCreationSource = "";
		
		DeepLinkData deepLinkData = getDeepLinkData(null);
		if (deepLinkData != null) {
			installCreationSource = deepLinkData.installCreationSource;
		}
		
		Log.d(LOGTAG,"getLaunchURICampaignId installCreationSource: " + installCreationSource);		
		return installCreationSource;
	}
	
	public static String getLaunchInstallReferringLink()
	{	
		String installReferringLink = "";
		
		DeepLinkData deepLinkData = getDeepLinkData(null);
		if (deepLinkData != null) {
			installReferringLink = deepLinkData.installReferringLink;
		}
		
		Log.d(LOGTAG,"getLaunchInstallReferringLink installReferringLink: " + installReferringLink);		
		return installReferringLink;
	}
	
	public static String getLaunchInstallLinkId()
	{	
		String installLinkId = "";
		
		DeepLinkData deepLinkData = getDeepLinkData(null);
		if (deepLinkData != null) {
			installLinkId = deepLinkData.installLinkId;
		}
		
		Log.d(LOGTAG,"getLaunchInstallLinkId installLinkId: " + installLinkId);		
		return installLinkId;
	}
	
	/**
	 * Native entry point that receives every resolved deep link. The argument order must match the
	 * native declaration, and campaignId comes after the install fields.
	 */
	public static native void nativeDeeplink(String launchUrl, String referrer, String installChannel, String installFeature, String installTags, String installCampaign, String installStage, String installCreationSource, String installReferringLink, String installLinkId, String campaignId, boolean isInstall);
	
	public static void onNewIntent(Intent intent) {
		// intent must not be null, because its data is read for this log line before anything
		// else.
		Log.d(LOGTAG,"onNewIntent intent: " + intent + " data: " + intent.getData());
		
		final Activity activity = ContextHolder.getCurrentActivity();
		if (activity != null) {
			try {
				// Passing the intent bypasses the cache and replaces it, then a found link is
				// forwarded to native code.
				DeepLinkData deepLinkData = getDeepLinkData(intent);
				if (deepLinkData != null) {
					Log.d(LOGTAG,"getLaunchURI launchUri: " + deepLinkData.launchUrl);
					Utility.nativeDeeplink(deepLinkData.launchUrl, deepLinkData.referrer, deepLinkData.installChannel, deepLinkData.installFeature, deepLinkData.installTags,
							deepLinkData.installCampaign, deepLinkData.installStage, deepLinkData.installCreationSource, 
							deepLinkData.installReferringLink, deepLinkData.installLinkId, deepLinkData.campaignId, deepLinkData.isInstall);
				}
			} catch (UnsatisfiedLinkError e) {
				Log.e(LOGTAG, "nativeDeeplink", e);
				// When native code is not loaded, the intent is stored on the activity so that
				// later reads of getIntent see it.
				activity.setIntent(intent);
			}
		}
	}
	
	public static native void nativeOnLowMemory();
	
	public static void onLowMemory() {
		try {
			nativeOnLowMemory();
		} catch (UnsatisfiedLinkError e) {
			Log.e(LOGTAG, "nativeOnLowMemory", e);
		}
	}
	
	/**
	 * Reads text with the platform default charset. Every line, including the last, ends with
	 * "\n", so "a\r\nb" yields "a\nb\n". Closing the reader on success also closes the stream.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {   
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));     
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		reader.close();     
		return sb.toString(); 
	} 
	 
	public static String getStringFromFile(String filePath) throws Exception {
		File file = new File(filePath);
	    // The stream is closed here only when reading succeeds; on success convertStreamToString
	    // has already closed it through its reader.
	    FileInputStream fin = new FileInputStream(file);
	    String ret = convertStreamToString(fin);
	    fin.close();    
	    return ret; 
	}
	
	public static native String nativeGetLocalConfig();
	
	/**
	 * Asks native code for the config string first and parses it into JSON. A null string gives
	 * null, and a parse failure is logged and gives null.
	 */
	public static JSON getLocalConfig() {
		JSON result = null;
		try {
			String localConfigStr = Utility.nativeGetLocalConfig();
			if (localConfigStr != null) {
				result = new JSON(localConfigStr);
			}
		} catch (IOException e) {
			Log.e(LOGTAG, "Json parse error", e);
		} catch (UnsatisfiedLinkError e) {
			Log.e(LOGTAG, "nativeGetLocalConfig", e);
			try {
				// Only when the native method is missing does it fall back to a "localconfig" file
				// in a fixed folder under external storage. If that file is absent, the result
				// stays null.
				final File configFile = new File(Utility.getExternalStorageDirectory() + "/JauntVideos", "localconfig");
				if (configFile.exists()) {
					String localConfigStr = getStringFromFile(configFile.getAbsolutePath());
					result = new JSON(localConfigStr);
				}
			} catch (Exception fileException) {
				Log.e(LOGTAG, "Json parse error", fileException);
			}
		}
		
		return result;
	}
	
	public static native void nativeOnIdle();
	
	/**
	 * Routes idle events from the detector to native code.
	 */
	public static void onIdleDetected() {
		try {
			nativeOnIdle();
		} catch (UnsatisfiedLinkError e) {
			Log.e(LOGTAG, "nativeOnIdle", e);
		}
	}

	/**
	 * Creates the detector on the first call only, so thresholds and durations from later calls
	 * are ignored. Every call resumes it with a new listener that routes idle events through
	 * onIdleDetected.
	 */
	public static void enableIdleStateDetection(final float threshold, long durationMillis) {
		Context context = ContextHolder.getContext();
		if (context != null) {
			if (mIdleStateDetector == null) {
				Log.d(LOGTAG,"starting mIdleStateDetector: " + threshold);
				// The detector gets a handler on the main looper, whatever thread enabled it.
				mIdleStateDetector = new IdleStateDetector((SensorManager)context.getSystemService(Context.SENSOR_SERVICE), new Handler(Looper.getMainLooper()), threshold, durationMillis);
			}

			if (mIdleStateDetector != null) {
				mIdleStateDetector.resume(new IdleStateDetector.IdleStateListener() {
					@Override
					public void onIdle() {
						Utility.onIdleDetected();
					}
				});
			}
		}
	}
	
	/**
	 * Pausing keeps the detector for a later enable. Calling this before any enable does nothing.
	 */
	public static void disableIdleStateDetection() {
		if (mIdleStateDetector != null) {
			mIdleStateDetector.pause();
		}
	}

	public static boolean hasPermission(String permission) {
		boolean result = false;

		Context context = ContextHolder.getContext();
		if (context != null) {
			// False without a context; otherwise true only when the permission is granted.
			result = (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
		}

		return result;
	}

	/**
	 * Does nothing when the permission is already granted. Otherwise it shows an explanation when
	 * the platform asks for a rationale. It requests the permission directly the first time, or
	 * sends the user to settings when it was requested before and no rationale is wanted.
	 */
	public static void checkRequiredPermission(String permission) {
		Context context = ContextHolder.getContext();
		Activity activity = ContextHolder.getCurrentActivity();
		if (context != null && activity != null) {
			if (!hasPermission(permission)) {
				// Should we show an explanation?
				if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
					showPermissionsAlertDialog(permission, false);
				} else {
					// The first request is recorded in the "appPreference" file under
					// "permissionRequested_" plus the permission name, and the commit happens
					// right after the request.
					boolean permissionRequestedBefore = context.getSharedPreferences("appPreference", Context.MODE_PRIVATE).getBoolean("permissionRequested_" + permission, false);
					if (!permissionRequestedBefore) {
						Log.d(LOGTAG,"requesting permission for: " + permission);
						// Request code 12 is also used by the dialog's OK button, so results from
						// both paths arrive under one code.
						ActivityCompat.requestPermissions(activity, new String[]{permission}, 12);
						context.getSharedPreferences("appPreference", Context.MODE_PRIVATE).edit().putBoolean("permissionRequested_" + permission, true).commit();
					} else {
						// The permission was requested before and no rationale is shown, so the user must go to settings.
						Log.d(LOGTAG,"User has denied permission: " + permission + " for ever!!!!");
						showPermissionsAlertDialog(permission, true);
					}
				}
			}
		}
	}

	/**
	 * The title, message and settings label come from string resources looked up by name at run
	 * time, so these resources must exist in this package.
	 */
	public static void showPermissionsAlertDialog(final String permission, final boolean gotoSettings) {
		final Context context = ContextHolder.getContext();
		final Activity activity = ContextHolder.getCurrentActivity();
		if (context != null && activity != null) {
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

			// set dialog message
			alertDialogBuilder.setCancelable(false);

			int permissionRequiredId = context.getResources().getIdentifier("premission_required", "string", getPackageName());
			alertDialogBuilder.setTitle(context.getString(permissionRequiredId));
			// Keeps the text after the last dot, so "android.permission.CAMERA" looks up
			// "CAMERA_premission_required_message".
			String permissionNormalizedName = permission.substring(permission.lastIndexOf(".") + 1);
			int permissionRequiredMessageFormatId = context.getResources().getIdentifier(permissionNormalizedName + "_premission_required_message", "string", getPackageName());
			alertDialogBuilder.setMessage(context.getString(permissionRequiredMessageFormatId));

			// The settings variant opens this app's details screen; the other variant requests the
			// permission again with code 12.
			if (gotoSettings) {
				int gotoSettingsId = context.getResources().getIdentifier("go_to_settings", "string", getPackageName());
				alertDialogBuilder.setPositiveButton(context.getString(gotoSettingsId), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent i = new Intent();
						i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						i.setData(Uri.parse("package:" + getPackageName()));
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}
				});
			} else {
				alertDialogBuilder.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ActivityCompat.requestPermissions(activity, new String[] {permission}, 12);
					}
				});
			}

			// The builder is prepared on the calling thread, and only creating and showing the
			// dialog is posted, so both happen on the UI thread.
			activity.runOnUiThread(new Runnable(){
				public void run() {
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();
				}
			});
		}
	}
	
	/**
	 * Registers a public content entry keyed by url with Branch and lists it for search indexing.
	 * Nothing happens without a context.
	 */
	public static void addTitleToIndex(String url, String title, String description) {
		Context context = ContextHolder.getContext();
		if (context != null) {
			BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
			.setCanonicalIdentifier(url)
			.setTitle(title)
			.setContentDescription(description)
			.setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC);
			
			branchUniversalObject.listOnGoogleSearch(context);
		}
	}

	public static void vibrate(float durationSec)
	{
		Vibrator vibrator = (Vibrator) ContextHolder.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		// Seconds are converted to whole milliseconds by truncation, so 0.25 gives 250 and 0.0005
		// gives 0.
		vibrator.vibrate((long) (durationSec * 1000));
	}

	public static native void nativeDuckAudio(boolean duck);

	public static native void nativeOnVolumeChanged(float volume);
}
