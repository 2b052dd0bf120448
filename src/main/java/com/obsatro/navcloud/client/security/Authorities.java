/*
 * Holds fixed public keys, each stored as Base64 text that is decoded once when the class is
 * initialized and wrapped as an X509EncodedKeySpec, the encoded form a KeyFactory turns into a
 * public key.
 */
package com.obsatro.navcloud.client.security;

import com.google.common.io.BaseEncoding;

import java.security.spec.X509EncodedKeySpec;

/**
 * Public keys of certificate authority root certificates.
 */
public final class Authorities {
    /**
     * Uses Guava's standard Base64 alphabet; a character outside it makes decode throw
     * IllegalArgumentException, which during static initialization would surface as
     * ExceptionInInitializerError and leave the class unusable.
     */
    private static byte[] getBytes(String s) {
        return BaseEncoding.base64().decode(s);
    }

    /**
     * The class only carries static constants, so no instance is ever needed.
     */
    private Authorities() {
        // Hide constructor
    }

    /**
     * The literal pieces are joined into one string before decoding, so where the text is split
     * has no effect on the key bytes.
     */
    public static final X509EncodedKeySpec DIGICERT_HIGH_ASSURANCE_ROOT = new X509EncodedKeySpec(getBytes(
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxszlc+b71LvlLS0ypt"
            + "/lgT/JzSVJtnEqw9WUNGeiChywX2mmQLHEt7KP0JikqUFZOtPclNY823Q4pErMTSWC90qlUxI47vNJbXGRf"
            + "mO2q6Zfw6SE+E9iUb74xezbOJLjBuUIkQzEKEFV+8taiRV+ceg1v01yCT2+OjhQW3cxG42zxyRFmqe"
            + "sbQAUWgS3uhPrUQqYQUEiTmVhh4FBUKZ5XIneGUpX1S7mXRxTLH6YzRoGFqRoc9A0BBNcoXHTWnxV2"
            + "15k4TeHMFYE5RG0KYAS8Xk5iKICEXwnZreIt3jyygqoOKsKZMK/Zl2VhMGhJR6HXRpQCyASzEG7bgtR"
            + "OLhLywIDAQAB"));

    public static final X509EncodedKeySpec VERISIGN_ROOT = new X509EncodedKeySpec(getBytes(
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAryQICCl6NZ5gDKrnSztO3"
            + "Hy8PEUcuyvg/ikC+VcIo2SFFSf18a3IMYldIugqqqZCs4/4uVW3sbdLs/6PfgdX7O9D22ZiFWHPYA2"
            + "k2N744MNiCD1UE+tJyllUhSblK48bn+v1oZHCM0nYQ2NqUkvSj+hwUU3RiWl7x3D2s9wSdNt7XUtW05a"
            + "/FXehsPSiJfKvHJJnGOX0BgTvkLnkAOTdOrUZ/wK69Dzu4IvrN4vs9Nes8vbwPa/ddZEzGR0cQMt0JBk"
            + "hk9kU/qwqUseP1QRJ5I1jR4g8aYPL/ke9K35PxZWuDp3U0UPAZ3PjFAh+5T+fc7gzCs9dPzSHloruU+g"
            + "lFQIDAQAB"));

    public static final X509EncodedKeySpec GEOTRUST_GLOBAL_ROOT = new X509EncodedKeySpec(getBytes(
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCg"
            + "KCAQEA2swYYzD99BcjGlZ+W988bDjkcbd4kdS8odhM+KhDtgPpTSEHCIjaWC9mOSm9BXiLnTjoBbdq"
            + "fnGk5sRgprDvgOSJKA+eJdbtg/OtppHHmMlCGDUUna2YRpIuT8rxh0PBFpVXLVDviS2Aelet8u5fa9I"
            + "AjbkU+BQVNdnARqN7csiRv8lVK83Qlz6cJmTM386DGXHKTubU1XupGc1V3sjs0l44U+VcT4wt/lAjNvxm"
            + "5suOpDkZALeVAjmRCw7+OC7RHQWa9k0+bw8HHa8sHo9gOeL6NlMTOdReJivbPagUvTLrGAMoUgRx5asz"
            + "PeE4uwc2hGKceeoWMPRfwCvocWvk+QIDAQAB"));
}
