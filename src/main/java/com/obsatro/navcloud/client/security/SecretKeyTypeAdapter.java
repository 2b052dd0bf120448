/*
 * Stores a SecretKey in JSON as one string of its algorithm name, a colon and the Base64 of its
 * encoded bytes, and rebuilds a SecretKeySpec from that string; a null key round-trips as JSON
 * null.
 */
package com.obsatro.navcloud.client.security;

import com.google.common.base.Splitter;
import com.google.common.io.BaseEncoding;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nullable;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Representation of session keys
 */
public class SecretKeyTypeAdapter extends TypeAdapter<SecretKey> {

    private static final BaseEncoding BASE64 = BaseEncoding.base64();

    public SecretKeyTypeAdapter() {
        super();
    }

    @Override
    public void write(JsonWriter out, @Nullable SecretKey value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(String.format("%s:%s", value.getAlgorithm(), BASE64.encode(value.getEncoded())));
        }
    }

    @Override
    public SecretKey read(JsonReader in) throws IOException {
        // Mirror write(): a null key is stored as JSON null
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String key = in.nextString();
        // The split happens at the first colon only, since the limit is two and standard Base64
        // has no colon; for "HmacSHA256:<base64>" the algorithm is HmacSHA256. A string without a
        // colon makes the second next() throw NoSuchElementException.
        Iterator<String> it = Splitter.on(':').omitEmptyStrings().trimResults().limit(2).split(key).iterator();
        String algorithm = it.next();
        byte[] encoded = BASE64.decode(it.next());
        return new SecretKeySpec(encoded, algorithm);
    }

}
