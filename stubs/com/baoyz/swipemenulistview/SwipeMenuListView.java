// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview): a ListView whose rows open a menu of
// item views beside them on a left swipe. Each row the adapter gives is wrapped in a horizontal
// LinearLayout [row][menu items, GONE until opened].
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator creator;
    private OnMenuItemClickListener listener;
    private int open = -1, downPos;
    private float downX, downY;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /** Opens the menu of the row at position and closes any other; -1 closes all. */
    public void smoothOpenMenu(int position) {
        // The menu opens at once by switching views to VISIBLE, with no slide, unlike the library,
        // which animates the row open.
        open = position;
        for (int i = 0; i < getChildCount(); i++) {
            show((ViewGroup) getChildAt(i), getFirstVisiblePosition() + i == position);
        }
    }

    public void smoothCloseMenu() {
        smoothOpenMenu(-1);
    }

    private static void show(ViewGroup row, boolean shown) {
        for (int j = 1; j < row.getChildCount(); j++) {
            row.getChildAt(j).setVisibility(shown ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = downX - ev.getX();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downPos = pointToPosition((int) downX, (int) downY);
            swiping = false;
            if (downPos != open) smoothCloseMenu();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !swiping
                && dx > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dx > Math.abs(ev.getY() - downY)) {
            // A left drag opens the row under the down point; the list forgets the gesture, so no click.
            swiping = true;
            smoothOpenMenu(downPos);
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return swiping || super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        final BaseAdapter wrapper = new BaseAdapter() {
            public int getCount() {
                return adapter.getCount();
            }

            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = (LinearLayout) convertView;
                View view = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
                if (row == null) {
                    row = new LinearLayout(getContext());
                    final SwipeMenu menu = new SwipeMenu();
                    if (creator != null) creator.create(menu);
                    for (int i = 0; i < menu.items.size(); i++) {
                        final int index = i;
                        SwipeMenuItem item = menu.items.get(i);
                        ImageView itemView = new ImageView(getContext());
                        itemView.setBackground(item.background);
                        itemView.setImageResource(item.icon);
                        itemView.setScaleType(ImageView.ScaleType.CENTER);
                        itemView.setOnClickListener(v -> {
                            if (listener == null || !listener.onMenuItemClick(getPositionForView(v), menu, index)) smoothCloseMenu();
                        });
                        row.addView(itemView, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                    }
                } else {
                    row.removeViewAt(0);
                }
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                row.addView(view, 0, new LinearLayout.LayoutParams(0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height, 1));
                show(row, position == open);
                return row;
            }
        };
        adapter.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                wrapper.notifyDataSetChanged();
            }

            public void onInvalidated() {
                wrapper.notifyDataSetInvalidated();
            }
        });
        super.setAdapter(wrapper);
    }
}
