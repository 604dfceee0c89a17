/*
 * Builds a widget's views from a layout configuration found by id in the global Config. Each view
 * configuration either reuses the view already held in a field of this holder whose name equals
 * the configuration id, or creates a new view. The view is then configured inside the item view
 * and, where the field type allows, stored back into that field. After initLayout, subclasses can
 * use their named fields as if the views had been inflated normally.
 */
package fr.zenberel.modules.common.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.widget.model.LayoutCfg;
import fr.zenberel.modules.common.widget.model.ViewCfg;

import java.lang.reflect.Field;

public class CustomWidgetView extends BaseWidgetView {

  public CustomWidgetView(ViewGroup parent, int layoutId) {
    super(parent, layoutId);
  }

  public CustomWidgetView(ViewGroup parent) {
    super(parent, 0);
  }

  /**
   * A missing layout is only logged, and the item view is left as inflated.
   */
  protected void configureLayout(String layoutId) {
    LayoutCfg layoutCfg = Config.getInstance().getUiLayouts().getLayout(layoutId);
    if (layoutCfg != null) {
      initLayout(layoutCfg);
    } else {
      Logger.error("Missing layout %s", layoutId);
    }
  }

  protected void initLayout(LayoutCfg layoutCfg) {
    if (itemView instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) itemView;
      // Every direct child of the item view gets an id if it has none, before any configuration
      // runs; children that already have one keep it.
      for (int i = 0; i < viewGroup.getChildCount(); i++) {
        if (viewGroup.getChildAt(i).getId() == View.NO_ID) {
          viewGroup.getChildAt(i).setId(ViewCompat.generateViewId());
        }
      }
    }
    if (layoutCfg.getViews() != null) {
      for (ViewCfg viewCfg : layoutCfg.getViews()) {
        View view = null;
        Field field;
        if (StringUtils.hasLength(viewCfg.getId())) {
          field = getField(viewCfg.getId());
          if (field != null) {
            try {
              // The field may still hold null, in which case the view is created from the
              // configuration below.
              view = (View) field.get(this);
            } catch (Throwable throwable) {
              Logger.error("", throwable);
            }
          }
        }
        if (view == null) {
          view = viewCfg.createView(itemView.getContext());
          if (view != null) {
            // Created views get a generated id, like the unnamed children above.
            view.setId(ViewCompat.generateViewId());
          }
        }
        if (view != null) {
          // This cast requires the item view to be a ConstraintLayout.
          viewCfg.configure((ConstraintLayout) itemView, view);
          field = StringUtils.hasLength(viewCfg.getId()) ? getField(viewCfg.getId()) : null;
          if (field != null) {
            try {
              // Only stored when the field type accepts the view, e.g. an ImageView field can take
              // a RoundedImageView, but a TextView field cannot.
              if (field.getType().isAssignableFrom(view.getClass())) {
                field.set(this, view);
              }
            } catch (Throwable throwable) {
              Logger.error("", throwable);
            }
          }
        }
      }
    }
  }

  /**
   * getField finds public fields, including inherited ones such as the base class's name and icon.
   * It falls back to fields of any visibility declared on the runtime class itself, which are made
   * accessible. It returns null when neither lookup matches.
   */
  private Field getField(String name) {
    Field field;
    try {
      field = getClass().getField(name);
    } catch (NoSuchFieldException ex) {
      try {
        field = getClass().getDeclaredField(name);
        field.setAccessible(true);
      } catch (NoSuchFieldException exx) {
        field = null;
      }
    }
    return field;
  }

}
