/*
 * Checked exception that carries only a message and adds no other state.
 */
package com.obsatro.mydrive.authentication.model;

public class TTUpdateServicesServerErrorException extends Exception {

	private static final long serialVersionUID = 42552351270L;

	public TTUpdateServicesServerErrorException(final String msg) {
        super(msg);
    }
}
