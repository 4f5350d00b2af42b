/*
 * Draws a row of rounded bars, one per BarData. Each bar is a grey full-height track with a
 * coloured fill whose height is its value over the maximum from setMaxValue, and its title sits
 * below. setDataList only stores the list; build() copies it into the shown list and redraws. The
 * maximum is read at each draw, so changing it shows at the next redraw.
 */
package co.lorlevan.skiplino.CodeHelper.ChartProgressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Bar chart of the popular times: one bar per BarData, its height scaled to the maximum value,
 * its title under it. The data is shown once build() is called.
 */
public class ChartProgressBar extends View {

    private ArrayList<BarData> dataList = new ArrayList<>();
    /**
     * This is build()'s own copy, so changes to the caller's list show only after build() is
     * called again.
     */
    private ArrayList<BarData> shownList = new ArrayList<>();
    private float mMaxValue = 0f;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChartProgressBar(Context context) {
        this(context, null);
    }

    public ChartProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.parseColor("#3F51B5"));
        emptyPaint.setColor(Color.parseColor("#E0E0E0"));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Set in scaled pixels, so the titles follow the user's font size setting.
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMaxValue(float maxValue) {
        mMaxValue = maxValue;
    }

    public float getmMaxValue() {
        return mMaxValue;
    }

    public void setDataList(ArrayList<BarData> dataList) {
        this.dataList = dataList;
    }

    public void build() {
        shownList = new ArrayList<>(dataList);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shownList.isEmpty()) {
            return;
        }
        // Each bar gets an equal slot of the padded width and fills 60% of it, centred, with a
        // radius of half its width for round ends. Example: 300 px and 5 bars give a slot of 60, a
        // bar width of 36, and the first bar's left edge at padding + 12. A strip 1.5 text sizes
        // high is kept below the bars for the titles.
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float textHeight = textPaint.getTextSize() * 1.5f;
        float barAreaHeight = getHeight() - getPaddingTop() - getPaddingBottom() - textHeight;
        float slot = width / shownList.size();
        float barWidth = slot * 0.6f;
        float radius = barWidth / 2;
        for (int i = 0; i < shownList.size(); i++) {
            BarData data = shownList.get(i);
            float left = getPaddingLeft() + i * slot + (slot - barWidth) / 2;
            float bottom = getPaddingTop() + barAreaHeight;
            canvas.drawRoundRect(new RectF(left, getPaddingTop(), left + barWidth, bottom), radius, radius, emptyPaint);
            // Value over maximum gives the fill fraction; for example, 30 of 60 fills the lower
            // half of the track. A maximum of 0 or less, or a value of 0, leaves only the grey
            // track.
            float ratio = mMaxValue > 0 ? data.getBarValue() / mMaxValue : 0f;
            if (ratio > 0) {
                canvas.drawRoundRect(new RectF(left, bottom - barAreaHeight * ratio, left + barWidth, bottom), radius, radius, barPaint);
            }
            // The title is centred under its bar by the CENTER alignment, with its baseline 0.8 of
            // the title strip below the bars.
            canvas.drawText(data.getBarTitle(), left + barWidth / 2, bottom + textHeight * 0.8f, textPaint);
        }
    }
}
