package com.obsatro.mydrive.ttcloud.navkitworker.model.search;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One classification of a POI: its category code as the search server names it.
 */
public class Classifications implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private String code;

    /**
     * @return the category for the code; General when the code is unknown
     */
    public PoiCategoryType getType() {
        return PoiCategoryType.getPoiCategoryFromRestKey(code);
    }
}
