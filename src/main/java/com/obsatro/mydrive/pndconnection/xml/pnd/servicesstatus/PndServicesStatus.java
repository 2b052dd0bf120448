/*
 * Holds a device id and a live-enabled flag, built either directly or from a parsed
 * ServicesStatus, and writes them back out as servicesstatus XML.
 */
package com.obsatro.mydrive.pndconnection.xml.pnd.servicesstatus;

import com.obsatro.mydrive.pndconnection.xml.pnd.servicesstatus.protocol.ServicesStatus;

import java.io.StringWriter;
import java.text.ParseException;

import org.simpleframework.xml.core.Persister;

public class PndServicesStatus {

    private final String mMuid;
    private final boolean mLiveEnabled;

    public PndServicesStatus(final String muid, final boolean liveEnabled) {
        mMuid = muid;
        mLiveEnabled = liveEnabled;
    }

    public String getMuid() {
        return mMuid;
    }

    public boolean isLiveEnabled() {
        return mLiveEnabled;
    }

    public static PndServicesStatus createByXmlServicesStatus(final ServicesStatus xmlServicesStatus) {
        return new PndServicesStatus(xmlServicesStatus.getDeviceid(), xmlServicesStatus.isEnabled());
    }

    /**
     * Builds a fresh protocol object on each call and writes the XML declaration by hand, then
     * lets a new Persister append the element. Any failure along the way becomes a ParseException
     * with offset 0.
     */
    public String toXml() throws ParseException {
        try {
            final ServicesStatus servicesStatus = ServicesStatus.of(mMuid, mLiveEnabled);
            final StringWriter writer = new StringWriter();

            writer.write(ServicesStatus.XML_HEADER);
            new Persister().write(servicesStatus, writer);

            return writer.toString();
        } catch (final Exception e) {
            throw new ParseException("Could not convert PndServicesStatus to xml", 0);
        }
    }

}
