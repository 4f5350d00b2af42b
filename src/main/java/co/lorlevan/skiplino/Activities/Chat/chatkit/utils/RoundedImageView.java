/*
 * Clips its drawn image to a rounded rectangle whose corner radii are set by setCorners. The radii
 * are kept in a float array, and the clip path is rebuilt on every draw from the view's current
 * size, so the clip follows any resizing.
 */
package co.lorlevan.skiplino.Activities.Chat.chatkit.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view with its own radius for each corner, so a picture message takes its bubble's shape.
 */
public class RoundedImageView extends AppCompatImageView {

    /**
     * Four corners stored as x,y radius pairs in the order Path.addRoundRect reads them: top-left,
     * top-right, bottom-right, bottom-left. All values are zero until setCorners is called, which
     * gives square corners.
     */
    private final float[] radii = new float[8];
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each argument is a dimension resource id, or 0 for a square corner.
     */
    public void setCorners(int leftTop, int rightTop, int rightBottom, int leftBottom) {
        int[] corners = {leftTop, rightTop, rightBottom, leftBottom};
        for (int i = 0; i < corners.length; i++) {
            float radius = corners[i] == 0 ? 0f : getResources().getDimension(corners[i]);
            // Example: setCorners(id, 0, 0, 0) sets radii[0] and radii[1] to that dimension and
            // leaves the other six values at 0, so only the top-left corner is rounded.
            radii[i * 2] = radius;
            radii[i * 2 + 1] = radius;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radii, Path.Direction.CW);
        // save and restore limit the clip to this image, so anything drawn after it is not
        // clipped.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
