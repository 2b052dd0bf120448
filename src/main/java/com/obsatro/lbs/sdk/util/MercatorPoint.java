package com.obsatro.lbs.sdk.util;

public class MercatorPoint {
	public double x;
	public double y;

	public MercatorPoint() {
		this(0, 0);
	}

	/**
	 * Creates a <code>MercatorPoint</code> with given MercatorX X and MercatorY Y
	 * values.
	 *
	 * @param x
	 *            the MercatorX of the new MercatorPoint
	 * @param y
	 *            the MercatorY of the new MercatorPoint
	 */
	public MercatorPoint(final double x, final double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Longitude 180 maps to an x of about 20037508.
	 */
	public static MercatorPoint coordinatesToMercatorPoint(final Coordinates Coordinates) {
		final MercatorPoint mp = new MercatorPoint();
		// The latitude is not clipped to the SphericalMercator range [-85.0511,+85.0511],
		// so coordinates outside that range are projected as well.
		mp.x = Coordinates.longitude * 6.378137E06 * Math.PI / 180.0;
		// Latitude 0 gives tan(pi/4) = 1, so y is 0. Latitude -90 takes the log of zero and yields
		// negative infinity.
		mp.y = 6.378137E06 * Math.log(Math.tan((Coordinates.latitude + 90)
				/ 360 * Math.PI));
		return mp;
	}

}
