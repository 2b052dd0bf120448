/*
 * XStream converter that writes and reads an Interval entirely as attributes of its element, with
 * no child elements.
 */
package com.obsatro.mydrive.tomtomservices.model;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Custom XStream converter for Interval
 */
public class IntervalConverter implements Converter {

    @Override
    public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
        Interval interval = (Interval) object;
        // serviceType and region are skipped when null, while expiry and start are always written,
        // defaulting to 0.
        if (interval.getServiceType() != null) {
            writer.addAttribute("serviceType", interval.getServiceType());
        }
        writer.addAttribute("expiry", String.valueOf(interval.getExpiry()));
        writer.addAttribute("start", String.valueOf(interval.getStart()));
        if (interval.getRegion() != null) {
            writer.addAttribute("region", interval.getRegion());
        }
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        Interval interval = new Interval();

        // A missing attribute leaves the field at its default, e.g. 0 for expiry; a non-numeric
        // value throws NumberFormatException.
        if (reader.getAttribute("expiry") != null) {
            interval.setExpiry(Long.parseLong(reader.getAttribute("expiry")));
        }

        if (reader.getAttribute("start") != null) {
            interval.setStart(Long.parseLong(reader.getAttribute("start")));
        }

        if (reader.getAttribute("region") != null) {
            interval.setRegion((reader.getAttribute("region")));
        }

        // Set even when the attribute is absent, which leaves serviceType null and the interval
        // unsupported.
        interval.setServiceType((reader.getAttribute("serviceType")));
        return interval;
    }

    @Override
    public boolean canConvert(Class type) {
        // Exact class match only, so subclasses of Interval are not handled by this converter.
        return type.equals(Interval.class);
    }
}
