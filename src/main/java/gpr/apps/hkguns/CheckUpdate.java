package gpr.apps.hkguns;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

/*********************************************************************************************************
 * CheckUpdate Class Usada para consultar en el servidor web si hay una version
 * actualizada de la aplicacion. En caso de encontrar una nueva versión muestra
 * un mensaje en pantalla.
 */
public class CheckUpdate extends AsyncTask<Void, Void, Void> {
	private Context mContext;

	// Preferencias
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	// Numero de versiones
	int curVersion, newVersion;

	// Comprueba si hay una nueva versión y muestra un Toast
	public CheckUpdate(Context context) {
		// Obtenemos mContext
		mContext = context;

		// Inicializamos prefs y editor
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		editor = prefs.edit();
	}

	@Override
	protected Void doInBackground(Void... params) {

		// lastUpdateCheck is written only when the server answers with a positive number; any
		// failure is just logged.
		try {
			// Cargamos la version actualizada del servidor
			URL updateURL = new URL(
					"http://www.devsite.example/apps/updates/hkguns.txt");
			BufferedInputStream is = new BufferedInputStream(updateURL.openStream());
			ByteArrayBuffer bytes = new ByteArrayBuffer(50);

			int current = 0;
			while ((current = is.read()) != -1) {
				bytes.append((byte) current);
			}

			// Convertir buffer en version
			curVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			// curVersion is read first, so an unparsable body still leaves newVersion at 0 and no
			// toast is shown.
			newVersion = Integer.valueOf(new String(bytes.toByteArray()));

			// Si hay una nueva version actualizamos preferencias
			if (newVersion > 0) {
				// 2. Update Preferences
				editor.putLong("lastUpdateCheck", System.currentTimeMillis());
				editor.commit();

			}

		} catch (Exception e) {
			Log.v("LOG", "Error al conectar con Example Apps: " + e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Three seconds after the check, the toast is shown again every 500 ms for 10 seconds,
		// about 20 times. This keeps the message up longer than a single LENGTH_LONG.
		if (newVersion > curVersion) {

			// Show Toast Message
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					new CountDownTimer(10000, 500) {
						Toast toast = Toast.makeText(mContext, R.string.update, Toast.LENGTH_LONG);

						@Override
						public void onTick(long millisUntilFinished) {
							// Re-show the toast to keep it on screen longer
							toast.show();
						}

						@Override
						public void onFinish() {
							// Nothing to do
						}
					}.start();
				}
			}, 3000);
		}
	}
}
