/*
 * Describes one configuration source with a fixed id, module factory and analytics string, plus a
 * name, top image, tile settings and theme id. Name, top image and tile settings can be changed
 * after construction. Identity rests only on id: two sources with the same id are equal and hash
 * alike, whatever their other fields hold.
 */
package fr.zenberel.modules.common.config;

import fr.zenberel.modules.common.BaseModuleFactory;

public class Source extends ConfigArray {
    static final String SOURCE_ARG = "source";

    private final long id;
    private final BaseModuleFactory factory;
    private String name;
    private final String analytics;
    private String topImage;
    private int themeId;
    private boolean customizable=false;
    /**
     * Stays at one tile until setMaxTiles changes it.
     */
    private int maxTiles=1;
    private long tileReference;

    public Source(long id, BaseModuleFactory factory, String name, String analytics, String topImage, int themeId) {
        this.id = id;
        this.factory = factory;
        this.name = name;
        this.analytics = analytics;
        this.topImage = topImage;
        this.themeId = themeId;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public BaseModuleFactory getFactory() {
        return factory;
    }

    public boolean isCustomizable() {
        return customizable;
    }

    public void setCustomizable(boolean customizable) {
        this.customizable = customizable;
    }

    public int getMaxTiles() {
        return maxTiles;
    }

    public void setMaxTiles(int maxTiles) {
        this.maxTiles = maxTiles;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAnalytics() {
        return analytics;
    }

    public void setTileReference(long tileReference) {
        this.tileReference = tileReference;
    }

    public long getTileReference() {
        return tileReference;
    }

    public String getTopImage() {
        return topImage;
    }

    public void setTopImage(String topImage) {
        this.topImage = topImage;
    }

    public int getThemeId() {
        return themeId;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;

        // instanceof also accepts subclasses, which are compared by id in the same way.
        if ( o instanceof Source) {
            return id == ((Source) o).id;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its two halves. Example: an id with both the
        // bit at 32 and the bit at 0 set hashes to 0.
        return (int) (id ^ (id >>> 32));
    }

}
