package com.obsatro.lbs.sdk.traffic;

/**
 * The shape of a traffic flow segment: its width and its encoded shape points ("sp").
 */
public class TrafficShape {
    public int width;
    public String shapePoints;
}
