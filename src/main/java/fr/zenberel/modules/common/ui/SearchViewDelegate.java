package fr.zenberel.modules.common.ui;

import android.annotation.SuppressLint;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

/**
 * Puts a SearchView in a toolbar menu item.
 */
public class SearchViewDelegate {

    /**
     * @param item the search item of menu, may be null
     * @param menu the AppCompat menu holding item; its context themes the SearchView
     * @return the SearchView now set as the item's action view, or null without an item
     */
    @SuppressLint("RestrictedApi")
    public SearchView addSearchViewToMenuItem(MenuItem item, Menu menu) {
        if (item == null) {
            return null;
        }
        // The cast needs menu to be an AppCompat MenuBuilder; any other Menu type throws
        // ClassCastException. RestrictedApi is suppressed for this call.
        final SearchView searchView = new SearchView(((MenuBuilder) menu).getContext());
        // Replaces any action view the item already had.
        item.setActionView(searchView);
        // The SearchView expands and collapses itself (iconified by default), so the item stays.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return searchView;
    }
}
