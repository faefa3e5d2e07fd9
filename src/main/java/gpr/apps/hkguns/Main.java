/*
 * Runs a full-screen gun simulator whose ViewAnimator shows a gun list (child 0) and a firing
 * screen (child 1). Picking a list item sets mGun, resets its magazine and timer only when the gun
 * changed, loads its sounds into the SoundPool and slides to the firing screen. Touching the image
 * fires one round, or repeatedly through a CountDownTimer for guns with a positive time, and
 * shaking can also fire. curB counts rounds left and recargar refills it after a delay. The
 * SoundPool is created in onStart and released in onStop, so sounds are reloaded whenever the
 * activity comes back.
 */
package gpr.apps.hkguns;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class Main extends SherlockActivity implements View.OnTouchListener,
		ShakeEventListener.OnShakeListener {
	/**
	 * Static so Preferences can log events through Main.tracker; it is only set once onCreate has
	 * run.
	 */
	static GoogleAnalyticsTracker tracker;
	private CountDownTimer cuenta;
	/**
	 * shouldShoot is false during a reload and blocks both touch and shake firing.
	 */
	private boolean shouldShoot = true, prefVibrar, prefShake;
	/**
	 * True while a finger is on the gun image, so a shake cannot fire alongside a touch.
	 */
	private boolean touching;
	private TextView balas;
	private ImageView imagen, reload;
	private Gun mGun;
	/**
	 * Rounds left; it can go below zero because disparar decrements before checking.
	 */
	private int curB;
	/**
	 * Sample ids returned by SoundPool.load, valid only for the pool that loaded them.
	 */
	private int disparo, recarga, click;
	private int streamId;
	private SoundPool soundPool;
	private Vibrator vibrador;
	private ViewAnimator viewAnimator;
	private SharedPreferences prefs;
	private AudioManager audioManager;
	private ShakeEventListener mShakeListener;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.main);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AppRater.appLaunched(this);

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// A muted music stream would make every shot silent, so it is raised to level 5 on launch.
		if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		prefVibrar = prefs.getBoolean("vibratePref", true);
		prefShake = prefs.getBoolean("shakePref", true);
		vibrador = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		viewAnimator = (ViewAnimator) this.findViewById(R.id.viewAnimator);

		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-XXXXXXXX-X", 10, this);
		tracker.trackPageView("H&K Guns");

		configureListview();
		configureGunshow();
		checkUpdate();

	}

	private void configureListview() {
		final ListView mListView = (ListView) findViewById(R.id.listview);
		mListView.setAdapter(new ListAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				// Reselecting the same gun keeps its current round count; sounds are still
				// reloaded because viewList unloads them.
				if (mGun != Data.getGun(position)) {
					mGun = Data.getGun(position);
					configureGun();
				}
				cargarSonidos();

				viewGunshow();
			}
		});
	}

	private void configureGunshow() {
		balas = (TextView) this.findViewById(R.id.balas);
		imagen = (ImageView) this.findViewById(R.id.imagen);
		imagen.setOnTouchListener(this);
		reload = (ImageView) this.findViewById(R.id.reload);
		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				recargar();
			}
		});
		mShakeListener = new ShakeEventListener(this);
		mShakeListener.setOnShakeListener(this);
	}

	/**
	 * Stops the last stream and unloads the gun sounds before sliding back, so the next selection
	 * loads fresh ones.
	 */
	private void viewList() {
		getSherlock().getActionBar().setDisplayHomeAsUpEnabled(false);
		getSherlock().getActionBar().setHomeButtonEnabled(false);
		soundPool.stop(streamId);
		soundPool.unload(disparo);
		soundPool.unload(recarga);
		soundPool.unload(click);
		// Uses left/right slides, the mirror of viewGunshow, so the list appears to come back from
		// the side it left.
		viewAnimator.setInAnimation(this, R.anim.slide_in_left);
		viewAnimator.setOutAnimation(this, R.anim.slide_out_right);
		viewAnimator.setDisplayedChild(0);
		tracker.trackPageView("H&K Guns");
		invalidateOptionsMenu();
		System.gc();

	}

	private void viewGunshow() {
		tracker.trackPageView("H&K Guns/" + mGun.name);
		tracker.trackEvent("Ver Arma", "Ver Arma: " + mGun.name,
				"Ver Arma: " + mGun.name, 1);
		viewAnimator.setInAnimation(this, R.anim.slide_in_right);
		viewAnimator.setOutAnimation(this, R.anim.slide_out_left);
		viewAnimator.setDisplayedChild(1);
		getSherlock().getActionBar().setDisplayHomeAsUpEnabled(true);
		getSherlock().getActionBar().setHomeButtonEnabled(true);
		invalidateOptionsMenu();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The pool plays at most 4 streams at once and is rebuilt on each start because onStop
		// releases it.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		if (mGun != null) {
			cargarSonidos();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rereads the keys Preferences writes, so changes made there apply when this activity
		// returns.
		prefVibrar = prefs.getBoolean("vibration", true);
		prefShake = prefs.getBoolean("shaketofire", true);
		if (prefShake) {
			mShakeListener.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mShakeListener.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling stops an automatic burst that would otherwise keep ticking after the screen
		// is left.
		if (cuenta != null) {
			cuenta.cancel();
		}
		if (soundPool != null) {
			soundPool.stop(streamId);
			soundPool.unload(disparo);
			soundPool.unload(recarga);
			soundPool.unload(click);
			soundPool.release();
		}
		soundPool = null;
		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tracker.stopSession();
	}

	@Override
	public void onBackPressed() {
		if (viewAnimator.getDisplayedChild() == 1) {
			viewList();
		} else {
			this.finish();
		}
	}

	/**
	 * Refills the magazine and builds a fresh timer for the chosen gun's fire interval.
	 */
	private void configureGun() {
		balas.setVisibility(View.VISIBLE);
		reload.setVisibility(View.VISIBLE);
		shouldShoot = true;

		curB = mGun.bullets;
		balas.setText(getString(R.string.bullets) + " " + curB + "/"
				+ mGun.bullets);
		final int interval = 90000;
		// Runs for at most 90 s with one disparar per tick; with a time of 100 ms a held touch can
		// fire about 900 ticks before onFinish, which does nothing.
		cuenta = new CountDownTimer(interval, mGun.time) {
			@Override
			public void onTick(final long millisUntilFinished) {
				disparar();
			}

			@Override
			public void onFinish() {
			}
		};
		Bitmap icon = BitmapFactory.decodeResource(getResources(), mGun.image);
		imagen.setImageBitmap(icon);
		System.gc();
	}

	@Override
	public void onShake() {
		// Shake fires only when enabled, not reloading, not already touching, and with the firing
		// screen shown.
		if (prefShake && shouldShoot && !touching
				&& (viewAnimator.getDisplayedChild() == 1)) {
			if (curB > 0) {
				disparar();
			} else {
				playSound(click);
			}
		}
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		// Masking drops the pointer index bits so multi-touch events still match DOWN and UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			touching = true;
			if (shouldShoot) {
				// A positive time means automatic fire while held; otherwise each touch fires a
				// single round or clicks when empty.
				if (mGun.time > 0 && curB > 0) {
					cuenta.start();
				} else {
					if (curB > 0) {
						disparar();
					} else {
						playSound(click);
					}
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			touching = false;
			// Lifting the finger ends the burst; cuenta is null until a gun has been configured.
			if (cuenta != null) {
				cuenta.cancel();
			}
			break;
		}
		default:
			break;
		}
		return true;
	}

	private void cargarSonidos() {
		disparo = soundPool.load(this, mGun.sound, 1);
		recarga = soundPool.load(this, mGun.rSound, 1);
		click = soundPool.load(this, R.raw.sb, 1);
	}

	/**
	 * Decrement first: a result of 0 or more means a round was fired. From curB 1, one tick fires
	 * and leaves 0, the next goes to -1 and plays the empty click once, and later ticks go lower
	 * silently.
	 */
	private void disparar() {
		curB--;
		if (curB >= 0) {
			playSound(disparo);
			balas.setText(getString(R.string.bullets) + " " + curB + "/"
					+ mGun.bullets);
			if (prefVibrar) {
				vibrador.vibrate(50);
			}
		} else if (curB == -1) {
			playSound(click);
		}
	}

	/**
	 * Does nothing on a full magazine. Otherwise the image, the button and shooting stay disabled
	 * for reloadTime ms while the reload sound plays, then the Handler restores them and refills
	 * curB.
	 */
	private void recargar() {
		if (curB != mGun.bullets) {
			reload.setEnabled(false);
			imagen.setEnabled(false);
			shouldShoot = false;
			tracker.trackEvent("Recargar", "Recargar " + mGun.name, "Recargar "
					+ mGun.name + ", balas restantes: " + curB + "/"
					+ mGun.bullets, 1);
			playSound(recarga);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					imagen.setEnabled(true);
					reload.setEnabled(true);
					shouldShoot = true;
					curB = mGun.bullets;
					balas.setText(getString(R.string.bullets) + " " + curB
							+ "/" + mGun.bullets);
				}
			}, mGun.reloadTime);
		}
	}

	/**
	 * Scales playback to the current music volume, for example level 5 of 15 gives 0.33 on both
	 * channels. Only the latest stream id is kept, so viewList and onStop can stop only the last
	 * sound.
	 */
	public void playSound(final int sound) {
		final float currentVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		final float volumen = currentVolume
				/ audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		streamId = soundPool.play(sound, volumen, volumen, 1, 0, 1f);
	}

	/**
	 * Requires an active network that is both available and connected.
	 */
	private boolean connectedToNetwork() {
		final ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo network = conManager.getActiveNetworkInfo();
		if (network != null && network.isAvailable() && network.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Loads the font once per adapter and reuses rows through a ViewHolder stored in the view tag.
	 */
	public class ListAdapter extends ListBaseAdapter {
		Gun mItem;
		ViewHolder holder;
		LayoutInflater mInflater;
		Typeface myFont = Typeface.createFromAsset(getAssets(), "font.ttf");

		public ListAdapter() {
			mInflater = LayoutInflater.from(Main.this);
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// A recycled view whose tag is not a ViewHolder is ignored and a new row is inflated.
			if (convertView != null && convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.list_item, parent,
						false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			}

			mItem = getItem(position);
			getIconOnThread(position, holder.image, Main.this);
			holder.title.setText(mItem.name);
			holder.title.setTypeface(myFont);
			return convertView;
		}
	}

	private void checkUpdate() {
		if (connectedToNetwork()) {
			// A missing key reads as 0, so both checks run the first time the device is online.
			final long lastUpdateCheck = prefs.getLong("lastUpdateCheck", 0);
			final long lastAppCheck = prefs.getLong("lastAppCheck", 0);
			// Updates at most every 18 hours, other apps every 10 days
			if (64800000L + lastUpdateCheck < System.currentTimeMillis()) {
				new CheckUpdate(this).execute();
			}
			if (864000000L + lastAppCheck < System.currentTimeMillis()) {
				new CheckApp(this).execute();
			}
		}
	}

	class ViewHolder {
		ImageView image;
		TextView title;
	}

	/**
	 * Builds a mailto intent with no recipient and an HTML body converted by Html.fromHtml; a
	 * toast is shown if no app can handle the chooser.
	 */
	private void share() {
		final Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
				Uri.fromParts("mailto", "", null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.check)
				+ " \"" + getString(R.string.app_name) + "\"");
		String message = "<p>" + getString(R.string.check) + " <b>"
				+ getString(R.string.app_name) + "</b>, "
				+ getString(R.string.frommarket) + ":</p>";
		message += "<a>https://market.android.com/details?id="
				+ getPackageName() + "</a>";
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
		try {
			startActivity(Intent.createChooser(emailIntent, "Send email.."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "There are no email clients installed.",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu, menu);
		// Hides the online-only entries when there is no network; invalidateOptionsMenu on each
		// screen switch repeats this check.
		if (!connectedToNetwork()) {
			MenuItem item = menu.findItem(R.id.facebook);
			item.setVisible(false);
			item = menu.findItem(R.id.share);
			item.setVisible(false);
			item = menu.findItem(R.id.more);
			item.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home only acts on the firing screen, where it behaves like back.
			if (viewAnimator.getDisplayedChild() == 1) {
				tracker.trackEvent("Atras", "Atras desde ActionBar",
						"Atras desde ActionBar", 1);
				viewList();
			}
			break;
		case R.id.settings:
			tracker.trackEvent("Preferencias", "Abrir Preferencias",
					"Abrir Preferencias", 1);
			startActivity(new Intent(this, Preferences.class));
			break;
		case R.id.facebook:
			tracker.trackEvent("Facebook", "Facebook desde ActionBar",
					"Facebook desde ActionBar "
							+ viewAnimator.getDisplayedChild(), 1);
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://www.social.example/sampleapps")));
			break;
		case R.id.share:
			tracker.trackEvent("Share", "Share desde ActionBar",
					"Share desde ActionBar", 1);
			share();
			break;
		case R.id.more:
			tracker.trackEvent("More apps", "More apps desde ActionBar",
					"More apps desde ActionBar", 1);
			final Intent intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:%22Sample%20Developer%22"));
			startActivity(intent);
			break;
		case R.id.about:
			tracker.trackEvent("About", "About desde ActionBar",
					"About desde ActionBar", 1);
			AboutDialog aboutDialog = null;
			// Holo dialog themes exist only above API 10, so older devices get the plain dialog
			// theme.
			if (Build.VERSION.SDK_INT > 10) {
				aboutDialog = new AboutDialog(this,
						android.R.style.Theme_Holo_Dialog);
			} else {
				aboutDialog = new AboutDialog(this,
						android.R.style.Theme_Dialog);
			}
			aboutDialog.show();
			break;
		case R.id.info:
			// mGun is null until a gun is chosen, so info is refused on the list screen.
			if (viewAnimator.getDisplayedChild() == 0) {
				Toast.makeText(this, "Select weapon", Toast.LENGTH_SHORT)
						.show();
				return true;
			} else {
				tracker.trackEvent("Info Gun", "Info Gun: " + mGun.name,
						"Info Gun: " + mGun.name, 1);
				new AlertDialog.Builder(this)
						.setTitle(mGun.name + " Info")
						.setMessage(mGun.info)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int whichButton) {
									}
								}).create().show();
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}
}
