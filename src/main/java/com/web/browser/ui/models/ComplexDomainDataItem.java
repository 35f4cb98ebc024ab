/*
 * Pairs one DomainDataItem with an image uri. Both fields are public, set by the constructor with
 * no null checks.
 */
package com.web.browser.ui.models;

/**
 * A speed-dial tile: the domain row and the uri of its image, null when it has none.
 */
public class ComplexDomainDataItem {
    public DomainDataItem domain;
    public String imageUri;

    public ComplexDomainDataItem(DomainDataItem domain, String imageUri) {
        this.domain = domain;
        this.imageUri = imageUri;
    }
}
