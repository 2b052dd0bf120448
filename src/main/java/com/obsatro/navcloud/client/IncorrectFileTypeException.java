/*
 * Validation error whose message states that the given file name should end in .ov2.
 */
package com.obsatro.navcloud.client;

public class IncorrectFileTypeException extends FileValidationException {

    private static final long serialVersionUID = 1L;

    public IncorrectFileTypeException(final String fileName) {
        super("File extension should be .ov2 for file: " + fileName);
    }
}
