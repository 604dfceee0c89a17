/*
 * Serializable layout description: an id, the view configurations applied in list order, a layout
 * resource id and a corner radius. A null view list makes initLayout skip view setup.
 */
package fr.zenberel.modules.common.widget.model;

import java.io.Serializable;
import java.util.List;

public class LayoutCfg implements Serializable {
  private String id;
  private List<ViewCfg> views;

  private int layoutId;

  private float cornerRadius;

  public String getId() {
    return id;
  }

  public List<ViewCfg> getViews() {
    return views;
  }

  public void setLayoutId(int layoutId) {
    this.layoutId = layoutId;
  }

  public int getLayoutId() {
    return layoutId;
  }

  public float getCornerRadius() {
    return cornerRadius;
  }
}
