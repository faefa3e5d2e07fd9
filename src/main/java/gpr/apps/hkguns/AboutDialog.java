package gpr.apps.hkguns;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutDialog extends AlertDialog implements View.OnClickListener {
	/**
	 * Social link icons; onClick compares them by reference, so onCreate must assign them before
	 * any click arrives.
	 */
	private ImageView facebook, twitter, plus;
	private LinearLayout animals, battlefield, codguns, csguns, desert, mw3,
			modern, ww2;
	private TextView version, copyright;

	public AboutDialog(Context context) {
		super(context);
	}

	/**
	 * Passes a theme resource to AlertDialog; the layout and listeners are still set up in
	 * onCreate, not here.
	 */
	public AboutDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they return null and the
		// setOnClickListener calls fail.
		setContentView(R.layout.about);

		facebook = (ImageView) findViewById(R.id.imgFacebook);
		twitter = (ImageView) findViewById(R.id.imgTwitter);
		plus = (ImageView) findViewById(R.id.imgPlus);
		animals = (LinearLayout) findViewById(R.id.moreAnimals);
		battlefield = (LinearLayout) findViewById(R.id.moreBattlefield);
		codguns = (LinearLayout) findViewById(R.id.moreCod);
		csguns = (LinearLayout) findViewById(R.id.moreCs);
		desert = (LinearLayout) findViewById(R.id.moreDesert);
		mw3 = (LinearLayout) findViewById(R.id.moreMW3);
		modern = (LinearLayout) findViewById(R.id.moreModern);
		ww2 = (LinearLayout) findViewById(R.id.moreWw2);
		version = (TextView) findViewById(R.id.textVersion);
		copyright = (TextView) findViewById(R.id.titleCopy);

		// Listeners
		facebook.setOnClickListener(this);
		twitter.setOnClickListener(this);
		plus.setOnClickListener(this);
		animals.setOnClickListener(this);
		battlefield.setOnClickListener(this);
		codguns.setOnClickListener(this);
		csguns.setOnClickListener(this);
		desert.setOnClickListener(this);
		mw3.setOnClickListener(this);
		modern.setOnClickListener(this);
		ww2.setOnClickListener(this);

		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();
		copyright.setText("Copyright \u00A9 2011-" + today.year + " Example Apps");

		// versionName comes from the package manager for this app's own package; if the lookup
		// fails, the stack trace is printed and the text view keeps whatever the layout gave it.
		try {
			version.setText("Version "
					+ getContext().getPackageManager().getPackageInfo(
							getContext().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	// Check Internet Connection
	private boolean connectedToNetwork() {
		ConnectivityManager conMgr = (ConnectivityManager) getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

		// getActiveNetworkInfo returns null when there is no default network, so that check must
		// come first; all three conditions must hold for true.
		return activeNetwork != null && activeNetwork.isAvailable()
				&& activeNetwork.isConnected();
	}

	/**
	 * One handler for all eleven clickable views; the if-else chain matches v by identity against
	 * the fields, and any other view is ignored.
	 */
	@Override
	public void onClick(View v) {
		// When offline the whole chain is skipped, so taps give no feedback. Online, each branch
		// calls Main.tracker.trackEvent with a category, action, label and value 1 before
		// startActivity, so the event is passed on before the link is opened.
		if (connectedToNetwork()) {
			// Open Facebook
			if (v == facebook) {
				// 1. Tracker
				Main.tracker.trackEvent("Facebook", "Facebook About",
						"Facebook About", 1);

				// 2. Open Link
				getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri
								.parse("http://www.facebook.com/ExampleApps")));

				// Open Twitter
			} else if (v == twitter) {
				// 1. Tracker
				Main.tracker.trackEvent("Twitter", "Twitter About",
						"Twitter About", 1);

				// 2. Open Link
				getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri
								.parse("http://twitter.com/#!/ExampleApps")));

				// Open Google +
			} else if (v == plus) {
				// 1. Tracker
				Main.tracker.trackEvent("Google Plus", "Google Plus About",
						"Google Plus About", 1);

				// 2. Open Link
				getContext()
						.startActivity(
								new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("https://plus.google.com/000000000000000000000")));

				// Open Animales Sonidos
			} else if (v == animals) {
				// 1. Tracker
				Main.tracker.trackEvent("More apps",
						"More apps desde about", "Animals Sounds About", 1);

				// 2. Open Link
				getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=gpr.apps.animals")));

				// Open Battlefield Guns
			} else if (v == battlefield) {
				// 1. Tracker
				Main.tracker.trackEvent("More apps",
						"More apps desde about", "Battlefield Guns About", 1);

				// 2. Open Link
				getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=gpr.apps.bfguns")));

				// Open COD Guns
			} else if (v == codguns) {
				// 1. Tracker
				Main.tracker.trackEvent("More apps",
						"More apps desde about", "CoD Guns About", 1);

				// 2. Open Link
				getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=gpr.apps.codboguns")));

				// Open Counter Strike Guns
			} else if (v == csguns) {
				// 1. Tracker
				Main.tracker.trackEvent("More apps",
						"More apps desde about", "CS Guns About", 1);

				// 2. Open Link
				getContext()
						.startActivity(
								new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id=gpr.apps.counterstrikeguns")));

				// Open Desert Eagle Guns
			} else if (v == desert) {
				// 1. Tracker
				Main.tracker.trackEvent("More apps",
						"More apps desde about", "Desert Eagle About", 1);

				// 2. Open Link
				getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=gpr.apps.deserteagle")));

				// Open MW3 Guns
			} else if (v == mw3) {
				// 1. Tracker
				Main.tracker.trackEvent("More apps",
						"More apps desde about", "MW3 Guns About", 1);

				// 2. Open Link
				getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=gpr.apps.mw3guns")));

				// Open Modern Warfare Guns
			} else if (v == modern) {
				// 1. Tracker
				Main.tracker.trackEvent("More apps",
						"More apps desde about", "Modern Warfare Guns About", 1);

				// 2. Open Link
				getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=gpr.apps.modernguns")));

				// Open WW2 Weapons
			} else if (v == ww2) {
				// 1. Tracker
				Main.tracker.trackEvent("More apps",
						"More apps desde about", "WW2 Weapons About", 1);

				// 2. Open Link
				getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=gpr.apps.ww2")));

			}
		}
	}
}
