package fr.zenberel.modules.supermodule.core.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.zenberel.modules.common.model.item.article.ViewType;

import java.io.Serializable;
import java.util.List;

/**
 * Configuration of a super module: how the sub-modules are presented, the sub-modules, and the
 * header image and description shown above them.
 */
public class SuperModuleConfiguration implements Serializable {

    /**
     * Kept fixed so serialized copies stay readable while the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    private ViewType viewType;

    private List<SuperModuleTile> subModules;

    private String imageUrl;

    private String description;

    public ViewType getViewType() {
        return viewType;
    }

    /**
     * An unknown or missing value gives null, shown as a list, instead of failing the whole
     * configuration.
     */
    @JsonProperty("viewType")
    void setViewType(String viewType) {
        try {
            // valueOf matches the constant name exactly, case included. Any other string throws
            // and is caught below.
            this.viewType = viewType == null ? null : ViewType.valueOf(viewType);
        } catch (IllegalArgumentException e) {
            this.viewType = null;
        }
    }

    public List<SuperModuleTile> getSubModules() {
        return subModules;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }
}
