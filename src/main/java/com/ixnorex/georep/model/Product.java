/*
 * Holds one catalogue product: five text fields, each starting empty, with a getter and setter for
 * each and a toString that returns the name alone. ProductModel fills one of these for each row of
 * the products table, and views that call toString show just the name.
 */
package com.ixnorex.georep.model;

/**
 * A product of the client's catalogue. toString gives the name, which is what a spinner shows and
 * what the fragment sends as the stock description.
 */
public class Product {

    /**
     * Each field defaults to an empty string, so a new Product returns text from every getter
     * until a setter changes it.
     */
    private String name = "";
    private String product_tag = "";
    private String product_type = "";
    private String product_details = "";
    private String product_sku_code = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProduct_tag() {
        return product_tag;
    }

    public void setProduct_tag(String product_tag) {
        this.product_tag = product_tag;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getProduct_details() {
        return product_details;
    }

    public void setProduct_details(String product_details) {
        this.product_details = product_details;
    }

    public String getProduct_sku_code() {
        return product_sku_code;
    }

    public void setProduct_sku_code(String product_sku_code) {
        this.product_sku_code = product_sku_code;
    }

    @Override
    public String toString() {
        return name;
    }
}
