package fr.zenberel.modules.common.widget;

import android.os.Looper;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;

import java.util.Collection;

/**
 * Adapter of the pages of a {@link FlippingWidgetView}. The widget shows its loading state from
 * creation until the subclass calls setLoadingState(false).
 * <p>
 * Data usually arrives on network threads: add and replaceAll change the list on the main thread.
 */
public abstract class BaseWidgetRecyclerAdapter<D, VH extends BaseWidgetView> extends ArrayListRecyclerAdapter<D, VH> {

    private final FlippingWidgetView view;

    protected final WidgetHolder widgetHolder;

    public BaseWidgetRecyclerAdapter(FlippingWidgetView view, WidgetHolder widgetHolder) {
        this.view = view;
        this.widgetHolder = widgetHolder;
        view.setLoadingState(true);
    }

    public void add(final D item) {
        // Both the list change and the notification run on the main thread, where the RecyclerView
        // reads the list. When called on the main thread it runs at once; otherwise it is posted
        // and applied later.
        runOnMainThread(() -> {
            getItems().add(item);
            // Use a full change, not an insert notification: the FlippingWidgetView observer only
            // handles onChanged, so the dots are recounted.
            notifyDataSetChanged();
        });
    }

    @Override
    public void replaceAll(final Collection<? extends D> collection) {
        runOnMainThread(() -> BaseWidgetRecyclerAdapter.super.replaceAll(collection));
    }

    /**
     * @return the position of item, or -1
     */
    public int getPosition(D item) {
        return getItems().indexOf(item);
    }

    public void setLoadingState(boolean loading) {
        view.setLoadingState(loading);
    }

    private void runOnMainThread(Runnable runnable) {
        // On the main thread the change is visible as soon as the call returns; from other threads
        // it is not.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            view.runOnUiThread(runnable);
        }
    }
}
