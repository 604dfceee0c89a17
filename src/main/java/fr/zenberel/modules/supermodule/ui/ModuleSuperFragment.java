/*
 * Screen that fetches a configuration of sub-modules for its source and shows them either as a
 * dashboard of tiles or as a list, under an optional header image and description. afterViews must
 * run once the views are bound; it wires the retry button and calls load. load shows the loading
 * state and asks the manager for the configuration, with this fragment as the callback. A
 * retrieved configuration goes to setConfiguration, which builds the child fragment, refreshes the
 * header and swaps the child in; a failure shows the error state.
 */
package fr.zenberel.modules.supermodule.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ImageConfig;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.dashboard.DashboardConfiguration;
import fr.zenberel.modules.common.dashboard.DashboardFragment;
import fr.zenberel.modules.common.dashboard.data.Dashboard;
import fr.zenberel.modules.common.dashboard.data.DashboardCustomization;
import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.model.item.article.ViewType;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.supermodule.R;
import fr.zenberel.modules.supermodule.core.SuperManager;
import fr.zenberel.modules.supermodule.core.model.SuperModuleConfiguration;
import fr.zenberel.modules.supermodule.core.model.SuperModuleTile;

import java.util.ArrayList;

public class ModuleSuperFragment extends AbstractModuleFragment implements ApiCache.Callback<SuperModuleConfiguration> {

    /**
     * Kept for the fragment's whole life, so each load, including retries, reuses it with the
     * current sourceId.
     */
    private SuperManager superManager = new SuperManager();

    private UIStateDelegate delegate;

    ImageView superImage;

    TextView descriptionText;

    String imgFile;

    /**
     * Drawable used as the header image placeholder. 0 means none was given, and it is replaced by
     * the generic placeholder on the first header refresh.
     */
    int headerRes = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_super_main);
    }

    /**
     * Needs getView() to be non-null, so it is only valid once the view exists. The delegate is
     * created here, before load, because load sets its state immediately.
     */
    public void afterViews() {
        delegate = new UIStateDelegate(getView(), R.id.data);

        View btnRetry = getView().findViewById(R.id.retry_button);
        if (btnRetry != null) {
            // Retry repeats the whole load, which puts the screen back into the loading state
            // first.
            btnRetry.setOnClickListener(v -> ModuleSuperFragment.this.load());
        }
        load();
    }

    private void load() {
        delegate.setState(UIStateDelegate.UIState.LOADING);

        superManager.setSourceId(sourceId);
        superManager.getConfiguration(CacheStrategy.ASYNC_IF_NEEDED, this);
    }

    @Override
    public void onDataRetrieved(final SuperModuleConfiguration data, boolean fromCache, final Exception e) {
        setConfiguration(data);
    }

    @Override
    public void onDataNotRetrieved(final Exception e) {
        delegate.setState(UIStateDelegate.UIState.ERROR);
    }

    protected void setConfiguration(final SuperModuleConfiguration configuration) {
        Fragment fragment;

        // TILE builds a dashboard; every other view type, including null, falls to the list
        // branch.
        if (configuration.getViewType() == ViewType.TILE) {
            DashboardFragment dashFragment = new DashboardFragment();
            fragment = dashFragment;

            final DashboardConfiguration dashboardConfiguration = new DashboardConfiguration(0, 0L, DashboardCustomization.OFF, false, false, "", null, null, null, 0, null, "", 6, new ImageConfig(null), new ImageConfig(null), false);

            if (configuration.getSubModules() != null) {
                int order = 0;
                // Null tiles, tiles without a tile view and tiles whose source id Config does not
                // know are skipped. Skipped tiles do not use up an order: for tiles A, B (unknown
                // source) and C, A gets order 0 and C gets 1.
                for (final SuperModuleTile tile : configuration.getSubModules()) {
                    if (tile != null) {
                        Source source = Config.getInstance().getSource(tile.getSourceId());
                        TileView tileView = tile.getTileView();

                        if (tileView != null && source != null) {
                            // A "DYNAMIC" config type picks render view id 1; anything else,
                            // including null, uses the static render view id.
                            final WidgetHolder widgetHolder = new WidgetHolder((int) tile.getSourceId(), tile.getTitle(),
                                    source, "DYNAMIC".equals(tileView.getConfigType()) ? 1 : WidgetHolder.STATIC_RENDER_VIEW_ID,
                                    true, tileView
                            );
                            widgetHolder.setVisible(true);
                            widgetHolder.setOrder(order++);

                            dashboardConfiguration.addWidgetHolder(widgetHolder);
                        }
                    }
                }
            }
            dashFragment.setDashboard(new Dashboard(dashboardConfiguration));
            dashFragment.setClearStack(false);
        } else {
            // The list gets its own copy of the sub-module list, or null when there is none.
            fragment = ModuleSuperListFragment_.builder()
                    .overrideTitle(overrideTitle)
                    .moduleItems(configuration.getSubModules() != null ? new ArrayList<>(configuration.getSubModules()) : null).build();
        }

        // The header is refreshed even when the fragment is no longer added. Only the child swap
        // and the switch to the data state depend on isAdded.
        refreshHeader(configuration);

        if (isAdded()) {
            // commitAllowingStateLoss lets the swap go through even after the fragment's state has
            // been saved, where commit would throw. The cost is that the change is lost if that
            // saved state is later restored.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitAllowingStateLoss();
            delegate.setState(UIStateDelegate.UIState.DATA);
        }
    }

    protected void refreshHeader(final SuperModuleConfiguration configuration) {
        // The fallback is written back to the field, so later refreshes reuse the generic
        // placeholder without checking again.
        if (headerRes == 0) {
            headerRes = R.drawable.widget_placeholder;
        }

        // The image view is shown only for a non-empty URL. fit() sizes the picture to the view's
        // bounds, and headerRes shows until the picture loads.
        if (StringUtils.hasLength(configuration.getImageUrl())) {
            Picasso.get()
                    .load(configuration.getImageUrl())
                    .fit()
                    .placeholder(headerRes)
                    .into(superImage);
            superImage.setVisibility(View.VISIBLE);
        } else {
            superImage.setVisibility(View.GONE);
        }

        // The description text is shown or hidden the same way as the image.
        if (StringUtils.hasLength(configuration.getDescription())) {
            descriptionText.setText(configuration.getDescription());
            descriptionText.setVisibility(View.VISIBLE);
        } else {
            descriptionText.setVisibility(View.GONE);
        }
    }
}
