package com.obsatro.mydrive.commons.models.gor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The free-text description of an itinerary ("description" in the GOR itinerary JSON).
 */
public class ItineraryInformation {

    @Expose
    @SerializedName("descriptionText")
    private String descriptionText;

    public ItineraryInformation() {
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }
}
