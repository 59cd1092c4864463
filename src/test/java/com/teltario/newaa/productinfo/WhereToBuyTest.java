/*
 * Drives the where-to-buy screen for one product with the device placed in Taipei, then checks the
 * map it fills. deviceAt must run before the activity opens, so that the granted permissions, the
 * enabled GPS provider and the simulated fix are all in place when the locate button is pressed.
 * open passes the product's hashed id under the key ProductItem.fieldTags[0][0]. The test then
 * waits until the map holds two titled dealer markers and checks their order, a position and an
 * address.
 */
package com.teltario.newaa.productinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.webservice.item.productinfo.ProductItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.State;

/** Job: dealers selling the product near the device, as map markers, nearest first. */
@RunWith(AppTestRunner.class)
public class WhereToBuyTest {
    @Before
    public void signIn() {
        // Resets the shared server state so each test starts from the same accounts and data, then
        // signs the dealer in.
        State.get().reset();
        Harness.signIn("dealer01");
    }

    static WheretoBuyActivity open(String hashedId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WheretoBuyActivity.class)
                .putExtra(ProductItem.fieldTags[0][0], hashedId);
        return Harness.start(WheretoBuyActivity.class, intent);
    }

    /** The device stands at lat/lon, its location on and allowed. */
    static void deviceAt(double lat, double lon) {
        // Both fine and coarse location are granted, so the screen can read a fix whichever
        // permission it checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
    }

    @Test
    public void dealersNearMe() throws Exception {
        deviceAt(25.0340, 121.5645);   // Taipei
        WheretoBuyActivity a = open("P1001");
        Maps map = Maps.ready(a);

        a.findViewById(R.id.locate_btn).performClick();
        // Taichung's dealer is too far; the red marker is the device
        Harness.waitUntil("dealer markers", () -> map.titles().size() == 2);
        assertEquals(Arrays.asList("Demo Computer Store", "Xinyi Digital"), map.titles());
        // There are three markers, two dealers and the device, while titles() counts only two, so
        // the device's marker is not among the titles.
        assertEquals(3, map.markers.size());
        assertEquals(25.0330, map.markers.get(1).getPosition().latitude, 1e-9);
        assertEquals("No. 7, Section 5, Xinyi Road, Taipei", map.markers.get(1).getSnippet());
    }
}
