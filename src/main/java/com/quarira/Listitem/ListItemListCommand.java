/*
 * One line of a sent order with its product details. Unlike the cart line, its totals are fixed at
 * construction. price_total and sub_commission are stored as given and never recomputed from
 * quantity.
 */
package com.quarira.Listitem;

// One line of a sent order.
public class ListItemListCommand {
    private int cart_id;
    private int command_id;
    private int client_id;
    private int product_id;
    private int family_id;
    private String marker_id;
    private String name;
    private String reference;
    private String marker;
    private String family;
    private String detail;
    private String price;
    private String image;
    private String state_stock;
    private int quantity;
    /**
     * A boxed Double, so it may be null and getPrice_total then returns null. Unboxing that into a
     * double throws NullPointerException.
     */
    private Double price_total;
    private String updated_at;
    private String created_at;
    private double sub_commission;

    /**
     * Nineteen arguments, in a different order from the cart line. There is no per-unit
     * commission, price_total follows quantity, and sub_commission comes last, after the
     * timestamps.
     */
    public ListItemListCommand(int cart_id, int command_id, int client_id, int product_id, int family_id, String marker_id, String name, String reference, String marker, String family, String detail, String price, String image, String state_stock, int quantity, Double price_total, String updated_at, String created_at, double sub_commission) {
        this.cart_id = cart_id;
        this.command_id = command_id;
        this.client_id = client_id;
        this.product_id = product_id;
        this.family_id = family_id;
        this.marker_id = marker_id;
        this.name = name;
        this.reference = reference;
        this.marker = marker;
        this.family = family;
        this.detail = detail;
        this.price = price;
        this.image = image;
        this.state_stock = state_stock;
        this.quantity = quantity;
        this.price_total = price_total;
        this.updated_at = updated_at;
        this.created_at = created_at;
        this.sub_commission = sub_commission;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public Double getPrice_total() {
        return price_total;
    }

    public double getSub_commission() {
        return sub_commission;
    }

    public String getReference() {
        return reference;
    }

    public int getProduct_id() {
        return product_id;
    }
}
