package com.obsatro.navcloud.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesLoader {
    private final static Properties DEFAULT_PROPERTIES;
    private final static Properties CUSTOM_PROPERTIES;

    static {
        DEFAULT_PROPERTIES = new Properties();
        CUSTOM_PROPERTIES = new Properties();

        InputStream defaultPropertiesInput = null;
        InputStream customPropertiesInput = null;
        try {
            defaultPropertiesInput =
                    PropertiesLoader.class.getClassLoader().getResourceAsStream("com/obsatro/navcloud/client.default.properties");
            // The default file is required: a missing resource gives a null stream, load fails,
            // and the failure is rethrown below.
            DEFAULT_PROPERTIES.load(defaultPropertiesInput);

            customPropertiesInput =
                    PropertiesLoader.class.getClassLoader().getResourceAsStream("com/obsatro/navcloud/client.properties");
            // The custom file is optional and is skipped when absent.
            if (customPropertiesInput != null) {
                CUSTOM_PROPERTIES.load(customPropertiesInput);
            }

        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        finally {
            // close the input stream
            closeQuietly(defaultPropertiesInput);
            closeQuietly(customPropertiesInput);
        }
    }

    public static String getProperty(String propertyName) {
        // A system property "navcloud.<key>" overrides both files. Otherwise key presence decides,
        // so a custom entry overrides the default even when it is empty.
        // Returns null when neither file has the key.
        if (System.getProperty("navcloud." + propertyName) != null) return System.getProperty("navcloud." + propertyName);
        if (CUSTOM_PROPERTIES.containsKey(propertyName)) {
            return CUSTOM_PROPERTIES.getProperty(propertyName);
        } else {
            return DEFAULT_PROPERTIES.getProperty(propertyName);
        }
    }

    /**
     * Close the stream, no throwing exceptions.
     * @param stream Stream to close.
     */
    private static void closeQuietly(final InputStream stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }
}
