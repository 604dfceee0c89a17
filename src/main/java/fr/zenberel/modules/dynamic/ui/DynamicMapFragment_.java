/*
 * Sets up a DynamicMapFragment subclass around its lifecycle. In onCreate it reads the fragment
 * arguments and fetches the LocationManager. Once the view exists, it binds the view fields and
 * the two click handlers, then calls afterViews. It wraps several UI methods so they run on the
 * main thread and are dropped once the view is destroyed, and it moves recursiveLoadMarkersImage
 * onto a background executor. FragmentBuilder_ creates instances whose arguments Bundle uses the
 * same key constants that the argument reader looks up.
 */
package fr.zenberel.modules.dynamic.ui;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.model.Category;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DynamicMapFragment_
    extends DynamicMapFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by FragmentBuilder_, which writes them, and injectFragmentArguments_,
     * which reads them. Renaming one changes both sides, but bundles saved under the old key would
     * no longer be read.
     */
    public static final String ANALYTICS_ARG = "analytics";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String OPEN_WITHOUT_ANIMATION_ARG = "openWithoutAnimation";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    /**
     * Notifier owned by this fragment. init_ registers the fragment on it, and onViewCreated fires
     * it so onViewChanged runs exactly when the view is ready.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true so the UI wrappers drop calls made before onCreateView. It is volatile so a
     * write on one thread is visible to any thread that checks it.
     */
    private volatile boolean viewDestroyed_ = true;
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier as the current one, so the
        // registerOnViewChangedListener call inside init_ attaches to it. Restoring the previous
        // notifier after super.onCreate keeps the swap confined to this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the parent already sees the injected arguments and
        // locationManager.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so callers such as
        // onViewChanged must tolerate missing views.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flag is cleared only after the parent has built the view, so the wrapped UI calls
        // start forwarding once there is a view to act on.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The parent runs first while the view references are still set. Clearing them afterwards
        // stops the fragment from holding a destroyed view, and setting the flag makes any
        // still-queued UI tasks skip their work.
        super.onDestroyView();
        contentView_ = null;
        this.buttonsContainer = null;
        this.itemBlock = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Uses getActivity(), so this requires the fragment to be attached, which holds during
        // onCreate.
        locationManager = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent's onViewCreated, which triggers onViewChanged on this fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DynamicMapFragment_ .FragmentBuilder_ builder() {
        return new DynamicMapFragment_ .FragmentBuilder_();
    }

    /**
     * Binds the view fields and click handlers, then calls afterViews last so it can rely on the
     * fields already set. A toggle or location image missing from the layout simply gets no
     * listener.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        buttonsContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.buttonsContainer));
        itemBlock = hasViews.internalFindViewById(R.id.itemBlock);
        View view_mapModeToggleImage = hasViews.internalFindViewById(R.id.mapModeToggleImage);
        View view_userLocationImage = hasViews.internalFindViewById(R.id.userLocationImage);
        if (view_mapModeToggleImage!= null) {
            view_mapModeToggleImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    mapModeToggleImageClicked();
                }

            }
            );
        }
        if (view_userLocationImage!= null) {
            view_userLocationImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    userLocationImageClicked();
                }

            }
            );
        }
        afterViews();
    }

    /**
     * Copies only keys that are present, so any field without an argument keeps its default. With
     * a null Bundle no field is touched.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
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
                moduleMessage = args_.getParcelable(MODULE_MESSAGE_ARG);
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
        // On the main thread with a live view, the parent method is called directly. From any
        // other thread the call is posted to the UI thread with an empty id and zero delay, and
        // the flag is checked again when it runs because the view may be destroyed in between.
        // showToast, redirectDataModel, animateCamera, makeInitialZoom, showMarkers and
        // refreshMarkerIcon follow the same pattern.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        // Qualified super is needed because a plain super inside the anonymous
                        // Runnable would refer to Runnable's superclass, not the parent fragment.
                        DynamicMapFragment_.super.setLoadingState(active);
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
                        DynamicMapFragment_.super.showToast(message, duration);
                    }
                }

            }
            , 0);
        }
    }

    /**
     * Same main-thread and live-view guard, so a redirect requested after the view is gone is
     * silently ignored.
     */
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
                        DynamicMapFragment_.super.redirectDataModel(item, removeFragmentCount, action);
                    }
                }

            }
            , 0);
        }
    }

    @Override
    public void animateCamera(final CameraUpdate update) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.animateCamera(update);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        DynamicMapFragment_.super.animateCamera(update);
                    }
                }

            }
            , 0);
        }
    }

    /**
     * Only the destroyed-view check applies here, with no thread switch, so the parent method runs
     * on whichever thread delivers the map.
     */
    @Override
    protected void onMapReady(final GoogleMap googleMap) {
        if (!viewDestroyed_) {
            super.onMapReady(googleMap);
        }
    }

    @Override
    protected void makeInitialZoom() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.makeInitialZoom();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        DynamicMapFragment_.super.makeInitialZoom();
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
                        DynamicMapFragment_.super.showMarkers();
                    }
                }

            }
            , 0);
        }
    }

    @Override
    protected void refreshMarkerIcon(final BitmapDescriptor selectedIcon, final BitmapDescriptor normalIcon, final long categoryId) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.refreshMarkerIcon(selectedIcon, normalIcon, categoryId);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        DynamicMapFragment_.super.refreshMarkerIcon(selectedIcon, normalIcon, categoryId);
                    }
                }

            }
            , 0);
        }
    }

    /**
     * Returns at once. The parent's image loading runs on the background executor with an empty
     * id, zero delay and an empty serial key. Because it never runs on the UI thread, the parent's
     * work must hand any view changes back through the wrapped methods above.
     */
    @Override
    protected void recursiveLoadMarkersImage(final Category category) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {



            @Override
            public void execute() {
                try {
                    DynamicMapFragment_.super.recursiveLoadMarkersImage(category);
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught-exception handler, so a
                    // failure is reported the same way as an uncaught one on this thread rather
                    // than stopping silently inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Collects arguments in the base builder's args Bundle. For example,
     * builder().sourceId(5).themeId(2).build() yields a Bundle with two keys, and onCreate then
     * sets sourceId to 5 and themeId to 2 while every other field keeps its default.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<DynamicMapFragment_.FragmentBuilder_ , DynamicMapFragment >
    {


        @Override
        public DynamicMapFragment build() {
            // Instantiates this subclass rather than the parent, so the lifecycle wiring above
            // applies even though the return type is DynamicMapFragment.
            DynamicMapFragment_ fragment_ = new DynamicMapFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one key and returns the builder for chaining. Calling the same setter
         * twice keeps the last value.
         */
        public DynamicMapFragment_ .FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public DynamicMapFragment_ .FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public DynamicMapFragment_ .FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public DynamicMapFragment_ .FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public DynamicMapFragment_ .FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public DynamicMapFragment_ .FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public DynamicMapFragment_ .FragmentBuilder_ openWithoutAnimation(boolean openWithoutAnimation) {
            args.putBoolean(OPEN_WITHOUT_ANIMATION_ARG, openWithoutAnimation);
            return this;
        }

        public DynamicMapFragment_ .FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

    }

}
