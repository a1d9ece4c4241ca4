/*
 * One cart line with its product details, plus a price total and a commission total kept
 * consistent with the quantity. The constructor stores the totals as given without checking them
 * against quantity. Only setQuantity recomputes them.
 */
package com.quarira.Listitem;

// One line of the open cart.
public class ListItemCart {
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
    /**
     * Unit price kept as text. setQuantity parses it on every call.
     */
    private String price;
    private String image;
    private String state_stock;
    private int quantity;
    /**
     * Commission per unit, as a number. sub_commission is this times quantity.
     */
    private double commission;
    private double price_total;
    private double sub_commission;
    private String updated_at;
    private String created_at;

    /**
     * Twenty arguments, many of them adjacent Strings or doubles. A swapped pair still compiles,
     * so callers must keep this exact order.
     */
    public ListItemCart(int cart_id, int command_id, int client_id, int product_id, int family_id, String marker_id, String name, String reference, String marker, String family, String detail, String price, String image, String state_stock, int quantity, double commission, double price_total, double sub_commission, String updated_at, String created_at) {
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
        this.commission = commission;
        this.price_total = price_total;
        this.sub_commission = sub_commission;
        this.updated_at = updated_at;
        this.created_at = created_at;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    // A quantity changed in the cart, with the line's totals that follow from it.
    public void setQuantity(int quantity) {
        // Quantity is stored before the price is parsed. If parsing throws, the line keeps the new
        // quantity with the old totals.
        this.quantity = quantity;
        // With price "1500" and quantity 3, this gives 4500.0. A price that is not a number throws
        // NumberFormatException.
        this.price_total = quantity * Double.parseDouble(price);
        // With commission 120.0 and quantity 3, this gives 360.0. A quantity of 0 zeroes both
        // totals; negative values are not refused.
        this.sub_commission = quantity * commission;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getSub_commission() {
        return sub_commission;
    }

    public double getPrice_total() {
        return price_total;
    }

    public String getReference() {
        return reference;
    }

    public int getProduct_id() {
        return product_id;
    }

    public int getCart_id() {
        return cart_id;
    }

    public String getState_stock() {
        return state_stock;
    }

    public double getCommission() {
        return commission;
    }

    public String getPrice() {
        return price;
    }
}
