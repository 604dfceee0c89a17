/*
 * Turns the tweets of a timeline into plain Items, keeping their order and skipping null entries.
 * Text, date and image are read independently, so a tweet with a bad date or no media still yields
 * an item with those fields left null. Dates use a fixed English-locale pattern so weekday and
 * month names parse whatever the device language.
 */
package fr.zenberel.modules.socialplus.core.rest.converter;

import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.socialplus.core.model.Item;
import fr.zenberel.modules.socialplus.core.rest.dto.TwitterItemDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Tweets to feed items; the image is the first attached media. A null list gives an empty list.
 */
public class TwitterConverter {

    /** Twitter dates: "Fri Dec 06 08:15:00 +0000 2024", English names whatever the locale. */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss Z yyyy")
            .withLocale(Locale.ENGLISH);

    public List<Item> fromDTO(List<TwitterItemDTO> dtos) {
        final List<Item> items = new ArrayList<>();
        if (dtos == null) {
            return items;
        }
        for (TwitterItemDTO dto : dtos) {
            if (dto == null) {
                continue;
            }
            final Item item = new Item();
            item.setId(dto.getId());
            // A non-empty full_text wins; a null or empty one falls back to the short text.
            item.setText(StringUtils.hasLength(dto.getFullText()) ? dto.getFullText() : dto.getText());
            item.setDate(parseDate(dto.getCreatedAt()));
            final TwitterItemDTO.Entities entities = dto.getEntities();
            // Each check guards one level of the optional entities.media chain; only the first
            // media gives the image, and later ones are ignored.
            if (entities != null && entities.getMedia() != null && !entities.getMedia().isEmpty()
                    && entities.getMedia().get(0) != null) {
                item.setImageUrl(entities.getMedia().get(0).getMediaUrlHttps());
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Same contract as FacebookConverter.parseDate with the Twitter pattern: null input or a
     * string that does not match gives null.
     */
    private static DateTime parseDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            return DATE_FORMAT.parseDateTime(date);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
