/*
 * Gson adapter base for NavCloudEntity wrappers. Serializing writes the wrapped value as a JSON
 * object and adds _tag and _timestamp members to it. Deserializing hands the JSON to the
 * subclass's parseJson and then passes the result through validateFields. Validation walks the
 * fields by reflection, including inherited ones. It rejects null or empty String fields marked
 * JsonNotEmptyString and descends into values, and collection elements, whose class is in the
 * com.obsatro.navcloud package. Subclasses read the metadata back with getTag and getTimestamp.
 */
package com.obsatro.navcloud.client;

import com.google.common.base.Strings;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.obsatro.navcloud.client.domain.NavCloudEntity;
import com.obsatro.navcloud.client.json.JsonNotEmptyString;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Provides JSON plumbing for API data model classes.
 */
@ParametersAreNonnullByDefault
public abstract class NavCloudEntityJsonSerializer<T> implements
        JsonSerializer<NavCloudEntity<T>>,
        JsonDeserializer<NavCloudEntity<T>> {
    protected static final String TIMESTAMP = "_timestamp";
    protected static final String TAG = "_tag";

    @Override
    public JsonElement serialize(
        NavCloudEntity<T> src,
        Type typeOfSrc,
        JsonSerializationContext context) {

        // putValue must return a JSON object. _tag and _timestamp are added afterwards, so they
        // replace any value members with the same names.
        JsonObject entityObj = this.putValue(src, context);
        entityObj.add(TAG, context.serialize(src.getTag()));
        entityObj.add(TIMESTAMP, context.serialize(src.getTimeStamp()));

        return entityObj;
    }

    /**
     * Final, so every subclass's parsing result goes through validation.
     */
    @Override
    public final NavCloudEntity<T> deserialize(
            JsonElement json,
            Type typeOfT,
            JsonDeserializationContext context)
            throws JsonParseException {

        return validateFields(parseJson(json, typeOfT, context));
    }

    /**
     * Recursively validates values and structures of all NavCloud entities referenced from given entity.
     *
     * @throws JsonParseException if any field value or structure is invalid
     */
    protected final <T> T validateFields(@Nullable T value) throws JsonParseException  {

        if (value != null) {

            List<Field> fields = getAllFields(value.getClass());

            for (Field field : fields) {

                // Static and transient fields are skipped, matching what Gson itself ignores by
                // default.
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    try {

                        // Needed to read private fields, including those inherited from
                        // superclasses.
                        field.setAccessible(true);

                        Object fieldValue = field.get(value);

                        if (field.getAnnotation(JsonNotEmptyString.class) != null) {
                            // When the value is null, the declared type decides. A null annotated
                            // String field therefore fails, while an annotated field of another
                            // type always passes.
                            final Class fieldClass = fieldValue != null ? fieldValue.getClass() : field.getType();
                            if (String.class == fieldClass && Strings.isNullOrEmpty((String) fieldValue)) {
                                throw new JsonParseException(String.format("Field %s can't be null or empty.", field.getName()));
                            }
                        }

                        if (fieldValue != null) {
                            // The field must be declared in a NavCloud class, and only values of
                            // NavCloud classes are walked.
                            if (field.getDeclaringClass().getPackage().getName().startsWith("com.obsatro.navcloud")) {

                                // Null elements and elements outside the NavCloud package are
                                // skipped. A collection whose own class is in that package is also
                                // walked by the check below.
                                if (Collection.class.isAssignableFrom(fieldValue.getClass())) {
                                    for (Object entity : (Collection) fieldValue) {
                                        if (entity != null && isNavCloudValue(entity)) {
                                            validateFields(entity);
                                        }
                                    }
                                }

                                if (isNavCloudValue(fieldValue)) {
                                    validateFields(fieldValue);
                                }
                            }
                        }
                    } catch (IllegalAccessException e) {
                        throw new JsonParseException(String.format("Failed to extract field %s value of %s",
                                field.getName(), value.getClass().getSimpleName()));
                    }
                }
            }
        }

        return value;
    }

    private static boolean isNavCloudValue(Object value) {
        // The check compares the fully qualified class name, so classes in subpackages match, and
        // classes such as String or Date never do.
        return value.getClass().getName().startsWith("com.obsatro.navcloud");
    }

    /**
     * Returns the type's own declared fields first, then each superclass's fields up to Object,
     * including private and static ones; callers do their own filtering.
     */
    public static List<Field> getAllFields(Class<?> type) {
        List<Field> fields = new LinkedList<Field>();
        for (Field field : type.getDeclaredFields()) {
            fields.add(field);
        }

        if (type.getSuperclass() != null) {
            fields.addAll(getAllFields(type.getSuperclass()));
        }

        return fields;
    }

    /**
     * Converts JSON into a NavCloudEntity object.
     * @param json the JSON to parse
     * @param typeOfT the requested type
     * @param context the deserialization context provided by Gson
     * @return the parsed entity
     */
    protected abstract NavCloudEntity<T> parseJson(
            JsonElement json,
            Type typeOfT,
            JsonDeserializationContext context);

    protected JsonObject putValue(
            NavCloudEntity<T> src,
            JsonSerializationContext context) {
        // Fails if the value does not serialize to a JSON object; subclasses with other shapes
        // override this, as the set serializer does.
        return context.serialize(src.getValue()).getAsJsonObject();
    }

    protected Date getTimestamp(JsonDeserializationContext context, JsonObject jsonObject) {
        return context.deserialize(jsonObject.get(TIMESTAMP), Date.class);
    }

    @Nullable
    protected String getTag(JsonObject jsonObject) {
        // A missing or null _tag gives null; a _tag that is an object or array makes getAsString throw.
        final JsonElement tag = jsonObject.get(TAG);
        // A missing or JSON-null _tag gives null, while a _tag that is an object or array makes
        // getAsString throw.
        return tag != null && !tag.isJsonNull() ? tag.getAsString() : null;
    }
}
