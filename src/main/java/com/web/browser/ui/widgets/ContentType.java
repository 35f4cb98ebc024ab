/*
 * Tags the kind of content under a long press.
 */
package com.web.browser.ui.widgets;

/**
 * Kind of content a long press hit: an image by url, an image inlined as a data: url, or anything
 * else (a link).
 */
public enum ContentType {
    IMAGE,
    IMAGE_BASE64,
    OTHER
}
