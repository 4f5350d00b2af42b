/*
 * Shows one payment and lets the user share it as an image. onCreate parses the payment from the
 * "payment" JSON extra and fills each detail row. A row and its separator are hidden together when
 * the matching field is null. The share button lays out the paymnetView container at screen width
 * minus 40dp and draws it into a bitmap. It writes the bitmap as images/image.png in the cache
 * directory and offers it through a FileProvider content URI in an ACTION_SEND chooser.
 */
package co.lorlevan.skiplino.Activities.Payments;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import co.lorlevan.skiplino.Activities.BaseActivity;
import co.lorlevan.skiplino.CodeHelper.Constants;
import co.lorlevan.skiplino.CodeHelper.Toolbar;
import co.lorlevan.skiplino.CodeHelper.utils.DateUtils;
import co.lorlevan.skiplino.Models.Payments;
import co.lorlevan.skiplino.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class PaymentInfoActivity extends BaseActivity {
    public Payments payment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_info);
        toolbar = new Toolbar(findViewById(android.R.id.content), this);
        toolbar.setEmptyToolbar(getResources().getString(R.string.payment_details));
        // With no extras at all, a toast is shown and the screen is left. The return keeps the
        // rest of onCreate from reaching the views.
        if (getIntent().getExtras() != null) {
            String payment_str = getIntent().getStringExtra("payment");
            payment = Constants.gson.fromJson(payment_str, Payments.class);
        } else {
            Toast.makeText(PaymentInfoActivity.this, "Invalid Payment", Toast.LENGTH_LONG).show();
            onBackPressed();
            return;
        }
        ImageView CompanyLogo = findViewById(R.id.CompanyLogo);
        TextView companyName = findViewById(R.id.companyName);
        LinearLayout AmountLayout = findViewById(R.id.AmountLayout);
        LinearLayout refLayout = findViewById(R.id.refLayout);
        LinearLayout statusLayout = findViewById(R.id.statusLayout);
        LinearLayout DescriptionLayout = findViewById(R.id.DescriptionLayout);
        LinearLayout DataLayout = findViewById(R.id.DataLayout);
        LinearLayout TicketLayout = findViewById(R.id.TicketLayout);
        LinearLayout ServiceLayout = findViewById(R.id.ServiceLayout);
        LinearLayout BranchLayout = findViewById(R.id.BranchLayout);

        View amountseparator = findViewById(R.id.Amountseparator);
        View status_separator = findViewById(R.id.status_separator);
        View date_separator = findViewById(R.id.date_separator);
        View ref_separator = findViewById(R.id.ref_separator);
        View DescriptionSeparator = findViewById(R.id.DescriptionSeparator);
        View ticket_separator = findViewById(R.id.ticket_separator);
        View service_separator = findViewById(R.id.service_separator);
        View branch_separator = findViewById(R.id.branch_separator);
        TextView Service_tx = findViewById(R.id.Service_tx);
        TextView Ticket_tx = findViewById(R.id.Ticket_tx);
        TextView PaymentPrice = findViewById(R.id.PaymentPrice);
        TextView Date_tx = findViewById(R.id.Date_tx);
        TextView ref_code = findViewById(R.id.ref_code);
        TextView paymentStatus = findViewById(R.id.paymentStatus);
        TextView Branch_tx = findViewById(R.id.Branch_tx);
        TextView DescriptionPrice = findViewById(R.id.DescriptionPrice);
        Button btn_share = findViewById(R.id.btn_share);

        // Glide.with on a destroyed activity throws IllegalArgumentException, so the load is
        // started only while the activity is still alive.
        if (payment != null && payment.getCompany() != null) {
            if (!isFinishing() && !isDestroyed()) {
                Glide.with(
                        PaymentInfoActivity.this

                ).load("https://assets.example/companies/" + payment.getCompany().id + ".png").into(CompanyLogo);
            }
            companyName.setText(payment.getCompany().name);
        }
        // Every detail below follows the same rule: set the text when the field exists, otherwise
        // hide both its row and its separator, so no empty row or stray divider is left.
        if (payment.getStatus() != null) {
            paymentStatus.setText(payment.getStatus().toString(PaymentInfoActivity.this));
        } else {
            statusLayout.setVisibility(View.GONE);
            status_separator.setVisibility(View.GONE);
        }
        if (payment.getReferenceNo() != null) {
            ref_code.setText(payment.getReferenceNo());
        } else {
            refLayout.setVisibility(View.GONE);
            ref_separator.setVisibility(View.GONE);
        }
        // Formats the amount the same way as the history list: device locale, the payment's
        // currency, and at most three decimals.
        if (payment.getCurrency() != null) {
            NumberFormat n = NumberFormat.getCurrencyInstance(Locale.getDefault());
            Currency currency = Currency.getInstance(payment.getCurrency());
            n.setCurrency(currency);
            n.setMaximumFractionDigits(3);
            PaymentPrice.setText(n.format(payment.getAmount()));

        } else {
            amountseparator.setVisibility(View.GONE);
            AmountLayout.setVisibility(View.GONE);
        }
        if (payment.getService() != null) {
            Service_tx.setText(payment.getService().name);
        } else {
            service_separator.setVisibility(View.GONE);
            ServiceLayout.setVisibility(View.GONE);
        }
        if (payment.getBranch() != null) {
            Branch_tx.setText(payment.getBranch().name);
        } else {
            branch_separator.setVisibility(View.GONE);
            BranchLayout.setVisibility(View.GONE);
        }

        if (payment.getDescription() != null) {

            DescriptionPrice.setText(payment.getDescription());
        } else {
            DescriptionSeparator.setVisibility(View.GONE);
            DescriptionLayout.setVisibility(View.GONE);
        }
        // Whether the ticket row shows depends on the ticket id, but the text shown is the ticket
        // number.
        if (payment.getTicketId() != null) {
            Ticket_tx.setText(payment.getTicketNumber());
        } else {
            ticket_separator.setVisibility(View.GONE);
            TicketLayout.setVisibility(View.GONE);
        }
        if (payment.get_updated_at() != null) {
            // Uses the same 12-hour date pattern as the history list.
            Date_tx.setText(DateUtils.formatDate(payment.get_updated_at(), Constants.DATE_TIME_FORMAT_12H));
        } else {
            date_separator.setVisibility(View.GONE);
            DataLayout.setVisibility(View.GONE);

        }

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Reads the full screen width in pixels. The 40dp padding is converted to pixels
                // for the current density, so a 1080px screen at density 3.0 gives 1080 − 120 =
                // 960px.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                Resources r = PaymentInfoActivity.this.getResources();
                int widthPad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, r.getDisplayMetrics()));

                LinearLayout layout = findViewById(R.id.paymnetView);

                // This cast requires paymnetView's parent to be a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                params.width = width - widthPad;
                layout.setLayoutParams(params);

                // DataLayout receives the same LayoutParams instance, so both views now share the
                // reduced width.
                DataLayout.setLayoutParams(params);

                // Get root view
                View rootView = findViewById(R.id.paymnetView);

                // Measure and lay out the view so it has a size to draw into the bitmap
                rootView.measure(View.MeasureSpec.makeMeasureSpec(width - widthPad, View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
                // The height was measured as UNSPECIFIED, so the layout spans the full content
                // height even when it is taller than the screen. createBitmap needs the non-zero
                // width and height that layout assigns.
                rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());

                // Create the bitmap
                Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(),
                        rootView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Shifting by the negative scroll offsets makes the drawn content start at the
                // bitmap's origin.
                canvas.translate(-rootView.getScrollX(), -rootView.getScrollY());
                rootView.draw(canvas);


                try {
                    File cachePath = new File(getCacheDir(), "images");
                    cachePath.mkdirs(); // don't forget to make the directory
                    FileOutputStream stream = new FileOutputStream(cachePath + "/image.png"); // overwrites this image every time
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.close();
                } catch (Exception e) {

                }

                // This path must match the file written above and lie under a root configured for
                // the "co.lorlevan.skiplino.fileprovider" authority. Otherwise getUriForFile throws
                // IllegalArgumentException.
                File imagePath = new File(getCacheDir(), "images");
                File newFile = new File(imagePath, "image.png");
                // This resolves to the same images/image.png that was just written, now exposed as
                // a content URI instead of a file path.
                Uri contentUri = FileProvider.getUriForFile(PaymentInfoActivity.this, "co.lorlevan.skiplino.fileprovider", newFile);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                // The chooser asks the user to pick the receiving app each time, instead of using
                // a remembered default.
                startActivity(Intent.createChooser(shareIntent, "Share via..."));


            }


        });




    }


}
