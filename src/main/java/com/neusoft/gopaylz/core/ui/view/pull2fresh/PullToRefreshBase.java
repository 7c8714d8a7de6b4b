/*
 * Stacks a hidden text header above a scrollable view that the subclass creates, and turns a
 * downward drag into a header that grows with half the finger travel. The drag may only start
 * where the subclass reports its start is showing. onInterceptTouchEvent claims the gesture once
 * the drag passes the touch slop. onTouchEvent then resizes the header and, on a release past the
 * threshold, enters the refreshing state and calls the listener. Both handlers share the
 * refreshing, dragging and downY fields; onRefreshComplete clears the two flags and hides the
 * header.
 */
package com.neusoft.gopaylz.core.ui.view.pull2fresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical container of a header and a refreshable view T: dragging down while T shows its start (in a mode
 * that pulls from the start) opens the header; releasing it beyond the threshold refreshes: the header stays
 * and the OnRefreshListener is called until {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView header;
    private final int threshold;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private boolean scrollingWhileRefreshing;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 48 dp in pixels. For example, at density 2.0 the header must reach 96 px, which needs
        // 192 px of finger travel because the pull is halved.
        threshold = (int) (48 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(GONE);
        // Starts GONE with zero height; onTouchEvent later sets the height through these
        // LayoutParams.
        addView(header, LayoutParams.MATCH_PARENT, 0);
        // This runs inside the base constructor, so fields declared in the subclass are not yet
        // initialized when createRefreshableView is called.
        refreshableView = createRefreshableView(context, attrs);
        // Zero height with weight 1 makes the refreshable view take all the space the header
        // leaves.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether T shows its start, so that a pull may begin. */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
        scrollingWhileRefreshing = enabled;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    /**
     * The owner must call this when the refresh work ends. Until then refreshing stays true, and
     * by default every touch is blocked.
     */
    public final void onRefreshComplete() {
        refreshing = false;
        dragging = false;
        header.setVisibility(GONE);
    }

    private boolean canPull() {
        // A pull needs the start mode, no refresh already running, and the subclass's view
        // scrolled to its start.
        return mode == Mode.PULL_FROM_START && !refreshing && isReadyForPullStart();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, every touch is taken from the child unless scrolling was enabled, so
        // the list cannot scroll.
        if (refreshing && !scrollingWhileRefreshing) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only after the finger moves down more than the touch slop from the
                // down point; upward moves never start one.
                if (!dragging && canPull() && ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Once dragging is true, the rest of the gesture goes to onTouchEvent instead of the
        // child.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Claims the down only when a pull could start; if it returns false, the rest of
                // that gesture is not delivered here.
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canPull() && ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Half the downward travel, floored at 0. For example, 150 px of travel gives
                    // a 75 px header, below a 96 px threshold, so the pull hint shows rather than
                    // the release hint.
                    int pulled = (int) Math.max(0, (ev.getY() - downY) / 2);
                    header.setText(pulled >= threshold ? "松开刷新" : "下拉刷新");
                    header.getLayoutParams().height = pulled;
                    header.setVisibility(VISIBLE);
                    header.requestLayout();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                // Only ACTION_UP can start a refresh, using the same halved distance; a cancel or
                // a short release collapses the header.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && (ev.getY() - downY) / 2 >= threshold) {
                    refreshing = true;
                    header.setText("正在刷新…");
                    // While refreshing, the header is held at exactly the threshold height until
                    // onRefreshComplete hides it.
                    header.getLayoutParams().height = threshold;
                    header.requestLayout();
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else {
                    header.setVisibility(GONE);
                }
                // Consumes the release that ended the drag even when no refresh starts.
                return true;
            default:
                return dragging;
        }
    }
}
