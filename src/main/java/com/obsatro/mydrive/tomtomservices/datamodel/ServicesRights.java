/*
 * Holds the service intervals and a server date, and picks the latest-expiring interval per
 * service type. getMostRecentInterval builds on the filter in getIntervals, and removeOcurences
 * uses it to shrink the list to one interval per type, treating both camera types as one group.
 */
package com.obsatro.mydrive.tomtomservices.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ServicesRights {

	public static final String CACHE_KEY = "servicesRights";

	private List<Interval> intervals = new ArrayList<>();
	private Date serverDate;

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Interval> getIntervals() {
		return intervals;
	}


	/**
	 * Returns a new list of the intervals whose type is among the given names, in stored order;
	 * passing no names gives an empty list.
	 */
	public List<Interval> getIntervals(String... serviceTypes) {
		List<Interval> filteredList = new ArrayList<Interval>();
		List<String> serviceTypesList = Arrays.asList(serviceTypes);
		for (Interval interval : intervals) {
			if (serviceTypesList.contains(interval.getServiceType())) {
				filteredList.add(interval);
			}
		}
		return filteredList;
	}


	public Interval getMostRecentInterval(String... serviceTypes) {
		List<Interval> allIntervals = getIntervals(serviceTypes);
		Interval mostRecentInterval = null;

		if (!allIntervals.isEmpty()) {
			// Ascending expiry, so the last element has the latest expiry; the sort is stable, so
			// among equal expiries the one stored last wins. Returns null when no interval
			// matches.
			Collections.sort(allIntervals, new Comparator<Interval>() {
				@Override
				public int compare(Interval leftInterval, Interval rightInterval) {
					if (leftInterval.getExpiry() < rightInterval.getExpiry()) {
						return -1;
					} else if (leftInterval.getExpiry() == rightInterval.getExpiry()) {
						return 0;
					} else {
						return 1;
					}
				}
			});
			mostRecentInterval = allIntervals.get(allIntervals.size() - 1);
		}
		return mostRecentInterval;
	}

	/**
	 * Example: DYNSC expiring 100, SPD_CU 200, NAVTRAFFIC 50 and NAVTRAFFIC 80 become SPD_CU 200
	 * then NAVTRAFFIC 80; other types follow in order of first appearance.
	 */
	public void removeOcurences() {
		List<Interval> res = new ArrayList<>();
		List<String> processedServiceTypes = new ArrayList<>();
		Interval resultInterval = getMostRecentInterval(Interval.ServiceType.DYNSC.name(), Interval.ServiceType.SPD_CU.name());
		if (resultInterval != null) {
			res.add(resultInterval);
		}
		processedServiceTypes.add(Interval.ServiceType.DYNSC.name());
		processedServiceTypes.add(Interval.ServiceType.SPD_CU.name());

		for (Interval interval : this.intervals) {
			if (!processedServiceTypes.contains(interval.getServiceType())) {
				Interval mostRecentInterval = getMostRecentInterval(interval.getServiceType());
				if (mostRecentInterval != null) {
					res.add(mostRecentInterval);
				}
				processedServiceTypes.add(interval.getServiceType());
			}
		}
		this.intervals = res;
	}

	public void setIntervals(List<Interval> intervals) {
		this.intervals = intervals;
	}

	public Date getServerDate() {
		return serverDate;
	}

	public void setServerDate(Date serverDate) {
		this.serverDate = serverDate;
	}

	@Override
	public String toString() {
		return "ServicesRights{" +
				"intervals=" + intervals +
				'}';
	}
}
