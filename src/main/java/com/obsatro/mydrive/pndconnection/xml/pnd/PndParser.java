/*
 * Turns XML text from the device into hello and services-status wrapper objects. Each public
 * method reads the text into a Simple XML protocol class through the inherited serializer and
 * wraps the result. Any exception, whether during reading or wrapping, is caught and logged as a
 * warning, with the raw message repeated at debug level. It is then turned into an absent
 * Optional, so callers never see a parse exception.
 */
package com.obsatro.mydrive.pndconnection.xml.pnd;

import com.google.common.base.Optional;
import com.obsatro.mydrive.pndconnection.xml.BaseParser;
import com.obsatro.mydrive.pndconnection.xml.pnd.hello.PndHello;
import com.obsatro.mydrive.pndconnection.xml.pnd.hello.protocol.Hello;
import com.obsatro.mydrive.pndconnection.xml.pnd.servicesstatus.PndServicesStatus;
import com.obsatro.mydrive.pndconnection.xml.pnd.servicesstatus.protocol.ServicesStatus;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

@Log(tag = "PndParser")
public final class PndParser extends BaseParser {

    public Optional<PndHello> parseHello(String xml) {
        try {
            final Hello xmlHello = parseHelloXml(xml);
            return createResultOfHello(xmlHello);

        } catch (final Exception e) {
            logParseFailure(xml, e);
            return Optional.<PndHello>absent();
        }
    }

    /**
     * Shared by both public methods; the whole message text goes to the debug log.
     */
    private void logParseFailure(final String xml, final Exception e) {
        Logger.w(e, "Could not read message");
        Logger.d("Message is: \r\n %s", xml);
    }

    private Optional<PndHello> createResultOfHello(final Hello xmlHello) {
        final PndHello pndHello = PndHello.createByXmlHello(xmlHello);
        return Optional.of(pndHello);
    }

    private Hello parseHelloXml(final String xml) throws Exception {
        return parseXml(Hello.class, xml);
    }

    public Optional<PndServicesStatus> parseServicesStatus(String xml) {
        try {
            final ServicesStatus xmlServicesStatus = parseServicesStatusXml(xml);
            return createResultOfServicesStatus(xmlServicesStatus);

        } catch (final Exception e) {
            logParseFailure(xml, e);
            return Optional.<PndServicesStatus>absent();
        }
    }

    private Optional<PndServicesStatus> createResultOfServicesStatus(final ServicesStatus xmlServicesStatus) {
        final PndServicesStatus pndServicesStatus = PndServicesStatus.createByXmlServicesStatus(xmlServicesStatus);
        return Optional.of(pndServicesStatus);
    }

    private ServicesStatus parseServicesStatusXml(final String xml) throws Exception {
        return parseXml(ServicesStatus.class, xml);
    }

    /**
     * Serializer.read throws when the text does not fit the class, for example when a required
     * attribute is missing, and the public callers map that to absent.
     */
    private <T> T parseXml(final Class<T> clazz, final String xml) throws Exception {
        return getSerializer().read(clazz, xml);
    }

}
