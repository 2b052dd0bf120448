package com.obsatro.mydrive.ttcloud.navkitworker.model.search;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The category a search hit was found under.
 */
public class PoiCategory implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private String name;
}
