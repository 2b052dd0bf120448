/*
 * Marks a buffer that ends before a whole SOCKS message; any handler of the invalid-message
 * exception also catches it.
 */
package com.obsatro.mydrive.distributedsocksserver.socks.protocol;

public class IncompleteSocksMessageException extends InvalidSocksMessageException {
    private static final long serialVersionUID = 1L;

    public IncompleteSocksMessageException(String message) {
        super(message);
    }

    public IncompleteSocksMessageException() {
    }

}
