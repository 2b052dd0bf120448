package com.obsatro.navcloud.client;

/**
 * A file is larger than allowed.
 */
public class IncorrectFileSizeException extends FileValidationException {

    public IncorrectFileSizeException(String name, long maxSize, long size) {
        super("File " + name + " has size " + size + ", maximum is " + maxSize);
    }
}
