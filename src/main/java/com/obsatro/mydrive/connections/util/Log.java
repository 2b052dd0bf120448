package com.obsatro.mydrive.connections.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation setting a custom log tag for a class.
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Log { //NOPMD

    /**
     * log tag.
     * @return tag name
     */
    String tag(); 

}
