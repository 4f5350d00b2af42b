// Stand-in for BlurView's RenderScriptBlur (com.eightbitlab:blurview, not served here): the blur is not drawn.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur implements BlurAlgorithm {
    public RenderScriptBlur(Context context) {
    }
}
