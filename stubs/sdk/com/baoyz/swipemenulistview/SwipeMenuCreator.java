// Stand-in for swipemenulistview's menu creator (not served here).
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
