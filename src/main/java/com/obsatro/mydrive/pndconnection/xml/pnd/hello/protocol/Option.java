/*
 * Maps a vehicle option entry whose text sits in an optional nested option element.
 */
package com.obsatro.mydrive.pndconnection.xml.pnd.hello.protocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Option {

    @Element(required = false)
    private String option;

}
