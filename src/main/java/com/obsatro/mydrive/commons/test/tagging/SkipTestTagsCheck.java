package com.obsatro.mydrive.commons.test.tagging;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation indicating to skip checking if test methods have
 * test tags.
 *
 * This can be used when all of the tests cases inherit from a single class
 * which contains test methods that are structured around generic behaviour.
 * Specifying this annotation on methods within the subclasses that inherit
 * these test methods denotes that they are skipped for actual test tag count
 * checking.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SkipTestTagsCheck {
}
