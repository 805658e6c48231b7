/*
 * Keeps each swipeable row's open or closed state apart from the recycled views that show it.
 * bindView finds the SwipeLayout by the id from lR. The first time, it attaches one b and one a_2
 * listener and stores both in a c tag; on later binds it only moves their position. b records
 * opens and closes in lO (Single mode) or lP (Multiple mode), and a_2 reapplies that record on
 * each layout through V. a(...) clears lO, lP and lQ, so layouts bound earlier are not closed by
 * o() until they are bound again.
 */
package com.daimajia.swipe.a;

import android.view.View;

import com.daimajia.swipe.util.Attributes;
import com.daimajia.swipe.SwipeLayout;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unused", "WeakerAccess", "ClassWithoutConstructor"})
public class a {

    //默认mode状态为 Single
    private Attributes.Mode lN = Attributes.Mode.Single;

    // Marker for "nothing open" in Single mode; lO starts with it.
    public final int INVALID_POSITION = -1;

    // The one open position in Single mode; Multiple mode uses lP instead.
    protected int lO = INVALID_POSITION;

    protected com.daimajia.swipe.b.a lR;
    // Open positions in Multiple mode; Single mode uses lO instead.
    protected Set<Integer> lP = new HashSet<Integer>();
    // Every SwipeLayout bound through bindView; o() closes all of them but one.
    protected Set<SwipeLayout> lQ = new HashSet<SwipeLayout>();

    /**
     * 在构造函数中初始化 lR
     *
     * @param Interface SwipeAdapterInterface 对象，不能为空
     */
    public a(com.daimajia.swipe.b.a Interface) {
        // Fails fast here because bindView and closeItem call lR without further checks.
        if (Interface == null) {
            throw new IllegalArgumentException("SwipeAdapterInterface can not be null");
        }
        this.lR = Interface;
    }

    //sets the mode. The default is Attributes.Mode.Single.
    public void a(Attributes.Mode mode) {
        this.lN = mode;
        // Drops both records so state from the old mode cannot carry over; for example, switching
        // from Multiple with lP = {1, 4} to Single leaves nothing open.
        lP.clear();
        lQ.clear();
        lO = INVALID_POSITION;
    }

    public void bindView(View view, int position) {
        // The same id is used both to find the SwipeLayout and as the key of its tag.
        final int resourceId = lR.getSwipeLayoutId(position);

        //根据resourceId得到 swipeLayout
        SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(resourceId);
        // A row without that child is a setup error, so it throws instead of skipping the row.
        if (swipeLayout == null) {
            throw new IllegalStateException("can not find SwipeLayout in target view");
        }
        //从SwipeLayout获取之前设置上去的tag
        Object tag = swipeLayout.getTag(resourceId);
        // The tag is keyed by the id from getSwipeLayoutId, so it stays on the SwipeLayout across binds.
        if (tag == null) {
            //如果没有 tag
            //则先new一个新的swipeLayout回调对象
            b swipeLayoutListener = new b(position);
            //然后new 一个新的滑动布局监听对象
            a_2 layoutListener = new a_2(position);

            //然后对SwipeLayout添加新的回调对象、滑动布局监听对象
            swipeLayout.addSwipeListener(swipeLayoutListener);
            // This listener is what makes a recycled view show the state of the position it is now
            // bound to.
            swipeLayout.addOnLayoutListener(layoutListener);

            //c 构建结束之后，最后再把它设置到SwipeLayout上去
            c holder = new c(position, swipeLayoutListener, layoutListener);
            //底层实际是调用SwipeLayout的拥有者View的一个 setTag方法
            swipeLayout.setTag(resourceId, holder);

            //得到item中的SwipeLayout 之后放到lQ集合中，以便后续使用
            lQ.add(swipeLayout);
        } else {
            //如果SwipeLayout之前拥有tag，则给取出来并且设置
            c holder = (c) tag;

            //更新之前的SwipeLayout状态的改变 监听其，告诉外界本次操作的双向绑定位置
            (holder.lU).setPosition(position);

            //更新布局监听的位置
            (holder.lT).setPosition(position);

            //更新滑动view的位置
            holder.position = position;

            // Adding again is harmless: the HashSet keeps one entry per SwipeLayout.
            lQ.add(swipeLayout);
        }
    }

    public void closeItem(int position) {
        // Only the bookkeeping changes here. For example, in Single mode with lO = 3, closeItem(3)
        // resets lO to -1, while closeItem(5) leaves it at 3.
        if (lN == Attributes.Mode.Multiple) {
            lP.remove(position);
        } else {
            if (lO == position) {
                lO = INVALID_POSITION;
            }
        }
        // Called after the record is updated, so the callback sees the item as closed.
        lR.dO();
    }

    //关闭当前swipe的其他item
    public void o(SwipeLayout swipeLayout) {
        // Reaches every layout in lQ, including ones no longer on screen, because lQ is emptied
        // only by a(...).
        for (SwipeLayout s : lQ) {
            if (s != swipeLayout) {
                s.close();
            }
        }
    }

    // For example, in Single mode with lO = 3, V(3) is true and V(4) is false; in Multiple mode
    // the answer is membership in lP.
    public boolean V(int position) {
        if (lN == Attributes.Mode.Multiple) {
            return lP.contains(position);
        } else {
            return lO == position;
        }
    }

    //滑动布局状态改变的监 听
    class b extends com.daimajia.swipe.SimpleSwipeListener {
        /**
         * Moved by setPosition on each rebind, so the callbacks update the row the view currently
         * shows.
         */
        private int position;

        b(int position) {
            this.position = position;
        }

        //关闭某个滑动状态的布局
        @Override
        public void onClose(SwipeLayout layout) {
            if (a.this.lN == Attributes.Mode.Multiple) {
                //移除之前位置要被关闭的 item
                a.this.lP.remove(position);
            } else {
                // Clears lO without comparing it to position, unlike closeItem.
                a.this.lO = INVALID_POSITION;
            }
        }

        //bindView 里面添加到SwipeLayout（lQ）上之后会触发此回调函数
        @Override
        public void onStartOpen(SwipeLayout layout) {
            //单个滑动
            if (a.this.lN == Attributes.Mode.Single) {
                //关闭其他的SwipeLayout
                a.this.o(layout); //注意：上一个已经为打开状态，现在要关闭掉了
            }
        }

        //打开某个swip布局
        @Override
        public void onOpen(SwipeLayout layout) {
            //多个item 滑动
            if (a.this.lN == Attributes.Mode.Multiple) {
                //多个打开 屏幕中的item
                a.this.lP.add(position);
            } else {
                //关闭其他的item SwipeLayout
                a.this.o(layout);
                // Assigned after o(layout): onClose clears lO unconditionally, so any onClose
                // fired while o closes the other layouts cannot wipe the new value. For example,
                // with item 2 open, opening item 5 closes the others and ends with lO = 5.
                a.this.lO = position;
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    class a_2 implements SwipeLayout.OnLayout {
        private int position;

        a_2(int position) {
            this.position = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        //根据当前位置来同步滑动的状态
        @Override
        public void onLayout(SwipeLayout layout) {
            //如果当前位置处于打开状态，则将其打开，否则关闭
            if (a.this.V(position)) {
                // Reapplies the stored state each time the layout runs, so a view reused for
                // another position does not keep the previous item's open state.
                layout.open(false, true);
            } else {
                layout.close(false, false);
            }
        }
    }

    //将View、View实际的属性变化的监听对象放在一个对象里
    class c {
        /**
         * Stored as the SwipeLayout tag; bindView reads it back to move both listeners to a new position.
         */
        b lU;
        a_2 lT;
        int position;

        c(int position, b swipeListener, a_2 layoutListener) {
            this.lU = swipeListener;
            this.lT = layoutListener;
            this.position = position;
        }
    }

}
