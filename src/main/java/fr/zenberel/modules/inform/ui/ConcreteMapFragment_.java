/*
 * Extends ConcreteMapFragment to fill its inherited fields and to wire its view lifecycle.
 * onCreate copies fragment arguments into fields and fetches the LocationManager before the
 * superclass's onCreate runs. onCreateView and onDestroyView track the root view and a destroyed
 * flag. onViewChanged then looks up the views and attaches click handlers once the view exists.
 * Several UI methods are routed onto the main thread and are dropped once the view is gone.
 * FragmentBuilder_ writes values under the same keys that injectFragmentArguments_ reads back, so
 * the two must stay in step.
 */
package fr.zenberel.modules.inform.ui;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.inform.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConcreteMapFragment_ extends ConcreteMapFragment implements HasViews, OnViewChangedListener {

    /**
     * Bundle keys shared by the builder setters and injectFragmentArguments_; renaming one on only
     * one side makes that argument silently ignored.
     */
    public static final String ANALYTICS_ARG = "analytics";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String LOCATION_ARG = "location";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String OPEN_WITHOUT_ANIMATION_ARG = "openWithoutAnimation";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    /**
     * Root view from super.onCreateView. It is null before creation and after onDestroyView, and
     * in both cases internalFindViewById returns null.
     */
    private View contentView_;
    /**
     * Collects the listeners registered during onCreate and fires them from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Volatile because background threads read it before posting UI work. It starts true, so UI
     * calls made before onCreateView are dropped.
     */
    private volatile boolean viewDestroyed_ = true;

    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier so the registration in init_ lands on it, then
        // restores the previous notifier so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so arguments and locationManager are already set when the
        // superclass's onCreate code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // Unchecked cast: if T does not match the real view type, the ClassCastException surfaces
        // where the caller assigns the result.
        return (T) ((view == null) ?
                null :
                view.findViewById(id));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // References are cleared only after super.onDestroyView, so superclass teardown can still
        // use them. Setting the flag makes tasks that are already queued skip their work.
        contentView_ = null;
        buttonsContainer = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Needs an attached activity; getActivity() is non-null during onCreate.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged with this object as the view source; contentView_ is already set by
        // onCreateView at this point.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ConcreteMapFragment_.FragmentBuilder_ builder() {
        return new ConcreteMapFragment_.FragmentBuilder_();
    }

    /**
     * A view missing from the layout gets no click listener, and buttonsContainer stays null if
     * R.id.buttonsContainer is absent.
     */
    @Override public void onViewChanged(HasViews hasViews) {
        buttonsContainer = (ViewGroup) hasViews.internalFindViewById(R.id.buttonsContainer);
        View view_mapModeToggleImage = hasViews.internalFindViewById(R.id.mapModeToggleImage);
        View view_userLocationImage = hasViews.internalFindViewById(R.id.userLocationImage);
        if (view_mapModeToggleImage!= null) {
            view_mapModeToggleImage.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    ConcreteMapFragment_.this.mapModeToggleImageClicked();
                }
            });
        }
        if (view_userLocationImage!= null) {
            view_userLocationImage.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    ConcreteMapFragment_.this.userLocationImageClicked();
                }
            });
        }
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments, for example a fragment built with new ConcreteMapFragment_() and no
        // builder, or with a missing key, the matching field keeps its current value.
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
            if (args_.containsKey(LOCATION_ARG)) {
                location = args_.getParcelable(LOCATION_ARG);
            }
        }
    }

    protected void setLoadingState(final boolean active) {
        // Shared pattern: on the main thread the call goes straight to super, unless the view is
        // destroyed. From any other thread it is posted with an empty id and a zero delay. The
        // flag is checked again when the task runs, because the view may be destroyed between
        // posting and running.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    ConcreteMapFragment_.super.setLoadingState(active);
                }
            }
        }, 0L);
    }

    protected void showToast(final String message, final int duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    ConcreteMapFragment_.super.showToast(message, duration);
                }
            }
        }, 0L);
    }

    /**
     * Same main-thread routing as setLoadingState; the item, count and action are captured as
     * finals for the posted task.
     */
    public void redirectDataModel(final BaseItem item, final int removeFragmentCount, final Action action) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeFragmentCount, action);
            }
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    ConcreteMapFragment_.super.redirectDataModel(item, removeFragmentCount, action);
                }
            }
        }, 0L);
    }

    /**
     * Camera moves follow the same routing, so a GoogleMap call is never made from a background
     * thread or after the view is gone.
     */
    public void animateCamera(final CameraUpdate cameraUpdate) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.animateCamera(cameraUpdate);
            }
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    ConcreteMapFragment_.super.animateCamera(cameraUpdate);
                }
            }
        }, 0L);
    }

    /**
     * Map readiness is delivered on the main thread and only while the view exists; a callback
     * that arrives after onDestroyView is ignored.
     */
    protected void onMapReady(final GoogleMap googleMap) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                if (!viewDestroyed_) {
                    super.onMapReady(googleMap);
                }
            }
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    if (!viewDestroyed_) {
                        ConcreteMapFragment_.super.onMapReady(googleMap);
                    }
                }
            }
        }, 0L);
    }

    /**
     * Fluent builder: each setter stores one value in the inherited args bundle and returns this,
     * so calls can be chained before build().
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ConcreteMapFragment_.FragmentBuilder_, ConcreteMapFragment>
    {


        @Override
        public ConcreteMapFragment build() {
            // Always creates this subclass so argument injection and view wiring happen, even
            // though the return type is the parent class.
            ConcreteMapFragment_ fragment_ = new ConcreteMapFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ConcreteMapFragment_.FragmentBuilder_ sourceId(long sourceId) {
            // Stored under the same key that injectFragmentArguments_ reads into sourceId.
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public ConcreteMapFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public ConcreteMapFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public ConcreteMapFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public ConcreteMapFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public ConcreteMapFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public ConcreteMapFragment_.FragmentBuilder_ openWithoutAnimation(boolean openWithoutAnimation) {
            args.putBoolean(OPEN_WITHOUT_ANIMATION_ARG, openWithoutAnimation);
            return this;
        }

        public ConcreteMapFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        /**
         * LatLng is stored as a Parcelable and read back with getParcelable under LOCATION_ARG.
         */
        public ConcreteMapFragment_.FragmentBuilder_ location(LatLng location) {
            args.putParcelable(LOCATION_ARG, location);
            return this;
        }

    }

}
