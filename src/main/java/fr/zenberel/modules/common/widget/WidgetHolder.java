/*
 * Holds one widget's settings on top of ConfigHolder's id, title, visibility, order and source,
 * and exposes tile size and look through TileInterface. Identity rests on a uuid: equals first
 * compares uuids and then defers to the superclass, while hashCode uses the uuid only. Copies
 * carry over every setting, but as new instances they receive their own fresh uuid.
 */
package fr.zenberel.modules.common.widget;

import fr.zenberel.modules.common.ConfigHolder;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.dashboard.data.TileInterface;
import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.model.item.DynamicType;

import java.util.UUID;

public class WidgetHolder extends ConfigHolder implements TileInterface {

    public static final int STATIC_RENDER_VIEW_ID = 0;
    
    /**
     * A random uuid is assigned per instance, so a copy never shares its original's uuid unless
     * setUuid is called.
     */
    private String uuid = UUID.randomUUID().toString();

    private int renderView;
    private boolean showOnDashboard;

    private String itemId;
    private DynamicType itemType;

    private String categoryId;

    private long tileReference;

    private TileView tileView;
    private boolean ignoreConfig = false;


    /**
     * itemType is not a constructor argument; getCopy sets it afterwards.
     */
    public WidgetHolder(int id, String title, int renderView, boolean showOnDashboard, boolean visible, int order, Source source, String itemId, String categoryId, long tileReference, TileView tileView, boolean ignoreConfig) {
        super(id, title, visible, order, source);

        this.renderView = renderView;
        this.showOnDashboard = showOnDashboard;
        this.itemId = itemId;
        this.categoryId = categoryId;
        this.tileReference = tileReference;
        this.tileView = tileView;
        this.ignoreConfig = ignoreConfig;

    }

    /**
     * This shorter form leaves itemId and categoryId null, tileReference 0 and ignoreConfig false.
     */
    public WidgetHolder(int id, String title, Source source, int renderView, boolean showOnDashboard, TileView tileView) {
        super(id, title, source);

        this.renderView = renderView;
        this.showOnDashboard = showOnDashboard;
        this.tileView = tileView;
    }

    /**
     * The copy shares the same TileView object rather than a duplicate, so changing that tile view
     * affects both holders.
     */
    public WidgetHolder getCopy() {
        WidgetHolder copy = new WidgetHolder(getId(), getTitle(), renderView, showOnDashboard, isVisible(), getOrder(),
                getSource(), itemId, categoryId, tileReference, tileView, ignoreConfig);
        copy.itemType = itemType;
        return copy;
    }

    /**
     * Clearing itemId makes isCustomized return false on the copy, while the title, tile and
     * layout settings are kept.
     */
    public WidgetHolder getEmptyCopy() {
        WidgetHolder copy = getCopy();
        copy.itemId = null;
        copy.categoryId = null;

        return copy;
    }

    public int getRenderView() {
        return renderView;
    }

    public boolean showOnDashboard() {
        return showOnDashboard;
    }

    /**
     * Replacing the uuid changes hashCode, so a holder already stored as a hash key or set element
     * would no longer be found after this call.
     */
    public void generateUUID() {
        this.uuid = UUID.randomUUID().toString();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public DynamicType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicType itemType) {
        this.itemType = itemType;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof WidgetHolder)) {
            return false;
        }
        // Matching uuids decide equality at once; otherwise the superclass comparison decides.
        if (((WidgetHolder) o).getUuid().equals(getUuid())) {
            return true;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return getUuid().hashCode();
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * An item counts as customized only when itemId has text, e.g. null or "" both give false.
     */
    public boolean isCustomized() {
        return (itemId != null && !itemId.isEmpty());
    }

    public long getTileReference() {
        return tileReference;
    }

    public void setTileReference(long tileReference) {
        this.tileReference = tileReference;
    }

    @Override
    public TileView getTileView() {
        return tileView;
    }

    public void setTileView(TileView tileView) {
        this.tileView = tileView;
    }

    @Override
    public String getName() {
        return getTitle();
    }

    @Override
    public int getHeight() {
        // When there is no tile view, the height falls back to 12, and getWidth does the same.
        return tileView != null ? tileView.getHeight() : 12;
    }

    @Override
    public int getWidth() {
        return tileView != null ? tileView.getWidth() : 12;
    }

    public void setIgnoreConfig(boolean ignoreConfig) {
        this.ignoreConfig = ignoreConfig;
    }

    public boolean isIgnoreConfig() {
        return ignoreConfig;
    }
}
