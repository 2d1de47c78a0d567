// Stand-in for the Firebase Realtime Database (not served by any registry here): a copy of the data
// at one path, read back as a String, a number or a bean of the asked class.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(convert(value, valueType));
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        }
        // A value that is not already a String, such as a number, gives its text here, whereas the
        // Firebase client throws a DatabaseException when asked for it as a String.
        if (type == String.class) {
            return String.valueOf(value);
        }
        try {
            Object bean = type.getDeclaredConstructor().newInstance();
            Map<?, ?> properties = (Map<?, ?>) value;
            // Only public one-argument setters fill the bean here, whereas the Firebase client
            // also sets public fields.
            for (Method method : type.getMethods()) {
                String name = FirebaseDatabase.propertyName(method, "set");
                if (name != null && method.getParameterCount() == 1 && properties.containsKey(name)) {
                    method.invoke(bean, convert(properties.get(name), method.getParameterTypes()[0]));
                }
            }
            return bean;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new RuntimeException("Can't convert " + value + " to " + type.getName(), e);
        }
    }
}
