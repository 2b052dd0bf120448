package com.obsatro.lbs.sdk.util;

public class SDKContext {

	public final static String	DEFAULT_TRAFFIC_TILE_STYLE			= "night";

	public static final int		GEOCODEVERSION						= 4;
	private static final int	LBS_MAP_API_VERSION					= 3;

	public static boolean		SERVER_USE_QUERY_PARAMETERS			= true;

	private static String		devkey;
	private static String		trafficIncidentKey;
	private static String		onlineMapsApiKey					= "";

	private static String		l2Key;
	private static String		searchKey;

	private static final String	baseParamNds						= "/map/1/tile/basic/main/";

	/**
	 * Three integer placeholders then one string; the style is fixed to the default rather than
	 * filled in.
	 */
	private static final String	trafficParamNoExplicitTrafficModelId = "/lbs/map/" + LBS_MAP_API_VERSION + "/traffic/%d/%d/%d/%s;s=" + DEFAULT_TRAFFIC_TILE_STYLE;

	private static volatile String[]	rotatedLbsBaseUrls				= { "https://a.api.obsatro.com", "https://b.api.obsatro.com",
																				"https://c.api.obsatro.com", "https://d.api.obsatro.com" };

	private static int			urlIndex							= 0;
	/**
	 * Starts at index 0, but getRotatedBaseURL advances before returning, so its first call yields
	 * the second entry.
	 */
	private static String		rotatedLbsBaseUrl					= rotatedLbsBaseUrls[urlIndex];

	private static volatile String	staticLbsBaseUrl					= "https://api.obsatro.com";

	private static String		baseParam							= "/lbs/map/" + LBS_MAP_API_VERSION + "/basic/%d/%d/%d/%s";
	private static String		trafficParam						= "/lbs/map/" + LBS_MAP_API_VERSION + "/traffic/%d/%d/%d/%s;t=%s;s=%s";
	private static String		routeParam							= "/lbs/map/" + LBS_MAP_API_VERSION + "/route/%d/%d/%d/%s;r=%s;s=" + DEFAULT_TRAFFIC_TILE_STYLE;

	private static String		ndsMapTileUrl						= "https://api.obsatro.com" + baseParamNds;

	/* Use SDCARD by default */
	private static boolean		useSDCARD;

	static {
		useSDCARD = true;
	}

	/**
	 * Uses the current rotated URL without advancing it. The path is zoom/x/y; for example, zoom
	 * 5, tileX 17 and tileY 10 give base + "/map/1/tile/basic/main/5/17/10.png?key=" + key.
	 */
	public static String constructNDSMapTileURL(final int tileX, final int tileY, final int zoom) {
		final StringBuilder sb = new StringBuilder(rotatedLbsBaseUrl).append(baseParamNds)
				.append(zoom).append('/')
				.append(tileX).append('/')
				.append(tileY).append(".png?key=")
				.append(onlineMapsApiKey);
		return sb.toString();
	}

	/**
	 * @param serverBaseUrl
	 *            baseURL for static information: map tiles, search.
	 */

	public static void setStaticBaseURL(final String serverBaseUrl) {
		staticLbsBaseUrl = serverBaseUrl;
	}

	public static String getStaticBaseURL() {
		return staticLbsBaseUrl;
	}

	private static synchronized void rotateBaseURL() {
		final String[] urls = rotatedLbsBaseUrls;
		// Pre-increment then modulo keeps the index in [0, length); with four URLs it cycles 1, 2,
		// 3, 0. An empty array throws ArithmeticException here.
		urlIndex = ++urlIndex % urls.length;
		rotatedLbsBaseUrl = urls[urlIndex];
	}

	public static void useAPIVersion1() {
		SERVER_USE_QUERY_PARAMETERS = false;
		staticLbsBaseUrl = "http://lbs.obsatro.com";
		// The rotated value set here lasts only until the next getRotatedBaseURL call, which
		// reloads from the array.
		rotatedLbsBaseUrl = "http://lbs.obsatro.com";
	}

	/**
	 * @param key
	 *            Developer key
	 */
	public static void setDeveloperKey(final String key) {
		devkey = key;
	}

	public static void setTrafficIncidentKey(final String key) {
		trafficIncidentKey = key;
	}

	public static void setOnlineMapsKey(final String key) {
		onlineMapsApiKey = key;
	}

	public static void setL2Key(final String key) {
		l2Key = key;
	}

	public static String getL2Key() {
		return l2Key;
	}

	public static String getDeveloperKey() {
		return devkey;
	}

	public static String getTrafficIncidentKey() {
		return trafficIncidentKey;
	}

	public static synchronized String getRotatedBaseURL() {
		rotateBaseURL();
		return rotatedLbsBaseUrl;
	}

	/**
	 * @param baseUrls
	 *            array of base URLs rotated through for tile updates like traffic data.
	 */
	public static void setBaseURLs(final String[] baseUrls) {
		// The current rotated URL stays in use until the next rotation. The array must be
		// non-empty for rotation to work.
		rotatedLbsBaseUrls = baseUrls;
	}

	/**
	 * Sets the base url for lbs base url. The method calls setBaseURLs method.
	 */
	public static void setBaseURL(final String baseUrl) {
		// With a single entry, every rotation returns this same URL.
		setBaseURLs(new String[] { baseUrl });
	}

	public static String getBaseParam() {
		return baseParam;
	}

	/**
	 * Sets the basic parameter string for retrieving the basic URL.
	 *
	 * @param baseParam
	 *            The baseparam string in the form
	 *            "/lbs/map/3/basic/level/x/y/parameter"
	 */
	public static void setBaseParam(final String baseParam) {
		SDKContext.baseParam = baseParam;
	}

	public static String getTrafficParam() {
		return trafficParam;
	}

	/**
	 * Sets the parameter string for retrieving the traffic URL.
	 *
	 * @param trafficParam
	 *            The trafficParam string in the form
	 *            "/lbs/map/3/traffic/level/x/y/parameter"
	 */
	public static void setTrafficParam(final String trafficParam) {
		SDKContext.trafficParam = trafficParam;
	}

	public static String getRouteParam() {
		return routeParam;
	}

	/**
	 * Sets the parameter string for retrieving the route URL.
	 *
	 * @param routeParam
	 *            The routeParam string in the form :
	 *            "/lbs/map/3/route/level/x/y/parameter"
	 */
	public static void setRouteParam(final String routeParam) {
		SDKContext.routeParam = routeParam;
	}

	public static void setSearchKey(final String searchKey) {
		SDKContext.searchKey = searchKey;
	}

	public static String getSearchKey() {
		return searchKey;
	}

	public static boolean isSDCard() {
		return useSDCARD;
	}

	public static void setUseSDCard(final boolean useSDCARD) {
		SDKContext.useSDCARD = useSDCARD;
	}

	public static int getTileStyle() {
		return 2;
	}

	public static String getTrafficParamNoExplicitTrafficModelId() {
		return trafficParamNoExplicitTrafficModelId;
	}

}
