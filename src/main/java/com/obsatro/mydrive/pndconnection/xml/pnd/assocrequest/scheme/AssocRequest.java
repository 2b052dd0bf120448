/*
 * Defines the assocrequest XML message in the device namespace, whose single required deviceid
 * attribute is set from the constructor argument.
 */
package com.obsatro.mydrive.pndconnection.xml.pnd.assocrequest.scheme;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "assocrequest")
@Namespace(reference="http://www.obsatro.com/ns/device/1.0")
public class AssocRequest {

    @Attribute(required = true)
    private final String deviceid;

    public AssocRequest(final String muid) {
        deviceid = muid;
    }

}
