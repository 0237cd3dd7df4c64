/*
 * Implements pull-to-refresh for a vertical layout. Its first child is a header hidden above the
 * top by a negative top margin, and its second child is a ListView or ScrollView. Touch handling
 * intercepts downward drags once that child is scrolled to its top, then moves the header's margin
 * with damping. On release the header either springs back out of sight, or settles fully visible
 * while a RefreshListener is called until stopRefreshing hides it again. All header motion after
 * release runs through the Scroller, and computeScroll copies its current y into the top margin on
 * each frame.
 */
package com.jaltatia.mf.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.util.AppUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullRefreshView extends LinearLayout {

    /**
     * Only REFRESHING changes behaviour: it blocks touch handling, and only stopRefreshing sets
     * the state back to NORMAL.
     */
    enum RefreshState {
        NORMAL,
        DRAGGING,
        REFRESHING,
    }

    public interface RefreshListener {
        void onRefresh(PullRefreshView view);
    }

    /**
     * Adds 0.5 and then casts, which rounds positive values to the nearest pixel. The cast
     * truncates toward zero, so -50 dips at density 2.0 gives -99.5 and becomes -99.
     */
    public static int dipToPx(Context context, int dips) {
        return (int)(0.5F + dips * context.getResources().getDisplayMetrics().density);
    }

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private View headerView;

    private ImageView houseImage;

    /**
     * Raw screen y of the last handled touch. Intercept and touch handling share it, so each move
     * is measured from the previous event.
     */
    private int lastY;

    private Context context;

    /**
     * Holds dips until init converts it to pixels once. After that it serves both as the header's
     * hidden top margin and, negated, as the header's height.
     */
    private int hiddenMargin = -50;

    private boolean pullEnabled;

    private RefreshListener refreshListener;

    private Scroller scroller;

    private RefreshState state = RefreshState.NORMAL;

    private ImageView wifiImage;

    public PullRefreshView(Context context) {
        super(context);
        this.context= context;
        init();
    }

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Checks only index 1 because init adds the header first. Any other child type, or no second
     * child, counts as not at the top, so pulling never starts.
     */
    private boolean isChildAtTop() {
        if (getChildCount() > 1) {
            View scrollView = getChildAt(1);
            if (scrollView instanceof ListView) {
                ListView listView = (ListView) scrollView;
                int top = listView.getChildCount() == 0 ? listView.getListPaddingTop() : listView.getChildAt(0).getTop();
                // A first row within 3 px of the list's top padding counts as the top, which
                // absorbs small offsets.
                return Math.abs(top - listView.getListPaddingTop()) < 3 && listView.getFirstVisiblePosition() == 0;
            }
            else if ((scrollView instanceof ScrollView)) {
                ScrollView sv = (ScrollView) scrollView;
                return sv.getScrollY() == 0;
            }
        }
        return false;
    }

    private void hideHeader() {
        int i = ((LinearLayout.LayoutParams) headerView.getLayoutParams()).topMargin;
        // computeScroll never lets the margin drop below hiddenMargin, so the header stops at its
        // hidden position.
        scroller.startScroll(0, i, 0, hiddenMargin);
        invalidate();
    }

    private void init() {
        hiddenMargin = dipToPx(context, this.hiddenMargin);
        scroller = new Scroller(context);
        headerView = LayoutInflater.from(context).inflate(R.layout.refresh_top_item, null);
        houseImage = (ImageView) headerView.findViewById(R.id.house);
        wifiImage = (ImageView) headerView.findViewById(R.id.wifi_animation);
        // The header's height equals the hidden distance and its top margin is the negative of it
        // (for example 99 px tall with a margin of -99), so it is laid out fully above the visible
        // area.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, -hiddenMargin);
        params.topMargin = hiddenMargin;
        params.gravity = Gravity.CENTER;
        addView(headerView, params);
        updateRefreshTime();
        pullEnabled = true;
    }

    private void moveHeader(int distance) {
        state = RefreshState.DRAGGING;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)headerView.getLayoutParams();
        float f = distance;
        // Only 30% of the finger movement reaches the margin. Dragging 100 px down from -99 gives
        // -69, so the finger must travel more than three times the header height for the margin to
        // pass zero.
        params.topMargin = ((int)(f * 0.3F + params.topMargin));
        headerView.setLayoutParams(params);
        headerView.invalidate();
        invalidate();

        houseImage.setVisibility(View.VISIBLE);
        wifiImage.setVisibility(View.GONE);
        wifiImage.clearAnimation();

    }

    private void setRefreshText(String text){
    }


    public void stopRefreshing() {
        // Animates from the current margin back to hiddenMargin and returns to NORMAL so touches
        // are handled again.
        int i = ((LinearLayout.LayoutParams)headerView.getLayoutParams()).topMargin;
        updateRefreshTime();

        houseImage.setVisibility(View.VISIBLE);
        wifiImage.clearAnimation();
        wifiImage.setVisibility(View.GONE);

        scroller.startScroll(0, i, 0, hiddenMargin - i);
        invalidate();
        state = RefreshState.NORMAL;
    }

    private void updateRefreshTime() {
        String text = dateFormat.format(new Date(System.currentTimeMillis()));
        setRefreshText(context.getString(R.string.refresh_at) + text);
    }

    public void onRelease() {
        // A margin above zero means the header was pulled past its full height, which is the
        // refresh threshold. Anything less springs back.
        if (((LinearLayout.LayoutParams) headerView.getLayoutParams()).topMargin > 0) {
            state = RefreshState.REFRESHING;
            startRefreshing();
        } else {
            state = RefreshState.NORMAL;
            hideHeader();
        }
    }

    public boolean isRefreshing() {
        return state == RefreshState.REFRESHING;
    }

    /**
     * Runs during drawing. While the scroller is active it copies the scroller's y into the
     * margin, clamped to no less than hiddenMargin, and posts another invalidate to get the next
     * frame.
     */
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
            params.topMargin = Math.max(y, hiddenMargin);
            headerView.setLayoutParams(params);
            postInvalidate();
        }
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = (int) event.getRawY();
                break;

            // Takes over only a downward step of more than 5 px while the child is at its top.
            // Because lastY is updated on every move, the threshold applies per event, not to the
            // whole gesture.
            case MotionEvent.ACTION_MOVE:
                int currentY = (int) event.getRawY();
                float f = currentY - lastY;
                lastY = currentY;
                if (f > 5.0F) {
                    if (isChildAtTop()) {
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                break;
        }
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // While refreshing or disabled the event is not consumed, so the content still receives
        // it.
        if ((state != RefreshState.REFRESHING) && (pullEnabled)) {
            int i = (int)event.getRawY();
            int j = event.getAction();
            switch (j)
            {
                // Other actions are consumed without updating lastY.
                default:
                    return true;
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    onRelease();
                    return true;

                // There is no break, so after the header moves, control leaves the switch and
                // stores the new lastY.
                case MotionEvent.ACTION_MOVE:
                    int k = i - lastY;
                    moveHeader(k);
            }
            lastY = i;
            return true;
        }
        return false;
    }

    /**
     * Only toggles pulling; this override does not change the view's own enabled state.
     */
    public void setEnabled(boolean enabled) {
        pullEnabled = enabled;
    }

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setRefreshTime(String time) {
        String text = context.getString(R.string.refresh_at);
    }


    /**
     * Sets REFRESHING before notifying, swaps in the animated icon and scrolls the margin to 0,
     * which leaves the header fully visible. The listener is called synchronously.
     */
    public void startRefreshing() {
        state = RefreshState.REFRESHING;
        int i = ((LinearLayout.LayoutParams)headerView.getLayoutParams()).topMargin;

        houseImage.setVisibility(View.GONE);
        wifiImage.setVisibility(View.VISIBLE);
        AppUtil.startLoadingAnimation(wifiImage, context);

        scroller.startScroll(0, i, 0, 0 - i);
        postInvalidate();
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }


}
