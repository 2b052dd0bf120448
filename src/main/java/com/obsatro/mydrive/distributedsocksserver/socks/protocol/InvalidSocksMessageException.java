/*
 * Checked exception the SOCKS parsers and translators throw when bytes break the expected message
 * layout or values.
 */
package com.obsatro.mydrive.distributedsocksserver.socks.protocol;

public class InvalidSocksMessageException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidSocksMessageException(String message) {
        super(message);
    }

    public InvalidSocksMessageException() {
    }

}
