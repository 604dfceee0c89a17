/*
 * Holds one selectable app's id, name, logo URL, zip code and coordinates. It can be serialized,
 * located by coordinates and sorted by name. Equality depends only on id. getSearchPredicate
 * filters versions by the precomputed standardized name or by zip-code prefix.
 */
package fr.zenberel.modules.appswitch.core.model;

import com.google.common.base.Predicate;

import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.io.Serializable;

public class AppVersion implements Serializable, CollectionUtils.LocalizedObject, CollectionUtils.AlphaSortable{

    private int id;
    private String name;
    private String logoURL;
    private String zipCode;
    private double latitude;
    private double longitude;
    /**
     * Stays null until generateStandardName runs; AppSwitchManager fills it whenever a
     * configuration is loaded.
     */
    private String standardName;

    public AppVersion() {
    }

    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public String getZipCode() {
        return zipCode;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    public String getStandardName() {
        return standardName;
    }

    public void generateStandardName(){
        this.standardName = StringUtils.standardize(this.name);
    }

    @Override
    public boolean equals(Object o) {
        // Two versions with id 5 are equal even if their names or coordinates differ.
        return o instanceof AppVersion && ((AppVersion) o).id == this.id;
    }

    public static Predicate<AppVersion> getSearchPredicate(final String query) {
        // A null query matches every version.
        if (query == null) {
            return new Predicate<AppVersion>() {
                @Override public boolean apply(AppVersion input) {
                    return true;
                }
            };
        }

        return new Predicate<AppVersion>()
        {
            @Override
            public boolean apply(AppVersion input) {
                // The query is used as given and is not standardized here. Null elements pass the
                // filter. A version whose standard name is null can still match by zip, for
                // example the query "750" matches zip "75001".
                return input == null
                        || input.getStandardName()!= null && input.getStandardName().contains(query)
                        || input.getZipCode() != null && input.getZipCode().startsWith(query);
            }
        };
    }
}
