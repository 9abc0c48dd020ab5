/* Stand-in for the Doodle library's cn.hzw.doodle.DoodleTouchDetector (not served): turns touches into tap and scroll calls. */
package cn.hzw.doodle;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class DoodleTouchDetector {

    private final DoodleOnTouchGestureListener mListener;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mScrolling;

    public DoodleTouchDetector(Context context, DoodleOnTouchGestureListener listener) {
        mListener = listener;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mScrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mScrolling && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) {
                    mScrolling = true;
                    mListener.onScrollBegin(mDownX, mDownY);
                }
                if (mScrolling) {
                    mListener.onScroll(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mScrolling) {
                    mListener.onScrollEnd();
                } else {
                    mListener.onSingleTapUp(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mScrolling) {
                    mListener.onScrollEnd();
                }
                break;
        }
        return true;
    }
}
