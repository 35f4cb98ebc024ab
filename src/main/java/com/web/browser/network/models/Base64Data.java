/*
 * Plain holder with public fields and only the default constructor.
 */
package com.web.browser.network.models;

/**
 * The bytes of a base64 data URL and its image subtype ("png" for "data:image/png;base64,...").
 */
public class Base64Data {
    public byte[] bytes;
    public String mimeType;
}
