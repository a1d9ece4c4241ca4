/*
 * Holds one wallet payment request as received. Its getters expose the id, amount, payed flag,
 * note and creation time for display.
 */
package com.quarira.Listitem;

// One payment request of the wallet.
public class ListItemTransaction {
    private int request_id;
    private int client_id;
    /**
     * The amount, as a double. It is shown as stored; no rounding happens here.
     */
    private double value;
    private int mode_payment;
    private String ccp_account;
    private String address;
    private String latitude;
    private String longitude;
    private int payed;
    private String note;
    private String updated_at;
    private String created_at;

    public ListItemTransaction(int request_id, int client_id, double value, int mode_payment, String ccp_account, String address, String latitude, String longitude, int payed, String note, String updated_at, String created_at) {
        this.request_id = request_id;
        this.client_id = client_id;
        this.value = value;
        this.mode_payment = mode_payment;
        this.ccp_account = ccp_account;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.payed = payed;
        this.note = note;
        this.updated_at = updated_at;
        this.created_at = created_at;
    }

    public int getRequest_id() {
        return request_id;
    }

    /**
     * Creation time as raw text. Nothing here parses or reformats it.
     */
    public String getCreated_at() {
        return created_at;
    }

    /**
     * The payed flag as an int, returned exactly as stored.
     */
    public int getPayed() {
        return payed;
    }

    public double getValue() {
        return value;
    }

    public String getNote() {
        return note;
    }
}
