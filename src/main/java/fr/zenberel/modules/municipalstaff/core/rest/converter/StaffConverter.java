package fr.zenberel.modules.municipalstaff.core.rest.converter;

import fr.zenberel.modules.municipalstaff.core.model.Person;
import fr.zenberel.modules.municipalstaff.core.rest.dto.StaffDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the API staff entries into Person models.
 */
public final class StaffConverter {

    private StaffConverter() {
    }

    /**
     * Keeps the order of the answer and skips null entries; never returns null.
     */
    public static List<Person> fromDTO(List<StaffDTO> dtos) {
        List<Person> persons = new ArrayList<>();
        // A null answer gives an empty list.
        if (dtos != null) {
            for (StaffDTO dto : dtos) {
                if (dto != null) {
                    // Arguments are positional and several are strings, so a swapped pair would
                    // still compile.
                    persons.add(new Person(dto.getId(), dto.getFirstName(), dto.getLastName(), dto.getFunction(),
                            dto.getService(), dto.getEmail(), dto.getPhone()));
                }
            }
        }
        return persons;
    }
}
