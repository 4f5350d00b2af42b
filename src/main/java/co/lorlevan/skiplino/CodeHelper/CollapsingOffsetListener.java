/*
 * Shows the given title on the owner's title view only while the app bar is fully collapsed, and
 * blanks it otherwise; the scroll range is cached on the first offset callback.
 */
package co.lorlevan.skiplino.CodeHelper;

import com.google.android.material.appbar.AppBarLayout;

public class CollapsingOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    private final co.lorlevan.skiplino.CodeHelper.Toolbar owner;
    private final String title;

    public int scrollRange;
    public boolean isShow;

    public CollapsingOffsetListener(co.lorlevan.skiplino.CodeHelper.Toolbar owner, String title) {
        this.owner = owner;
        this.title = title;

        this.isShow = true;
        this.scrollRange = -1;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (scrollRange == -1) {
            scrollRange = appBarLayout.getTotalScrollRange();
        }
        // The offset runs from 0 down to minus the range: with a range of 300, an offset of -300
        // sums to 0, meaning fully collapsed.
        if (scrollRange + verticalOffset == 0) {
            owner.title.setText(title);
            isShow = true;
        } else if (isShow) {
            // Since isShow starts true, the first callback that is not fully collapsed blanks the
            // title with a single space.
            owner.title.setText(" ");
            isShow = false;
        }
    }
}
