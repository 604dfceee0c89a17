package fr.zenberel.modules.common.xmlparser;

public final class ParserUtils {

    private ParserUtils() {
    }

    /**
     * @return the value of the text, or defaultValue when it is null or not a number
     */
    public static Double parseDouble(String value, Double defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Trimmed, so " 3.5 " parses. Double.valueOf also accepts "NaN" and "Infinity", which
            // are returned instead of defaultValue.
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
