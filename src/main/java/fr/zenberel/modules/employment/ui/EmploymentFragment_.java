/*
 * Sets up EmploymentFragment before it runs: onCreate reads the arguments into the inherited
 * fields and fetches the preferences; after the view exists, onViewCreated fires the notifier,
 * whose onViewChanged binds the views, wires the search button and calls afterViews. onDestroyView
 * clears the view references and sets viewDestroyed_. The four overridden UI methods may be called
 * from any thread: they run on the main thread and are dropped when the view is gone.
 */
package fr.zenberel.modules.employment.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.employment.R;
import fr.zenberel.modules.employment.core.EmploymentUserPreferenceManager_;
import fr.zenberel.modules.employment.core.model.EmploymentConfiguration;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the arguments, the preferences and the views, and runs data callbacks on
 * the main thread. Create it through builder().
 */
public final class EmploymentFragment_
    extends EmploymentFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys shared by the builder and injectFragmentArguments_; a key changed in only one of them
     * leaves its field unset.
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
     * Notifier owned by this instance; onCreate makes it the current one while init_ registers
     * this fragment on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true so that nothing posted before onCreateView runs; volatile because background
     * threads read it.
     */
    private volatile boolean viewDestroyed_ = true;
    /**
     * Root returned by the superclass onCreateView; internalFindViewById looks up views in it.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier is swapped for this fragment's own so the registration in init_
        // lands on it; the previous one is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments and preferences are filled before super.onCreate, so the superclass onCreate
        // already sees them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before onCreateView and after onDestroyView, which would leave the bound
        // views null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Set only once the content view exists, so tasks posted earlier are still skipped.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // References are dropped after the superclass has finished; setting viewDestroyed_ last
        // makes any task already posted skip its work when it runs.
        super.onDestroyView();
        contentView_ = null;
        searchText = null;
        offersTitle = null;
        offers = null;
        historyTitle = null;
        history = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on the notifier that onCreate swapped in, not on the previous one.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        preferences = EmploymentUserPreferenceManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the superclass's own onViewCreated; it leads to onViewChanged, hence
        // afterViews, on every view creation.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast fails if the layout gives that id to a different widget type.
        searchText = ((AutoCompleteTextView) hasViews.internalFindViewById(R.id.searchText));
        offersTitle = ((TextView) hasViews.internalFindViewById(R.id.offersTitle));
        offers = ((LinearLayout) hasViews.internalFindViewById(R.id.offers));
        historyTitle = ((TextView) hasViews.internalFindViewById(R.id.historyTitle));
        history = ((LinearLayout) hasViews.internalFindViewById(R.id.history));
        {
            // The search button is optional: without it no listener is set, and search runs only
            // from the keyboard action.
            View view = hasViews.internalFindViewById(R.id.searchButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EmploymentFragment_.this.search();
                    }
                });
            }
        }
        // Called last, because afterViews uses every field bound above.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // Null when the fragment was not made through the builder; every field then keeps its
        // default.
        Bundle args = getArguments();
        if (args!= null) {
            // Each key is read only when present, so a missing one leaves the inherited field as
            // it was rather than reading 0, false or null.
            if (args.containsKey(SOURCE_ID_ARG)) {
                sourceId = args.getLong(SOURCE_ID_ARG);
            }
            if (args.containsKey(OVERRIDE_TITLE_ARG)) {
                overrideTitle = args.getString(OVERRIDE_TITLE_ARG);
            }
            if (args.containsKey(TOP_IMAGE_ARG)) {
                topImage = args.getString(TOP_IMAGE_ARG);
            }
            if (args.containsKey(MODULE_MESSAGE_ARG)) {
                moduleMessage = args.getParcelable(MODULE_MESSAGE_ARG);
            }
            if (args.containsKey(IS_CUSTOMIZABLE_ARG)) {
                isCustomizable = args.getBoolean(IS_CUSTOMIZABLE_ARG);
            }
            if (args.containsKey(ANALYTICS_ARG)) {
                analytics = args.getString(ANALYTICS_ARG);
            }
            if (args.containsKey(OPEN_WITHOUT_ANIMATION_ARG)) {
                openWithoutAnimation = args.getBoolean(OPEN_WITHOUT_ANIMATION_ARG);
            }
            if (args.containsKey(THEME_ID_ARG)) {
                themeId = args.getInt(THEME_ID_ARG);
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // Same rule in all four overrides: on the main thread the call runs at once if the view is
        // alive; otherwise it is posted to the main thread with no delay and viewDestroyed_ is
        // checked again when it runs, since the view may be destroyed in between.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        EmploymentFragment_.super.setLoadingState(active);
                    }
                }

            }, 0L);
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
                        EmploymentFragment_.super.showToast(message, duration);
                    }
                }

            }, 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeFragmentCount, final Action action) {
        // A redirect requested after the view is destroyed is dropped without notice.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeFragmentCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        EmploymentFragment_.super.redirectDataModel(item, removeFragmentCount, action);
                    }
                }

            }, 0L);
        }
    }

    /**
     * The configuration arrives on a network thread; the rows are built on the main thread, and
     * not at all once the view is gone.
     */
    @Override
    protected void showConfiguration(final EmploymentConfiguration configuration) {
        // The configuration also stays unset when it arrives after onDestroyView, so the next view
        // shows only what was stored before.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showConfiguration(configuration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        EmploymentFragment_.super.showConfiguration(configuration);
                    }
                }

            }, 0L);
        }
    }

    /**
     * Each setter writes one key into the builder's argument bundle and returns the builder for
     * chaining; build creates the fragment and sets that bundle as its arguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, EmploymentFragment>
    {


        @Override
        public EmploymentFragment build() {
            EmploymentFragment_ fragment_ = new EmploymentFragment_();
            // The arguments must be set here, before the fragment is added, since onCreate reads
            // them in injectFragmentArguments_.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ sourceId(long sourceId) {
            // Example: builder().sourceId(12).build() stores 12 under "sourceIdArg", which
            // onCreate later copies into sourceId.
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public FragmentBuilder_ openWithoutAnimation(boolean openWithoutAnimation) {
            args.putBoolean(OPEN_WITHOUT_ANIMATION_ARG, openWithoutAnimation);
            return this;
        }

        public FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

    }

}
