/*
 * Holds one geocoding result as public mutable fields with no logic: position, address parts,
 * point-of-interest details and census codes.
 */
package com.obsatro.lbs.sdk.geolocation;

/**
 * One result of the geocoding service, field by field as the parser reads it.
 */
public class GeocodeData {
    public double latitude;
    public double longitude;
    public String geohash;
    public String mapName;
    public String name;
    public String category;
    public String phone;
    public String url;
    public String type;
    public String houseNumber;
    public String street;
    public String district;
    public String city;
    public String state;
    public String postcode;
    public String country;
    public String countryISO3;
    public String formattedAddress;
    public double widthMeters;
    public double heightMeters;
    public double score;
    public String defaultLanguage;
    public String languages;
    public String mapVersion;
    public String intersectingStreet;
    public String alternativeStreetName;
    public String standardPostalCode;
    /**
     * An unset boolean stays false.
     */
    public boolean isCensusMicropolitanFlag;
    public String poiName;
    public String poiCategory;
    public String poiBrandName;
    public String poiCompanyName;
    public String poiImportance;
    public String poiPhone;
    public String poiFax;
    public String poiEmail;
    public String poiWebsite;
    /**
     * Int fields keep 0 when nothing sets them, so a real 0 cannot be told apart from a missing
     * value; the double fields behave the same way.
     */
    public int poiPositionAccuracy;
    public int poiGeocodingAccuracy;
    public int distance;
    public int cbsaCode;
    public int censusBlock;
    public int censusTract;
    public int censusStateCode;
    public int censusFipsCountyCode;
    public int censusFipsMinorCivilDivision;
    public int censusFipsPlaceCode;
    public int censusMetroDivisionCode;
}
