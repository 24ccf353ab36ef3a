/*
 * Turns an object graph into one line of comma-separated text by recursive reflection. Simple
 * values print with toString, arrays and Iterables print as [a,b], Maps print as {k=v}, and other
 * objects print their own fields as name=value. An identity set holds the objects on the current
 * recursion path, so cycles print as <circular> and do not recurse forever.
 */
package cz.jalsanex.spagetka.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ObjectFlattener {

    public static String flattenObjectToString(Object obj) {
        // The set compares by identity, so distinct objects that are equal() are each printed, and
        // only the same instance counts as a revisit.
        Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        return flatten(obj, null, visited);
    }

    private static String flatten(Object obj, String parentKey, Set<Object> visited) {
        // Null yields an empty string; null array or list elements therefore leave empty slots,
        // for example [a,,b].
        if (obj == null) return "";

        // Each object is removed from the set once its output is built, so only ancestors count: a
        // shared object reached twice through different branches prints fully both times, and only
        // a true cycle is marked.
        if (visited.contains(obj)) {
            // Protect from circular reference
            return parentKey != null ? parentKey + "=<circular>" : "<circular>";
        }

        Class<?> clazz = obj.getClass();
        // Simple values never enter the visited set, so repeated boxed numbers or strings are
        // never treated as circular.
        if (isSimpleValue(clazz)) {
            return parentKey != null ? parentKey + "=" + obj.toString() : obj.toString();
        }

        visited.add(obj);

        if (clazz.isArray()) {
            int length = Array.getLength(obj);
            List<String> items = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                Object element = Array.get(obj, i);
                items.add(flatten(element, null, visited));
            }
            visited.remove(obj);
            // Example: an int[] {1, 2} under field "ids" yields "ids=[1,2]".
            String joinedItems = "[" + String.join(",", items) + "]";
            return parentKey != null ? parentKey + "=" + joinedItems : joinedItems;
        }

        if (obj instanceof Iterable<?>) {
            List<String> items = new ArrayList<>();
            for (Object item : (Iterable<?>) obj) {
                items.add(flatten(item, null, visited));
            }
            visited.remove(obj);
            String joinedItems = "[" + String.join(",", items) + "]";
            return parentKey != null ? parentKey + "=" + joinedItems : joinedItems;
        }

        if (obj instanceof Map<?, ?>) {
            List<String> items = new ArrayList<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
                // Keys are rendered with String.valueOf, so a null key prints as "null". A null
                // value makes flatten return "", which drops the key too, so {a=1, b=null} yields
                // {a=1,}.
                String key = String.valueOf(entry.getKey());
                String value = flatten(entry.getValue(), key, visited);
                items.add(value);
            }
            visited.remove(obj);
            String joinedItems = "{" + String.join(",", items) + "}";
            return parentKey != null ? parentKey + "=" + joinedItems : joinedItems;
        }

        List<String> pairs = new ArrayList<>();
        // Only fields declared on this class itself are read, not inherited ones. A field that
        // cannot be made accessible is skipped without a message.
        for (Field field : clazz.getDeclaredFields()) {
            // Static, transient and synthetic fields are left out of the output.
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers()) || field.isSynthetic())
                continue;
            try {
                // trySetAccessible can fail, for example on fields of classes in closed modules;
                // those fields are skipped silently, and null-valued fields are skipped too.
                if (field.canAccess(obj) || field.trySetAccessible()) {
                    field.setAccessible(true);
                    Object value = field.get(obj);
                    if (value != null) {
                        String fullKey = field.getName();
                        String flattenedValue = flatten(value, fullKey, visited);
                        pairs.add(flattenedValue);
                    }
                }
            } catch (InaccessibleObjectException | IllegalAccessException e) {
                // The skip is reported on standard output and the remaining fields are still
                // processed.
                System.out.println("Skipping inaccessible field: " + field.getName());
            }
        }

        visited.remove(obj);
        String joined = String.join(",", pairs);
        // A nested object is wrapped in braces under its key, for example "item={id=1,name=x}",
        // while the top-level object's fields are joined with no braces.
        return parentKey != null ? parentKey + "={" + joined + "}" : joined;
    }

    /**
     * Primitives, String, Number and its subclasses, Boolean, Character, enums and any java.time
     * type count as leaf values printed through toString; the java.time types are recognised by
     * package name.
     */
    private static boolean isSimpleValue(Class<?> clazz) {
        return clazz.isPrimitive()
                || clazz == String.class
                || Number.class.isAssignableFrom(clazz)
                || Boolean.class.isAssignableFrom(clazz)
                || Character.class.isAssignableFrom(clazz)
                || clazz.isEnum()
                || clazz.getName().startsWith("java.time.");
    }
}
