/*
 * Subclass of AppSwitchFragment that fills the parent's fields from the fragment arguments, binds
 * its views once the view exists, and moves several callbacks onto the main thread. During
 * onCreate it installs its own OnViewChangedNotifier just long enough for init_ to register this
 * fragment as a listener, so that onViewCreated can later trigger onViewChanged to look views up
 * in contentView_. Five overridden callbacks either run the parent method at once on the main
 * thread or post it through UiThreadExecutor, and all are skipped while viewDestroyed_ is true.
 * FragmentBuilder_ writes the same argument keys that injectFragmentArguments_ reads back.
 */
package fr.zenberel.modules.appswitch.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.appswitch.core.model.Mode;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.location.LocationManager_;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppSwitchFragment_
  extends AppSwitchFragment
  implements HasViews, OnViewChangedListener
{

  /**
   * The builder writes and injectFragmentArguments_ reads these keys, so both sides depend on the
   * same string values.
   */
  public final static String ANALYTICS_ARG = "analytics";
  public final static String IS_CUSTOMIZABLE_ARG = "customizable";
  public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
  public final static String OPEN_WITHOUT_ANIMATION_ARG = "openWithoutAnimation";
  public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
  public final static String SOURCE_ID_ARG = "sourceIdArg";
  public final static String TOP_IMAGE_ARG = "moduleTopImage";
  public final static String THEME_ID_ARG = "themeId";
  public final static String MODE_ARG = "mode";
  /**
   * Receives this fragment as a listener during onCreate and calls it back from onViewCreated.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;
  /**
   * Starts true so that no guarded callback runs before onCreateView; it is false only between
   * onCreateView and onDestroyView, and volatile so a change made on one thread is seen on others.
   */
  private volatile boolean viewDestroyed_ = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier returns the notifier that was current; registerOnViewChangedListener in
    // init_ adds to whichever notifier is current, so the swap must surround init_, and the
    // previous notifier is put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate, so the injected arguments and locationManager are already set
    // when the parent's onCreate runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Gives null before onCreateView and after onDestroyView, so every lookup in onViewChanged
    // then yields null.
    return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Keeps the parent's inflated view so internalFindViewById can search it.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    viewDestroyed_ = false;
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    // The parent's onDestroyView runs first, while the view fields are still set; they are cleared
    // afterwards so the fragment stops holding the destroyed views.
    super.onDestroyView();
    contentView_ = null;
    this.recyclerView = null;
    this.swipe = null;
    this.title = null;
    this.searchLabel = null;
    this.search = null;
    this.geolocationMessage = null;
    this.permissions = null;
    this.data = null;
    this.activateLocation = null;
    this.horizontalMenuContainer = null;
    // From here on, every guarded callback becomes a no-op until the next onCreateView.
    viewDestroyed_ = true;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    // locationManager is obtained from the hosting activity, which getActivity returns during
    // onCreate.
    locationManager = LocationManager_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after the parent's onViewCreated and leads to onViewChanged on this fragment, which
    // binds the view fields.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static AppSwitchFragment_.FragmentBuilder_ builder() {
    return new AppSwitchFragment_.FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each field comes from its layout id; an id missing from the layout leaves that field null.
    recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
    swipe = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe));
    title = ((TextView) hasViews.internalFindViewById(R.id.title));
    searchLabel = ((TextView) hasViews.internalFindViewById(R.id.search_label));
    search = ((EditText) hasViews.internalFindViewById(R.id.search));
    geolocationMessage = ((TextView) hasViews.internalFindViewById(R.id.geolocation_message));
    permissions = hasViews.internalFindViewById(R.id.permissions);
    data = hasViews.internalFindViewById(R.id.data);
    activateLocation = hasViews.internalFindViewById(R.id.activate_location);
    horizontalMenuContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.horizontalMenuContainer));
    {
      // activate_location is looked up a second time, and the click listener that calls
      // activateLocation is attached only when the view exists.
      View view = hasViews.internalFindViewById(R.id.activate_location);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            AppSwitchFragment_.this.activateLocation();
          }

        }
        );
      }
    }
    // Called last, so that swipe and the other view fields are already bound.
    configureSwipeRefreshLayout();
  }

  private void injectFragmentArguments_() {
    Bundle args = getArguments();
    // Only keys that are present overwrite a field; a missing key or a null bundle leaves the
    // field with its current value.
    if (args!= null) {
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
      if (args.containsKey(MODE_ARG)) {
        // Mode is stored as a Serializable by the builder's mode method, so it is cast back here.
        mode = ((Mode) args.getSerializable(MODE_ARG));
      }
    }
  }

  @Override
  protected void setLoadingState(final boolean isLoading) {
    // On the main thread the parent runs at once; from any other thread the call is posted, and
    // viewDestroyed_ is checked again when the task runs, because the view may be destroyed while
    // the task waits.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if (!viewDestroyed_) {
        super.setLoadingState(isLoading);
      }
    } else {
      // Posted with an empty id and a delay of 0, so it runs at the main thread's next
      // opportunity.
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          if (!viewDestroyed_) {
            AppSwitchFragment_.super.setLoadingState(isLoading);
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
            AppSwitchFragment_.super.showToast(message, duration);
          }
        }
      }
      , 0);
    }
  }

  @Override
  public void redirectDataModel(final BaseItem baseItem, final int removeFragmentCount, final Action action) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if (!viewDestroyed_) {
        super.redirectDataModel(baseItem, removeFragmentCount, action);
      }
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          if (!viewDestroyed_) {
            AppSwitchFragment_.super.redirectDataModel(baseItem, removeFragmentCount, action);
          }
        }
      }
      , 0);
    }
  }

  @Override
  public void onDataRetrieved(final java.util.List<AppVersion> data, final boolean isFromCache, final java.lang.Exception ex) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if (!viewDestroyed_) {
        super.onDataRetrieved(data, isFromCache, ex);
      }
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          if (!viewDestroyed_) {
            AppSwitchFragment_.super.onDataRetrieved(data, isFromCache, ex);
          }
        }
      }
      , 0);
    }
  }

  @Override
  public void onDataNotRetrieved(final java.lang.Exception e) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if (!viewDestroyed_) {
        super.onDataNotRetrieved(e);
      }
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          if (!viewDestroyed_) {
            AppSwitchFragment_.super.onDataNotRetrieved(e);
          }
        }
      }
      , 0);
    }
  }

  /**
   * Each setter puts one value into args under the matching key and returns the builder so calls
   * can be chained.
   */
  public static class FragmentBuilder_
    extends FragmentBuilder<AppSwitchFragment_.FragmentBuilder_, AppSwitchFragment>
  {


    @Override
    public AppSwitchFragment build() {
      AppSwitchFragment_ fragment_ = new AppSwitchFragment_();
      // The arguments are attached before the fragment is returned, so injectFragmentArguments_
      // finds them in onCreate.
      fragment_.setArguments(args);
      return fragment_;
    }

    public AppSwitchFragment_.FragmentBuilder_ sourceId(long sourceId) {
      args.putLong(SOURCE_ID_ARG, sourceId);
      return this;
    }

    public AppSwitchFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
      args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
      return this;
    }

    public AppSwitchFragment_.FragmentBuilder_ topImage(String topImage) {
      args.putString(TOP_IMAGE_ARG, topImage);
      return this;
    }

    public AppSwitchFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
      args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
      return this;
    }

    public AppSwitchFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
      args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
      return this;
    }

    public AppSwitchFragment_.FragmentBuilder_ analytics(String analytics) {
      args.putString(ANALYTICS_ARG, analytics);
      return this;
    }

    public AppSwitchFragment_.FragmentBuilder_ openWithoutAnimation(boolean openWithoutAnimation) {
      args.putBoolean(OPEN_WITHOUT_ANIMATION_ARG, openWithoutAnimation);
      return this;
    }

    public AppSwitchFragment_.FragmentBuilder_ themeId(int themeId) {
      args.putInt(THEME_ID_ARG, themeId);
      return this;
    }

    public AppSwitchFragment_.FragmentBuilder_ mode(Mode mode) {
      args.putSerializable(MODE_ARG, mode);
      return this;
    }

  }

}
