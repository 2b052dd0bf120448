package com.obsatro.mydrive.ttcloud.navkitworker.model.search;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Poi extends Address implements Serializable {

    private static final long serialVersionUID = -4347467354539050989L;
    @Expose
    private String name;

    @Expose
    private List<Classifications> classifications = new ArrayList<>();

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Classifications> getClassifications() {
        return classifications;
    }

    @Override
    public int getIcon() {
        // The icon comes from the first classification, so setIcon has no effect here. Without
        // classifications the default flag is used, as for an unknown category.
        if (getClassifications().isEmpty()) {
            return PoiCategoryType.Constants.DEFAULT_FLAG;
        }
        return getClassifications().get(0).getType().getResourceId();
    }

    @Override
    public String toString() {
        return "Poi{" +
                "name=" + name +
                '}';
    }
}
