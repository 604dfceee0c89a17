/*
 * Immutable client settings kept in a process-wide singleton: set installs an instance, and
 * getInstance returns it or throws until one has been set. Unit and run-mode values are stored as
 * integer codes, and customer type and resort area as strings. Predicate methods compare these raw
 * values with the public constants, so callers never handle the codes directly.
 */
package fr.zenberel.modules.common.config;

public class ClientConfig {
    public static final int UNIT_MEASUREMENT_METERS = 1;
    public static final int UNIT_MEASUREMENT_MILES = 2;
    public static final int UNIT_TEMPERATURE_CELSIUS = 1;
    public static final int UNIT_TEMPERATURE_FARHENHEIT = 2;
    public static final int MODE_APP = 1;
    public static final int MODE_SDK = 2;
    public static final int MODE_APP_SKIPLUS = 3;

    public static final String CUSTOMER_MOUNTAIN = "MOUNTAIN";
    public static final String CUSTOMER_CITY = "CITY";
    public static final String SKI_RESORT_AREA_US = "US";
    public static final String SKI_RESORT_AREA_EU = "EU";

    /**
     * Every static accessor shares this field. It stays null until the first call to set and is
     * replaced as a whole on each later call.
     */
    private static ClientConfig instance;
    public final int parentAppId;
    public final int appId;
    public final String rootUrl;
    private final String customerType;
    public final int skiPlusResortId;
    private final String skiPlusResortArea;
    public final boolean languageChoice;
    private final int unitMeasurement;
    private final int unitTemperature;
    private final int runMode;
    /**
     * AppConfig reads this field, and true switches off both beacon and geo-push support there.
     */
    public final boolean kiosk;

    public ClientConfig(int parentAppId, int appId, String rootUrl, String customerType, int skiPlusResortId, String skiPlusResortArea, boolean languageChoice, int unitMeasurement, int unitTemperature, int runMode, boolean kiosk) {
        this.parentAppId = parentAppId;
        this.appId = appId;
        this.rootUrl = rootUrl;
        this.customerType = customerType;
        this.skiPlusResortId = skiPlusResortId;
        this.skiPlusResortArea = skiPlusResortArea;
        this.languageChoice = languageChoice;
        this.unitMeasurement = unitMeasurement;
        this.unitTemperature = unitTemperature;
        this.runMode = runMode;
        this.kiosk = kiosk;
    }

    public boolean isDefaultUnitTemperatureCelsius() {
        return unitTemperature == UNIT_TEMPERATURE_CELSIUS;
    }

    public boolean isDefaultUnitMeasurementMeters() {
        return unitMeasurement == UNIT_MEASUREMENT_METERS;
    }

    public boolean isCustomerTypeMountain() {
        // Calls equalsIgnoreCase on the stored value, so customerType must be non-null here.
        // Matching ignores case, so "mountain" also counts.
        return customerType.equalsIgnoreCase(CUSTOMER_MOUNTAIN);
    }

    public boolean isSDKMode() {
        return runMode == MODE_SDK;
    }

    /**
     * A runMode of MODE_APP, or any value outside the three constants, makes both this check and
     * isSDKMode return false.
     */
    public boolean isFromSkiPlus() {
        return runMode == MODE_APP_SKIPLUS;
    }

    public static void set(ClientConfig instance) {
        // Passing null clears the singleton, and getInstance then throws again.
        ClientConfig.instance = instance;
    }

    public static ClientConfig getInstance() {
        if (instance != null) {
            return instance;
        } else throw new RuntimeException("Client Configuration not initialized");
    }

    public boolean isAppEU() {
        // The comparison starts from the constant, so a null area just yields false. "eu" matches
        // as well as "EU".
        return SKI_RESORT_AREA_EU.equalsIgnoreCase(skiPlusResortArea);
    }

    public boolean isAppUS() {
        return SKI_RESORT_AREA_US.equalsIgnoreCase(skiPlusResortArea);
    }
}
