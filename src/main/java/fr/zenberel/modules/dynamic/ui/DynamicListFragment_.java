/*
 * Adds AndroidAnnotations wiring to DynamicListFragment. builder() stores the arguments in a
 * Bundle, and onCreate injects them and fetches the ItemAdapter and DynamicManager beans before
 * the parent's onCreate. onViewCreated triggers onViewChanged, which looks up the RecyclerView and
 * runs afterViews. onCreateView and onDestroyView keep the content view and a destroyed flag
 * current, and onDestroyView also nulls recyclerView so render stops until the next view.
 * setLoadingState, showToast and redirectDataModel check that flag and run on the main thread.
 */
package fr.zenberel.modules.dynamic.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.DynamicManager_;
import fr.zenberel.modules.dynamic.ui.adapter.ItemAdapter_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of DynamicListFragment that injects arguments and beans, binds the list and runs the
 * overridden UI calls on the main thread; build it through builder().
 */
public final class DynamicListFragment_
    extends DynamicListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys for the argument Bundle, written by FragmentBuilder_ and read by
     * injectFragmentArguments_; the strings match DynamicFragment_'s keys.
     */
    public static final String ANALYTICS_ARG = "analytics";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String OPEN_WITHOUT_ANIMATION_ARG = "openWithoutAnimation";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * True until onCreateView returns, so UI calls that come before a view exists are skipped.
     */
    private volatile boolean viewDestroyed_ = true;
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so the listener
        // registers on this fragment's notifier; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection happens before the parent's onCreate, so the fields and beans are set when it
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Searches only the content view; null before onCreateView or after onDestroyView.
        return ((contentView_ == null) ? null : ((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Set only after the parent has inflated the layout, so UI calls made during inflation on
        // the main thread are skipped.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing recyclerView makes render return early until the next view is bound;
        // itemAdapter is kept and attached again by afterViews.
        recyclerView = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Assigned once per onCreate, so every view this fragment creates in between reuses the
        // same adapter object.
        itemAdapter = ItemAdapter_.getInstance_(getActivity());
        dynamicManager = DynamicManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the views, then calls afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DynamicListFragment_.FragmentBuilder_ builder() {
        return new DynamicListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The layout must contain R.id.recyclerView: afterViews uses the field directly, so a null
        // lookup would throw there.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        // afterViews runs for each new view, wiring the adapters again and rendering the state
        // already pushed by the host.
        afterViews();
    }

    /**
     * Only keys present in the bundle overwrite a field.
     */
    private void injectFragmentArguments_() {
        // No Bundle means every field keeps its initial value.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(SOURCE_ID_ARG)) {
                // Example: builder().sourceId(7).themeId(2).build() overwrites only sourceId and
                // themeId here.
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
        // Runs at once on the main thread, else posted; skipped once the view is destroyed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            // The flag is read inside the task at run time, so a task posted before onDestroyView
            // finds it true and does nothing.
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        // The qualified super runs DynamicListFragment's version directly rather
                        // than entering this override from the Runnable.
                        DynamicListFragment_.super.setLoadingState(active);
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
            // Posted with an empty id and zero delay, so it runs when the main thread takes it
            // from its queue.
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        DynamicListFragment_.super.showToast(message, duration);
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
                        // Skipped if the view was destroyed between posting and running, so no
                        // redirect happens from a fragment without a view.
                        DynamicListFragment_.super.redirectDataModel(item, removeFragmentCount, action);
                    }
                }

            }
            , 0);
        }
    }

    /**
     * build() always makes a DynamicListFragment_, even though its return type is
     * DynamicListFragment, so the wiring in this class applies.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<DynamicListFragment_.FragmentBuilder_, DynamicListFragment>
    {

        @Override
        public DynamicListFragment build() {
            DynamicListFragment_ fragment_ = new DynamicListFragment_();
            // The fragment keeps the builder's Bundle as its arguments; injectFragmentArguments_
            // reads it back in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public DynamicListFragment_.FragmentBuilder_ sourceId(long sourceId) {
            // Each setter writes one key and returns this; a repeated call overwrites the earlier
            // value.
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public DynamicListFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public DynamicListFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public DynamicListFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public DynamicListFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            // Stored under the key that injectFragmentArguments_ reads into the isCustomizable
            // field.
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public DynamicListFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public DynamicListFragment_.FragmentBuilder_ openWithoutAnimation(boolean openWithoutAnimation) {
            args.putBoolean(OPEN_WITHOUT_ANIMATION_ARG, openWithoutAnimation);
            return this;
        }

        public DynamicListFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

    }

}
