/*
 * Maps objects to and from JSON by reflection over their public, non-static fields that carry
 * JsonProp, using the annotation's value as the key. The JSONObject constructor reads each
 * supported field type and builds nested JsonSerializable fields through their own JSONObject
 * constructor. toJSONObject walks the same fields the other way, nesting recursively, and
 * toUnityString turns the result into text.
 */
package com.tencent.imsdk.android.tools.json;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the public fields marked with JsonProp from a JSON object, and writes them back as JSON.
 * Fields may be String, int, long, boolean, double or another JsonSerializable (a nested object).
 */
public abstract class JsonSerializable {

    /**
     * Used to build an object in code, fill its fields, and then serialize it.
     */
    public JsonSerializable() {
    }

    public JsonSerializable(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public JsonSerializable(JSONObject json) throws JSONException {
        for (Field field : getClass().getFields()) {
            JsonProp prop = field.getAnnotation(JsonProp.class);
            // A key that is absent or JSON null leaves the field at its initializer value.
            if (prop == null || Modifier.isStatic(field.getModifiers()) || !json.has(prop.value()) || json.isNull(prop.value())) {
                continue;
            }
            String key = prop.value();
            Class<?> type = field.getType();
            try {
                if (type == String.class) {
                    field.set(this, json.getString(key));
                } else if (type == int.class) {
                    field.setInt(this, json.getInt(key));
                } else if (type == long.class) {
                    field.setLong(this, json.getLong(key));
                } else if (type == boolean.class) {
                    field.setBoolean(this, json.getBoolean(key));
                } else if (type == double.class) {
                    field.setDouble(this, json.getDouble(key));
                } else if (JsonSerializable.class.isAssignableFrom(type)) {
                    // A nested type must have a public constructor taking a JSONObject, because
                    // getConstructor finds only public constructors. Field types not listed here
                    // are skipped silently.
                    field.set(this, type.getConstructor(JSONObject.class).newInstance(json.getJSONObject(key)));
                }
            } catch (ReflectiveOperationException e) {
                // Reflection failures, such as a missing constructor, become a JSONException
                // naming the key.
                throw new JSONException(key + " : " + e);
            }
        }
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        for (Field field : getClass().getFields()) {
            JsonProp prop = field.getAnnotation(JsonProp.class);
            if (prop == null || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(this);
                // org.json's put with a null value removes the key, so a null String or nested
                // field is left out of the output.
                json.put(prop.value(), value instanceof JsonSerializable ? ((JsonSerializable) value).toJSONObject() : value);
            } catch (IllegalAccessException e) {
                throw new JSONException(prop.value() + " : " + e);
            }
        }
        return json;
    }

    /**
     * The fields as JSON text, the form the game engine receives.
     */
    public String toUnityString() {
        try {
            return toJSONObject().toString();
        } catch (JSONException e) {
            // A serialization failure gives the empty object "{}" instead of an exception.
            return "{}";
        }
    }
}
