package fr.zenberel.modules.socialplus.core.rest.converter;

import fr.zenberel.modules.socialplus.core.model.NetworkInfos;
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookAccountInfoDTO;

/**
 * A Facebook page to the account header: id, name and fans as likes. Null gives empty infos.
 */
public class FacebookPageConverter {

    public NetworkInfos fromDTO(FacebookAccountInfoDTO dto) {
        // A null DTO gives an infos with null id and name and 0 likes.
        final NetworkInfos infos = new NetworkInfos();
        if (dto != null) {
            infos.setId(dto.getId());
            infos.setName(dto.getName());
            // A missing fan_count reads as 0, so such a page shows 0 likes.
            infos.setLikes(dto.getFanCount());
        }
        return infos;
    }
}
