/*
 * Exercises the options menu and the rate prompt on Main. Settings are opened from the menu, the
 * started intent must name Preferences, and that activity is built from the intent. Saved values
 * are read back from the default shared preferences, and Main picks them up when it is paused and
 * resumed. The other tests cover the about dialog, sharing, and the web and market links with and
 * without a network. They also cover when the rate prompt appears, seeded by writing its counters
 * before launch.
 */
package gpr.apps.hkguns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private static void offline() {
		// A null active network is how these tests make the app act offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static String opened(final Main main) {
		return shadowOf(main).getNextStartedActivity().getDataString();
	}

	/**
	 * Consumes the started intent, so a later opened() call sees only the activities started after
	 * settings.
	 */
	private static ActivityController<Preferences> preferences(final Main main) {
		shadowOf(main).clickMenuItem(R.id.settings);
		final Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Preferences.class, intent).setup();
	}

	@Test
	public void settingsSaveAndMainUsesThemOnResume() throws Exception {
		final Main main = Launch.gun(0);
		final Preferences screen = preferences(main).get();
		final View seek = screen.findViewById(R.id.linearsSeekBar);
		// Unchecking vibration and toggling shake off hides the sensitivity bar; toggling shake
		// back on shows it again.
		screen.findViewById(R.id.vibrate_check).performClick();
		screen.findViewById(R.id.shake_check).performClick();
		assertEquals(View.GONE, seek.getVisibility());
		screen.findViewById(R.id.shake_check).performClick();
		assertEquals(View.VISIBLE, seek.getVisibility());
		((SeekBar) screen.findViewById(R.id.seekBar)).setProgress(20);
		assertEquals("21", ((TextView) screen.findViewById(R.id.text_value)).getText().toString());
		screen.findViewById(R.id.save_button).performClick();
		assertTrue(screen.isFinishing());
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		// Each default passed to the read is the opposite of the expected value, so a pass proves
		// the value was really stored.
		assertFalse(prefs.getBoolean("vibration", true));
		assertTrue(prefs.getBoolean("shaketofire", false));
		assertEquals(10, prefs.getInt("sensibility", 0));

		// Pausing and resuming through instrumentation makes Main pick up the saved settings. A
		// touch still fires, but with vibration off the vibrator records 0 ms.
		final Instrumentation host = ((ActivityThread) RuntimeEnvironment.getActivityThread())
				.getInstrumentation();
		host.callActivityOnPause(main);
		host.callActivityOnResume(main);
		GunTest.touch(main, MotionEvent.ACTION_DOWN);
		assertEquals("Bullets 11/12", GunTest.bullets(main));
		assertEquals(0, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE))
				.getMilliseconds());
	}

	@Test
	public void leavingTheSettingsStoresThem() throws Exception {
		// Pausing the settings screen stores its state without Save. One click from the default
		// turns shake-to-fire off, which the default of true in the read would otherwise hide.
		final ActivityController<Preferences> screen = preferences(Launch.main());
		screen.get().findViewById(R.id.shake_check).performClick();
		screen.pause();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(screen.get())
				.getBoolean("shaketofire", true));
	}

	@Test
	public void aboutShowsTheVersionAndOpensLinksOnlyOnline() throws Exception {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		final Main main = Launch.main();
		shadowOf(main).clickMenuItem(R.id.about);
		final AboutDialog about = (AboutDialog) ShadowDialog.getLatestDialog();
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.textVersion)).getText());
		assertTrue(((TextView) about.findViewById(R.id.titleCopy)).getText().toString()
				.contains("2011-" + Calendar.getInstance().get(Calendar.YEAR)));
		about.findViewById(R.id.moreAnimals).performClick();
		assertEquals("market://details?id=gpr.apps.animals", opened(main));
		// The second link is clicked after going offline; it must start no activity.
		offline();
		about.findViewById(R.id.imgFacebook).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void shareOpensTheEmailChooser() throws Exception {
		final Main main = Launch.main();
		shadowOf(main).clickMenuItem(R.id.share);
		final Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		final Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:", email.getDataString());
		assertEquals("Check out \"H&K Guns\"", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
				.contains("https://market.android.com/details?id=gpr.apps.hkguns"));
	}

	@Test
	public void facebookAndMoreOpenTheirAddressesAndHideOffline() throws Exception {
		Main main = Launch.main();
		shadowOf(main).clickMenuItem(R.id.facebook);
		assertEquals("http://www.social.example/sampleapps", opened(main));
		shadowOf(main).clickMenuItem(R.id.more);
		assertEquals("market://search?q=pub:%22Sample%20Developer%22", opened(main));
		offline();
		main = Launch.main();
		// A fresh MenuBuilder is filled by onCreateOptionsMenu after going offline. Offline hides
		// the three network items but keeps about.
		final Menu menu = new MenuBuilder(main);
		main.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.facebook).isVisible() || menu.findItem(R.id.share).isVisible()
				|| menu.findItem(R.id.more).isVisible());
		assertTrue(menu.findItem(R.id.about).isVisible());
	}

	// The rater's counts as a launch finds them
	private static Main launchAfter(final long days, final int launches, final int version)
			throws Exception {
		// Backdates the first use by the given days at 86,400,000 ms each and seeds the use count
		// and version the rater reads. commit writes them before the launch reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("gpr.apps.hkguns", 0).edit()
				.putLong("APPIRATER_FIRST_USE_DATE", System.currentTimeMillis() - days * 86400000L)
				.putInt("APPIRATER_USE_COUNT", launches).putInt("APPIRATER_CURRENT_VERSION", version)
				.commit();
		return Launch.main();
	}

	@Test
	public void theRatePromptShowsAfterThreeDaysAndLaunchesUntilDeclined() throws Exception {
		// Four days ago with two recorded uses at version 1 brings up the prompt; declining it
		// stops it on the next launch.
		launchAfter(4, 2, 1);
		final AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please rate H&K Guns", shadowOf(popup).getTitle());
		popup.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		GunTest.idle(0);
		ShadowAlertDialog.reset();
		Launch.main();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void okOnTheRatePromptOpensTheMarketPage() throws Exception {
		// Accepting opens the app's market page and also stops later prompts.
		final Main main = launchAfter(4, 2, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GunTest.idle(0);
		assertEquals("market://details?id=gpr.apps.hkguns", opened(main));
		ShadowAlertDialog.reset();
		Launch.main();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noRatePromptSoonerWithFewerLaunchesOrOnANewVersion() throws Exception {
		// Each case changes one seeded value from the prompting case: no uses, one day, or stored
		// version 0. None of them may show the prompt.
		launchAfter(4, 0, 1);
		launchAfter(1, 5, 1);
		launchAfter(4, 5, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
