package gpr.apps.hkguns;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

/*********************************************************************************************************
 * ShakeEventListener Class Usada para escuchar el acelerometro entre resume() y
 * pause(). Avisa con onShake() una vez por cada sacudida mas fuerte que la
 * sensibilidad guardada en Preferences.
 */
public class ShakeEventListener implements SensorEventListener {
	private Context mContext;
	private SensorManager mSensorManager;
	private OnShakeListener mShakeListener;

	// Sensibilidad (m/s2 por encima de la gravedad) y estado de la sacudida
	private int sensibilidad;
	private boolean sacudiendo;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeEventListener(Context context) {
		mContext = context;
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	// Lee la sensibilidad y empieza a escuchar el acelerometro
	public void resume() {
		sensibilidad = PreferenceManager.getDefaultSharedPreferences(mContext)
				.getInt("sensibility", 14);
		sacudiendo = false;
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void pause() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		final float x = event.values[0], y = event.values[1], z = event.values[2];
		final double fuerza = Math.sqrt(x * x + y * y + z * z)
				- SensorManager.GRAVITY_EARTH;
		// Una sacudida empieza al pasar la sensibilidad y acaba al bajar de ella
		if (fuerza > sensibilidad) {
			if (!sacudiendo) {
				mShakeListener.onShake();
			}
			sacudiendo = true;
		} else {
			sacudiendo = false;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
