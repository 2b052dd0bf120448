// Stand-in for Google Play services' vision Barcode: the decoded value of one code.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int QR_CODE = 256;

    public int format;
    public String rawValue;
    public String displayValue;
}
