/*
 * Holds one reverse geocoding result as public mutable fields with no logic: address parts,
 * position text and road lists.
 */
package com.obsatro.lbs.sdk.geolocation;

import java.util.List;

/**
 * One result of the reverse geocoding service, field by field as the parser reads it.
 */
public class ReverseGeocodeData {
    public String buildingNumber;
    public String streetNumber;
    public String street;
    public String streetName;
    public String streetNameAndNumber;
    public String speedLimit;
    public String countryCode;
    public String countrySubdivision;
    public String countrySecondarySubdivision;
    public String countryTertiarySubdivision;
    public String municipality;
    public String postalCode;
    public String municipalitySubdivision;
    public String sideOfStreet;
    public String offsetPosition;
    public String country;
    public String countryCodeISO3;
    public String freeformAddress;
    public String countrySubdivisionName;
    public String position;
    /**
     * Both lists stay null unless something assigns them; the class creates no empty list.
     */
    public List<String> routeNumbers;
    public List<String> roadUse;
}
