/*
 * Tracks vertical finger movement on a tab's web view and reports it to the TabListener, while a
 * gesture detector turns taps, presses and long presses into web view and tab actions. onTouch
 * feeds every event to the detector first, then records the container offset and the previous and
 * current touch Y. onScrolled, called separately through CustomOnScrollListener, only reads that
 * stored state, so it relies on onTouch having run for the latest move event.
 */
package com.web.browser.ui.widgets;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.web.browser.App;

public class CustomTouchActionListener implements View.OnTouchListener,CustomOnScrollListener{

    private TabListener tabListener;
    private GestureDetector gestureDetector;
    private CustomHistoryWebView webView;

    /**
     * Y of the web view's grandparent container, refreshed on every touch and compared in
     * onScrolled against 0 and the listener's content height.
     */
    private int parentY;
    private int previousY;
    private int currentY;
    /**
     * Finger movement in the last move event, positive when the finger goes up; a move from 300 to
     * 290 gives 10.
     */
    private int deltaY;

    private float lastTouchY;

    @Override
    public final void onScrolled(){
        // forward the scroll only while the container can still move in that direction
        if((parentY > 0 && parentY < tabListener.getContentHeight()) || (parentY == 0 && deltaY < -5) || (parentY == tabListener.getContentHeight() && deltaY > 5)){
            tabListener.onScrolled(previousY,currentY);
        }
    }

    public CustomTouchActionListener(final CustomHistoryWebView webView,final TabListener tabListener){
        this.tabListener = tabListener;
        this.webView = webView;
        gestureDetector = new GestureDetector(App.getInstance(), new SimpleGestureListener(){
            @Override
            public void onLongPress(MotionEvent e) {
                webView.handleLongPress();
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                webView.longPressEnabled = false;
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                webView.longPressEnabled = true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tabListener.onPageTapped();
                webView.handleLinkClick();
                return super.onSingleTapUp(e);
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        ViewParent parent = view.getParent();
        // Without a grandparent there is no container offset, so the stored state is left
        // unchanged, although the gesture detector has already seen the event.
        if (parent == null || parent.getParent() == null) return false;
        int offset = (int) ((View) parent.getParent()).getY();
        int y = (int) (offset + event.getY());
        parentY = offset;
        boolean isOnTop = webView.getScrollY() == 0;
        switch (action) {
            case MotionEvent.ACTION_UP:
                tabListener.onTouchEnded();
                if(isOnTop)tabListener.showToolbar();
                break;
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                deltaY = (int) (lastTouchY - y);
                previousY = (int)lastTouchY;
                currentY = y;
                lastTouchY = y;
                break;
        }
        // Returning false on every path lets the web view still receive and handle each event.
        return false;
    }

}
