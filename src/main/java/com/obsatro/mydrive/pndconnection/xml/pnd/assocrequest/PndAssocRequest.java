package com.obsatro.mydrive.pndconnection.xml.pnd.assocrequest;

import com.obsatro.mydrive.pndconnection.xml.pnd.assocrequest.scheme.AssocRequest;
import com.obsatro.mydrive.pndconnection.xml.pnd.servicesstatus.protocol.ServicesStatus;

import org.simpleframework.xml.core.Persister;

import java.io.StringWriter;
import java.text.ParseException;

/**
 * The association request posted to the device (mpnd/assocrequest): the device id as XML.
 */
public class PndAssocRequest {
    private final String mMuid;

    public PndAssocRequest(final String muid) {
        mMuid = muid;
    }

    /**
     * The XML declaration comes first, as in PndServicesStatus; a serialization failure surfaces as
     * a ParseException.
     */
    public String toXml() throws ParseException {
        try {
            final StringWriter writer = new StringWriter();
            writer.write(ServicesStatus.XML_HEADER);
            new Persister().write(new AssocRequest(mMuid), writer);
            return writer.toString();
        } catch (final Exception e) {
            throw new ParseException("Could not convert PndAssocRequest to xml", 0);
        }
    }
}
