/*
 * Checks a plain launch against a served version file: fifteen list rows starting with the first
 * gun, a full-screen window, a counted rater use and a recorded update check. Also checks that
 * picking a gun logs a page view and an event under the tracker's log tag.
 */
package gpr.apps.hkguns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void launch() throws Exception {
		final HttpServer site = Launch.site(folder, "apps/updates/hkguns.txt", "1",
				"apps/newapp.txt", "0");
		// The finally block stops the server even when an assertion fails, since this class has no
		// @After.
		try {
			final Main main = Launch.main();
			final ListView list = (ListView) main.findViewById(R.id.listview);
			assertEquals(15, list.getAdapter().getCount());
			final TextView first = (TextView) list.getAdapter().getView(0, null, list)
					.findViewById(R.id.title);
			assertEquals("MK23", first.getText().toString());
			assertTrue((main.getWindow().getAttributes().flags
					& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
			assertTrue(main.getSharedPreferences("gpr.apps.hkguns", 0)
					.getInt("APPIRATER_USE_COUNT", 0) > 0);
			assertTrue(PreferenceManager.getDefaultSharedPreferences(main)
					.getLong("lastUpdateCheck", 0) > 0);
		} finally {
			site.stop(0);
		}
	}

	@Test
	public void pageViewsAndEventsGoToTheTracker() throws Exception {
		Launch.gun(0);
		final StringBuilder log = new StringBuilder();
		// Joins every message under the tracker's tag into one string, so the page view and the
		// event can each be searched for in it.
		for (final ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
			log.append(item.msg).append('\n');
		}
		assertTrue(log.toString().contains("UA-XXXXXXXX-X page view: H&K Guns/MK23"));
		assertTrue(log.toString().contains("event: Ver Arma / Ver Arma: MK23"));
	}
}
