/*
 * Lets XStream write an Interval as attributes of one element and read it back. Null service type
 * and region are left out on write and come back as null on read.
 */
package com.obsatro.mydrive.tomtomservices.datamodel;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class IntervalConverter implements Converter {

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		Interval interval = (Interval) source;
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

		// A missing expiry or start keeps the field at 0; text that is not a whole number makes
		// Long.parseLong throw NumberFormatException.
		if (reader.getAttribute("expiry") != null) {
			interval.setExpiry(Long.parseLong(reader.getAttribute("expiry")));
		}
		if (reader.getAttribute("start") != null) {
			interval.setStart(Long.parseLong(reader.getAttribute("start")));
		}
		interval.setRegion(reader.getAttribute("region"));
		interval.setServiceType(reader.getAttribute("serviceType"));

		return interval;
	}

	@Override
	public boolean canConvert(Class type) {
		// Exact class match, so subclasses of Interval are not handled by this converter.
		return type.equals(Interval.class);
	}

}
