package fr.zenberel.modules.common.widget.model;

import android.content.res.Resources;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The widget layouts of a theme, as read from json/theme_base.json, json/theme_&lt;id&gt;.json or
 * the server: {"layouts": [{"id": "NAME", "views": [...]}, ...]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UiLayouts implements Serializable {

    /**
     * Never null: the setter swaps a null list for an empty one, so getLayout and override can
     * iterate without checks.
     */
    private List<LayoutCfg> layouts = new ArrayList<>();

    public UiLayouts() {
    }

    public List<LayoutCfg> getLayouts() {
        return layouts;
    }

    public void setLayouts(List<LayoutCfg> layouts) {
        this.layouts = layouts != null ? layouts : new ArrayList<>();
    }

    /**
     * @return the layout with that id, or null
     */
    public LayoutCfg getLayout(String id) {
        for (LayoutCfg layout : layouts) {
            // A null id never matches. When ids repeat, the first layout wins.
            if (layout != null && id != null && id.equals(layout.getId())) {
                return layout;
            }
        }
        return null;
    }

    /**
     * Each layout of other replaces the layout with the same id, or is added.
     */
    public void override(UiLayouts other) {
        // A missing override leaves the layouts unchanged.
        if (other == null) {
            return;
        }
        for (LayoutCfg layout : other.layouts) {
            if (layout == null) {
                continue;
            }
            LayoutCfg existing = getLayout(layout.getId());
            if (existing != null) {
                // Replaced at the same index, so the order of the layouts is kept. A later
                // duplicate id in other replaces the one just added. A null id never matches, so
                // that layout is always appended.
                layouts.set(layouts.indexOf(existing), layout);
            } else {
                layouts.add(layout);
            }
        }
    }

    /**
     * Called once the layouts are merged. Layouts are built from their view entries when a widget
     * binds them, so there is nothing to resolve against the resources.
     */
    public void init(Resources resources) {
    }
}
