/*
 * Base class for module factories, which turn a configured Source or widget into the screens,
 * views and intents of one module. Subclasses must give a key and a fragment builder; every other
 * hook has a default that returns null or does nothing. The public builder methods call the
 * protected build hooks, and when the hook returns a builder they add the shared extras or
 * arguments. Generic view types, view holders and binding work as a set: getGenericViewType picks
 * a layout id, createGenericViewHolder maps that id to a holder, and bindGenericViewHolder fills
 * the holder from the item object. The lifecycle hooks are empty and run on the main thread.
 */
package fr.zenberel.modules.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.squareup.picasso.RequestCreator;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.dashboard.WidgetCustomizationItem;
import fr.zenberel.modules.common.menu.BaseClickableViewHolder;
import fr.zenberel.modules.common.menu.MenuModuleHolder;
import fr.zenberel.modules.common.menu.StaticMenuItemHolder;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.navigation.StaticModuleIcon;
import fr.zenberel.modules.common.settings.SettingsItem;
import fr.zenberel.modules.common.utils.TextViewDrawableTarget;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.common.widget.StaticWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;

import java.util.List;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.builder.IntentBuilder;

public abstract class BaseModuleFactory {

  public abstract String getKey();

  public void initialize(Context context) { }

  public List<SettingsItem> getModuleSettings(Activity context, Source source) {
    return null;
  }

  public List<SettingsItem> getModuleTypeSettings(Activity context) {
    return null;
  }

  /**
   * A null from buildCustomizableIntentBuilder means the module offers no customization screen,
   * and null is returned unchanged.
   */
  public IntentBuilder<? extends ActivityIntentBuilder<?>> getCustomizableIntentBuilder(Context context, WidgetHolder widgetHolder) {
    final Source source = widgetHolder.getSource();
    IntentBuilder<? extends ActivityIntentBuilder<?>> intentBuilder = buildCustomizableIntentBuilder(context, source);
    if(intentBuilder != null) {
      intentBuilder.extra("moduleTitleArg", widgetHolder.getName());
      intentBuilder.extra("sourceIdArg", source.getId());
      intentBuilder.extra("widgetIdArg", widgetHolder.getId());
    }

    return intentBuilder;
  }

  @Nullable
  protected IntentBuilder<? extends ActivityIntentBuilder<?>> buildCustomizableIntentBuilder(Context context, Source source) {
    return null;
  }

  /**
   * Must override buildDynamicWidgetView if widgetView from layout is not enough
   */
  public BaseWidgetView getWidgetView(WidgetHolder widgetHolder, ViewGroup viewGroup) {
    BaseWidgetView baseWidgetView = null;
    // A widget whose renderView is the static id never asks the subclass for a dynamic view.
    if(widgetHolder.getRenderView() != WidgetHolder.STATIC_RENDER_VIEW_ID) {
      baseWidgetView = buildDynamicWidgetView(widgetHolder, viewGroup);
    }
    if(baseWidgetView == null) {
      // Fallback both for static widgets and when buildDynamicWidgetView returns null, so this
      // method always returns a view.
      baseWidgetView = new StaticWidgetView(viewGroup, widgetHolder.getTileView().getLayoutId());
    }

    // init runs on every view returned, dynamic or static.
    baseWidgetView.init(widgetHolder);

    return baseWidgetView;
  }

  /**
   * this method is only called if a renderView was provided in the widget config
   *
   * @return  null, if the renderView could not be found in resources
   */
  @Nullable
  protected BaseWidgetView buildDynamicWidgetView(WidgetHolder widgetHolder, ViewGroup viewGroup) {
    return null;
  }

  /**
   * Final, so the title and passArgs arguments are always added to builders from
   * buildFragmentBuilder; a subclass that overrides passArgs without calling super loses the base
   * arguments.
   */
  public final FragmentBuilder<?, ? extends AbstractModuleFragment> getFragmentBuilder(Context context, Source source) {
    FragmentBuilder<?, ? extends AbstractModuleFragment> fragmentBuilder = buildFragmentBuilder(context, source);
    if( fragmentBuilder != null ) {
      fragmentBuilder.arg("moduleTitleArg", source.getName());
      passArgs( fragmentBuilder, source);
    }

    return fragmentBuilder;
  }

  protected void passArgs( FragmentBuilder<?, ? extends AbstractModuleFragment> fragmentBuilder, Source source ) {
    fragmentBuilder.arg("sourceIdArg", source.getId());
    // Cast to Parcelable so the overload that stores a Parcelable argument is used.
    fragmentBuilder.arg("moduleFragmentArg", (Parcelable) source.getLocalizedString("moduleMessage"));
    fragmentBuilder.arg("analytics", source.getAnalytics());
    fragmentBuilder.arg("customizable", source.isCustomizable());
    fragmentBuilder.arg("moduleTopImage", source.getTopImage());
    fragmentBuilder.arg("themeId", source.getThemeId());
  }

  @Nullable
  protected abstract FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source);

  public void startModule( Source source, ModuleFragmentListener listener) {
    // The listener must also be an Activity; any other implementation makes this cast throw
    // ClassCastException.
    FragmentBuilder<?, ? extends AbstractModuleFragment> fragmentBuilder = getFragmentBuilder((Activity)listener, source);
    // A factory with no fragment opens nothing.
    if( fragmentBuilder == null )
      return;
    listener.openFragment(fragmentBuilder.build());
  }

  public Object startModule(Context context, BaseItem item, Action action) {
    return null;
  }

  public int getGenericViewType( BaseViewConfig viewConfig, Object object) {
    // The returned layout id is also the view type, and createGenericViewHolder maps it back to a
    // holder class.
    return object instanceof ConfigHolder? R.layout.lp_config_sliding_menu_item : R.layout.lp_common_navbar_icon;
  }

  /**
   * must call bindGenericViewHolder as soon as necessary
   */
  @Nullable
  public BaseClickableViewHolder createGenericViewHolder( ViewGroup viewGroup, int viewType) {
    // Any view type other than the menu item layout gets a navbar icon holder.
    return viewType == R.layout.lp_config_sliding_menu_item ?
            new StaticMenuItemHolder(viewGroup) :
            new StaticModuleIcon(viewGroup, R.layout.lp_common_navbar_icon);
  }

  public void bindGenericViewHolder( BaseClickableViewHolder holder, BaseViewConfig viewConfig, Object object) {
    // Each branch casts the holder to the type created for that item, so the holder must come from
    // createGenericViewHolder with the matching view type.
    if( object instanceof MenuModuleHolder) {
      MenuModuleHolder menuModuleHolder = (MenuModuleHolder) object;
      StaticMenuItemHolder menuModuleItem = (StaticMenuItemHolder) holder;

      menuModuleItem.title.setText(menuModuleHolder.getTitle());

      // The icon tint is taken from the selection state at bind time; a later change in selection
      // does not re-tint it.
      final TextViewDrawableTarget target = new TextViewDrawableTarget(menuModuleItem.title, menuModuleItem.itemView.isSelected() ? menuModuleHolder.getColorSelected() : menuModuleHolder.getColorDefault());

      RequestCreator requestCreator = menuModuleHolder.getIcon().load(menuModuleItem.title.getContext(), true);
      if( requestCreator != null )
        requestCreator.into(target);
      else
        menuModuleItem.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

      if( menuModuleItem.itemView.isSelected() ) {
        menuModuleItem.title.setTextColor(menuModuleHolder.getColorSelected());
      } else {
        menuModuleItem.title.setTextColor(menuModuleHolder.getColorDefault());
      }
    } else if (object instanceof Config.BarIcon) {
      Config.BarIcon barIcon = (Config.BarIcon) object;
      StaticModuleIcon staticModuleIcon = (StaticModuleIcon) holder;

      RequestCreator requestCreator = barIcon.icon.load(staticModuleIcon.icon.getContext(), true);
      if( requestCreator != null )
        requestCreator.into(staticModuleIcon.icon);
      else
        staticModuleIcon.icon.setImageDrawable(null);

      staticModuleIcon.icon.setContentDescription(barIcon.getSource().getName());
    }
  }

  public List<WidgetCustomizationItem> getWidgetCustomizationInformation(Context context, WidgetHolder widgetHolder) {
    return null;
  }

  @Nullable
  public BaseJavascriptInterface getJavascriptInterface(WebView webView) {
    return null;
  }

  //region Lifecycle methods

  @MainThread
  public void onAppCreate(Application application) {

  }

  @MainThread
  public void onActivityPause(Activity activity) {

  }

  @MainThread
  public void onActivityResume(Activity activity) {

  }

  //endregion
}
