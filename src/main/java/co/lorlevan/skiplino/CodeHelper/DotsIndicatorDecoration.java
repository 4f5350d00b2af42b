/*
 * Reserves indicatorHeight pixels below each item and paints a horizontally centered row with one
 * dot per adapter item. onDrawOver computes the row's start x and y once and passes them to
 * drawInactiveDots and drawActiveDot. Both step by two radii plus padding per dot, so the active
 * dot lands exactly on its slot. Nothing is drawn when there is no adapter or fewer than two
 * items. Other layout managers get only the inactive dots.
 */
package co.lorlevan.skiplino.CodeHelper;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemDecoration that draws page indicator dots over a RecyclerView,
 * highlighting the first visible item.
 */
public class DotsIndicatorDecoration extends RecyclerView.ItemDecoration {
    public final int radius;
    public final int indicatorItemPadding;
    public final Paint inactivePaint = new Paint();
    public final Paint activePaint = new Paint();
    public final int indicatorHeight;


    public DotsIndicatorDecoration(int radius, int padding, int indicatorHeight, int colorInactive, int colorActive) {
        // Gives one density-independent pixel from the system display metrics. With FILL style the
        // stroke does not change the circles' size.
        float strokeWidth = Resources.getSystem().getDisplayMetrics().density * 1;
        this.radius = radius;

        inactivePaint.setStrokeCap(Paint.Cap.ROUND);
        inactivePaint.setStrokeWidth(strokeWidth);
        inactivePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setAntiAlias(true);
        inactivePaint.setColor(colorInactive);

        activePaint.setStrokeCap(Paint.Cap.ROUND);
        activePaint.setStrokeWidth(strokeWidth);
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setAntiAlias(true);
        activePaint.setColor(colorActive);

        indicatorItemPadding = padding;
        this.indicatorHeight = indicatorHeight;
    }



    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();

        // Every item gets the same bottom inset, whatever its position, leaving room below it for
        // the dots.
        outRect.set(0, 0, 0, 0);
        outRect.bottom = indicatorHeight;
    }

    private void drawActiveDot(Canvas c,
                               float indicatorStartX,
                               float indicatorPosY,
                               int activePosition) {
        // width of item indicator including padding
        final float itemWidth = this.radius * 2 + indicatorItemPadding;
        // Example: radius 10 and padding 8 give itemWidth 28, so position 2 is centered at startX
        // + 10 + 56, the same center drawInactiveDots used for its third circle.
        float highlightPosition = indicatorStartX + this.radius + activePosition * itemWidth;
        c.drawCircle(highlightPosition, indicatorPosY, this.radius, this.activePaint);
    }


    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, @NonNull RecyclerView.State state) {

        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }

        int itemCount = adapter.getItemCount();

        // center horizontally, calculate width and subtract half from center
        float totalLength = this.radius * 2 * itemCount;
        // Gaps are one fewer than items, and max keeps them at 0 for an empty adapter. For
        // example, 4 items with radius 10 and padding 8 give 80 + 24 = 104 px, so on a 1080 px
        // wide list the row starts at 488.
        float paddingBetweenItems = Math.max(0, itemCount - 1) * indicatorItemPadding;
        float indicatorTotalWidth = totalLength + paddingBetweenItems;
        float indicatorStartX = (parent.getWidth() - indicatorTotalWidth) / 2F;

        // vertical position: three quarters of the width, plus half the indicator height
        float indicatorPosY = (int) ((parent.getWidth()*0.75)) + indicatorHeight / 2f;

        // Inactive dots are drawn first so the active dot paints over its slot. The y position
        // depends on list width, not height: 1080 px wide with indicatorHeight 40 puts dots at 810
        // + 20 = 830.
        if (itemCount > 1) {
            drawInactiveDots(c, indicatorStartX, indicatorPosY, itemCount);
            // find active page (which should be highlighted)
            int activePosition;
            // GridLayoutManager extends LinearLayoutManager, so both branches use the same lookup.
            // Any other manager returns here after only the inactive dots are drawn.
            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                activePosition = ((GridLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
            } else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
                activePosition = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
            } else {
                return;
            }

            if (activePosition == RecyclerView.NO_POSITION) {
                return;
            }

            // skip drawing if the active item has no view
            final View activeChild = parent.getLayoutManager().findViewByPosition(activePosition);
            // A first visible position whose view is not attached gets no highlight.
            if (activeChild == null) {
                return;
            }

            // draw active position
            drawActiveDot(c, indicatorStartX, indicatorPosY, activePosition);
        }
    }

    /**
     * Draws itemCount circles, the first one radius in from indicatorStartX and each next one
     * itemWidth further right.
     */
    private void drawInactiveDots(Canvas c,
                                  float indicatorStartX,
                                  float indicatorPosY,
                                  int itemCount) {
        // width of item indicator including padding
        final float itemWidth = this.radius * 2 + indicatorItemPadding;
        float start = indicatorStartX + this.radius;
        for (int i = 0; i < itemCount; i++) {
            c.drawCircle(start, indicatorPosY, this.radius, this.inactivePaint);
            start += itemWidth;
        }
    }

}
