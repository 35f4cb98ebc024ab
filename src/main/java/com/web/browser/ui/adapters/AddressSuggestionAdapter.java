/*
 * Fills the address bar's drop-down through a Filter. Each typed text is trimmed and handed, on
 * the filter's worker thread, to the suggestion manager along with the history storage and two
 * preference switches. The list it returns replaces the rows on the UI thread. The injected
 * managers come from the app component in the constructor, so they are set before the filter can
 * run. Tapping a row's arrow goes to the selected listener, while choosing a row puts its fill
 * text into the field.
 */
package com.web.browser.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.web.browser.App;
import com.web.browser.managers.HistoryManager;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.SchemeManager;
import com.web.browser.managers.SuggestionManager;
import com.web.browser.ui.models.SearchItem;
import com.web.browser.ui.models.UrlHistoryItem;

import iron.web.jalepano.browser.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Drop-down of the address bar: past searches, the search provider's suggestions and visited
 * pages matching the typed text. The arrow of a row copies its text into the bar.
 */
public class AddressSuggestionAdapter extends BaseAdapter implements Filterable {

    @Inject SuggestionManager suggestionManager;
    @Inject HistoryManager historyManager;
    @Inject Preferences preferences;
    @Inject SchemeManager schemeManager;

    private final LayoutInflater inflater;
    /**
     * Replaced as a whole, never changed in place, by the filter results and by clear.
     */
    private List<SearchItem> items = new ArrayList<>();
    private ItemSelectedListener<SearchItem> itemSelectedListener;
    private Filter filter;

    public AddressSuggestionAdapter(Context context) {
        App.getInstance().appComponent.inject(this);
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemSelectedListener(ItemSelectedListener<SearchItem> listener) {
        itemSelectedListener = listener;
    }

    /**
     * Drops the suggestions shown, e.g. after the history was cleared.
     */
    public void clear() {
        // A new list is assigned instead of clearing the old one, so a list handed over by an
        // earlier filter result is not changed.
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SearchItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; every field below is set again so nothing from its
        // previous item remains.
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.address_suggestion_item, parent, false);
        SearchItem item = getItem(position);
        ImageView icon = (ImageView) view.findViewById(R.id.suggestion_icon);
        TextView title = (TextView) view.findViewById(R.id.suggestion_title);
        TextView url = (TextView) view.findViewById(R.id.suggestion_url);
        View fill = view.findViewById(R.id.suggestion_fill);

        boolean isPage = item instanceof UrlHistoryItem;
        icon.setImageResource(isPage ? R.drawable.ic_earth : R.drawable.search);
        // An empty or null title falls back to the fill text.
        title.setText(TextUtils.isEmpty(item.getTitle()) ? item.getFillText() : item.getTitle());
        url.setText(item.getUrl());
        url.setVisibility(isPage ? View.VISIBLE : View.GONE);
        // The listener is read when the arrow is tapped, so it must be set by then or the tap
        // throws.
        fill.setOnClickListener(v -> itemSelectedListener.onItemSelected(v, item));
        return view;
    }

    @Override
    public Filter getFilter() {
        // Built once and kept, so every call returns the same Filter.
        if (filter == null) {
            filter = new Filter() {
                /**
                 * Runs on the filter's worker thread. Remote suggestions are asked only for plain
                 * text: a scheme address (tel:, mailto:, ...) is not sent to the search provider.
                 */
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // Empty or null text returns no values and a count of 0, which publishResults
                    // turns into an empty list.
                    if (TextUtils.isEmpty(constraint)) {
                        return results;
                    }
                    String text = constraint.toString().trim();
                    boolean withRemote = preferences.isSearchSuggestions()
                            && !SchemeManager.isSupportedScheme(schemeManager.getSchemeType(text));
                    // toBlocking().first() holds the worker thread until the first list arrives;
                    // an observable that ends without emitting one makes first throw.
                    List<SearchItem> found = suggestionManager.getSuggestions(text, historyManager.storage,
                            preferences.isSearchHistory(), withRemote).toBlocking().first();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    items = results.values != null ? (List<SearchItem>) results.values : new ArrayList<>();
                    // A count of 0 reports the data as invalid rather than changed.
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return ((SearchItem) resultValue).getFillText();
                }
            };
        }
        return filter;
    }
}
