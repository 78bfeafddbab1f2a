package com.lornedex.yanglao.publics.event;

public class TagPosition {
    public String tag;
    public int position;

    public TagPosition(String tag, int position) {
        this.tag = tag;
        this.position = position;
    }
}
