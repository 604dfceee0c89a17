/*
 * Subclass of SearchResultAdapter created by getInstance_ with a context, which rebind can swap;
 * init_ sets nothing, so it behaves like its parent.
 */
package fr.zenberel.modules.menu.search.ui.adapter;

import android.content.Context;

public final class SearchResultAdapter_
    extends SearchResultAdapter {

    private Context context_;

    private SearchResultAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static SearchResultAdapter_ getInstance_(Context context) {
        return new SearchResultAdapter_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
