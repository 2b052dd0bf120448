/*
 * Maps the optional vehicle element of a hello message, made of three optional attributes and an
 * optional list of Option entries; absent parts stay null.
 */
package com.obsatro.mydrive.pndconnection.xml.pnd.hello.protocol;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Vehicle {

    @Attribute(required = false)
    private String oem;

    @Attribute(required = false)
    private String brand;

    @Attribute(required = false)
    private String model;

    @ElementList(required = false)
    private List<Option> options;

}
