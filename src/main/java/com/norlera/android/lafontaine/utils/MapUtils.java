package com.norlera.android.lafontaine.utils;

import android.content.Context;
import android.location.Location;
import android.text.Html;
import android.text.TextUtils;

import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.carfinder.RouteOverlay;
import com.norlera.android.lafontaine.constants.AppConstants;
import com.norlera.android.lafontaine.modelclass.LocateHistoryData;
import com.norlera.android.lafontaine.modelclass.Road;
import com.norlera.android.lafontaine.track.Track;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Route, KML and address code shared by the map screens. Both maps web service URLs start with
 * the geocoding string, the service's "/maps" URL.
 */
public class MapUtils {

	/**
	 * Placemark list, one Road per Placemark of the last KML read by getKML
	 */
	public static ArrayList<Road> sPlacemark = new ArrayList<Road>();

	private static MapUtils mapUtils;

	private Context mContext;

	private MapUtils() {
	}

	/**
	 * The one instance; it reads its strings through the application of the given context.
	 */
	public static MapUtils getMapUtilsObject(Context context) {
		if (mapUtils == null)
			mapUtils = new MapUtils();
		// Every call replaces the context with the application context, which outlives any single
		// screen.
		mapUtils.mContext = context.getApplicationContext();
		return mapUtils;
	}

	public void showMapView(MapView mapView) {
		mapView.setSatellite(false);
		mapView.setStreetView(true);
	}

	public void showHybridView(MapView mapView) {
		mapView.setSatellite(true);
		mapView.setStreetView(false);
	}

	/**
	 * Connects the points with one line overlay per segment, then centres and zooms the map to
	 * the route. Nothing is done without points.
	 */
	public void drawPath(int color, ArrayList<GeoPoint> geoPoints, List<Overlay> mapOverLays, MapController mapController) {
		// A single point adds no segments but still centres the map on it with a zero span.
		if (geoPoints == null || geoPoints.isEmpty())
			return;

		// connect the points to draw the path
		for (int i = 1, geoPointSize = geoPoints.size(); i < geoPointSize; i++) {
			mapOverLays.add(new RouteOverlay(geoPoints.get(i - 1), geoPoints.get(i), color));
		}

		// Calculate initial Map point
		int minLat = 90000000;
		int maxLat = -90000000;
		int minLon = 180000000;
		int maxLon = -180000000;
		for (GeoPoint g : geoPoints) {
			int lat = g.getLatitudeE6();
			int lon = g.getLongitudeE6();

			maxLat = Math.max(lat, maxLat);
			minLat = Math.min(lat, minLat);
			maxLon = Math.max(lon, maxLon);
			minLon = Math.min(lon, minLon);
		}

		// Integer midpoint: a minLat of 37,000,000 and a maxLat of 38,000,000 give 37,500,000.
		int mapCenterLatitude = (maxLat + minLat) / 2;
		int mapCenterLongitude = (maxLon + minLon) / 2;

		// Adds 10% margin to the span so the end markers are not drawn on the edge of the screen.
		// A span of 1,000,000 micro-degrees becomes 1,100,000.
		int latZoomScale = (int) (Math.abs(maxLat - minLat) * 1.1);
		int longZoomScale = (int) (Math.abs(maxLon - minLon) * 1.1);
		GeoPoint centerGeoPoint = new GeoPoint(mapCenterLatitude, mapCenterLongitude);
		mapController.animateTo(centerGeoPoint);
		mapController.zoomToSpan(latZoomScale, longZoomScale);
	}

	/**
	 * Retrieve coordinates for the route, and fills sPlacemark with the route steps
	 * 
	 * @param urlString
	 * @return coordinates of the route
	 */
	public String getKML(String urlString) {
		boolean flag = true;
		boolean inGeometryCollection = false;
		boolean inPlacemark = false;
		URL url = null;
		// Stays "" when no coordinates are read, or when parsing fails before any are read. Points
		// gathered before an error are still returned.
		String geoPoints = "";

		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
		}
		try {
			XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();

			XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
			// A malformed URL leaves url null, so openStream throws a NullPointerException. That
			// exception is not among the caught types and escapes to the caller.
			xmlPullParser.setInput(new InputStreamReader(url.openStream()));
			int eventType = xmlPullParser.getEventType();
			// The list is cleared only after the stream has opened. If the open fails with an
			// IOException, the placemarks of the previous read stay.
			if (sPlacemark != null)
				sPlacemark.clear();

			Road road = null;

			// The parser emits END_DOCUMENT once. That case clears flag and falls through to
			// break, and then next() is still called one more time before the loop test ends it.
			while (flag) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// Coordinates count only inside a GeometryCollection, which holds the full
					// route line. Several such blocks are joined without a separator.
					if (xmlPullParser.getName().equals("coordinates") && inGeometryCollection) {
						geoPoints += xmlPullParser.nextText();
					} else if (xmlPullParser.getName().equals("GeometryCollection")) {
						inGeometryCollection = true;
					} else if (xmlPullParser.getName().equalsIgnoreCase("placemark")) {
						inPlacemark = true;
						// Each placemark gets a fresh Road. Name and description are recorded only
						// while inPlacemark is true.
						road = new Road();

					} else if (xmlPullParser.getName().equalsIgnoreCase("name") && inPlacemark) {
						road.mName = xmlPullParser.nextText();

					} else if (xmlPullParser.getName().equalsIgnoreCase("description") && inPlacemark) {
						// The description comes as HTML and is stored as plain text.
						road.mDescription = cleanup(xmlPullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					// Any closing tag other than GeometryCollection ends the current placemark.
					// After a nested </name>, a road is stored with only its name, and a later
					// <description> is no longer recorded.
					if (xmlPullParser.getName().equals("GeometryCollection")) {
						inGeometryCollection = false;
					} else {
						if (inPlacemark) {
							inPlacemark = false;
							sPlacemark.add(road);
							road = null;
						}
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					flag = false;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {

		}
		// On a parser or I/O error, this holds whatever was joined up to that point.
		return geoPoints;
	}

	/**
	 * Parses the route coordinates into geoPoints. The start and end tags, when given, are added
	 * to the overlays with the first and last point of the route.
	 */
	public void loadData(String pointCollection, ArrayList<GeoPoint> geoPoints, LocationMarker startTag,
			LocationMarker endTag, List<Overlay> mapOverLays) {
		if (geoPoints == null)
			return;
		// KML lists points as "lng,lat[,alt]" tuples separated by spaces. Parsing stops at the
		// first bad tuple, and the points read before it are kept.
		String pairs[] = pointCollection.split(" ");

		// clear the contents
		if (geoPoints.size() > 0)
			geoPoints.clear();
		try {
			for (int i = 0; i < pairs.length; i++) {
				String lngLat[] = pairs[i].split(","); // lngLat[0]=longitude
				// lngLat[1]=latitude
				// lngLat[2]=height
				GeoPoint point = new GeoPoint((int) (Double.parseDouble(lngLat[1]) * 1E6),
						(int) (Double.parseDouble(lngLat[0]) * 1E6));

				// The first tuple goes with the start tag and the last with the end tag. A single
				// tuple counts as the first only.
				if (i == 0) {
					// The contains check keeps repeated loads from adding the same tag twice.
					if (startTag != null && !mapOverLays.contains(startTag))
						mapOverLays.add(startTag);
				} else if (i == (pairs.length - 1)) {
					if (endTag != null && !mapOverLays.contains(endTag))
						mapOverLays.add(endTag);
				}

				geoPoints.add(point);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Function to generate the url for the KML route from the current location to the car.
	 * Sets Track.isSameLocation when the two points match.
	 * 
	 * @param routeBy
	 *            1 car, 2 walk, 3 public transit, anything else walk
	 * @return complete URL, or null when there is no fix, no car position or the same position
	 */
	public String getURL(Location currentLocation, LocateHistoryData car, int routeBy) {
		String url;
		url = null;
		// Reset on every call, so a true from an earlier call never lingers into a failed one.
		Track.isSameLocation = false;
		if (currentLocation != null && car != null && !TextUtils.isEmpty(car.latitude)
				&& !TextUtils.isEmpty(car.longitude)) {
			double latitude;
			double longitude;
			try {
				latitude = Double.parseDouble(car.latitude);
				longitude = Double.parseDouble(car.longitude);
			} catch (NumberFormatException e) {
				return null;
			}

			// Only a latitude and a longitude that both match count as the same location.
			if (latitude != currentLocation.getLatitude() || longitude != currentLocation.getLongitude()) {
				/**
				 * if destination and source are different
				 */
				String directions = mContext.getString(R.string.geocoding) + "?f=d&hl=en&saddr="
						+ currentLocation.getLatitude() + "," + currentLocation.getLongitude() + "&daddr=" + latitude
						+ "," + longitude;
				switch (routeBy) {
				case AppConstants.ROUTE_BY_CAR:
					url = directions + "&ie=UTF8&0&om=0&output=kml";
					break;

				case AppConstants.ROUTE_BY_WALK:
					url = directions + "&dirflg=w&ie=UTF8&0&om=0&output=kml";
					break;
				case AppConstants.ROUTE_BY_PUBLIC_TRANSIT:
					url = directions + "&dirflg=r&ie=UTF8&0&om=0&output=kml";
					break;
				// Any unset or unknown mode, such as the initial -1, asks for walking
				// directions.
				default:
					url = directions + "&dirflg=w&ie=UTF8&output=kml";
					break;
				}
				// The car position is stored for Track only when a route URL is built.
				Track.mLatitude = latitude;
				Track.mLongitude = longitude;
			}

			else {
				Track.isSameLocation = true;
			}
		}
		return url;
	}

	private String cleanup(String string) {
		return Html.fromHtml(string).toString();
	}

	/**
	 * Reverse geocodes the coordinates.
	 * 
	 * @return "street, locality", region and the rest of the address, or null when the address
	 *         is not available
	 */
	public ArrayList<String> getAddress(double latitude, double longitude) {
		JSONObject object;
		ArrayList<String> list = new ArrayList<String>();
		try {
			// getLocationInfo returns "" on failure, and new JSONObject("") throws a
			// JSONException, which makes the result null.
			object = new JSONObject(getLocationInfo(latitude, longitude));
			JSONArray array = (JSONArray) object.get("Placemark");
			// Only the first placemark of the reply is used.
			object = (JSONObject) array.get(0);
			String address = object.getString("address");

			// Expects an address of the form "street, locality, region, rest" and splits it at the
			// first three commas. If any comma is missing, indexOf returns -1, substring throws,
			// and the whole list becomes null.
			String streetName = address.substring(0, address.indexOf(','));
			address = address.substring(address.indexOf(',') + 1);
			String locality = address.substring(0, address.indexOf(','));
			// The space after each comma is kept. For example, "A, B, C, D" gives "A,  B" (two
			// spaces), " C" and " D".
			list.add(streetName.concat(", " + locality));

			address = address.substring(address.indexOf(',') + 1);
			locality = address.substring(0, address.indexOf(','));
			list.add(locality);

			// Everything after the third comma is kept as the last entry.
			locality = address.substring(address.indexOf(',') + 1);
			list.add(locality);

		} catch (JSONException e) {
			list = null;
		} catch (StringIndexOutOfBoundsException exception) {
			list = null;
		} catch (ClassCastException exception) {
			list = null;
		}

		return list;
	}

	/**
	 * Reverse geocodes the given coordinates.
	 * 
	 * @return the raw response text, empty on failure
	 */
	private String getLocationInfo(double lat, double lng) {

		String key = "YOUR_API_KEY";

		// This will return the informations in json format
		HttpGet httpGet = new HttpGet(mContext.getString(R.string.geocoding) + "/geo?output=json&oe=utf-8&ll=" + lat + ","
				+ lng + "&key=" + key);

		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();
		try {
			response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			// The reply is decoded as UTF-8, matching the oe=utf-8 asked for in the request.
			InputStreamReader stream = new InputStreamReader(entity.getContent(), "UTF-8");
			int b;
			// Reads the UTF-8 reply one char at a time.
			while ((b = stream.read()) != -1) {
				stringBuilder.append((char) b);
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return stringBuilder.toString();
	}
}
