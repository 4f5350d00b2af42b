/*
 * Builds what is needed to share the time a ticket saved. The constructor first computes an
 * estimated number of minutes and puts it with the company name into the ShareText string. It then
 * inflates an offscreen share layout and fills it with the company's colour, the company and
 * branch names, and the minutes. It then starts an asynchronous Glide load of the company logo.
 * Only when that load succeeds, and the activity is still alive, is the layout drawn into a
 * 1000×1000 bitmap and stored in the bitmap field. ShareText is therefore ready as soon as the
 * constructor returns, while bitmap stays null until the logo arrives, and stays null if the load
 * never completes.
 */
package co.lorlevan.skiplino.Dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorlevan.skiplino.CodeHelper.utils.DateUtils;
import co.lorlevan.skiplino.Models.Ticket;
import co.lorlevan.skiplino.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ShareTimeSave {
    public Activity activity;

    public Ticket ticket;
    public String ShareText;
    /**
     * Filled later, from the Glide callback, with the rendered share image.
     */
    public Bitmap bitmap;

    public ShareTimeSave(Ticket ticket, Activity activity) {
        this.ticket = ticket;
        this.activity = activity;
        String companyName = this.ticket.getCompany().name;
        Date now = new Date();
        Date estimate;
        // The ticket's calculated waiting time is used only when present and at least 120000 ms.
        // Otherwise the second branch is used, whose arguments 2 and 60000 multiply to that same
        // 120000.
        if (this.ticket.getCalculated() != null && this.ticket.getCalculated().getWaitingTime() >= 120000) {
            estimate = DateUtils.addToDate(now, this.ticket.getCalculated().getWaitingTime(), 1);
        } else {
            estimate = DateUtils.addToDate(now, 2, 60000);
        }
        // The difference in milliseconds is truncated to whole minutes; for example, 150000 ms
        // gives "2". The localized word for minutes follows after a space.
        String timeSaved = new StringBuilder().append(String.format("%d", TimeUnit.MILLISECONDS.toMinutes(estimate.getTime() - now.getTime()))).append(" ").append(this.activity.getResources().getString(R.string.minutes)).toString();
        // The share_template resource receives the minutes string first and the company name
        // second as format arguments.
        ShareText = this.activity.getString(R.string.share_template, timeSaved, companyName);

        // The layout is inflated without a parent and is never attached to a window. It exists
        // only to be measured, laid out and drawn by hand below.
        @SuppressLint("InflateParams")
        final View view = View.inflate(this.activity, R.layout.component_share_instagram, null);
        LinearLayout share_layout = view.findViewById(R.id.share_layout);
        // Color.parseColor throws IllegalArgumentException if the company colour string is not in
        // a form it accepts.
        share_layout.setBackgroundColor(Color.parseColor(this.ticket.getCompany().getColor()));

        TextView companyname = view.findViewById(R.id.CompanyName);
        companyname.setText(this.ticket.getCompany().name);

        TextView branchname = view.findViewById(R.id.BranchName);
        branchname.setText(this.ticket.getBranch().name);

        final ImageView companyLogo = view.findViewById(R.id.CompanyLogo);
        TextView time = view.findViewById(R.id.timeSaved);
        time.setText(timeSaved);

        // Glide refuses to start a load for a destroyed activity, so the activity's state is
        // checked before the request is built.
        if (this.activity != null && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
            RequestBuilder<Bitmap> requestBuilder = Glide.with(this.activity).asBitmap()
                    .load((this.ticket.getCompany().getLogo()))
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC));

            // The target asks Glide for the logo at 82×82 pixels.
            requestBuilder.into(new SimpleTarget<Bitmap>(82, 82){
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    Bitmap loadedImage = (Bitmap) bitmap;
                    // The activity may have finished while the logo was loading, so its state is
                    // checked again before any view is touched.
                    if (!activity.isDestroyed() && !activity.isFinishing()) {
                        companyLogo.setImageBitmap(loadedImage);

                        int width = 1000;
                        int height = 1000;

                        // The view is measured with no size constraints, but layout then forces it
                        // into the fixed 1000×1000 box regardless of its measured size.
                        int measuredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        int measuredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                        //Cause the view to re-layout
                        view.measure(measuredWidth, measuredHeight);
                        view.layout(0, 0, width, height);

                        //Create a bitmap backed Canvas to draw the view into
                        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(b);

                        //Now that the view is laid out and we have a canvas, ask the view to draw itself into the canvas
                        c.translate(-view.getScrollX(), -view.getScrollY());
                        view.draw(c);

                        // This assignment runs only on successful delivery, which is the point at
                        // which callers can use the image.
                        ShareTimeSave.this.bitmap = b;
                    }
                }
            });
        }
    }
}
