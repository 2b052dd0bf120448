package com.obsatro.mydrive.commons.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotates the field that an instance of the referenced type should be produced and registered to a registry.
 *
 * @see Consumes
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Produces {

    /**
     * The priority that the registry uses to sort {@link Component}s injected to a field.
     */
    int priority() default 10;

}
