package com.lornedex.yanglao.publics.event;

public class Tile {
    public String title;
    public boolean enabled;
    public int span;
    public int index;

    public Tile(String title, boolean enabled, int span, int index) {
        this.title = title;
        this.enabled = enabled;
        this.span = span;
        this.index = index;
    }
}
