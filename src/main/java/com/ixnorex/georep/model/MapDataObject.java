/*
 * Holds one location. equals and hashCode both depend on location_id alone, so sets and maps treat
 * two objects with the same id as one entry even when their names differ. toString returns the
 * name for adapters that display or filter on text.
 */
package com.ixnorex.georep.model;

/**
 * A location (store, trader) the user can be at. Two objects are equal when they have the same
 * location_id. toString gives the name, which is what the location picker shows and filters on.
 */
public class MapDataObject {

    private int location_id;
    /**
     * Starts empty so that toString returns text even when setName was never called.
     */
    private String name = "";

    public int getLocation_id() {
        return location_id;
    }

    public void setLocation_id(int location_id) {
        this.location_id = location_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MapDataObject)) {
            return false;
        }
        return location_id == ((MapDataObject) o).location_id;
    }

    @Override
    public int hashCode() {
        return location_id;
    }

    @Override
    public String toString() {
        return name;
    }
}
