package com.obsatro.navcloud.client;

/**
 * A file does not meet the rules for upload.
 */
public class FileValidationException extends RuntimeException {

    public FileValidationException(String message) {
        super(message);
    }
}
