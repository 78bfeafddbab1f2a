/*
 * Pairs a display label with an int sort value.
 */
package com.lornedex.yanglao.publics.event;

public class SortSelectEvent {
    public String label;
    public int sort;

    public SortSelectEvent(String label, int sort) {
        this.label = label;
        this.sort = sort;
    }
}
