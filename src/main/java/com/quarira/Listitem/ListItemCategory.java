/*
 * Pairs a family id with its display name. Both are fixed at construction and only read back.
 */
package com.quarira.Listitem;

// A product category chip.
public class ListItemCategory {
    private int family_id;
    private String family;

    public ListItemCategory(int family_id, String family) {
        this.family_id = family_id;
        this.family = family;
    }

    public int getFamily_id() {
        return family_id;
    }

    public String getFamily() {
        return family;
    }
}
