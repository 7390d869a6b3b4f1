package com.garvelio.poohar.util;

public class GPSUtil {

	/**
	 * 赤道半径 (单位m)
	 */
	private static final double EARTH_RADIUS = 6378137;

	/**
	 * 转化为弧度(rad) *
	 */

	private static double rad(double d) {

		return d * Math.PI / 180.0;

	}

	/**
	 * 基于余弦定理求两经纬度距离
	 * 
	 * @param lon1
	 *            第一点的经度
	 * @param lat1
	 *            第一点的纬度
	 * @param lon2
	 *            第二点的经度
	 * @param lat2
	 *            第二点的纬度
	 * @return 返回距离 单位：米
	 */
	public static double LantitudeLongitudeDist(double lon1, double lat1,
			double lon2, double lat2) {

		double radLat1 = rad(lat1);

		double radLat2 = rad(lat2);

		double radLon1 = rad(lon1);

		double radLon2 = rad(lon2);

		// Turns latitude into an angle from the north pole, 0 to pi, for the
		// spherical-to-Cartesian formulas below. A latitude of exactly 0 becomes pi/2, the
		// equator.
		if (radLat1 < 0)

			radLat1 = Math.PI / 2 + Math.abs(radLat1);// south

		else

			radLat1 = Math.PI / 2 - Math.abs(radLat1);// north

		// Moves west longitudes into the 0 to 2pi range. The cos and sin values are the same
		// either way.
		if (radLon1 < 0)

			radLon1 = Math.PI * 2 - Math.abs(radLon1);// west

		if (radLat2 < 0)

			radLat2 = Math.PI / 2 + Math.abs(radLat2);// south

		else

			radLat2 = Math.PI / 2 - Math.abs(radLat2);// north

		if (radLon2 < 0)

			radLon2 = Math.PI * 2 - Math.abs(radLon2);// west

		double x1 = EARTH_RADIUS * Math.cos(radLon1) * Math.sin(radLat1);

		double y1 = EARTH_RADIUS * Math.sin(radLon1) * Math.sin(radLat1);

		double z1 = EARTH_RADIUS * Math.cos(radLat1);

		double x2 = EARTH_RADIUS * Math.cos(radLon2) * Math.sin(radLat2);

		double y2 = EARTH_RADIUS * Math.sin(radLon2) * Math.sin(radLat2);

		double z2 = EARTH_RADIUS * Math.cos(radLat2);

		double d = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)

		+ (z1 - z2) * (z1 - z2));

		// 余弦定理求夹角 cosC=(a^2+b^2-c^2)/2ab

		double theta = Math.acos((EARTH_RADIUS * EARTH_RADIUS + EARTH_RADIUS

		* EARTH_RADIUS - d * d)

		/ (2 * EARTH_RADIUS * EARTH_RADIUS));

		double dist = theta * EARTH_RADIUS;

		return dist;

	}
}
