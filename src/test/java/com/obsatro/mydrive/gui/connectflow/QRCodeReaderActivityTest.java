/*
 * Creates QRCodeReaderActivity, hands a code string straight to its user actions and checks how it
 * finishes: with RESULT_OK and a PNDInformation extra, or with one of its error result codes. The
 * last test runs setup() instead and expects the update-required code without any scan.
 */
package com.obsatro.mydrive.gui.connectflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.obsatro.mydrive.gui.model.PNDInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The QR reader hands the device named by the scanned code back to the connect flow. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QRCodeReaderActivityTest {

    @Test
    public void scannedDeviceCodeComesBackAsPndInformation() {
        QRCodeReaderActivity reader = Robolectric.buildActivity(QRCodeReaderActivity.class).create().get();

        // The a, s and m query values come back as address, MUID and model, with "%20" turned into
        // a space in "GO 520".
        reader.mUserActions.dataScanned("https://device.example/c?a=00:11:22:33:44:55&t=B&s=A1B2C3D4E5F6&m=GO%20520");

        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        PNDInformation device = shadowOf(reader).getResultIntent()
                .getParcelableExtra(QRCodeReaderActivity.QR_DATA_RESULT_ID);
        assertEquals("00:11:22:33:44:55", device.mMacAddress);
        assertEquals("A1B2C3D4E5F6", device.mMUID);
        assertEquals("GO 520", device.mModel);
    }

    @Test
    public void codeWithoutDeviceFieldsIsRefused() {
        QRCodeReaderActivity reader = Robolectric.buildActivity(QRCodeReaderActivity.class).create().get();

        // Only the address field is present, and the reader finishes with the read-error code
        // instead of a device.
        reader.mUserActions.dataScanned("https://device.example/c?a=00:11:22:33:44:55");

        assertTrue(reader.isFinishing());
        assertEquals(QRCodeReaderActivity.RESULT_ERROR_READING_QR_DATA, shadowOf(reader).getResultCode());
    }

    @Test
    public void withoutPlayServicesTheReaderAsksForAnUpdate() {
        // Unlike create() alone in the tests above, setup() also starts and resumes the reader;
        // here that ends it with the update-required code.
        QRCodeReaderActivity reader = Robolectric.buildActivity(QRCodeReaderActivity.class).setup().get();

        assertTrue(reader.isFinishing());
        assertEquals(QRCodeReaderActivity.RESULT_ERROR_UPDATE_PLAY_SERVICES_REQUIRED, shadowOf(reader).getResultCode());
    }
}
