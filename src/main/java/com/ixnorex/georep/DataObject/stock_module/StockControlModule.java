/*
 * Mutable bean for one stock item: the server's fields as read into stock_module_items, and, on a
 * queued copy, the extra fields stored in stock_module_submit. Its getters and setters only read
 * and write the fields, so no value is checked, trimmed or converted. Every value except client_id
 * is text, including counts, quantities and prices, which callers must parse themselves.
 */
package com.ixnorex.georep.DataObject.stock_module;

/**
 * One stock item of the stock tab, as the server sends it, plus the fields a queued (offline)
 * submission carries. Every String field starts as "" so reading an unset field never gives null.
 */
public class StockControlModule {

    /**
     * Key of the item; in stock_module_items it is the TEXT primary key, so two objects with the
     * same id map to one stored row.
     */
    private String stock_control_id = "";
    /**
     * The only numeric field: it starts at 0 rather than "" and matches the INTEGER client_id
     * column of both stock tables.
     */
    private int client_id;
    /**
     * delete_status, action, ware_house_status, return_status, reference, count, count_id and
     * added_date have columns in stock_module_items but none in stock_module_submit, so a queued
     * row does not keep them.
     */
    private String delete_status = "";
    private String type = "";
    private String description = "";
    private String details = "";
    private String serial_number = "";
    /**
     * Kept as text, so a quantity such as "3" must be parsed before arithmetic, and the unset
     * value "" is not a number.
     */
    private String quantity = "";
    private String scan_code = "";
    private String action = "";
    private String reason = "";
    /**
     * Text here, while ClientUsers keeps its user id as an int, so a value copied between them
     * must be converted.
     */
    private String user_id = "";
    private String location_id = "";
    private String ware_house_status = "";
    private String return_status = "";
    private String received_by = "";
    private String reference = "";
    private String count = "";
    private String count_id = "";
    /**
     * A date as text; nothing here parses it, so its format is whatever was set.
     */
    private String added_date = "";
    private String sell_reference = "";

    // Fields of a queued submission only
    private String signature = "";
    /**
     * Like the other submission fields, free text stored in a TEXT column of stock_module_submit;
     * "" means unset rather than zero.
     */
    private String price = "";
    private String submitted_for = "";
    private String photo = "";
    private String tap2Pay = "";
    /**
     * Identifies a queued submission apart from the table's AUTOINCREMENT id; that column has no
     * unique constraint, so two rows may share a uuid.
     */
    private String uuid = "";

    public String getStock_control_id() {
        return stock_control_id;
    }

    public void setStock_control_id(String stock_control_id) {
        this.stock_control_id = stock_control_id;
    }

    /**
     * Returns 0 when never set, since the int field has no "" default.
     */
    public int getClient_id() {
        return client_id;
    }

    public void setClient_id(int client_id) {
        this.client_id = client_id;
    }

    public String getDelete_status() {
        return delete_status;
    }

    public void setDelete_status(String delete_status) {
        this.delete_status = delete_status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getScan_code() {
        return scan_code;
    }

    public void setScan_code(String scan_code) {
        this.scan_code = scan_code;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getWare_house_status() {
        return ware_house_status;
    }

    public void setWare_house_status(String ware_house_status) {
        this.ware_house_status = ware_house_status;
    }

    public String getReturn_status() {
        return return_status;
    }

    public void setReturn_status(String return_status) {
        this.return_status = return_status;
    }

    public String getReceived_by() {
        return received_by;
    }

    public void setReceived_by(String received_by) {
        this.received_by = received_by;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCount_id() {
        return count_id;
    }

    public void setCount_id(String count_id) {
        this.count_id = count_id;
    }

    public String getAdded_date() {
        return added_date;
    }

    public void setAdded_date(String added_date) {
        this.added_date = added_date;
    }

    public String getSell_reference() {
        return sell_reference;
    }

    public void setSell_reference(String sell_reference) {
        this.sell_reference = sell_reference;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSubmitted_for() {
        return submitted_for;
    }

    public void setSubmitted_for(String submitted_for) {
        this.submitted_for = submitted_for;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTap2Pay() {
        return tap2Pay;
    }

    public void setTap2Pay(String tap2Pay) {
        this.tap2Pay = tap2Pay;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
