package cz.jalsanex.spagetka.utils;

import jakarta.persistence.Column;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.springframework.beans.BeanWrapperImpl;

/**
 * Utility for auto-binding database row values to POJOs based on @Column annotations.
 * <p>
 * <b>CONVENTION:</b> "__" (double underscore) in a column name separates nested properties,
 * single "_" inside a segment is converted to camelCase.
 * <p>
 * Example:
 * - @Column("mmv__name") → "mmv.name"
 * - @Column("mit__menu_item__name") → "mit.menuItem.name"
 */
public final class DbRowBinder {

    private DbRowBinder() {}

    /**
     * Auto-bind all non-null fields from a database row object to a POJO instance.
     * <p>
     * <b>CONVENTION:</b> Column name is converted to a nested camelCase property path.
     * E.g., @Column("mmv__name") → POJO property "mmv.name"
     * <p>
     * Only non-null values are bound. Null values are skipped.
     * Timestamps, IDs and version are auto-excluded.
     *
     * @param sourceRow   object with @Column annotated fields
     * @param targetPojo  POJO to bind values to
     */
    public static <S, T> void bindNonNullColumns(S sourceRow, T targetPojo) {
        BeanWrapperImpl bw = new BeanWrapperImpl(targetPojo);
        // Auto-growing creates null intermediate objects, so "mit__menu_item__name" can still be
        // set when mit is null. The nested types then need a no-argument constructor.
        bw.setAutoGrowNestedPaths(true);

        Class<?> sourceClass = sourceRow.getClass();

        // getDeclaredFields returns only fields declared on the runtime class itself. Annotated
        // fields of a superclass are not bound.
        for (Field f : sourceClass.getDeclaredFields()) {
            Column col = f.getAnnotation(Column.class);
            if (col == null) continue;

            String columnName = col.name();
            if (columnName == null || columnName.isBlank()) continue;

            // Skip technical columns
            if (isTechnical(columnName)) continue;

            // Required for private fields. Without it, f.get throws IllegalAccessException and the
            // field would be skipped.
            f.setAccessible(true);
            Object value;
            try {
                value = f.get(sourceRow);
            } catch (IllegalAccessException e) {
                continue;
            }

            // Skipping nulls keeps whatever value the target already holds for that property.
            if (value == null) continue;

            // Double underscores become nested property paths,
            // e.g. "m__seat__label" -> "m.seat.label"
            String propertyPath = toPropertyPath(columnName);

            try {
                bw.setPropertyValue(propertyPath, value);
            } catch (Exception e) {
                // Skip if property cannot be set (e.g., doesn't exist in target)
            }
        }
    }

    private static boolean isTechnical(String columnName) {
        // Matching is on the whole column name. A prefixed name such as "mmv__id" is not treated
        // as technical and gets bound.
        return switch (columnName) {
            case "id", "machine_id", "created_at", "updated_at", "version" -> true;
            default -> false;
        };
    }

    /**
     * Convert @Column("mmv__name") → "mmv.name"
     * Convert @Column("mit__menu_item__name") → "mit.menuItem.name"
     * <p>
     * Rules:
     * - Split on "__" (double underscore) to get segments
     * - Each segment with single "_" → convert to camelCase (e.g., "menu_item" → "menuItem")
     * - Segments are joined with "."
     */
    static String toPropertyPath(String column) {
        // orElse applies only when the split yields no segments, e.g. for a name made only of "__"
        // separators.
        return Arrays.stream(column.split("__"))
                .map(DbRowBinder::toCamelCase)
                .reduce((a, b) -> a + "." + b)
                .orElse(column);
    }

    /**
     * Convert snake_case to camelCase: "menu_item" → "menuItem", "name" → "name"
     */
    static String toCamelCase(String segment) {
        // split drops trailing empty parts, so "menu_item_" becomes "menuItem". A lone "_"
        // produces no parts and is returned unchanged.
        String[] parts = segment.split("_");
        if (parts.length == 0) return segment;

        StringBuilder sb = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            // Empty parts come from a leading or doubled underscore. They are skipped, so "_b"
            // becomes "B".
            if (!parts[i].isEmpty()) {
                sb.append(Character.toUpperCase(parts[i].charAt(0)));
                if (parts[i].length() > 1) {
                    sb.append(parts[i].substring(1));
                }
            }
        }
        return sb.toString();
    }
}
