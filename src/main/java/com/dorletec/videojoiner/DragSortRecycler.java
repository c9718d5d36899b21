package com.dorletec.videojoiner;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reorders a RecyclerView by dragging: a drag starts on a row's handle view, the row follows the
 * finger, raised over the others, and on release the listener gets the row's position and the
 * position under the finger.
 */
public class DragSortRecycler extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    private int viewHandleId;
    private OnItemMovedListener moveInterface;
    private View draggedView;
    private int draggedFrom;
    private float anchorY;

    public interface OnItemMovedListener {
        void onItemMoved(int from, int to);
    }

    public void setViewHandleId(int id) {
        viewHandleId = id;
    }

    public void setOnItemMovedListener(OnItemMovedListener listener) {
        moveInterface = listener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The rows moved under the finger: the held row keeps its place on screen.
                anchorY -= dy;
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN)
            return false;
        View item = rv.findChildViewUnder(e.getX(), e.getY());
        View handle = item == null ? null : item.findViewById(viewHandleId);
        if (handle == null)
            return false;
        Rect bounds = new Rect();
        handle.getDrawingRect(bounds);
        ((ViewGroup) item).offsetDescendantRectToMyCoords(handle, bounds);
        if (!bounds.contains((int) e.getX() - item.getLeft(), (int) e.getY() - item.getTop()))
            return false;
        draggedView = item;
        draggedView.setTranslationZ(8);
        draggedFrom = rv.getChildAdapterPosition(item);
        anchorY = e.getY();
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            draggedView.setTranslationY(e.getY() - anchorY);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            draggedView.setTranslationY(0);
            draggedView.setTranslationZ(0);
            draggedView = null;
            // The row under the finger, or the first or last row when it is beyond them.
            int to = RecyclerView.NO_POSITION;
            for (int i = 0; i < rv.getChildCount(); i++) {
                View child = rv.getChildAt(i);
                if (i == 0 || e.getY() >= child.getTop())
                    to = rv.getChildAdapterPosition(child);
            }
            if (action == MotionEvent.ACTION_UP && to != draggedFrom && to != RecyclerView.NO_POSITION && moveInterface != null)
                moveInterface.onItemMoved(draggedFrom, to);
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
