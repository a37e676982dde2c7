/*
 * Holds per-SIM band lock masks, both overall and split into LTE and NR. Each field starts at
 * BAND_LOCK_NONE (-1), kept distinct from BAND_LOCK_ALL (0), alongside a policy flag.
 */
package jp.co.welrirel.android.shoemconfig.extra.nwsetting.setting;

public class BandLockData {

	public static final long BAND_LOCK_NONE = -1;
	public static final long BAND_LOCK_ALL = 0;
	/**
	 * Each ONLY constant is a long with a single bit set.
	 */
	public static final long BAND_LOCK_ONLY_39 = 1L << 38;
	public static final long BAND_LOCK_ONLY_41 = 1L << 40;
	public static final long BAND_LOCK_ONLY_79 = 1L << 14;

	public long Sim1 = BAND_LOCK_NONE;
	public long Sim2 = BAND_LOCK_NONE;

	public long Sim1Lte = BAND_LOCK_NONE;
	public long Sim1Nr = BAND_LOCK_NONE;

	public long Sim2Lte = BAND_LOCK_NONE;
	public long Sim2Nr = BAND_LOCK_NONE;

	public boolean isNewBandlockPolicy = false;
}
