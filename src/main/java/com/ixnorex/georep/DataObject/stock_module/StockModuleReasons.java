/*
 * Bean for one fault reason; getReason and toString return the same text, which is "" until set.
 */
package com.ixnorex.georep.DataObject.stock_module;

/**
 * A fault reason offered when swopping a device. toString gives the reason, which is what a
 * spinner shows and what the fragment reads back as the chosen reason.
 */
public class StockModuleReasons {

    private String reason = "";

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return reason;
    }
}
