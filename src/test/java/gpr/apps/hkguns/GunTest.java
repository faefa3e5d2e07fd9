/*
 * Drives the gun screen through its views. Static helpers, also used by the other test classes,
 * read the bullet label and the displayed screen, reach Main's private soundPool field by
 * reflection, send zero-coordinate touches and advance the main looper. The tests pick a gun with
 * Launch.gun and check firing, holding, reloading, navigation and the info menu by bullet text,
 * played sounds, vibration and view state.
 */
package gpr.apps.hkguns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GunTest {
	static String bullets(final Main main) {
		return ((TextView) main.findViewById(R.id.balas)).getText().toString();
	}

	static ShadowSoundPool sounds(final Main main) {
		return shadowOf((SoundPool) ReflectionHelpers.getField(main, "soundPool"));
	}

	static void touch(final Main main, final int action) {
		// After dispatching, the looper is idled for zero time so that work posted by the touch
		// runs before the caller asserts.
		main.findViewById(R.id.imagen).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
		idle(0);
	}

	static void idle(final long millis) {
		// Advances the paused main looper's clock by millis, running every task that falls due in
		// that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static int screen(final Main main) {
		return ((ViewAnimator) main.findViewById(R.id.viewAnimator)).getDisplayedChild();
	}

	@Test
	public void pickShowsTheGun() throws Exception {
		final Main main = Launch.gun(3);
		assertEquals(1, screen(main));
		// The gun at position 3 starts full, at 30 of 30.
		assertEquals("Bullets 30/30", bullets(main));
		assertNotNull(((ImageView) main.findViewById(R.id.imagen)).getDrawable());
		assertEquals(View.VISIBLE, main.findViewById(R.id.reload).getVisibility());
		assertTrue((main.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
	}

	@Test
	public void touchFiresOneShotThenTheClickWhenEmpty() throws Exception {
		final Main main = Launch.gun(0);
		touch(main, MotionEvent.ACTION_DOWN);
		// Down then up fires once: 12 drops to 11, with one 50 ms vibration.
		touch(main, MotionEvent.ACTION_UP);
		assertEquals("Bullets 11/12", bullets(main));
		assertTrue(sounds(main).wasResourcePlayed(R.raw.mk23));
		assertEquals(50, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE))
				.getMilliseconds());
		// Eleven more downs take the magazine from 11 to 0 without the empty sound; the thirteenth
		// touch finds no bullets and plays it.
		for (int i = 0; i < 11; i++) {
			touch(main, MotionEvent.ACTION_DOWN);
		}
		assertFalse(sounds(main).wasResourcePlayed(R.raw.sb));
		touch(main, MotionEvent.ACTION_DOWN);
		assertEquals("Bullets 0/12", bullets(main));
		assertTrue(sounds(main).wasResourcePlayed(R.raw.sb));
	}

	@Test
	public void holdFiresEveryTimeUntilReleased() throws Exception {
		final Main main = Launch.gun(2);
		touch(main, MotionEvent.ACTION_DOWN);
		// Holding for 250 ms at position 2 fires three shots, 45 down to 42. After release, a
		// further second of time fires nothing more.
		idle(250);
		assertEquals("Bullets 42/45", bullets(main));
		touch(main, MotionEvent.ACTION_UP);
		idle(1000);
		assertEquals("Bullets 42/45", bullets(main));
	}

	@Test
	public void reloadRefillsAfterTheReloadTime() throws Exception {
		final Main main = Launch.gun(0);
		final View reload = main.findViewById(R.id.reload);
		// Reload on a full magazine plays no sound. After one shot it plays, and it disables both
		// the reload button and the gun image until it is done.
		reload.performClick();
		assertFalse(sounds(main).wasResourcePlayed(R.raw.rusp));
		touch(main, MotionEvent.ACTION_DOWN);
		reload.performClick();
		assertTrue(sounds(main).wasResourcePlayed(R.raw.rusp));
		assertFalse(reload.isEnabled() || main.findViewById(R.id.imagen).isEnabled());
		// At 2499 ms the label still shows 11/12 and one more millisecond refills it, so the
		// reload ends at exactly 2500 ms.
		idle(2499);
		assertEquals("Bullets 11/12", bullets(main));
		idle(1);
		assertEquals("Bullets 12/12", bullets(main));
		assertTrue(reload.isEnabled() && main.findViewById(R.id.imagen).isEnabled());
	}

	@Test
	public void backAndUpReturnToTheListAndBackOnTheListEnds() throws Exception {
		final Main main = Launch.gun(0);
		// Back from the gun returns to screen 0. Home does the same, and back on the list finishes
		// the activity.
		main.onBackPressed();
		assertEquals(0, screen(main));
		((ListView) main.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertEquals(0, screen(main));
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void infoShowsAToastOnTheListAndADialogOnTheGun() throws Exception {
		final Main main = Launch.main();
		// Info gives a toast on the list, but once position 1 is picked it gives a titled dialog
		// with that gun's info text.
		shadowOf(main).clickMenuItem(R.id.info);
		assertEquals("Select weapon", ShadowToast.getTextOfLatestToast());
		((ListView) main.findViewById(R.id.listview)).performItemClick(null, 1, 1);
		shadowOf(main).clickMenuItem(R.id.info);
		final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("USP Info", shadowOf(dialog).getTitle());
		assertEquals(main.getString(R.string.info_usp), shadowOf(dialog).getMessage());
	}
}
