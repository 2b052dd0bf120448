/*
 * Runtime class annotation whose tag Logger uses in place of the class's simple name.
 */
package com.obsatro.mydrive.util.logging;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface Log {
    public abstract String tag();
}
