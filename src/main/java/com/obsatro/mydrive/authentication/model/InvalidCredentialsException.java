/*
 * Checked exception that carries only a message and adds no other state.
 */
package com.obsatro.mydrive.authentication.model;

public class InvalidCredentialsException  extends Exception {

	private static final long serialVersionUID = 1684321650L;

	public InvalidCredentialsException(final String msg) {
        super(msg);
    }
}
