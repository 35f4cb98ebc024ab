/*
 * Rx Action1 built only through create, because the constructor is private.
 */
package com.web.browser.ui.adapters;

import com.web.browser.ui.models.SuggestionItem;

import java.util.List;

import rx.functions.Action1;

/**
 * Adds each emitted item, cast to SuggestionItem, to the captured list.
 */
final class AddressSuggestionConsumer implements Action1 {
    private final List suggestionItems;

    private AddressSuggestionConsumer(List list) {
        this.suggestionItems = list;
    }

    public static Action1 create(List list) {
        return new AddressSuggestionConsumer(list);
    }

    @Override
    public final void call(Object item) {
        // The list reference is kept, not copied, so items land in the caller's list; an item that
        // is not a SuggestionItem throws ClassCastException here.
        this.suggestionItems.add((SuggestionItem) item);
    }
}
