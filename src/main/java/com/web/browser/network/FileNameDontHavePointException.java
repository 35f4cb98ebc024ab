/*
 * A checked exception with a fixed message, so callers must catch it or declare it.
 */
package com.web.browser.network;

/**
 * Thrown when a file name has no '.' and so no extension.
 */
public class FileNameDontHavePointException extends Exception {
    public FileNameDontHavePointException() {
        super("File name doesn't have a point");
    }
}
