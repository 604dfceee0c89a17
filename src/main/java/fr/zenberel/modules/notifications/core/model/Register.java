/*
 * Holds one device registration as final fields: operating system, push token, user id, language,
 * a category filter flag and a list of category ids. Values are set only through the constructor
 * and read back through getters, with no validation or defaults.
 */
package fr.zenberel.modules.notifications.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * Body of POST push/{appId}/register:
 * {"os", "token", "uid", "language", "categoriesFilter", "categories": [ids]}.
 */
public class Register implements Serializable {

    private final String os;
    private final String token;
    private final String uid;
    private final String language;
    private final boolean categoriesFilter;
    private final List<Long> categories;

    public Register(String os, String token, String uid, String language, boolean categoriesFilter, List<Long> categories) {
        this.os = os;
        this.token = token;
        this.uid = uid;
        this.language = language;
        this.categoriesFilter = categoriesFilter;
        // The list reference is kept as passed, with no copy and no null check, so getCategories
        // returns that same list, or null if null was given.
        this.categories = categories;
    }

    public String getOs() {
        return os;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isCategoriesFilter() {
        return categoriesFilter;
    }

    public List<Long> getCategories() {
        return categories;
    }
}
