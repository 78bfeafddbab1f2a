package com.lornedex.yanglao.publics.event;

public class TextFlag {
    public String text;
    public boolean flag;


    public TextFlag(String text, boolean flag) {
        this.text = text;
        this.flag = flag;
    }
}
