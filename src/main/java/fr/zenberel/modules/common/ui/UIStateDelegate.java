package fr.zenberel.modules.common.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.rest.exception.RestException;

import java.io.IOException;

/**
 * Shows exactly one of the loading, data, empty and error views of a screen. Any view may be
 * missing (null). Calls made off the main thread are posted to it, since data callbacks arrive
 * on worker threads.
 */
public class UIStateDelegate {

    public enum UIState {
        LOADING,
        DATA,
        EMPTY,
        ERROR
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private View loading;
    private View data;
    private View empty;
    private View error;
    /**
     * Receives the error message; the error view itself when it is a TextView.
     */
    private TextView errorText;

    /**
     * For screens whose views are known only later, through {@link #setViews(View, int)}.
     */
    public UIStateDelegate() {
    }

    /**
     * Looks up the state views (ids loading, empty, error) in root; dataViewId is the view shown
     * with the data.
     */
    public UIStateDelegate(View root, int dataViewId) {
        setViews(root, dataViewId);
    }

    public UIStateDelegate(View loading, View data, View empty, View error, TextView errorText) {
        this.loading = loading;
        this.data = data;
        this.empty = empty;
        this.error = error;
        this.errorText = errorText;
    }

    public void setViews(View root, int dataViewId) {
        // Ids absent from root give null views, and those are skipped from then on.
        loading = root.findViewById(R.id.loading);
        data = root.findViewById(dataViewId);
        empty = root.findViewById(R.id.empty);
        error = root.findViewById(R.id.error);
        // When the error view is not a TextView, messages are dropped.
        errorText = error instanceof TextView ? (TextView) error : null;
    }

    public void setState(final UIState state) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Hidden views use GONE, so they take no layout space. Null views are left alone.
                show(loading, state == UIState.LOADING);
                show(data, state == UIState.DATA);
                show(empty, state == UIState.EMPTY);
                show(error, state == UIState.ERROR);
            }
        });
    }

    /**
     * Error state with the generic message.
     */
    public void error() {
        error(getString(R.string.rest_errorGeneric));
    }

    /**
     * Error state with the no-network message when the call failed before any HTTP answer for a
     * network reason, else the generic message.
     */
    public void error(Exception e) {
        // && binds before ||, so this means an IOException, or a RestException caused by one.
        final boolean noNetwork = e instanceof IOException || e instanceof RestException && e.getCause() instanceof IOException;
        error(getString(noNetwork ? R.string.lp_common_no_network_error : R.string.rest_errorGeneric));
    }

    public void error(final String message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (errorText != null) {
                    errorText.setText(message);
                }
            }
        });
        // Both steps run, or are posted, in this order, so the text is set before the error view
        // shows.
        setState(UIState.ERROR);
    }

    public void setEmptyText(final String text) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The text is set only when the empty view is a TextView.
                if (empty instanceof TextView) {
                    ((TextView) empty).setText(text);
                }
            }
        });
    }

    public void setEmptyText(int textRes) {
        setEmptyText(getString(textRes));
    }

    /**
     * Null when no view is known, hence no context to read the string from.
     */
    private String getString(int res) {
        // The context comes from the first known view, in the order loading, data, error, empty.
        final Context context = loading != null ? loading.getContext()
                : data != null ? data.getContext()
                : error != null ? error.getContext()
                : empty != null ? empty.getContext() : null;
        return context == null ? null : context.getString(res);
    }

    private static void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void runOnMainThread(Runnable runnable) {
        // On the main thread the change applies before returning. Posted runnables run in the
        // order they were posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
