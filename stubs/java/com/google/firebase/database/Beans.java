/* Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database). */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Turns written values into tree nodes and nodes back into the types readers ask for. Objects map
 * through their bean properties: public fields and public getX / isX getters, the property name
 * being the rest of the getter name with its leading capitals lower-cased (getFirst_Name ->
 * first_Name).
 */
final class Beans {
    private Beans() {
    }

    /**
     * Integral numbers become Long and the others Double; lists become maps keyed "0", "1", ...;
     * null values and empty maps are left out.
     */
    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        TreeMap<String, Object> node = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(node, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putChild(node, String.valueOf(i), list.get(i));
            }
        } else {
            try {
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                        putChild(node, field.getName(), field.get(value));
                    }
                }
                // Firebase's own mapper honours @Exclude and @PropertyName; nothing here reads
                // annotations.
                for (Method method : value.getClass().getMethods()) {
                    int prefix = getterPrefix(method);
                    if (prefix > 0) putChild(node, propertyName(method.getName(), prefix), method.invoke(value));
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not serialize " + value.getClass().getName() + ": " + e);
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(TreeMap<String, Object> node, String key, Object value) {
        Object child = toNode(value);
        if (child == null) node.remove(key);
        else node.put(key, child);
    }

    private static int getterPrefix(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
                || method.getDeclaringClass() == Object.class) return 0;
        String name = method.getName();
        Class<?> type = method.getReturnType();
        if (name.startsWith("get") && name.length() > 3 && type != void.class) return 3;
        if (name.startsWith("is") && name.length() > 2 && (type == boolean.class || type == Boolean.class)) return 2;
        return 0;
    }

    private static String propertyName(String methodName, int prefix) {
        char[] chars = methodName.substring(prefix).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    /**
     * A node as plain values: maps become HashMaps, and maps keyed "0".."n-1" become Lists.
     */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : Store.children(node).entrySet()) {
            map.put(entry.getKey(), toPlain(entry.getValue()));
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; map.containsKey(String.valueOf(i)); i++) {
            list.add(map.get(String.valueOf(i)));
        }
        // Only keys that are exactly "0" to "n-1" make a List here; Firebase also turns sparse
        // integer keys into a List padded with nulls.
        return list.size() == map.size() ? list : map;
    }

    /**
     * The node as the given type; a node that does not fit the type throws DatabaseException.
     */
    static Object convert(Object node, Class<?> type) {
        if (node == null) return null;
        Class<?> boxed = boxed(type);
        if (node instanceof Number && Number.class.isAssignableFrom(boxed)) return number((Number) node, boxed);
        Object plain = toPlain(node);
        if (boxed.isInstance(plain)) return plain;
        if (node instanceof Map && !boxed.getName().startsWith("java.")) return bean(Store.children(node), type);
        // Firebase's mapper turns strings into enum constants; here a string read as an enum
        // reaches this throw.
        throw new DatabaseException("Failed to convert a value of type " + plain.getClass().getName()
                + " to " + type.getName());
    }

    private static Class<?> boxed(Class<?> type) {
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == long.class) return Long.class;
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        return type;
    }

    private static Object number(Number value, Class<?> type) {
        if (type == Float.class) return value.floatValue();
        if (type == Double.class) return value.doubleValue();
        if (type == Long.class) return value.longValue();
        // intValue() wraps values outside the int range, where Firebase's mapper throws for them.
        if (type == Integer.class) return value.intValue();
        if (type.isInstance(value)) return value;
        throw new DatabaseException("Failed to convert a number to " + type.getName());
    }

    /**
     * Built with the no-argument constructor, then each stored key goes to the setter of that
     * property name, else to the field of that name; keys with neither are ignored.
     */
    private static Object bean(Map<String, Object> node, Class<?> type) {
        try {
            Constructor<?> constructor;
            try {
                constructor = type.getDeclaredConstructor();
            } catch (NoSuchMethodException e) {
                throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor.");
            }
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> entry : node.entrySet()) {
                Method setter = setter(type, entry.getKey());
                if (setter != null) {
                    setter.invoke(bean, convert(entry.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                // A key with no setter or field is skipped silently; Firebase also skips it, but
                // logs a warning.
                Field field = field(type, entry.getKey());
                if (field != null) {
                    field.setAccessible(true);
                    field.set(bean, convert(entry.getValue(), field.getType()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not deserialize " + type.getName() + ": " + e);
        }
    }

    private static Method setter(Class<?> type, String property) {
        for (Method method : type.getMethods()) {
            if (method.getName().startsWith("set") && method.getParameterCount() == 1
                    && !Modifier.isStatic(method.getModifiers())
                    && propertyName(method.getName(), 3).equals(property)) {
                return method;
            }
        }
        return null;
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) return field;
            }
        }
        return null;
    }
}
