/*
 * Holds the fixed, ordered table of Gun entries that the app looks up by position; ListBaseAdapter
 * takes its count from sections.length and returns sections[position] as each item, and getGun
 * does the same lookup.
 */
package gpr.apps.hkguns;

public class Data {
	public static final String TAG = Data.class.getSimpleName();
	/**
	 * Arguments follow the Gun constructor: name, icon and image drawables, two sound ids, info
	 * string, bullets, then reloadTime before time; G11, for example, gets 45 bullets, reloadTime
	 * 3100 and time 100. Some entries share sounds, such as MP5k with MP5 and MG36 with G36C.
	 * Array order is list order.
	 */
	public static Gun[] sections = { new Gun("MK23", R.drawable.imk23,
			R.drawable.mk23, R.raw.mk23, R.raw.rusp, R.string.info_mk23, 12,
			2500, 0), new Gun("USP", R.drawable.iusp, R.drawable.usp,
			R.raw.usp, R.raw.rusp, R.string.info_usp, 12, 2500, 0), new Gun(
			"G11", R.drawable.ig11, R.drawable.g11, R.raw.g11, R.raw.rg11,
			R.string.info_g11, 45, 3100, 100), new Gun("MP5", R.drawable.imp5,
			R.drawable.mp5, R.raw.mp5, R.raw.rmp5, R.string.info_mp5, 30, 2100,
			75), new Gun("MP5k", R.drawable.imp5k, R.drawable.mp5k, R.raw.mp5,
			R.raw.rmp5, R.string.info_mp5k, 30, 2100, 66), new Gun("MP7",
			R.drawable.imp7, R.drawable.mp7, R.raw.mp7, R.raw.rmp7,
			R.string.info_mp7, 40, 2200, 63), new Gun("UMP", R.drawable.iump,
			R.drawable.ump, R.raw.ump, R.raw.rump, R.string.info_ump, 25, 2200,
			100), new Gun("G3", R.drawable.ig3, R.drawable.g3, R.raw.g3,
			R.raw.rg3, R.string.info_g3, 20, 2000, 110), new Gun("G36C",
			R.drawable.ig36c, R.drawable.g36c, R.raw.g36c, R.raw.rg36c,
			R.string.info_g36c, 30, 2000, 80), new Gun("L85A2",
			R.drawable.il85a2, R.drawable.l85a2, R.raw.l85a2, R.raw.rl85a2,
			R.string.info_l85a2, 30, 2000, 90), new Gun("HK416",
			R.drawable.ihk416, R.drawable.hk416, R.raw.m4a1, R.raw.rm4a1,
			R.string.info_hk416, 30, 1800, 70), new Gun("XM8", R.drawable.ixm8,
			R.drawable.xm8, R.raw.xm8, R.raw.rxm8, R.string.info_xm8, 30,
			1800, 80), new Gun("HK21", R.drawable.ihk21, R.drawable.hk21,
			R.raw.hk21, R.raw.rhk21, R.string.info_hk21, 20, 3600, 75),
			new Gun("MG36", R.drawable.img36, R.drawable.mg36, R.raw.g36c,
					R.raw.rg36c, R.string.info_mg36, 30, 2000, 80), new Gun(
					"PSG1", R.drawable.ipsg1, R.drawable.psg1, R.raw.psg1,
					R.raw.rpsg1, R.string.info_psg1, 10, 3000, 0) };

	/**
	 * No bounds check: a position outside 0 to sections.length - 1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Gun getGun(int position) {
		return sections[position];
	}
}
