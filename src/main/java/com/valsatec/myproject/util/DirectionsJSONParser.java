package com.valsatec.myproject.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns a Google Directions API response into one list of points per route. Each point is a map
 * with the keys "lat" and "lng", holding the coordinates as strings.
 */
public class DirectionsJSONParser {

    /**
     * Joins the decoded polylines of every step of every leg of each route, in order.
     */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<>();
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < jLegs.length(); j++) {
                JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    path.addAll(decodePoly(polyline));
                }
            }
            routes.add(path);
        }
        return routes;
    }

    /**
     * Decodes an encoded polyline: each coordinate is a zigzag-encoded delta in 1e-5 degrees,
     * written as 5-bit chunks offset by 63, with 0x20 marking that another chunk follows.
     */
    private List<HashMap<String, String>> decodePoly(String encoded) {
        List<HashMap<String, String>> poly = new ArrayList<>();
        int index = 0;
        int len = encoded.length();
        int lat = 0;
        int lng = 0;

        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lat += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

            HashMap<String, String> point = new HashMap<>();
            point.put("lat", Double.toString(lat / 1E5));
            point.put("lng", Double.toString(lng / 1E5));
            poly.add(point);
        }
        return poly;
    }
}
