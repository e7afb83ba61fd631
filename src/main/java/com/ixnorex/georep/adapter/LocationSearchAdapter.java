/*
 * Array adapter whose filter matches locations by case-insensitive substring of their toString
 * against a copy taken at construction, then writes the matches into the same list the adapter
 * displays.
 */
package com.ixnorex.georep.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.ixnorex.georep.model.MapDataObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Suggestions for the location picker. Filtering rewrites the list it was handed, so the caller's
 * list always holds the rows as shown and a tapped position indexes into it.
 */
public class LocationSearchAdapter extends ArrayAdapter<MapDataObject> {

    private final ArrayList<MapDataObject> locations;
    /**
     * Snapshot of the caller's list when built; rows added to that list later are not in it and
     * disappear at the first filter.
     */
    private final ArrayList<MapDataObject> allLocations;

    public LocationSearchAdapter(Context context, int resource, ArrayList<MapDataObject> locations) {
        super(context, resource, locations);
        this.locations = locations;
        this.allLocations = new ArrayList<>(locations);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both sides are lowercased with Locale.ROOT, so matching does not depend on the
                // device language; a null or empty constraint gives "", which every name contains,
                // restoring the full list. E.g. "DEP" becomes "dep" and matches "North Depot".
                String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                ArrayList<MapDataObject> matches = new ArrayList<>();
                for (MapDataObject location : allLocations) {
                    if (location.toString().toLowerCase(Locale.ROOT).contains(text)) {
                        matches.add(location);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering; this list is the adapter's own
                // backing list, so rewriting it in place and notifying redraws the rows.
                locations.clear();
                locations.addAll((ArrayList<MapDataObject>) results.values);
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return resultValue.toString();
            }
        };
    }
}
