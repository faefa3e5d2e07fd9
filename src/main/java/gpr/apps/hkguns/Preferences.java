/*
 * Dialog-style activity that edits vibration, shake-to-fire and shake sensitivity in the default
 * SharedPreferences. The sensitivity is stored inverted (30 minus the seek bar progress) and
 * displayed as progress plus one. Values are written when Save is pressed and again on every
 * pause, so leaving without Save still keeps the changes; Main rereads the two flags in onResume.
 */
package gpr.apps.hkguns;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class Preferences extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	private CheckedTextView vibrate, shake;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private SeekBar seekBar;
	private LinearLayout linearSeek;
	private TextView value;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		if (Build.VERSION.SDK_INT > 10) {
			setTheme(android.R.style.Theme_Holo_Dialog);
		}
		setContentView(R.layout.preferences);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.ic_launcher);
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		editor = prefs.edit();
		// Default 14 gives progress 16, shown as 17.
		int sensibilidad = prefs.getInt("sensibility", 14);
		sensibilidad = 30 - sensibilidad;
		linearSeek = (LinearLayout) findViewById(R.id.linearsSeekBar);
		vibrate = (CheckedTextView) findViewById(R.id.vibrate_check);
		shake = (CheckedTextView) findViewById(R.id.shake_check);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		final Button save = (Button) findViewById(R.id.save_button);
		value = (TextView) findViewById(R.id.text_value);
		vibrate.setChecked(prefs.getBoolean("vibration", true));
		shake.setChecked(prefs.getBoolean("shaketofire", true));
		// The label shows progress plus one, so the 0–30 progress reads as 1–31.
		value.setText(String.valueOf(sensibilidad + 1));
		seekBar.setProgress(sensibilidad);
		// The sensitivity row is shown only while shake-to-fire is on.
		if (shake.isChecked()) {
			linearSeek.setVisibility(View.VISIBLE);
		} else {
			linearSeek.setVisibility(View.GONE);
		}
		seekBar.setOnSeekBarChangeListener(this);
		vibrate.setOnClickListener(this);
		shake.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		savePreferences();
	}

	private void savePreferences() {
		// Inverts again: progress 30 stores 0 and progress 0 stores 30.
		final int sensibilidad = 30 - seekBar.getProgress();
		editor.putInt("sensibility", sensibilidad).commit();
		editor.putBoolean("vibration", vibrate.isChecked()).commit();
		editor.putBoolean("shaketofire", shake.isChecked()).commit();
		System.gc();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.vibrate_check:
			// Logs the state before it is toggled.
			Main.tracker.trackEvent("Preferencias", "Vibrar", "Vibrar "
					+ vibrate.isChecked(), 1);
			// The checked state is flipped by hand on each click.
			if (vibrate.isChecked()) {
				vibrate.setChecked(false);
			} else {
				vibrate.setChecked(true);
			}
			break;
		case R.id.shake_check:
			Main.tracker.trackEvent("Preferencias", "Shake", "Shake "
					+ shake.isChecked(), 1);
			if (shake.isChecked()) {
				shake.setChecked(false);
				linearSeek.setVisibility(View.GONE);
			} else {
				shake.setChecked(true);
				linearSeek.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.save_button:
			Main.tracker.trackEvent("Preferencias", "Guardar Preferences",
					"Guardar Preferences", 1);
			savePreferences();
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress,
			final boolean fromUser) {
		value.setText(String.valueOf(progress + 1));
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
		final int sensibilidad = 30 - seekBar.getProgress();
		// Logs the stored value plus one, not the value in the label.
		Main.tracker.trackEvent("Preferencias", "Mover SeekBar",
				"Mover SeekBar " + (sensibilidad + 1), 1);
	}

}
