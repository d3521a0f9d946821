// Stand-in for Firebase Realtime Database's DataSnapshot: one child's stored map, read into a
// class by its public fields or setters.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        try {
            T object = valueType.getConstructor().newInstance();
            // A snapshot with no data throws here, unlike Firebase, which returns null; values
            // also go in as stored, with none of Firebase's number conversions.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String name = entry.getKey().toString();
                String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                Method method = null;
                for (Method candidate : valueType.getMethods()) {
                    if (candidate.getName().equals(setter) && candidate.getParameterCount() == 1
                            && !candidate.isAnnotationPresent(Exclude.class)) {
                        method = candidate;
                    }
                }
                if (method != null) {
                    method.invoke(object, entry.getValue());
                    continue;
                }
                for (Field field : valueType.getFields()) {
                    if (field.getName().equals(name) && !field.isAnnotationPresent(Exclude.class)) {
                        field.set(object, entry.getValue());
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + valueType.getName(), e);
        }
    }
}
