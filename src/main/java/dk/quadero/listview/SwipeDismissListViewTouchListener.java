package dk.quadero.listview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Lets a row of a ListView be swiped away sideways. A horizontal swipe of more than a third of
 * the list's width over a row that canDismiss allows calls onDismiss with that position; a
 * shorter swipe puts the row back. Taps are left to the list, so its item click still works.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView mListView;
    private final DismissCallbacks mCallbacks;
    private final int mSlop;
    private float mDownX, mDownY;
    private int mDownPosition = ListView.INVALID_POSITION;
    private View mDownView;
    private boolean mSwiping;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        mListView = listView;
        mCallbacks = callbacks;
        mSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mSwiping = false;
                mDownPosition = mListView.pointToPosition((int) event.getX(), (int) event.getY());
                mDownView = null;
                if (mDownPosition != ListView.INVALID_POSITION && mCallbacks.canDismiss(mDownPosition)) {
                    mDownView = mListView.getChildAt(mDownPosition - mListView.getFirstVisiblePosition());
                }
                return false;

            case MotionEvent.ACTION_MOVE:
                if (mDownView == null) {
                    return false;
                }
                float deltaX = event.getRawX() - mDownX;
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaX) > Math.abs(event.getRawY() - mDownY)) {
                    mSwiping = true;
                    mListView.requestDisallowInterceptTouchEvent(true);
                    // The list gets a cancel, so the swipe does not end as an item click.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    mListView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    mDownView.setTranslationX(deltaX);
                    return true;
                }
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDownView == null || !mSwiping) {
                    mDownView = null;
                    return false;
                }
                mDownView.setTranslationX(0);
                boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(event.getRawX() - mDownX) > mListView.getWidth() / 3f;
                int position = mDownPosition;
                mDownView = null;
                mSwiping = false;
                if (dismiss) {
                    mCallbacks.onDismiss(mListView, new int[]{position});
                }
                return true;
        }
        return false;
    }
}
