/*
 * Carries the common result fields plus a reflective JSON mapper that other classes also use.
 * jsonFields collects the non-static @JsonProp fields of the runtime class and its superclasses.
 * fromJSON writes JSON values into those fields according to each field's declared type, and
 * toJSON reads them back out. The String and JSONObject constructors run fromJSON on this object,
 * so a subclass's annotated fields are filled as well.
 */
package com.fenvitix.api;

import com.fenvitix.tools.json.JsonProp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every result handed back to the game. The JSON forms fill the @JsonProp fields of the
 * actual class, subclass fields included.
 */
public class INTLResult {
    @JsonProp("method_id")
    public int method_id_;

    @JsonProp("ret_code")
    public int ret_code_;

    @JsonProp("ret_msg")
    public String ret_msg_;

    @JsonProp("third_code")
    public int third_code_;

    @JsonProp("third_msg")
    public String third_msg_;

    @JsonProp("extra_json")
    public String extra_json_;

    public INTLResult() {
    }

    public INTLResult(int retCode) {
        ret_code_ = retCode;
    }

    public INTLResult(int methodId, int retCode) {
        method_id_ = methodId;
        ret_code_ = retCode;
    }

    public INTLResult(int methodId, int retCode, int thirdCode) {
        this(methodId, retCode);
        third_code_ = thirdCode;
    }

    public INTLResult(int methodId, int retCode, int thirdCode, String thirdMsg) {
        this(methodId, retCode, thirdCode);
        third_msg_ = thirdMsg;
    }

    public INTLResult(int methodId, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        this(methodId, retCode, thirdCode, thirdMsg);
        ret_msg_ = retMsg;
    }

    /**
     * Leaves method_id_ at 0 and ret_msg_ null.
     */
    public INTLResult(int retCode, int thirdCode, String thirdMsg) {
        ret_code_ = retCode;
        third_code_ = thirdCode;
        third_msg_ = thirdMsg;
    }

    public INTLResult(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public INTLResult(JSONObject json) throws JSONException {
        fromJSON(this, json);
    }

    /**
     * Sets each @JsonProp field of target that the JSON holds; lists take objects of their
     * element class, which is filled the same way.
     */
    public static void fromJSON(Object target, JSONObject json) throws JSONException {
        for (Field field : jsonFields(target.getClass())) {
            String key = field.getAnnotation(JsonProp.class).value();
            // A missing or JSON-null key leaves the field as it was. For example,
            // {"ret_code":3,"ret_msg":null} sets ret_code_ to 3 and keeps ret_msg_ null.
            if (!json.has(key) || json.isNull(key)) {
                continue;
            }
            // Only int, long, boolean, double, String and List fields are set; a field of any
            // other type is passed over without error.
            Class<?> type = field.getType();
            try {
                if (type == int.class) {
                    field.setInt(target, json.getInt(key));
                } else if (type == long.class) {
                    field.setLong(target, json.getLong(key));
                } else if (type == boolean.class) {
                    field.setBoolean(target, json.getBoolean(key));
                } else if (type == double.class) {
                    field.setDouble(target, json.getDouble(key));
                } else if (type == String.class) {
                    field.set(target, json.getString(key));
                } else if (List.class.isAssignableFrom(type)) {
                    // The element class comes from the field's generic type, so the field must be
                    // declared as a parameterized List. Each element class needs a no-argument
                    // constructor, and each array entry must be a JSON object.
                    Class<?> item = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                    JSONArray array = json.getJSONArray(key);
                    // Always an ArrayList. For example, friend_info_list [{"openid":"a"}] yields
                    // one INTLPersonInfo with openid_ "a" and the rest at defaults.
                    ArrayList<Object> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        Object element = item.newInstance();
                        fromJSON(element, array.getJSONObject(i));
                        list.add(element);
                    }
                    field.set(target, list);
                }
            } catch (IllegalAccessException | InstantiationException e) {
                // Reflection failures surface as a JSONException naming the key, so callers handle
                // one exception type.
                throw new JSONException(key + ": " + e.getMessage());
            }
        }
    }

    /**
     * The @JsonProp fields of source as JSON; null fields are left out.
     */
    public static JSONObject toJSON(Object source) throws JSONException {
        JSONObject json = new JSONObject();
        for (Field field : jsonFields(source.getClass())) {
            Object value;
            try {
                value = field.get(source);
            } catch (IllegalAccessException e) {
                throw new JSONException(e.getMessage());
            }
            // List elements become objects built from their own @JsonProp fields; other values go
            // to put unchanged.
            if (value instanceof List) {
                JSONArray array = new JSONArray();
                for (Object element : (List<?>) value) {
                    array.put(toJSON(element));
                }
                value = array;
            }
            json.put(field.getAnnotation(JsonProp.class).value(), value);
        }
        return json;
    }

    private static List<Field> jsonFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // Walks from the runtime class up to Object, subclass fields first. Static fields are
        // skipped, and setAccessible lets private annotated fields be read and written.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(JsonProp.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    @Override
    public String toString() {
        // The brace stays open here; INTLAuthPluginResult and INTLWebViewRet append their own
        // fields and close it.
        return "INTLResult{" +
                "method_id_=" + method_id_ +
                ", ret_code_=" + ret_code_ +
                ", ret_msg_='" + ret_msg_ + '\'' +
                ", third_code_=" + third_code_ +
                ", third_msg_='" + third_msg_ + '\'' +
                ", extra_json_='" + extra_json_ + '\'';
    }
}
