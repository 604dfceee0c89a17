package fr.zenberel.modules.common.config;

import android.content.Context;

import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.xmlparser.BaseXmlParser;
import fr.zenberel.modules.common.xmlparser.ParserUtils;

/**
 * Base of the configuration parsers: value parsing helpers that fall back on a default (null for
 * the one-argument forms) when the text is missing or malformed, and drawable lookup by name.
 */
public abstract class BaseConfigParser extends BaseXmlParser<Void> {

    private final Context context;
    private final String packageName;

    protected BaseConfigParser(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    /**
     * @return the id of the drawable named name in the package, 0 when empty or unknown
     */
    protected int getDrawableRef(String name) {
        if (StringUtils.isEmpty(name)) {
            return 0;
        }
        // getIdentifier returns 0 for an unknown name, the same as the empty case.
        return context.getResources().getIdentifier(name, "drawable", packageName);
    }

    protected Long parseLong(String value) {
        return parseLong(value, null);
    }

    protected Long parseLong(String value, Long defaultValue) {
        // A null value throws on trim and is caught, so null text gives the default just like
        // malformed text.
        try {
            // Surrounding spaces are allowed: " 42 " gives 42. Text out of range for long gives
            // the default.
            return Long.valueOf(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    protected Integer parseInteger(String value) {
        return parseInteger(value, null);
    }

    protected Integer parseInteger(String value, Integer defaultValue) {
        try {
            return Integer.valueOf(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * @return TRUE or FALSE for "true" or "false" (any case), else null
     */
    protected Boolean parseBoolean(String value) {
        // Any other text, such as "1" or "yes", gives null.
        if (value != null) {
            String trimmed = value.trim();
            if ("true".equalsIgnoreCase(trimmed)) {
                return Boolean.TRUE;
            } else if ("false".equalsIgnoreCase(trimmed)) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    protected boolean parseBoolean(String value, boolean defaultValue) {
        Boolean res = parseBoolean(value);
        return res != null ? res : defaultValue;
    }

    protected Float parseFloat(String value) {
        try {
            return Float.valueOf(value.trim());
        } catch (Exception e) {
            // Unlike the other number parsers, this one has no form with a default.
            return null;
        }
    }

    protected Double parseDouble(String value) {
        return ParserUtils.parseDouble(value, null);
    }
}
