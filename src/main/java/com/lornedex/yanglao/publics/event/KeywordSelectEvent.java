/*
 * Pairs a keyword with an all flag, both set by the constructor.
 */
package com.lornedex.yanglao.publics.event;

public class KeywordSelectEvent {
    public String keyword;
    public boolean all;


    public KeywordSelectEvent(String keyword, boolean all) {
        this.keyword = keyword;
        this.all = all;
    }
}
