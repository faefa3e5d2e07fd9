/*
 * A public-field holder for one gun: its name, resource ids for icon, image, two sounds and info
 * text, and three integer settings.
 */
package gpr.apps.hkguns;

public class Gun {
	public static final String TAG = Gun.class.getSimpleName();

	// Variables para el objeto Gun
	public String name;
	public int icon;
	public int image;
	public int sound;
	public int rSound;
	public int info;
	public int bullets;
	public int time;
	public int reloadTime;

	// Constructor With things need it
	public Gun(String name, int icon, int image, int sound, int rSound,
			int info, int bullets, int reloadTime, int time) {
		this.name = name;
		this.icon = icon;
		this.image = image;
		this.sound = sound;
		this.rSound = rSound;
		this.info = info;
		this.bullets = bullets;
		// The constructor takes reloadTime before time, the reverse of the field order.
		this.time = time;
		this.reloadTime = reloadTime;
	}
}
