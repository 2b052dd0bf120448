/*
 * Holds the decoded body of a geocoding reply, which GeoResponseWrapper carries as its single
 * nested object. The @Expose marks only take effect on a Gson built with
 * excludeFieldsWithoutExposeAnnotation; the plain Gson in JsonGeocodeRequest reads every field
 * either way.
 */
package com.obsatro.mydrive.ttcloud.navkitworker.model.geocode;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class GeoResponse {

    /**
     * Starts as an empty list, so a reply whose JSON has no geoResult key still gives callers a
     * list to iterate rather than null.
     */
    @Expose
    private List<GeoResult> geoResult = new ArrayList<>();
    @Expose
    private String svnRevision;
    /**
     * Boxed, so an absent count stays null instead of reading as zero.
     */
    @Expose
    private Integer count;
    @Expose
    private String version;
    @Expose
    private String duration;
    @Expose
    private String debugInformation;
    @Expose
    private String consolidatedMaps;

    /**
     * @return The svnRevision
     */
    public String getSvnRevision() {
        return svnRevision;
    }

    /**
     * @param svnRevision The svnRevision
     */
    public void setSvnRevision(String svnRevision) {
        this.svnRevision = svnRevision;
    }

    /**
     * @return The count
     */
    public Integer getCount() {
        return count;
    }

    /**
     * @param count The count
     */
    public void setCount(Integer count) {
        this.count = count;
    }

    /**
     * @return The version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version The version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return The duration
     */
    public String getDuration() {
        return duration;
    }

    /**
     * @param duration The duration
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * @return The debugInformation
     */
    public String getDebugInformation() {
        return debugInformation;
    }

    /**
     * @param debugInformation The debugInformation
     */
    public void setDebugInformation(String debugInformation) {
        this.debugInformation = debugInformation;
    }

    /**
     * @return The consolidatedMaps
     */
    public String getConsolidatedMaps() {
        return consolidatedMaps;
    }

    /**
     * @param consolidatedMaps The consolidatedMaps
     */
    public void setConsolidatedMaps(String consolidatedMaps) {
        this.consolidatedMaps = consolidatedMaps;
    }

    /**
     * Returns the live list, so changes made by a caller show up in this response.
     */
    public List<GeoResult> getGeoResult() {
        return geoResult;
    }


    /**
     * Stores the reference as given; passing null makes getGeoResult return null.
     */
    public void setGeoResult(List<GeoResult> geoResult) {
        this.geoResult = geoResult;
    }


}
