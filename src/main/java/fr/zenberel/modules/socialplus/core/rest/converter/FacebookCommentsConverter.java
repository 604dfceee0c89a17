/*
 * Maps the comment DTOs of one post to Comment models in the same order, dropping null entries.
 */
package fr.zenberel.modules.socialplus.core.rest.converter;

import fr.zenberel.modules.socialplus.core.model.Comment;
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookCommentDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook comments to comments. A null list gives an empty list; null comments are skipped.
 */
public class FacebookCommentsConverter {

    public List<Comment> fromDTO(List<FacebookCommentDTO> dtos) {
        final List<Comment> comments = new ArrayList<>();
        if (dtos == null) {
            return comments;
        }
        for (FacebookCommentDTO dto : dtos) {
            if (dto == null) {
                continue;
            }
            final Comment comment = new Comment();
            comment.setId(dto.getId());
            // The author name is null when the comment has no from object, and the adapter then
            // hides the name view.
            comment.setAuthorName(dto.getFrom() != null ? dto.getFrom().getName() : null);
            comment.setMessage(dto.getMessage());
            // Reuses the Graph date parser of FacebookConverter, so a missing or malformed time
            // gives a null date rather than an exception.
            comment.setDate(FacebookConverter.parseDate(dto.getCreatedTime()));
            comments.add(comment);
        }
        return comments;
    }
}
