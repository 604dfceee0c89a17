package fr.zenberel.modules.common.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import fr.zenberel.modules.common.ModuleFragmentListener;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.config.ImageConfig;
import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.utils.StringUtils;

/**
 * Recycler view holder for dashboard widgets; subclasses may override hasCustomClickActions and
 * customClickActions to take over the click.
 */
public class BaseWidgetView extends RecyclerView.ViewHolder {

    protected WidgetHolder widgetHolder;

    public final ProgressBar loading;
    public final ImageView background;

    public TextView name;
    public ImageView icon;

    protected WidgetViewListener listener;

    /**
     * Default constructor for base widget view.
     * Based on content in layout lp_common_base_widget.xml
     *
     * @param parent parent view group
     * @param layoutId layout for the item to be added
     */
    public BaseWidgetView(ViewGroup parent, int layoutId) {
        // Inflates the common base layout as itemView, then inflates the widget's own layout
        // inside it. A layoutId of 0 keeps only the base layout.
        this(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_common_base_widget, parent, false));
        if (layoutId != 0) {
            // Attaching to itemView puts the widget content after the base children in the same
            // container.
            LayoutInflater.from(parent.getContext()).inflate(layoutId, (ViewGroup) itemView, true);
        }
    }

    /**
     * Default constructor For internal creation
     *
     * @param itemView our container view
     */
    public BaseWidgetView(View itemView) {
        super(itemView);

        // Either lookup returns null if the inflated layout lacks the id, so every use of
        // background and loading checks for null first.
        background = itemView.findViewById(R.id.background);
        loading = itemView.findViewById(R.id.loading);
    }

    /**
     * Initialize background from the configured image, or from the tile background color.
     *
     * @param background image configuration to be loaded, may be null
     * @param tileView      tile to be initialized from
     */
    protected void initBackground(ImageConfig background, TileView tileView) {
        // A configured image wins. If it yields no request, fall back to the tile color, and if
        // that color is 0, to a transparent background.
        if (this.background != null) {
            if (background != null) {
                RequestCreator creator = background.load(this.background.getContext(), false);
                if (creator != null) {
                    // Returning here skips the color reset, so a color set during an earlier bind
                    // stays behind the image.
                    creator.centerCrop().fit().noFade().into(this.background);
                    return;
                }
            }

            if (tileView.getBackgroundColor() != 0) {
                // Clearing the drawable matters for recycled holders, otherwise an image from a
                // previous bind would cover the color.
                this.background.setImageDrawable(null);
                this.background.setBackgroundColor(tileView.getBackgroundColor());
            } else {
                this.background.setImageDrawable(null);
                this.background.setBackgroundColor(0);
            }
        }
    }

    /**
     * Initialize this widgets views from a widget holder
     *
     * @param widgetHolder Holder data to be displayed in widget
     */
    public final void init(WidgetHolder widgetHolder) {
        // The holder is stored before initContent, since subclasses that override initContent read
        // it through widgetHolder.
        this.widgetHolder = widgetHolder;
        initContent();
    }

    /**
     * Initialize or re-initialize views for a widget
     *
     * @param name name of the widget
     * @param tileView desired tileView
     */
    public void init(String name, TileView tileView) {
        // name and icon are assigned only by subclasses, so either may still be null here.
        if (this.name != null) {
            if (StringUtils.hasLength(name)) {
                // The text color is set on both branches, so a hidden name still gets the tile
                // color.
                this.name.setTextColor(tileView.getTextColor());

                this.name.setText(name);
                this.name.setVisibility(View.VISIBLE);
            } else {
                this.name.setVisibility(View.GONE);
            }
            this.name.setTextColor(tileView.getTextColor());
        }

        if (icon != null) {
            RequestCreator requestCreator = null;
            if (tileView.getIcon() != null) {
                requestCreator = tileView.getIcon().load(this.icon.getContext(), true);
            }
            if (requestCreator != null) {
                requestCreator.noFade().into(icon);
                icon.setVisibility(View.VISIBLE);
            } else {
                // Cancelling the pending load stops a request from an earlier bind from filling an
                // icon that is now hidden.
                Picasso.get().cancelRequest(icon);
                icon.setVisibility(View.GONE);
            }
        }

        if (background != null) {
            initBackground(tileView.getBackgroundImage(), tileView);
        }
    }

    /**
     * Initialize or reinitialize this widget view with
     * currently stored widget holder state
     */
    protected void initContent() {
        // Throws if widgetHolder is null, so init(WidgetHolder) must have run before any
        // re-initialization.
        init(this.widgetHolder.getTitle(), this.widgetHolder.getTileView());
    }

    /**
     * Show or hide the overlaid progress bar telling the user this widget view is busy
     * @param loading if true, display the progress bar, else hide it
     */
    public void setLoadingState(final boolean loading) {
        // The visibility change is always posted to the main looper. It runs later even when
        // called from the UI thread, so a read right after this call still sees the old state.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BaseWidgetView.this.loading != null) {
                    BaseWidgetView.this.loading.setVisibility(loading ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * does this view have actions when clicked?
     * @return true if it wants to intercept normal click
     */
    public boolean hasCustomClickActions() {
        return false;
    }

    /**
     * Performs this view's own click actions
     *
     * @param listener module controller
     */
    public void customClickActions(final ModuleFragmentListener listener) { }

    public void setWidgetViewListener(WidgetViewListener listener) {
        this.listener = listener;
    }

    public WidgetHolder getWidgetHolder() {
        return widgetHolder;
    }

    public interface WidgetViewListener {

        void onTileViewChanged();
    }

    /**
     * A new Handler per call on the main looper; posting order is kept between calls.
     */
    protected void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
