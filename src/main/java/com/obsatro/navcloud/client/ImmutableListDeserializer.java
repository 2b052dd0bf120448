/*
 * Deserializes JSON into a Guava ImmutableList. It resolves the requested type's List supertype,
 * lets Gson build an ordinary list of that element type, and copies it.
 */
package com.obsatro.navcloud.client;

import com.google.common.collect.ImmutableList;
import com.google.common.reflect.TypeToken;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.List;

public class ImmutableListDeserializer implements JsonDeserializer<ImmutableList<?>> {

    @Override
    public ImmutableList<?> deserialize(final JsonElement json,
                                        final Type typeOfT, final JsonDeserializationContext context)
                                            throws JsonParseException {

        // For example, ImmutableList<String> resolves to List<String>, so the elements keep their
        // declared type.
        Type internalType = ((TypeToken) TypeToken.of(typeOfT)).getSupertype(List.class).getType();
        List<?> list = context.deserialize(json, internalType);
        // copyOf rejects null elements, so an array containing null fails with
        // NullPointerException.
        return ImmutableList.copyOf(list);
    }
}
