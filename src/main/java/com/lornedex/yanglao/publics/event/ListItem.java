package com.lornedex.yanglao.publics.event;

public class ListItem {
    public String label;
    public boolean selected;
    public int width;
    public int height;

    public ListItem(String label, boolean selected, int width, int height) {
        this.label = label;
        this.selected = selected;
        this.width = width;
        this.height = height;
    }
}
