package gpr.apps.hkguns;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

/*********************************************************************************************************
 * CheckApp Class Usada para consultar en el servidor web si existe alguna nueva
 * aplicacion. En caso de encontrar una nueva Aplicacion muestra un popup para
 * avisar al usuario y descargar la nueva aplicación.
 */
public class CheckApp extends AsyncTask<Void, Void, Void> {
	private Context mContext;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	// Texto Actualizado
	int newApp;

	// String por Defecto
	String newAppTitle = "New free app!";
	/**
	 * Fallback used when the package file can't be fetched or fails the name check: a store search
	 * for the publisher.
	 */
	String newAppURL = "market://search?q=pub:%22Example%20Apps%22";
	Drawable icon;

	// Comprueba si hay una nueva Aplicacion y muestra una ventana
	public CheckApp(Context context) {
		// Obtenemos mContext
		mContext = context;

		// Inicializamos prefs y editor
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		editor = prefs.edit();

	}

	/**
	 * Runs off the UI thread. Any failure, including a body that isn't exactly an integer (no
	 * trimming is done), leaves newApp at 0, so no popup follows.
	 */
	@Override
	protected Void doInBackground(Void... params) {

		try {
			// Cargamos la version actualizada del servidor
			URL updateURL = new URL(
					"http://www.devsite.example/apps/newapp.txt");
			BufferedInputStream is = new BufferedInputStream(
					updateURL.openStream());
			ByteArrayBuffer bytes = new ByteArrayBuffer(50);

			int current = 0;
			while ((current = is.read()) != -1) {
				bytes.append((byte) current);
			}

			// Convertir buffer en version
			newApp = Integer.valueOf(new String(bytes.toByteArray()));

			// Si hay una nueva version Cargamos los datos
			if (newApp == 1) {
				// Title, package and icon are loaded here, still in the background, so the dialog
				// can be built later without network access.
				loadAppPopUp();
			}

		} catch (Exception e) {
			return null;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs on the UI thread, where the dialog has to be created.
		if (newApp == 1) {
			// PopUp
			showNewAppPopup();
		}

	}

	// Cargar Datos Nueva App
	private void loadAppPopUp() {
		// Cargamos el titulo de la App
		try {
			// Each of the three fetches fails on its own; a failure keeps the default title, the
			// default URL or no icon.
			URL updateURLTitle = new URL(
					"http://www.devsite.example/apps/newapptitle.txt");
			BufferedInputStream is = new BufferedInputStream(
					updateURLTitle.openStream());
			ByteArrayBuffer bytes = new ByteArrayBuffer(50);

			int current = 0;
			while ((current = is.read()) != -1) {
				bytes.append((byte) current);
			}

			// Convertir buffer en String
			newAppTitle = new String(bytes.toByteArray());

		} catch (Exception e) {
			Log.v("LOG", "Error al cargar el titulo de la app: " + e);
		}

		// Cargamos el package de la App y la URL
		try {
			URL updateURLPackage = new URL(
					"http://www.devsite.example/apps/newapppackage.txt");
			BufferedInputStream is = new BufferedInputStream(
					updateURLPackage.openStream());
			ByteArrayBuffer bytes = new ByteArrayBuffer(50);

			int current = 0;
			while ((current = is.read()) != -1) {
				bytes.append((byte) current);
			}

			// Convertir buffer en String
			String newAppPackage = new String(bytes.toByteArray()).trim();
			// Only a dotted name with at least two parts is used: "gpr.apps.ww2" passes, "ww2"
			// does not.
			if (isPackageName(newAppPackage)) {
				newAppURL = "market://details?id=" + newAppPackage;
			} else {
				Log.v("LOG", "Error al cargar la URL de la app: " + newAppPackage);
			}

		} catch (Exception e) {
			Log.v("LOG", "Error al cargar la URL de la app: " + e);
		}

		// Cargamos el icono de la App
		try {
			URL urlLogo = new URL("http://www.devsite.example/apps/logo.png");
			icon = new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeStream(urlLogo.openConnection()
					.getInputStream()));

		} catch (Exception e) {
			Log.v("LOG", "Error al cargar el icono de la app: " + e);
		}
	}

	// Comprueba que el texto tenga formato de package de Android
	private static boolean isPackageName(String name) {
		return name
				.matches("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+");
	}

	// DIALOG WINDOWS New App
	private void showNewAppPopup() {

		final Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(newAppURL));
		final AlertDialog popup = new AlertDialog.Builder(mContext).create();

		popup.setTitle(newAppTitle);
		popup.setMessage("We have released a new free app\n\nDo you want to check it now?");
		// Only the two buttons close it, and both record lastAppCheck with the current time.
		popup.setCanceledOnTouchOutside(false);
		if (icon != null) {
			popup.setIcon(icon);
		}

		popup.setButton(AlertDialog.BUTTON_NEGATIVE, "No, thanks!",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 1. Tracker
						Main.tracker.trackEvent("New App", "New App No",
								"New App No", 1);

						// 2. Update Preferences
						editor.putLong("lastAppCheck",
								System.currentTimeMillis());
						editor.commit();

					}
				});
		popup.setButton(AlertDialog.BUTTON_POSITIVE, "Ok !",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 1. Tracker
						Main.tracker.trackEvent("New App", "New App Yes",
								"New App Yes", 1);

						// 2. Update Preferences
						editor.putLong("lastAppCheck",
								System.currentTimeMillis());
						editor.commit();

						// 3. Open New App
						mContext.startActivity(intent);
					}
				});
		popup.show();
	}
}
