package com.obsatro.mydrive.tomtomservices.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * This model object represents the Service Rights returned by the BA GetServiceRights call.
 */
public class ServicesRights {

    public static final String CACHE_KEY = "servicesRights";

    private List<Interval> intervals = new ArrayList<>();
    private Date serverDate;

    /**
     * Returns the live list, so callers' changes alter this object.
     */
    public List<Interval> getIntervals() {
        return intervals;
    }

    /**
     *
     * @param types
     * @return all the intervals of the types provided
     */
    public List<Interval> getIntervals(String... types) {
        // Keeps the original order. No types, or unknown types, give an empty list.
        List<Interval> intervalList = new ArrayList<>();

        List<String> typeList = Arrays.asList(types);

        for (Interval interval : intervals) {
            if (typeList.contains(interval.getServiceType())) {
                intervalList.add(interval);
            }
        }
        return intervalList;
    }

    /**
     *
     * @param types
     * @return the interval of the specified type the most recent in time
     * if a service have more that one will return only the one with most long time life
     */
    public Interval getMostRecentInterval(String... types) {

        List<Interval> intervalList = getIntervals(types);
        if (!intervalList.isEmpty()) {
            // Sorting by ascending expiry puts the latest expiry last; expiries 100, 300, 200
            // return the 300 one. The sort is stable, so on a tie the interval appearing later
            // wins. Only the copy is sorted, and intervals keeps its order.
            Collections.sort(intervalList, (o1, o2) -> Long.compare(o1.getExpiry(), o2.getExpiry()));
            return intervalList.get(intervalList.size() - 1);
        }
        return null;
    }

    /**
     * This method removes duplicated intervals,
     */
    public void removeOcurences() {
        List<Interval> cleanIntervals = new ArrayList<>();

        List<String> processedServices = new ArrayList<>();

        // DYNSC and SPD_CU count as one service: only the camera interval with the latest expiry
        // survives. Both are then marked processed so the loop skips them.
        Interval mostRecentInterval = getMostRecentInterval(Interval.ServiceType.DYNSC.name(), Interval.ServiceType.SPD_CU.name());
        if (mostRecentInterval != null) {
            cleanIntervals.add(mostRecentInterval);
        }
        processedServices.add(Interval.ServiceType.DYNSC.name());
        processedServices.add(Interval.ServiceType.SPD_CU.name());

        // Every other type keeps only its latest-expiring interval. Output order follows the first
        // appearance of each type.
        for (Interval interval : intervals) {
            if (!processedServices.contains(interval.getServiceType())) {
                mostRecentInterval = getMostRecentInterval(interval.getServiceType());
                if (mostRecentInterval != null) {
                    cleanIntervals.add(mostRecentInterval);
                }
                processedServices.add(interval.getServiceType());
            }
        }

        /* Update intervals with clean list */
        this.intervals = cleanIntervals;
    }

    /**
     * Stores the caller's list itself, without copying it.
     */
    public void setIntervals(List<Interval> intervals) {
        this.intervals = intervals;
    }

    public Date getServerDate() {
        return serverDate;
    }

    public void setServerDate(final Date serverDate) {
        this.serverDate = serverDate;
    }

    @Override
    public String toString() {
        return "ServicesRights{" +
               "intervals=" + intervals +
               '}';
    }
}
