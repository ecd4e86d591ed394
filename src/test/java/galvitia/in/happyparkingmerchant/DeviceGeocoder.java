/*
 * Stands in for Geocoder.getFromLocation in tests that list it in @Config(shadows = ...). Inside
 * the box of latitude 12.8 to 13.2 and longitude 77.4 to 77.8 it returns one address derived from
 * the point, and elsewhere an empty list. maxResults is ignored.
 */
package galvitia.in.happyparkingmerchant;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's geocoder in tests: it knows the streets of Bengaluru, each point's address at 4 places, and nothing else. */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        if (latitude > 12.8 && latitude < 13.2 && longitude > 77.4 && longitude < 77.8) {
            Address address = new Address(Locale.getDefault());
            // Rounding to four places: 12.97163 becomes 129716.3, rounds to 129716 and divides
            // back to 12.9716.
            address.setLatitude(Math.round(latitude * 1e4) / 1e4);
            address.setLongitude(Math.round(longitude * 1e4) / 1e4);
            address.setLocality("Bengaluru");
            // The last two digits of the rounded latitude name the gate, so 12.9716 gives 129716 %
            // 100 = 16, "Gate 16". The street uses the last three digits of the longitude, so
            // 77.5946 gives 946.
            address.setFeatureName("Gate " + Math.round(latitude * 1e4) % 100);
            address.setAddressLine(0, String.format("Street %s, Bengaluru", Math.round(longitude * 1e4) % 1000));
            found.add(address);
        }
        return found;
    }
}
