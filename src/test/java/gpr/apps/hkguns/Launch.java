package gpr.apps.hkguns;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import devsite.DevSite;

import java.io.File;
import java.nio.file.Files;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts Main as the launcher does, and the maker's site stand-in. */
class Launch {
	// Main from the manifest's MAIN/LAUNCHER intent, with its tasks run at once
	static Main main() throws Exception {
		// AsyncTasks run at once on the calling thread, so the network checks finish inside the
		// test's looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The launcher intent comes from the manifest. asSubclass throws if the launcher activity
		// is not a Main.
		final Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("gpr.apps.hkguns");
		final Main main = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Main.class), intent).setup().get();
		// Runs what onCreate and onResume posted.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	// The gun screen of Data.sections[position]
	static Main gun(final int position) throws Exception {
		final Main main = main();
		final ListView list = (ListView) main.findViewById(R.id.listview);
		list.performItemClick(null, position, position);
		return main;
	}

	// The site stand-in serving path, content, path, content, ... from a new folder
	static HttpServer site(final TemporaryFolder folder, final String... files) throws Exception {
		final File root = folder.newFolder();
		// Arguments must come in path and content pairs. An odd count throws
		// ArrayIndexOutOfBoundsException at files[i + 1].
		for (int i = 0; i < files.length; i += 2) {
			final File file = new File(root, files[i]);
			// Creates the parent folders that paths like apps/updates/hkguns.txt need.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), files[i + 1].getBytes());
		}
		return DevSite.start(root);
	}
}
