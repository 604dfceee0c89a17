/*
 * Serializable holder for a title string, with a getter only.
 */
package fr.zenberel.modules.common.category.core.model;

import java.io.Serializable;

public class Configuration implements Serializable {

    private String title;

    public String getTitle() { return title; }
}
