/*
 * Decides on each launch whether to ask the user to rate the app, keeping its counters in static
 * fields mirrored to private SharedPreferences named after the package. appLaunched must be the
 * first call: it stores the context every other method reads, loads saved values, counts this
 * launch and shows the prompt only when enough days and launches have passed, no answer was given
 * for this version and a network is connected. A change of versionCode resets all counters and
 * flags. The dialog's buttons set the rated or declined flag and save at once.
 */
package gpr.apps.hkguns;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.format.DateUtils;

import java.util.Date;

public class AppRater {
	private static final boolean DEBUG = false;
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int USES_UNTIL_PROMPT = 3;
	private final static String APPIRATER_FIRST_USE_DATE = "APPIRATER_FIRST_USE_DATE";
	private final static String APPIRATER_USE_COUNT = "APPIRATER_USE_COUNT";
	private final static String APPIRATER_CURRENT_VERSION = "APPIRATER_CURRENT_VERSION";
	private final static String APPIRATER_RATED_CURRENT_VERSION = "APPIRATER_RATED_CURRENT_VERSION";
	private final static String APPIRATER_DECLINED_TO_RATE = "APPIRATER_DECLINED_TO_RATE";

	// First Use Date
	private static Date mFirstUseDate;

	// Application Use Count
	private static int mUseCount;

	// Application Version
	private static int mCurrentVersion;

	// Application Rating
	private static boolean mRatedCurrentVersion;

	// Application Decline
	private static boolean mDeclinedToRate;

	// Contexto de la aplicacion en ejecucion
	private static Context mContext;

	// Local Datos
	static SharedPreferences.Editor editor;
	static SharedPreferences prefs;

	/********************************************************
	 * This should be called first thing from the main screen of the app. If you
	 * have a splash screen it should be called immediately after the splash
	 * finishes; otherwise it should be called upon entry to the main screen.
	 * 
	 * @param context
	 *            The main screen's Activity, which shows the rating dialog.
	 */
	public static void appLaunched(Context context) {
		// Stored statically; loadSettings, saveSettings and connectedToNetwork all read it, so
		// none of them may run before this line.
		mContext = context;
		loadSettings();
		// Must follow loadSettings so the count and version comparison start from saved values,
		// and must precede the condition check, which needs mFirstUseDate set.
		incrementUseCount();
		// Example: launches on days 0, 1 and 4 of one version give a count of 3 and more than 3
		// days elapsed on the third, so the prompt shows if online; three launches on day 0 do
		// not.
		if (ratingConditionsHaveBeenMet() && connectedToNetwork()) {
			showRatingAlert(mContext, editor);
		}
	}

	// Update Application Use Count
	private static void incrementUseCount() {
		// Stays -1 if the package lookup fails, since the catch is empty.
		int newVersionCode = -1;
		try {
			newVersionCode = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// A stored version of -1 is adopted as the current code without resetting the counters. On
		// a first run nothing is stored, so mCurrentVersion is 0, differs from a real versionCode
		// and takes the reset branch with a count of 1.
		if (mCurrentVersion == -1) {
			mCurrentVersion = newVersionCode;
		}
		if (mCurrentVersion == newVersionCode) {
			// A first-use date saved as -1 loads as null; setting it here keeps
			// ratingConditionsHaveBeenMet from dereferencing null.
			if (mFirstUseDate == null) {
				mFirstUseDate = new Date();
			}
			mUseCount++;
		} else {
			// A new versionCode starts a fresh cycle: the clock, the count and both answer flags
			// reset, so a user who rated or declined an older version can be asked again.
			mCurrentVersion = newVersionCode;
			mFirstUseDate = new Date();
			mUseCount = 1;
			mRatedCurrentVersion = false;
			mDeclinedToRate = false;
		}
		// Saves on every launch, so the count survives even when no prompt is shown.
		saveSettings();
	}

	// Check Internet Connection
	private static boolean connectedToNetwork() {
		ConnectivityManager conMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

		return activeNetwork != null && activeNetwork.isAvailable()
				&& activeNetwork.isConnected();
	}

	// Check if Dialog is needed to show
	private static boolean ratingConditionsHaveBeenMet() {
		Date now = new Date();
		long timeFromFirstUse = now.getTime() - mFirstUseDate.getTime();
		long timeUntilPromptInMilliseconds = DAYS_UNTIL_PROMPT
				* DateUtils.DAY_IN_MILLIS;

		// Needs at least DAYS_UNTIL_PROMPT days elapsed, 3 × DAY_IN_MILLIS = 259,200,000 ms, and
		// at least USES_UNTIL_PROMPT launches, with neither flag set. If the clock is set back
		// before the first-use date, elapsed time is negative and the prompt waits.
		return !(timeFromFirstUse < timeUntilPromptInMilliseconds)
				&& mUseCount >= USES_UNTIL_PROMPT && !mDeclinedToRate
				&& !mRatedCurrentVersion;
	}

	/**
	 * Public, but the button handlers call saveSettings, which reads the static mContext, so
	 * appLaunched must have run first. The mContext parameter shadows the static field and is what
	 * the dialog and store intent use.
	 */
	public static void showRatingAlert(final Context mContext,
			final SharedPreferences.Editor editor) {
		final AlertDialog popup = new AlertDialog.Builder(mContext).create();
		popup.setTitle("Please rate " + mContext.getString(R.string.app_name));
		popup.setMessage("If you like " + mContext.getString(R.string.app_name)
				+ ", please take a moment to rate it.\n\nThanks for your support!");
		popup.setIcon(R.drawable.ic_launcher);

		// Declining sets a flag that blocks further prompts until the versionCode changes. Closing
		// the dialog with the back key runs neither handler, so no flag is set and the next
		// qualifying launch asks again.
		popup.setButton(AlertDialog.BUTTON_NEGATIVE, "No, thanks!",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDeclinedToRate = true;
						saveSettings();
						popup.dismiss();
					}
				});
		popup.setButton(AlertDialog.BUTTON_POSITIVE, "Ok !",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id="
										+ mContext.getPackageName())));
						// Set after the store page is launched, so it records the tap on Ok, not
						// whether a rating was made.
						mRatedCurrentVersion = true;
						saveSettings();
						popup.dismiss();
					}
				});
		popup.show();
	}

	private static void loadSettings() {
		SharedPreferences settings = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		// Values are read only once the first-use key exists, which happens after the first
		// saveSettings; otherwise the static fields keep what they hold.
		if (settings.contains(APPIRATER_FIRST_USE_DATE)) {
			// -1 is the value saveSettings writes for a null date, and it leaves mFirstUseDate
			// unchanged here.
			long value = settings.getLong(APPIRATER_FIRST_USE_DATE, -1L);
			if (value != -1L) {
				mFirstUseDate = new Date(value);
			}
			mUseCount = settings.getInt(APPIRATER_USE_COUNT, 0);
			mCurrentVersion = settings.getInt(APPIRATER_CURRENT_VERSION, 0);
			mRatedCurrentVersion = settings.getBoolean(
					APPIRATER_RATED_CURRENT_VERSION, false);
			mDeclinedToRate = settings.getBoolean(APPIRATER_DECLINED_TO_RATE,
					false);
		}
	}

	private static void saveSettings() {
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// Writes -1 when there is no first-use date, matching the value loadSettings checks for.
		long timeToSave = -1L;
		if (mFirstUseDate != null) {
			timeToSave = mFirstUseDate.getTime();
		}
		editor.putLong(APPIRATER_FIRST_USE_DATE, timeToSave);
		editor.putInt(APPIRATER_USE_COUNT, mUseCount);
		editor.putInt(APPIRATER_CURRENT_VERSION, mCurrentVersion);
		editor.putBoolean(APPIRATER_RATED_CURRENT_VERSION,
				mRatedCurrentVersion);
		editor.putBoolean(APPIRATER_DECLINED_TO_RATE, mDeclinedToRate);
		// commit writes synchronously, so the values are stored before this method returns.
		editor.commit();
	}
}
