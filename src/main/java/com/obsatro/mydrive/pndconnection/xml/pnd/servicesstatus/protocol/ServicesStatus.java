/*
 * Maps the servicesstatus element in the device namespace, with required deviceid and enabled
 * attributes. Simple XML fills it when reading, and of builds one for writing.
 */
package com.obsatro.mydrive.pndconnection.xml.pnd.servicesstatus.protocol;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "servicesstatus")
@Namespace(reference = "http://www.obsatro.com/ns/device/1.0")
public class ServicesStatus {

    /**
     * Prepended by PndServicesStatus.toXml before the serialized element.
     */
    public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

    @Attribute
    public String deviceid;

    /**
     * This is a primitive, so it is written as true or false.
     */
    @Attribute
    public boolean enabled;

    public static ServicesStatus of(final String deviceId, final boolean enabled) {
        final ServicesStatus servicesStatus = new ServicesStatus();
        servicesStatus.deviceid = deviceId;
        servicesStatus.enabled = enabled;
        return servicesStatus;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
