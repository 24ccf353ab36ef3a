package cz.jalsanex.spagetka.utils.converters;

import jakarta.persistence.AttributeConverter;
import jakarta.persistence.Converter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stores a list of integers in one text column as comma separated values: [1, 2] is "1,2". A null
 * list is stored as NULL and a NULL column is read back as null, so the config classes can apply
 * their defaults; an empty list is stored as "" and read back as an empty list. Blank items are
 * skipped when reading.
 */
@Converter
public class CsvIntListConverter implements AttributeConverter<List<Integer>, String> {

    private static final String SEPARATOR = ",";

    @Override
    public String convertToDatabaseColumn(final List<Integer> attribute) {
        if (attribute == null) {
            return null;
        }
        return attribute.stream()
                .filter(value -> value != null)
                .map(String::valueOf)
                .collect(Collectors.joining(SEPARATOR));
    }

    /**
     * @throws NumberFormatException when an item is not a whole number
     */
    @Override
    public List<Integer> convertToEntityAttribute(final String dbData) {
        if (dbData == null) {
            return null;
        }
        if (dbData.isBlank()) {
            return new ArrayList<>();
        }
        return Arrays.stream(dbData.split(SEPARATOR))
                .map(String::trim)
                .filter(item -> !item.isEmpty())
                .map(Integer::valueOf)
                .collect(Collectors.toCollection(ArrayList::new));
    }
}
