/*
 * Maps the hello XML root onto fields for the Simple XML reader. Reading fails when deviceid,
 * modelname, csl, home2 or shop is missing. The other attributes and the vehicle element may be
 * absent and then stay null. Seven of the thirteen fields have getters.
 */
package com.obsatro.mydrive.pndconnection.xml.pnd.hello.protocol;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * This class is used by simpleFrameWork to read in the hello message
 */
@Root
public class Hello {

    @Attribute(required = true)
    private String deviceid;

    @Attribute(required = true)
    private String modelname;

    @Attribute(required = false)
    private String swversion;

    @Attribute(required = false)
    private String region;

    @Attribute(required = false)
    private String pcmi;

    /**
     * With no name in the annotation, the attribute name is the field name, so this value is read
     * from a camel-case "pcmiOptions" attribute.
     */
    @Attribute(required = false)
    private String pcmiOptions;

    @Attribute(required = false)
    private String ods;

    @Attribute(required = true)
    private String csl;

    @Attribute(required = true)
    private String home2;

    @Attribute(required = true)
    private String shop;

    @Attribute(required = false)
    private String rescue;

    @Attribute(required = false)
    private String canceldownloadssupported;

    @Element(required = false)
    private Vehicle vehicle;

    public String getSwVersion() {
        return swversion;
    }

    public String getDeviceId() {
        return deviceid;
    }

    public String getModelName() {
        return modelname;
    }

    public String getOds() {
        return ods;
    }

    public String getCsl() {
        return csl;
    }

    public String getHome2() {
        return home2;
    }

    public String getShop() {
        return shop;
    }

}
