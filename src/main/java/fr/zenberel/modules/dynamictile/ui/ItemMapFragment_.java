/*
 * Extends ItemMapFragment to bind views and click handlers, copy fragment arguments into inherited
 * fields, and run display work on the main thread. In onCreate it registers with its own
 * view-change notifier and reads the arguments. onCreateView keeps the root view, and
 * onViewCreated then fires onViewChanged, which looks up views, attaches the clicks and finally
 * calls afterViews. Most display overrides call the parent directly on the main thread and post
 * the call there from any other thread; either way they do nothing once the view is destroyed.
 * FragmentBuilder_ packs arguments under the same keys that injectFragmentArguments_ reads.
 */
package fr.zenberel.modules.dynamictile.ui;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.dynamictile.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ItemMapFragment_
    extends ItemMapFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys shared by FragmentBuilder_ and injectFragmentArguments_; a key changed on only one side
     * makes that argument silently ignored.
     */
    public final static String ANALYTICS_ARG = "analytics";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String OPEN_WITHOUT_ANIMATION_ARG = "openWithoutAnimation";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String THEME_ID_ARG = "themeId";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true so calls made before onCreateView are dropped; volatile because posted runnables
     * and other threads read it.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier while init_ runs so registerOnViewChangedListener
        // attaches to it, then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView; the cast to T is unchecked, so
        // a wrong type only fails where the result is used.
        return contentView_ == null ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops view references because the instance is retained across configuration changes and
        // must not keep views from a destroyed layout.
        contentView_ = null;
        buttonsContainer = null;
        itemBlock = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Uses getActivity, which is available here because onCreate runs while the fragment is
        // attached.
        locationManager = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after the parent has finished its own view setup.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ItemMapFragment_ .FragmentBuilder_ builder() {
        return new ItemMapFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the layout lacks that id, and the click listeners below
        // are attached only to views that were found.
        buttonsContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.buttonsContainer));
        itemBlock = hasViews.internalFindViewById(R.id.itemBlock);
        View view_mapModeToggleImage = hasViews.internalFindViewById(R.id.mapModeToggleImage);
        View view_userLocationImage = hasViews.internalFindViewById(R.id.userLocationImage);
        if (view_mapModeToggleImage!= null) {
            view_mapModeToggleImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ItemMapFragment_.this.mapModeToggleImageClicked();
                }

            }
            );
        }
        if (view_userLocationImage!= null) {
            view_userLocationImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ItemMapFragment_.this.userLocationImageClicked();
                }

            }
            );
        }
        // Called last so that itemBlock is bound before ItemMapFragment builds its delegate.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // No key is required; an absent argument leaves its field at its current value.
        if (args_ != null) {
            if (args_.containsKey(SOURCE_ID_ARG)) {
                sourceId = args_.getLong(SOURCE_ID_ARG);
            }
            if (args_.containsKey(OVERRIDE_TITLE_ARG)) {
                overrideTitle = args_.getString(OVERRIDE_TITLE_ARG);
            }
            if (args_.containsKey(TOP_IMAGE_ARG)) {
                topImage = args_.getString(TOP_IMAGE_ARG);
            }
            if (args_.containsKey(MODULE_MESSAGE_ARG)) {
                moduleMessage = ((LocalizedString) args_.getParcelable(MODULE_MESSAGE_ARG));
            }
            if (args_.containsKey(IS_CUSTOMIZABLE_ARG)) {
                isCustomizable = args_.getBoolean(IS_CUSTOMIZABLE_ARG);
            }
            if (args_.containsKey(ANALYTICS_ARG)) {
                analytics = args_.getString(ANALYTICS_ARG);
            }
            if (args_.containsKey(OPEN_WITHOUT_ANIMATION_ARG)) {
                openWithoutAnimation = args_.getBoolean(OPEN_WITHOUT_ANIMATION_ARG);
            }
            if (args_.containsKey(THEME_ID_ARG)) {
                themeId = args_.getInt(THEME_ID_ARG);
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // Same pattern in the overrides below: on the main thread the parent runs at once, and
        // from any other thread it is posted with zero delay; the destroyed check is repeated
        // inside the runnable because the view may go away before it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ItemMapFragment_.super.setLoadingState(active);
                    }
                }

            }
            , 0);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ItemMapFragment_.super.showToast(message, duration);
                    }
                }

            }
            , 0);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeFragmentCount, final Action action) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeFragmentCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ItemMapFragment_.super.redirectDataModel(item, removeFragmentCount, action);
                    }
                }

            }
            , 0);
        }
    }

    @Override
    public void animateCamera(final CameraUpdate cameraUpdate) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.animateCamera(cameraUpdate);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ItemMapFragment_.super.animateCamera(cameraUpdate);
                    }
                }

            }
            , 0);
        }
    }

    @Override
    protected void onMapReady(final GoogleMap googleMap) {
        // Unlike the other overrides this one does not switch threads; it only skips setup when
        // the view is gone, which leaves the listeners and mapReady unset.
        if (!viewDestroyed_) {
            super.onMapReady(googleMap);
        }
    }

    @Override
    protected void makeZoom() {
        // When the parent's showMarkers calls makeZoom, the call comes back through this override,
        // so both methods pass the same checks.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.makeZoom();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ItemMapFragment_.super.makeZoom();
                    }
                }

            }
            , 0);
        }
    }

    @Override
    protected void showMarkers() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showMarkers();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ItemMapFragment_.super.showMarkers();
                    }
                }

            }
            , 0);
        }
    }

    /**
     * Each setter writes one argument into the Bundle and returns the builder so calls can be
     * chained.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ItemMapFragment>
    {


        @Override
        public ItemMapFragment build() {
            // Always creates the subclass, so the returned fragment gets the argument injection
            // and view binding above.
            ItemMapFragment_ fragment_ = new ItemMapFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ItemMapFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(ItemMapFragment_.SOURCE_ID_ARG, sourceId);
            return this;
        }

        public ItemMapFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(ItemMapFragment_.OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public ItemMapFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(ItemMapFragment_.TOP_IMAGE_ARG, topImage);
            return this;
        }

        public ItemMapFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(ItemMapFragment_.MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public ItemMapFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(ItemMapFragment_.IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public ItemMapFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ItemMapFragment_.ANALYTICS_ARG, analytics);
            return this;
        }

        public ItemMapFragment_.FragmentBuilder_ openWithoutAnimation(boolean openWithoutAnimation) {
            args.putBoolean(ItemMapFragment_.OPEN_WITHOUT_ANIMATION_ARG, openWithoutAnimation);
            return this;
        }

        public ItemMapFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(ItemMapFragment_.THEME_ID_ARG, themeId);
            return this;
        }

    }

}
