/*
 * Streams GPX XML through a SAX handler and reports each track and its points to a callback while
 * reading. A track is built and announced through onNewTrack when its first trkpt starts. Points
 * are handed over in lists of 500, and any remainder is sent when the trk element ends.
 * Coordinates become integers in millionths of a degree, altitude is rounded to a whole number,
 * and point times are parsed as UTC. Parser setup, XML and I/O failures are rethrown as
 * IllegalStateException.
 */
package com.obsatro.navcloud.client;

import com.google.common.base.Preconditions;
import com.obsatro.navcloud.client.domain.Coordinates;
import com.obsatro.navcloud.client.domain.GpxVersion;
import com.obsatro.navcloud.client.domain.Track;
import com.obsatro.navcloud.client.domain.TrackPoint;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for GPX XML files.
 *
 */
@ParametersAreNonnullByDefault
class GpxParser {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private GpxParser() {
        // hidden
    }

    static void importTracks(final InputStream inputStream, final GpxCallbackHandler callbackHandler) {
        Preconditions.checkNotNull(inputStream);
        Preconditions.checkNotNull(callbackHandler);

        try {
            final SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes SAX fill localName; without it localName may be empty and
            // no element would match.
            factory.setNamespaceAware(true);
            // do not resolve external entities or DTDs
            disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
            disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
            disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
            final SAXParser parser = factory.newSAXParser();

            parser.parse(inputStream, new GpxSaxHandler(callbackHandler));
        }
        catch (final ParserConfigurationException ex) {
            throw new IllegalStateException(ex);
        }
        catch (final SAXException ex) {
            throw new IllegalStateException(ex);
        }
        catch (final IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static void disableFeature(final SAXParserFactory factory, final String feature) {
        try {
            // Each feature is set on its own, so a parser that rejects one feature still gets the
            // others disabled.
            factory.setFeature(feature, false);
        }
        catch (final ParserConfigurationException ex) {
            // feature not supported by this parser
        }
        catch (final SAXException ex) {
            // feature not supported by this parser
        }
    }

    public interface GpxCallbackHandler {
        void onNewTrack(Track track);

        void onTrackPointsBatch(Track track, List<TrackPoint> trackPointBatch);
    }

    private static class GpxSaxHandler extends DefaultHandler {

        private static final int BATCH_SIZE = 500;

        /**
         * This is taken once per handler, so every track in one file passes the same value to
         * Track.stateBuilder.
         */
        private final long importedAt = new Date().getTime();

        private final GpxCallbackHandler callbackHandler;

        private String currentElement;
        /**
         * The buffer is renewed at each start tag and set to null at each end tag, so text is
         * collected only between a start tag and the next end tag.
         */
        private StringBuilder currentValue;

        private Track.StateBuilder currentTrackBuilder;
        private Track currentTrack;

        private TrackPoint.TrackPointBuilder currentPointBuilder;
        private List<TrackPoint> currentPoints;

        public GpxSaxHandler(final GpxCallbackHandler callbackHandler) {
            this.callbackHandler = callbackHandler;
        }

        @Override
        public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
            // A trk element with no trkpt is never built, announced or sent.
            if (localName.equals("trk")) {
                currentPoints = new ArrayList<TrackPoint>();
                currentTrackBuilder = Track.stateBuilder(UUID.randomUUID(), importedAt, new ArrayList<com.obsatro.navcloud.client.domain.PointsChunkMeta>());
            }
            else if (localName.equals("trkpt")) {
                if (currentTrackBuilder != null) {
                    // the track is built and announced on its first track point
                    currentTrack = currentTrackBuilder.build().getValue();
                    callbackHandler.onNewTrack(currentTrack);
                    currentTrackBuilder = null;
                }

                // For example, lat "52.3731" times 1000000 gives 52373100, and intValue drops any
                // digits past the sixth decimal. A missing attribute makes the BigDecimal
                // constructor throw NullPointerException.
                final int lat = new BigDecimal(attributes.getValue("lat")).multiply(new BigDecimal(1000000)).intValue();
                final int lon = new BigDecimal(attributes.getValue("lon")).multiply(new BigDecimal(1000000)).intValue();

                currentPointBuilder = TrackPoint.TrackPointBuilder.create(new Coordinates(lat, lon));
            }
            else if (localName.equals("gpx")) {
                // looks up the GPX version; the result is not used
                GpxVersion.find(attributes.getValue("version"));
            }
            else {
                // any other element; its text is handled in setProperties
                currentElement = localName;
            }

            currentValue = new StringBuilder();
        }

        @Override
        public void characters(final char[] ch, final int start, final int length) throws SAXException {
            if (currentValue != null) {
                currentValue.append(new String(ch, start, length));
            }
        }

        private void setProperties() {
            if (currentValue == null) {
                return;
            }

            final String value = currentValue.toString();

            // check if we are inside a trkpt element
            if (currentPointBuilder != null) {
                // handle properties of trackpoint Builder
                if ("ele".equals(currentElement)) {
                    // For example, "12.5" rounds to 13. A non-numeric value throws
                    // NumberFormatException.
                    final Long height = Math.round(Double.parseDouble(value));
                    currentPointBuilder.setAltitude(height.intValue());
                }
                if ("time".equals(currentElement)) {
                    currentPointBuilder.setTimestamp(parseDateString(value));
                }
            }
            else if (currentTrackBuilder != null) {
                // A name is applied only before the first trkpt, while the builder still exists,
                // so a name placed after the points is ignored.
                if ("name".equals(currentElement)) {
                    currentTrackBuilder.setName(value);
                }
            }
        }

        @Override
        public void endElement(final String uri, final String localName, final String qName) throws SAXException {
            // Properties are applied at the end tag so the full text is available. At a closing
            // trkpt, currentElement is already null from the child's end tag, so nothing is set.
            setProperties();
            currentValue = null;
            if (localName.equals("trk")) {
                // This sends the remainder: 1200 points go out as 500, 500 and then 200. If the
                // count is an exact multiple of 500, the list is empty and nothing more is sent.
                if (currentTrack != null && !currentPoints.isEmpty()) {
                    callbackHandler.onTrackPointsBatch(currentTrack, currentPoints);
                }

                currentPoints = null;
                currentPointBuilder = null;
                currentTrackBuilder = null;
                currentTrack = null;
            }
            else if (localName.equals("trkpt")) {
                currentPoints.add(currentPointBuilder.build());

                if (currentPoints.size() == BATCH_SIZE) {
                    callbackHandler.onTrackPointsBatch(currentTrack, currentPoints);
                    // The full list is handed over and replaced rather than cleared, so the
                    // callback keeps the list it received.
                    currentPoints = new ArrayList<TrackPoint>();
                }

                currentPointBuilder = null;
            }

            currentElement = null;
        }

        @Override
        public void error(final SAXParseException e) throws SAXException {
            // A recoverable SAX error stops the parse with a FileValidationException whose cause
            // is the SAX error.
            final FileValidationException processFileException = new FileValidationException("Failed to validate GPX XML against schema");
            processFileException.initCause(e);
            throw processFileException;
        }

        private static long parseDateString(final String dateString) {
            // Only whole-second times with a literal Z match. Fractional seconds or an offset such
            // as +01:00 fail and become IllegalArgumentException.
            final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            dateFormat.setTimeZone(UTC);

            try {
                return dateFormat.parse(dateString).getTime();
            }
            catch (final ParseException ex) {
                throw new IllegalArgumentException("Date cannot be parsed: " + dateString);
            }
        }

    }

}
