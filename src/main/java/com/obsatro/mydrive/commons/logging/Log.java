/*
 * Runtime-retained class annotation; Logger reads its tag reflectively and uses it instead of the
 * simple class name.
 */
package com.obsatro.mydrive.commons.logging;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Log
{
    String tag();
}
