/*
 * Subclass of AppSwitchLoadingFragment that injects its fragment arguments, including the target
 * app, and starts the switch once the view exists. onCreate installs its own OnViewChangedNotifier
 * while init_ reads the arguments and registers this fragment, so onViewCreated can later call
 * onViewChanged, which only runs afterViews. Loading-state, toast, redirect and both configuration
 * callbacks are run on the main thread, and are skipped while viewDestroyed_ is true.
 * FragmentBuilder_ writes the argument keys that injectFragmentArguments_ reads back, and build
 * attaches them to a new instance.
 */
package fr.zenberel.modules.appswitch.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.App;
import fr.zenberel.modules.common.model.item.BaseItem;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppSwitchLoadingFragment_
  extends AppSwitchLoadingFragment
  implements HasViews, OnViewChangedListener
{

  public final static String ANALYTICS_ARG = "analytics";
  /**
   * The key under which the builder stores the target app and from which injectFragmentArguments_
   * restores it.
   */
  public final static String APP_ARG = "app";
  public final static String IS_CUSTOMIZABLE_ARG = "customizable";
  public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
  public final static String OPEN_WITHOUT_ANIMATION_ARG = "openWithoutAnimation";
  public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
  public final static String SOURCE_ID_ARG = "sourceIdArg";
  public final static String THEME_ID_ARG = "themeId";
  public final static String TOP_IMAGE_ARG = "moduleTopImage";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;
  /**
   * True outside the span from onCreateView to onDestroyView; volatile so the value set on the
   * main thread is seen when it is read elsewhere.
   */
  private volatile boolean viewDestroyed_ = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The previous notifier is put back after init_, so only the registration done in init_ goes
    // to this fragment's notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Null whenever no view is held, before onCreateView and after onDestroyView.
    return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    viewDestroyed_ = false;
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    // No view fields are bound here, so only the stored view and the flag are reset.
    super.onDestroyView();
    contentView_ = null;
    viewDestroyed_ = true;
  }

  private void init_(Bundle savedInstanceState) {
    // Arguments are read first, so app is set before super.onCreate and before afterViews runs
    // from onViewChanged.
    injectFragmentArguments_();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Leads to onViewChanged and therefore to afterViews, once per created view.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static AppSwitchLoadingFragment_.FragmentBuilder_ builder() {
    return new AppSwitchLoadingFragment_.FragmentBuilder_();
  }

  private void injectFragmentArguments_() {
    Bundle args = getArguments();
    // Only keys present in the bundle overwrite fields; a null bundle leaves them all unchanged.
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
      if (args.containsKey(APP_ARG)) {
        // The App is stored as a Serializable and cast back; without this key app stays unset,
        // while afterViews reads app.getId().
        app = ((App) args.getSerializable(APP_ARG));
      }
    }
  }

  @Override
  protected void setLoadingState(final boolean isLoading) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if (!viewDestroyed_) {
        super.setLoadingState(isLoading);
      }
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          if (!viewDestroyed_) {
            AppSwitchLoadingFragment_.super.setLoadingState(isLoading);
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
            AppSwitchLoadingFragment_.super.showToast(message, duration);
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
            AppSwitchLoadingFragment_.super.redirectDataModel(baseItem, removeFragmentCount, action);
          }
        }
      }
      , 0);
    }
  }

  @Override
  public void onConfigurationLoaded() {
    // The configuration result may arrive from another thread. If the view is destroyed before it
    // runs, the callback is dropped, so the activity is not notified and no fragment is removed.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if (!viewDestroyed_) {
        super.onConfigurationLoaded();
      }
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          if (!viewDestroyed_) {
            AppSwitchLoadingFragment_.super.onConfigurationLoaded();
          }
        }
      }
      , 0);
    }
  }

  @Override
  public void onConfigurationError() {
    // Handled like onConfigurationLoaded: the toast, the failure report and the removal happen
    // only while the view exists.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if (!viewDestroyed_) {
        super.onConfigurationError();
      }
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          if (!viewDestroyed_) {
            AppSwitchLoadingFragment_.super.onConfigurationError();
          }
        }
      }
      , 0);
    }
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // No view lookups are done here; the only work after the view is created is afterViews.
    afterViews();
  }

  /**
   * Each setter stores one value under its key and returns the builder for chaining.
   */
  public static class FragmentBuilder_
    extends FragmentBuilder<AppSwitchLoadingFragment_.FragmentBuilder_, AppSwitchLoadingFragment>
  {


    @Override
    public AppSwitchLoadingFragment build() {
      AppSwitchLoadingFragment_ fragment_ = new AppSwitchLoadingFragment_();
      // The arguments are attached before returning, so they are present when onCreate injects
      // them.
      fragment_.setArguments(args);
      return fragment_;
    }

    public AppSwitchLoadingFragment_.FragmentBuilder_ sourceId(long sourceId) {
      args.putLong(SOURCE_ID_ARG, sourceId);
      return this;
    }

    public AppSwitchLoadingFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
      args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
      return this;
    }

    public AppSwitchLoadingFragment_.FragmentBuilder_ topImage(String topImage) {
      args.putString(TOP_IMAGE_ARG, topImage);
      return this;
    }

    public AppSwitchLoadingFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
      args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
      return this;
    }

    public AppSwitchLoadingFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
      args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
      return this;
    }

    public AppSwitchLoadingFragment_.FragmentBuilder_ analytics(String analytics) {
      args.putString(ANALYTICS_ARG, analytics);
      return this;
    }

    public AppSwitchLoadingFragment_.FragmentBuilder_ openWithoutAnimation(boolean openWithoutAnimation) {
      args.putBoolean(OPEN_WITHOUT_ANIMATION_ARG, openWithoutAnimation);
      return this;
    }

    public AppSwitchLoadingFragment_.FragmentBuilder_ themeId(int themeId) {
      args.putInt(THEME_ID_ARG, themeId);
      return this;
    }

    public AppSwitchLoadingFragment_.FragmentBuilder_ app(App app) {
      // Stored with putSerializable, matching the getSerializable read in
      // injectFragmentArguments_.
      args.putSerializable(APP_ARG, app);
      return this;
    }

  }

}
