/*
 * Lays two children on top of each other and lets ViewDragHelper drag the top one sideways. It
 * moves between a closed spot at the left padding and an open spot moved left by the secondary
 * view's width. open and close either jump there or start a settle animation that computeScroll
 * runs frame by frame. Touches go to the helper unless lockDrag is set. isOpenBeforeLayout carries
 * the open or closed choice into onLayout, so a fresh layout keeps it, and setState tells the
 * listener only about real changes.
 */
package co.lorlevan.skiplino.CodeHelper.SwipeRevealLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * A row that slides its main view (the last child) towards the start edge to reveal the secondary
 * view (the first child) lying behind it at the end edge.
 */
public class SwipeRevealLayout extends ViewGroup {
    /**
     * These codes are the layout's own. They go to DragStateChangeListener and are separate from
     * ViewDragHelper's STATE_ constants, which onViewDragStateChanged maps onto them.
     */
    public static final int STATE_CLOSE = 0;
    public static final int STATE_CLOSING = 1;
    public static final int STATE_OPEN = 2;
    public static final int STATE_OPENING = 3;
    public static final int STATE_DRAGGING = 4;

    public interface DragStateChangeListener {
        void onDragStateChanged(int state);
    }

    private View mainView;
    private View secondaryView;
    private final ViewDragHelper dragHelper;
    private DragStateChangeListener dragStateChangeListener;
    /**
     * The row starts closed and lockDrag starts false, so a row can be dragged until
     * setLockDrag(true) is called.
     */
    private int state = STATE_CLOSE;
    private boolean lockDrag = false;
    private boolean isOpenBeforeLayout = false;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, dragHelperCallback);
    }

    public void setDragStateChangeListener(DragStateChangeListener listener) {
        dragStateChangeListener = listener;
    }

    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    public void open(boolean animation) {
        // The flag is set before the null check, so open() called before inflation still makes the
        // first onLayout place the main view open.
        isOpenBeforeLayout = true;
        if (mainView == null) return;
        if (animation) {
            setState(STATE_OPENING);
            // The animated path only sets OPENING here. OPEN is set later by
            // onViewDragStateChanged, when the helper goes idle at the open spot.
            dragHelper.smoothSlideViewTo(mainView, openLeft(), mainView.getTop());
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            dragHelper.abort();
            // offsetLeftAndRight takes a delta, so the current left is subtracted. Example: left 0
            // and openLeft -120 moves it by -120.
            mainView.offsetLeftAndRight(openLeft() - mainView.getLeft());
            setState(STATE_OPEN);
        }
    }

    public void close(boolean animation) {
        isOpenBeforeLayout = false;
        if (mainView == null) return;
        if (animation) {
            setState(STATE_CLOSING);
            dragHelper.smoothSlideViewTo(mainView, getPaddingLeft(), mainView.getTop());
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            dragHelper.abort();
            mainView.offsetLeftAndRight(getPaddingLeft() - mainView.getLeft());
            setState(STATE_CLOSE);
        }
    }

    /**
     * The main view's left edge when open. Example: padding 0 and a secondary 120 wide give -120.
     * With no secondary it equals the padding, so open and closed are the same spot.
     */
    private int openLeft() {
        return getPaddingLeft() - (secondaryView != null ? secondaryView.getWidth() : 0);
    }

    private void setState(int newState) {
        // Repeated states are dropped, so the listener sees each change only once.
        if (state == newState) return;
        state = newState;
        if (dragStateChangeListener != null) dragStateChangeListener.onDragStateChanged(newState);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child order matters. The first child is drawn first and sits behind as the secondary
        // view. The second is drawn on top and is the one dragged. Any children after the second
        // are measured but never laid out here.
        if (getChildCount() >= 2) {
            secondaryView = getChildAt(0);
            mainView = getChildAt(1);
        } else if (getChildCount() == 1) {
            mainView = getChildAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The first pass sizes the row to its largest child plus padding. The two later
            // measure calls then force exact sizes from that result.
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int width = resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The main view fills the row; the secondary view keeps its own width and the row's height
        int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        if (mainView != null) {
            mainView.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY), childHeight);
        }
        if (secondaryView != null) {
            secondaryView.measure(MeasureSpec.makeMeasureSpec(secondaryView.getMeasuredWidth(), MeasureSpec.EXACTLY), childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        if (secondaryView != null) {
            // The secondary view is pinned to the right content edge and never moves. Moving the
            // main view left uncovers it.
            secondaryView.layout(right - secondaryView.getMeasuredWidth(), top, right, top + secondaryView.getMeasuredHeight());
        }
        if (mainView != null) {
            // Example: padding 0 and a secondary 120 wide place the main view at -120 when open,
            // or at 0 when closed.
            int left = isOpenBeforeLayout ? openLeft() : getPaddingLeft();
            mainView.layout(left, top, left + mainView.getMeasuredWidth(), top + mainView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When locked, the ViewGroup defaults handle the touch, so children such as buttons still
        // get it.
        if (lockDrag) return super.onInterceptTouchEvent(ev);
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lockDrag) return super.onTouchEvent(event);
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees every move
        // and the final up event.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame moves the view one step along the settle animation. Posting again keeps this
        // going until continueSettling reports the move is done.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private final ViewDragHelper.Callback dragHelperCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the main view can be grabbed, and never while locked.
            return !lockDrag && child == mainView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A range of 0, when there is no secondary view, leaves the helper with nothing to
            // drag sideways.
            return secondaryView != null ? secondaryView.getWidth() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Holds the left edge between openLeft and the padding. Example: with openLeft -120
            // and padding 0, -200 becomes -120 and 30 becomes 0.
            return Math.max(Math.min(left, getPaddingLeft()), openLeft());
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Returning the current top blocks any vertical movement.
            return child.getTop();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Integer midpoint between the two resting spots. Example: 0 and -120 give -60. A
            // release at -80 with no speed opens, and one at -40 closes.
            int half = (getPaddingLeft() + openLeft()) / 2;
            // Speed decides first: any leftward fling opens and any rightward fling closes,
            // wherever the view is.
            if (xvel < 0 || (xvel == 0 && releasedChild.getLeft() < half)) {
                open(true);
            } else {
                close(true);
            }
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            if (dragState == ViewDragHelper.STATE_DRAGGING) {
                setState(STATE_DRAGGING);
            } else if (dragState == ViewDragHelper.STATE_IDLE && mainView != null) {
                // Rechecks the state from the real position once the helper goes idle. The second
                // test stops a row with no secondary view from counting as open. A view left
                // between the two spots counts as closed.
                isOpenBeforeLayout = mainView.getLeft() == openLeft() && openLeft() != getPaddingLeft();
                setState(isOpenBeforeLayout ? STATE_OPEN : STATE_CLOSE);
            }
        }
    };
}
