/*
 * Carries one notification entry as mutable data. The constructor sets all eight fields at once,
 * and the getters and setters read or overwrite them one at a time, with no validation and no
 * derived values.
 */
package com.quarira.Listitem;

public class ListItemNotification {
    private int notification_box_id;
    private int client_id;
    private String notification_title;
    private String notification;
    /**
     * seen is an int rather than a boolean, so any integer is accepted and its interpretation is
     * left to whoever reads it.
     */
    private int seen;
    /**
     * type is an unchecked int code; nothing in this class maps it to a meaning or limits its
     * range.
     */
    private int type;
    private String updated_at;
    private String created_at;

    /**
     * Four of the eight arguments are ints (id, client id, seen, type), and seen and type are
     * adjacent. Passing them in the wrong order compiles without error, so callers must follow
     * this exact order.
     */
    public ListItemNotification(int notification_box_id, int client_id, String notification_title, String notification, int seen, int type, String updated_at, String created_at) {
        this.notification_box_id = notification_box_id;
        this.client_id = client_id;
        this.notification_title = notification_title;
        this.notification = notification;
        this.seen = seen;
        this.type = type;
        this.updated_at = updated_at;
        this.created_at = created_at;
    }

    public int getNotification_box_id() {
        return notification_box_id;
    }

    public void setNotification_box_id(int notification_box_id) {
        this.notification_box_id = notification_box_id;
    }

    public int getClient_id() {
        return client_id;
    }

    public void setClient_id(int client_id) {
        this.client_id = client_id;
    }

    public String getNotification_title() {
        return notification_title;
    }

    public void setNotification_title(String notification_title) {
        this.notification_title = notification_title;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public int getSeen() {
        return seen;
    }

    public void setSeen(int seen) {
        this.seen = seen;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
