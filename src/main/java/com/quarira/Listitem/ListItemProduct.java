/*
 * One catalogue product as received, with every value set once in the constructor. Price and
 * commission are kept as text, not numbers, so any arithmetic on them must parse them first. The
 * getters expose only what a product list or cart needs.
 */
package com.quarira.Listitem;

// One product of the catalogue.
public class ListItemProduct {
    private int product_id;
    private int family_id;
    private int marker_id;
    private int nbr_sub_product;
    private String sub_product_id;
    private String name;
    private String reference;
    private String marker;
    private String family;
    private String detail;
    private String detail_1;
    private String detail_2;
    private String detail_3;
    /**
     * Text, not a number. A blank or non-numeric value makes Double.parseDouble throw.
     */
    private String price;
    /**
     * Also text, unlike the double commission the cart line keeps, so it must be parsed before any
     * multiplication.
     */
    private String commission;
    private String delivery_1;
    private String delivery_2;
    private String fb_link;
    private String image;
    private String state_stock;
    private String updated_at;
    private String created_at;

    /**
     * Twenty-two arguments, four ints then eighteen Strings. A swapped pair of Strings compiles
     * silently, so callers must keep this exact order.
     */
    public ListItemProduct(int product_id, int family_id, int marker_id, int nbr_sub_product, String sub_product_id, String name, String reference, String marker, String family, String detail, String detail_1, String detail_2, String detail_3, String price, String commission, String delivery_1, String delivery_2, String fb_link, String image, String state_stock, String updated_at, String created_at) {
        this.product_id = product_id;
        this.family_id = family_id;
        this.marker_id = marker_id;
        this.nbr_sub_product = nbr_sub_product;
        this.sub_product_id = sub_product_id;
        this.name = name;
        this.reference = reference;
        this.marker = marker;
        this.family = family;
        this.detail = detail;
        this.detail_1 = detail_1;
        this.detail_2 = detail_2;
        this.detail_3 = detail_3;
        this.price = price;
        this.commission = commission;
        this.delivery_1 = delivery_1;
        this.delivery_2 = delivery_2;
        this.fb_link = fb_link;
        this.image = image;
        this.state_stock = state_stock;
        this.updated_at = updated_at;
        this.created_at = created_at;
    }

    public String getName() {
        return name;
    }

    public int getProduct_id() {
        return product_id;
    }

    /**
     * Stock state as text, passed on unchanged.
     */
    public String getState_stock() {
        return state_stock;
    }

    public String getImage() {
        return image;
    }

    public String getCommission() {
        return commission;
    }

    public String getPrice() {
        return price;
    }
}
