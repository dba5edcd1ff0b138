/*
 * Steers arrow-key focus across a vertical masonry grid by position instead of the default search.
 * findNextFocusView gathers the attached children with their adapter positions and decorated top
 * and bottom. MasonryFocusFinder then picks the neighbour in the requested direction. The three
 * focus hooks use that neighbour, or the inner target of a FocusDelegatingView. Horizontal
 * layouts, and views outside any item, go to the superclass.
 */
package com.quarilin.ads.core.divkit;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.IntIterator;
import kotlin.ranges.RangesKt;

import yads.FocusDelegatingView;
import yads.FocusDirection;
import yads.LayoutContext;
import yads.LayoutHost;
import yads.LayoutSpec;
import yads.MasonryFocusFinder;
import yads.MasonryItem;

public final class AdsDivMasonryLayoutManager extends AdsDivGridLayoutManager {

    public AdsDivMasonryLayoutManager(LayoutContext layoutContext, LayoutHost layoutHost, LayoutSpec layoutSpec, int i) {
        super(layoutContext, layoutHost, layoutSpec, i);
    }

    // Finds the laid-out item next to the given one in the direction of the focus key.
    private final View findNextFocusView(View view, int i) {
        // Directions other than the four arrows, such as FOCUS_FORWARD, map to null and yield no
        // neighbour.
        FocusDirection direction;
        switch (i) {
            case View.FOCUS_LEFT:
                direction = FocusDirection.LEFT;
                break;
            case View.FOCUS_UP:
                direction = FocusDirection.UP;
                break;
            case View.FOCUS_RIGHT:
                direction = FocusDirection.RIGHT;
                break;
            case View.FOCUS_DOWN:
                direction = FocusDirection.DOWN;
                break;
            default:
                direction = null;
                break;
        }
        if (direction == null) {
            return null;
        }
        int position = getPosition(view);
        // Only attached children are candidates. Children without
        // StaggeredGridLayoutManager.LayoutParams, or at NO_POSITION, are skipped, so
        // findViewByPosition is asked for a laid-out item.
        Iterable childIndices = RangesKt.until(0, getChildCount());
        ArrayList arrayList = new ArrayList();
        Iterator it = childIndices.iterator();
        while (it.hasNext()) {
            View childAt = getChildAt(((IntIterator) it).nextInt());
            ViewGroup.LayoutParams layoutParams = childAt != null ? childAt.getLayoutParams() : null;
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                int position2 = getPosition(childAt);
                if (position2 != RecyclerView.NO_POSITION) {
                    arrayList.add(new MasonryItem(position2, params.a(), getDecoratedTop(childAt), getDecoratedBottom(childAt)));
                }
            }
        }
        // Each MasonryItem holds the position, the value of params.a(), and the decorated top and
        // bottom. The finder also gets whether the RecyclerView is right-to-left, and returns a
        // position or null.
        Integer num4 = MasonryFocusFinder.findNext(arrayList, position, direction, getRecyclerView().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
        if (num4 != null) {
            return findViewByPosition(num4.intValue());
        }
        return null;
    }

    @Override
    public final boolean onAddFocusables(RecyclerView recyclerView, ArrayList arrayList, int i, int i2) {
        if (getOrientation() == RecyclerView.VERTICAL) {
            FocusDirection direction = null;
            switch (i) {
                case View.FOCUS_LEFT:
                    direction = FocusDirection.LEFT;
                    break;
                case View.FOCUS_UP:
                    direction = FocusDirection.UP;
                    break;
                case View.FOCUS_RIGHT:
                    direction = FocusDirection.RIGHT;
                    break;
                case View.FOCUS_DOWN:
                    direction = FocusDirection.DOWN;
                    break;
            }
            if (direction != null) {
                View findFocus = recyclerView.findFocus();
                if (findFocus == null) {
                    return super.onAddFocusables(recyclerView, arrayList, i, i2);
                }
                View findContainingItemView = recyclerView.findContainingItemView(findFocus);
                if (findContainingItemView == null) {
                    return super.onAddFocusables(recyclerView, arrayList, i, i2);
                }
                View findNextFocusView = findNextFocusView(findContainingItemView, i);
                if (findNextFocusView != null) {
                    // A FocusDelegatingView hands focus to its inner target when it has one;
                    // otherwise the item view itself is added.
                    FocusDelegatingView delegatingView = findNextFocusView instanceof FocusDelegatingView ? (FocusDelegatingView) findNextFocusView : null;
                    if (delegatingView != null) {
                        View focusTarget = delegatingView.getFocusTarget();
                        if (focusTarget != null) {
                            findNextFocusView = focusTarget;
                        }
                    }
                    arrayList.add(findNextFocusView);
                }
                return true;
            }
        }
        return super.onAddFocusables(recyclerView, arrayList, i, i2);
    }

    @Override
    public final View onFocusSearchFailed(View view, int i, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getOrientation() != RecyclerView.VERTICAL) {
            return super.onFocusSearchFailed(view, i, recycler, state);
        }
        View findContainingItemView = getRecyclerView().findContainingItemView(view);
        if (findContainingItemView == null) {
            return super.onFocusSearchFailed(view, i, recycler, state);
        }
        View onFocusSearchFailed = super.onFocusSearchFailed(view, i, recycler, state);
        View findNextFocusView = findNextFocusView(findContainingItemView, i);
        if (findNextFocusView != null) {
            FocusDelegatingView delegatingView = findNextFocusView instanceof FocusDelegatingView ? (FocusDelegatingView) findNextFocusView : null;
            View focusTarget = null;
            if (delegatingView != null) {
                focusTarget = delegatingView.getFocusTarget();
            }
            return focusTarget != null ? focusTarget : findNextFocusView;
        }
        if (i == View.FOCUS_LEFT || i == View.FOCUS_RIGHT) {
            return view;
        }
        if (i != View.FOCUS_DOWN) {
            return null;
        }
        return view;
    }

    @Override
    public final View onInterceptFocusSearch(View view, int i) {
        if (getOrientation() != RecyclerView.VERTICAL) {
            return super.onInterceptFocusSearch(view, i);
        }
        View findContainingItemView = getRecyclerView().findContainingItemView(view);
        if (findContainingItemView == null) {
            return super.onInterceptFocusSearch(view, i);
        }
        View findNextFocusView = findNextFocusView(findContainingItemView, i);
        if (findNextFocusView != null) {
            FocusDelegatingView delegatingView = null;
            if (findNextFocusView instanceof FocusDelegatingView) {
                delegatingView = (FocusDelegatingView) findNextFocusView;
            }
            View view2 = null;
            if (delegatingView != null) {
                view2 = delegatingView.getFocusTarget();
            }
            return view2 != null ? view2 : findNextFocusView;
        } else if (i == View.FOCUS_LEFT || i == View.FOCUS_RIGHT) {
            return view;
        } else {
            return super.onInterceptFocusSearch(view, i);
        }
    }
}
