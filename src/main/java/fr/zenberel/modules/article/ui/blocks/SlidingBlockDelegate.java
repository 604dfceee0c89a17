/*
 * init inflates the stub into a horizontal RecyclerView and fills a SlidingAdapter, built with the
 * hosting fragment, with the article's sliding contents.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.view.ViewStub;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.utils.CollectionUtils;

/**
 * The article's sliding HTML pages, side by side in a horizontal list.
 */
public class SlidingBlockDelegate extends BlockDelegate {

    private final AbstractModuleFragment fragment;

    public SlidingBlockDelegate(Article article, ViewStub viewStub, AbstractModuleFragment fragment) {
        super(article, viewStub);
        this.fragment = fragment;
    }

    @Override
    public void init(Context context) {
        // The stub stays uninflated when none was given, when it has been collected, or when the
        // article has no sliding content, so the block takes no space.
        if (viewStub == null || viewStub.get() == null || !CollectionUtils.hasItems(article.getSlidingContents())) {
            return;
        }
        // The stub's layout must have a RecyclerView as its root. Inflating replaces the stub in
        // its parent, so init can run only once per stub.
        RecyclerView list = (RecyclerView) viewStub.get().inflate();
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        SlidingAdapter adapter = new SlidingAdapter(fragment);
        adapter.addAll(article.getSlidingContents());
        list.setAdapter(adapter);
    }
}
