/*
 * Converts any Serializable object to Base64 text with Java object serialization and back, so
 * objects such as encryption keys, encrypted data and cookie lists can be stored as strings.
 */
package com.obsatro.mydrive.authentication.businessLogic;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * convert string to object and vice versa
 */
public final class StringSerializer {

    private StringSerializer() {
        /* do nothing */
    }

    @NonNull
    public static String toString(@NonNull final Serializable object) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
        oos.close();
        // Base64.DEFAULT may insert line breaks; fromString decodes with the same flag.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    @Nullable
    public static Object fromString(@NonNull final String s) throws IOException, ClassNotFoundException {
        // The result is whatever object the bytes hold, so callers must check its type before
        // casting; malformed Base64 makes the decoder throw IllegalArgumentException.
        final byte[] data = Base64.decode(s, Base64.DEFAULT);
        final ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
        final Object o  = ois.readObject();
        ois.close();
        return o;
    }

}
