// Stand-in for Firestore's DocumentSnapshot: a document's id and fields, mapped onto a POJO's public fields.
package com.google.firebase.firestore;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class DocumentSnapshot {
    private final String id;
    /** null when the document does not exist. */
    final JSONObject data;

    DocumentSnapshot(String id, JSONObject data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public Long getLong(String field) {
        Object value = data == null ? null : data.opt(field);
        return value instanceof Number ? ((Number) value).longValue() : null;
    }

    /** A new T (public no-arg constructor) with its public fields read from the document; null when missing. */
    public <T> T toObject(Class<T> type) {
        if (data == null)
            return null;
        try {
            T pojo = type.getConstructor().newInstance();
            for (Field f : type.getFields()) {
                Object value = data.opt(f.getName());
                if (value == null || Modifier.isStatic(f.getModifiers()))
                    continue;
                Class<?> t = f.getType();
                if (t == int.class)
                    f.setInt(pojo, ((Number) value).intValue());
                else if (t == long.class)
                    f.setLong(pojo, ((Number) value).longValue());
                else if (t == float.class)
                    f.setFloat(pojo, ((Number) value).floatValue());
                else if (t == double.class)
                    f.setDouble(pojo, ((Number) value).doubleValue());
                else
                    f.set(pojo, value);
            }
            return pojo;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
