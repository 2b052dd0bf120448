/*
 * Checked exception that carries only a message and adds no other state.
 */
package com.obsatro.mydrive.authentication.model;

public class TTServicesServerErrorException extends Exception {

	private static final long serialVersionUID = 1222651670L;
	
	public TTServicesServerErrorException(final String msg) {
        super(msg);
    }
}
