/*
 * Listens on the RecyclerView's touch stream through onInterceptTouchEvent and feeds each event
 * that lands on a row to a GestureDetector. A finished single tap becomes onClick and a long press
 * becomes onLongClick, each with the row view, its adapter position and the touch point. No event
 * is ever consumed, so scrolling and the rows' own handling go on unchanged.
 */
package com.brilania.easytimecard;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns taps and long presses on a RecyclerView into ClickListener calls with the row's adapter
 * position and the touch point, x measured across the list.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    public interface ClickListener {
        void onClick(View view, int position, float x, float y);

        void onLongClick(View view, int position, float x, float y);
    }

    private final GestureDetector gestureDetector;
    private final ClickListener clickListener;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report the tap's ACTION_UP as handled, which
                // onInterceptTouchEvent takes as the click signal.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The row is looked up at the press point; a press in a gap between rows gives no
                // callback.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    // getChildAdapterPosition can be RecyclerView.NO_POSITION (-1) while the
                    // adapter is updating; it is passed on unchanged.
                    clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child), e.getX(), e.getY());
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Events away from any row never reach the detector.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, recyclerView.getChildAdapterPosition(child), e.getX(), e.getY());
        }
        // False means the list is never taken over, so it keeps scrolling and onTouchEvent below
        // is never called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
