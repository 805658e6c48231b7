package com.daimajia.swipe.b;

/**
 * Must not be null; the adapter helper's constructor rejects null with IllegalArgumentException.
 */
public interface a {

    //返回 position 对应的 SwipeLayout 的 id
    int getSwipeLayoutId(int position);

    //在条目关闭后调用
    void dO();
}
