/*
 * Bean for one brand_types row; the value starts as "" until set.
 */
package com.ixnorex.georep.model;

/**
 * A brand type of the client's catalogue.
 */
public class BrandType {

    private String brand_type = "";

    public void setBrand_type(String brand_type) {
        this.brand_type = brand_type;
    }
}
