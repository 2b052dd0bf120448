/*
 * Runtime-retained method annotation that links a test method to a user story through its string
 * value.
 */
package com.obsatro.mydrive.commons.test.tagging;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Linking associated user story to test.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TestIdUserStory {
    String value();
}
