package fr.zenberel.modules.socialplus.core.rest.converter;

import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.socialplus.core.model.FacebookItem;
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookItemDTO;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Facebook posts to feed items. A null list gives an empty list; null posts are skipped.
 */
public class FacebookConverter {

    /** Graph API dates: "2024-12-06T09:30:00+0000". */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ");

    public List<FacebookItem> fromDTO(List<FacebookItemDTO> dtos) {
        final List<FacebookItem> items = new ArrayList<>();
        if (dtos == null) {
            return items;
        }
        for (FacebookItemDTO dto : dtos) {
            if (dto == null) {
                continue;
            }
            final FacebookItem item = new FacebookItem();
            item.setId(dto.getId());
            // The story stands for the text of posts without a message.
            item.setText(StringUtils.hasLength(dto.getMessage()) ? dto.getMessage() : dto.getStory());
            item.setDate(parseDate(dto.getCreatedTime()));
            // Kept raw, so it can be compared with the TYPE_ constants.
            item.setType(dto.getType());
            item.setObjectId(dto.getObjectId());
            // Photos get a better image from their object detail afterwards.
            item.setImageUrl(dto.getFullPicture());
            items.add(item);
        }
        return items;
    }

    /**
     * Null when the date is missing or malformed.
     */
    static DateTime parseDate(String date) {
        // Package-private so the comments converter parses with the same pattern.
        if (date == null) {
            return null;
        }
        try {
            // Joda formatters are immutable and thread-safe, so one static instance is shared.
            // Without withOffsetParsed the instant is kept but expressed in the default zone.
            return DATE_FORMAT.parseDateTime(date);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
