package host;

import android.location.Address;
import android.location.Geocoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Android's geocoder (the host's part, not the app's), a shadow of Geocoder named in
 * src/test/resources/robolectric.properties: getFromLocationName finds the typed place in the
 * places of data "places" (stubs/host/data/places.json), its name matched whatever the case and
 * whatever follows a comma ("San Jose, CA"), and answers its position; an unknown name answers an
 * empty list, as Android's does.
 */
@Implements(Geocoder.class)
public class Geocoding {

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) throws Exception {
        String wanted = name.split(",")[0].trim();
        JSONArray places = WebService.data().getJSONArray("places");
        List<Address> found = new ArrayList<>();
        for (int i = 0; i < places.length() && found.size() < maxResults; i++) {
            JSONObject place = places.getJSONObject(i);
            if (place.getString("name").equalsIgnoreCase(wanted)) {
                Address address = new Address(Locale.US);
                address.setFeatureName(place.getString("name"));
                address.setLocality(place.getString("name"));
                address.setAdminArea(place.getString("area"));
                address.setCountryCode("US");
                address.setLatitude(place.getDouble("lat"));
                address.setLongitude(place.getDouble("lng"));
                found.add(address);
            }
        }
        return found;
    }
}
