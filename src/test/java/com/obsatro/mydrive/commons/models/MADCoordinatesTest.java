/*
 * Checks that MADCoordinates.from reads "latitude, longitude" text into a value whose equality
 * depends on the order of the two numbers, and that the value survives a round trip as a
 * Parcelable inside a Bundle. Text in any other form is rejected with IllegalArgumentException.
 */
package com.obsatro.mydrive.commons.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MADCoordinatesTest {

    @Test
    public void theDefaultMapCenterIsReadAndTravelsInABundle() {
        MADCoordinates center = MADCoordinates.from("52.3731, 4.8922");
        assertEquals(new MADCoordinates(52.3731, 4.8922), center);
        // Swapping the two numbers gives a different value, so the parser must keep latitude
        // first.
        assertNotEquals(new MADCoordinates(4.8922, 52.3731), center);

        Bundle bundle = new Bundle();
        bundle.putParcelable("initial.center.location", center);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // The parcel is rewound to 0 so the read starts where the write began.
        parcel.setDataPosition(0);
        // The class loader is passed so the bundle can rebuild the MADCoordinates it holds.
        Bundle read = parcel.readBundle(MADCoordinates.class.getClassLoader());
        parcel.recycle();
        assertEquals(center, read.getParcelable("initial.center.location"));
    }

    @Test
    public void aCenterInAnotherFormIsRefused() {
        // Three rejected forms: a single number, a semicolon as separator, and words instead of
        // numbers.
        for (String text : new String[] {"52.3731", "52.3731;4.8922", "north,east"}) {
            try {
                MADCoordinates.from(text);
                throw new AssertionError("read " + text);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
