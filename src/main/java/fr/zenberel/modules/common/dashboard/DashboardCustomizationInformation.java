package fr.zenberel.modules.common.dashboard;

import java.util.List;

/**
 * JSON body sent to the server with the tiles a user shows on a dashboard.
 */
public class DashboardCustomizationInformation {

    public String appId;

    public String uid;

    /**
     * Null until set; the constructor leaves every field unset.
     */
    public List<WidgetCustomizationInformation> tiles;

    /**
     * The empty constructor builds a body whose fields are filled afterwards.
     */
    public DashboardCustomizationInformation() {
    }
}
