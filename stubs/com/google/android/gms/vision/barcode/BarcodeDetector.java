// Stand-in for Google Play services' vision BarcodeDetector: it hands the decoding of QR codes on
// to ZXing (served by the registry). Other formats are not read.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class BarcodeDetector extends Detector<Barcode> {
    private final int mFormats;

    private BarcodeDetector(int formats) {
        mFormats = formats;
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        if ((mFormats & Barcode.QR_CODE) == 0) {
            return found;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame.getLuminance(),
                frame.getWidth(), frame.getHeight(), 0, 0, frame.getWidth(), frame.getHeight(), false);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            Barcode barcode = new Barcode();
            barcode.format = Barcode.QR_CODE;
            barcode.rawValue = result.getText();
            barcode.displayValue = result.getText();
            // At most one code is reported per frame, always under key 0, unlike the real
            // detector, which can report several codes found in one frame.
            found.put(0, barcode);
        } catch (ReaderException noCodeInFrame) {
            // Most frames hold no readable code.
        }
        return found;
    }

    public static class Builder {
        private int mFormats = Barcode.QR_CODE;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            mFormats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(mFormats);
        }
    }
}
