/*
 * Pairs a state id with its label for an order-state chip. Both are fixed at construction.
 */
package com.quarira.Listitem;

// An order-state chip.
public class ListItemState {
    private int state_id;
    private String state;

    public ListItemState(int state_id, String state) {
        this.state_id = state_id;
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public int getState_id() {
        return state_id;
    }
}
