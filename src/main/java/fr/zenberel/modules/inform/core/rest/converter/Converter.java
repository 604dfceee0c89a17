/*
 * Turns the server's sheet DTOs into InformSheet models, resolving each status through the module
 * configuration; a null input gives an empty list.
 */
package fr.zenberel.modules.inform.core.rest.converter;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import fr.zenberel.modules.inform.core.model.InformConfiguration;
import fr.zenberel.modules.inform.core.model.InformSheet;
import fr.zenberel.modules.inform.core.rest.dto.SheetDTO;

import java.util.ArrayList;

public class Converter {

    /**
     * convert DTO to model.
     */
    public static ArrayList<InformSheet> convert(ArrayList<SheetDTO> input, InformConfiguration configuration,
                                                 Context context) {
        ArrayList<InformSheet> result = new ArrayList<>();

        if (input != null) {
            for (SheetDTO item : input) {
                InformSheet sheet = new InformSheet();
                sheet.setAddress(item.getAddress());

                // A non-zero sub-category wins over the main category, so category 3 with
                // sub-category 12 yields 12; zero means there is no sub-category.
                if (item.getSubCategory() != 0) {
                    sheet.setCategory(item.getSubCategory());
                } else {
                    sheet.setCategory(item.getCategory());
                }

                sheet.setDate(item.getCreationDate());
                sheet.setDescription(item.getComment());

                // Coordinates of exactly 0,0 are treated as no position and leave the sheet's
                // LatLng unset.
                if (item.getLatitude() != 0 || item.getLongitude() != 0) {
                    sheet.setLatLng(new LatLng(item.getLatitude(), item.getLongitude()));
                }
                sheet.setStatus(configuration.getStatus(item.getStatus(), context));

                if (item.getImages() != null) {
                    // Image strings are appended to the list the new sheet already holds, keeping
                    // the server's order.
                    for (String img : item.getImages()) {
                        sheet.getPhotos().add(img);
                    }
                }
                result.add(sheet);
            }
        }

        return result;
    }
}
