/*
 * Checks what Main does at launch with the update and new-app files it fetches over HTTP. Each
 * test writes files into a temporary folder and serves them through Launch.site. It then launches
 * Main and lets four seconds of main-looper time pass before asserting on toasts, alert dialogs
 * and stored check times. The @After hook stops whichever server the test started, so every test
 * must assign site.
 */
package gpr.apps.hkguns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChecksTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer site;

	@After
	public void stopSite() {
		site.stop(0);
	}

	/**
	 * Paths under the served folder. Judging by the first two tests, a version of 2 counts as
	 * newer and 1 as the same, and a new-app flag of 0 means there is no new app.
	 */
	private static final String VERSION = "apps/updates/hkguns.txt", NEW_APP = "apps/newapp.txt",
			TITLE = "apps/newapptitle.txt", PACKAGE = "apps/newapppackage.txt";

	// Main launched against the site serving path, content, ..., three seconds and more later
	private Main launch(final String... files) throws Exception {
		site = Launch.site(folder, files);
		final Main main = Launch.main();
		// Lets delayed main-looper work run before the assertions; the checks only have results
		// once this time has passed.
		GunTest.idle(4000);
		return main;
	}

	private static SharedPreferences prefs(final Main main) {
		return PreferenceManager.getDefaultSharedPreferences(main);
	}

	@Test
	public void aNewerVersionShowsTheUpdateToast() throws Exception {
		final Main main = launch(VERSION, "2", NEW_APP, "0");
		assertEquals(main.getString(R.string.update), ShadowToast.getTextOfLatestToast());
		// A stored lastUpdateCheck above zero shows that the check finished and was recorded.
		assertTrue(prefs(main).getLong("lastUpdateCheck", 0) > 0);
	}

	@Test
	public void theSameVersionShowsNoToast() throws Exception {
		launch(VERSION, "1", NEW_APP, "0");
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void aNewAppShowsThePopupAndOkOpensItsMarketPage() throws Exception {
		final Main main = launch(VERSION, "1", NEW_APP, "1", TITLE, "Sample Guns",
				PACKAGE, "gpr.apps.sample\n");
		final AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sample Guns", shadowOf(popup).getTitle());
		popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted, so the started activity is recorded before it is read.
		GunTest.idle(0);
		assertEquals("market://details?id=gpr.apps.sample",
				shadowOf(main).getNextStartedActivity().getDataString());
		assertTrue(prefs(main).getLong("lastAppCheck", 0) > 0);
	}

	@Test
	public void aMalformedPackageKeepsTheSearchAddress() throws Exception {
		// A package name with spaces does not become a details page; OK falls back to the search
		// address instead.
		final Main main = launch(VERSION, "1", NEW_APP, "1", TITLE, "Sample Guns",
				PACKAGE, "not a package");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GunTest.idle(0);
		assertEquals("market://search?q=pub:%22Example%20Apps%22",
				shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void noNewAppShowsNoPopup() throws Exception {
		launch(VERSION, "1", NEW_APP, "0");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anUnreachableSiteShowsNothing() throws Exception {
		// Starting and at once stopping the server leaves the proxy properties set by DevSite
		// pointing at a closed port, so every fetch fails.
		site = Launch.site(folder);
		site.stop(0);
		final Main main = Launch.main();
		GunTest.idle(4000);
		assertEquals(0, ShadowToast.shownToastCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A failed fetch must leave no check time stored.
		assertEquals(0, prefs(main).getLong("lastUpdateCheck", 0));
	}
}
