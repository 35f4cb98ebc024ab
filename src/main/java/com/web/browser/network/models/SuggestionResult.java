/*
 * The fields have no initial values, so they stay null unless something fills them.
 */
package com.web.browser.network.models;

import java.util.List;

/**
 * The suggestions endpoint's answer: {"query":"<text>","suggestions":["...","..."]}.
 */
public class SuggestionResult {
    public String query;
    public List<String> suggestions;
}
