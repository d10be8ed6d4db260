/*
 * Maps objects to and from JSON by reflection over their public, non-static fields that carry
 * JsonProp, using name() as the key. The JSONObject constructor fills only int and String fields,
 * and toJSONString writes every annotated field back out as text.
 */
package com.tencent.imsdk.tool.json;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the public String and int fields marked with JsonProp from a JSON object, and writes them
 * back as JSON text.
 */
public abstract class JsonSerializable {

    public JsonSerializable() {
    }

    public JsonSerializable(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public JsonSerializable(JSONObject json) throws JSONException {
        for (Field field : getClass().getFields()) {
            JsonProp prop = field.getAnnotation(JsonProp.class);
            // org.json's isNull is true for a missing key as well as for an explicit null, so
            // either case leaves the field unchanged.
            if (prop == null || Modifier.isStatic(field.getModifiers()) || json.isNull(prop.name())) {
                continue;
            }
            try {
                if (field.getType() == int.class) {
                    field.setInt(this, json.getInt(prop.name()));
                } else if (field.getType() == String.class) {
                    field.set(this, json.getString(prop.name()));
                }
            } catch (IllegalAccessException e) {
                throw new JSONException(prop.name() + " : " + e);
            }
        }
    }

    public String toJSONString() throws JSONException {
        JSONObject json = new JSONObject();
        for (Field field : getClass().getFields()) {
            JsonProp prop = field.getAnnotation(JsonProp.class);
            if (prop == null || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                // A null field value removes the key in org.json, so null Strings are left out of
                // the text.
                json.put(prop.name(), field.get(this));
            } catch (IllegalAccessException e) {
                throw new JSONException(prop.name() + " : " + e);
            }
        }
        return json.toString();
    }
}
