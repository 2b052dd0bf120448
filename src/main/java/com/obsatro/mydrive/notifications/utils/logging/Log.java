package com.obsatro.mydrive.notifications.utils.logging;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Log annotation, use along with a class to indicate which tag shall be used for logging in this class
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Log {

  /**
   * The part of the tag that will be appended to "NOTIFICATION-".
   *
   * @return the tag value
   */
  String tag();
}
