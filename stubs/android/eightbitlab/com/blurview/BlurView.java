// Stand-in for BlurView (com.eightbitlab:blurview, not served here): a plain FrameLayout that lays out its child without blurring.
package eightbitlab.com.blurview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {
    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BlurViewFacade setupWith(ViewGroup rootView, BlurAlgorithm algorithm) {
        return new BlurViewFacade();
    }

    public static class BlurViewFacade {
        public BlurViewFacade setBlurRadius(float radius) {
            return this;
        }
    }
}
