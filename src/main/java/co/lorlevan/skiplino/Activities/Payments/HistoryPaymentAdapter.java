/*
 * Lists payments as rows built from cell_history_payment. onCreateViewHolder inflates a row and
 * wraps it in ViewHolders, and onBindViewHolder fills that row's views from the payment at the
 * given position. Tapping a row turns that payment into JSON with Constants.gson and opens
 * PaymentInfoActivity with the JSON in the "payment" extra. The adapter keeps the list it is given
 * by reference and reads it on every count and bind.
 */
package co.lorlevan.skiplino.Activities.Payments;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.CodeHelper.Constants;
import co.lorlevan.skiplino.CodeHelper.utils.DateUtils;
import co.lorlevan.skiplino.Models.Payments;
import co.lorlevan.skiplino.R;

import com.bumptech.glide.Glide;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Extends the raw RecyclerView.Adapter, so bind receives a plain ViewHolder and must cast it to
 * ViewHolders itself.
 */
public class HistoryPaymentAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<Payments> paymentsArrayList;
    public HistoryPaymentAdapter(Context mContext, List<Payments> lst) {
        this.context = mContext;
        this.paymentsArrayList = lst;
    }
    @Override
    public int getItemCount() {

        // The row count follows the held list directly, so the list must not be null.
        return paymentsArrayList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // This cast holds because onCreateViewHolder only ever returns ViewHolders.
        ViewHolders vHld=(ViewHolders)holder;


        // The status object renders its own text and is given the adapter's context to do so.
        vHld.Status.setText(paymentsArrayList.get(position).getStatus().toString(context));

        if (paymentsArrayList.get(position).getService() != null) {
            vHld.ServiceName.setText(paymentsArrayList.get(position).getService().name);
        }
        if (paymentsArrayList.get(position).get_updated_at() != null) {
            String date = DateUtils.formatDate(paymentsArrayList.get(position).get_updated_at(), Constants.DATE_TIME_FORMAT_12H);
            // formatDate can return null, and that case is shown as an empty date instead.
            if (date == null) {
                date = "";
            }

            vHld.Date.setText(date);
        }
        if (paymentsArrayList.get(position).getCurrency() != null) {
            Log.e("rwar", paymentsArrayList.get(position).getCurrency());
            // The device locale controls the symbols and grouping, while the payment's code picks
            // the currency. Currency.getInstance throws IllegalArgumentException for a code it
            // does not recognise.
            NumberFormat n = NumberFormat.getCurrencyInstance(Locale.getDefault());
            Currency currency = Currency.getInstance(paymentsArrayList.get(position).getCurrency());
            n.setCurrency(currency);
            // Allows up to three decimals, so an amount of 1.23456 prints as 1.235 plus the
            // currency sign.
            n.setMaximumFractionDigits(3);
            vHld.Price.setText(n.format(paymentsArrayList.get(position).getAmount()));

        }
        // The logo URL is built from the company id, so company id 42 loads
        // ".../companies/42.png".
        Glide.with(context).load("https://assets.example/companies/" + paymentsArrayList.get(position).getCompany().id + ".png").into(vHld.CompanyLogo);

        // The listener captures the position the row had when it was bound.
        vHld.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,PaymentInfoActivity.class);
                // The whole payment travels as a JSON string, and PaymentInfoActivity parses it
                // back with the same gson instance.
                intent.putExtra("payment", Constants.gson.toJson(paymentsArrayList.get(position)));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View mainGroup = mInflater.inflate(R.layout.cell_history_payment, parent, false);
        ViewHolders listHolder = new ViewHolders(mainGroup);
        return listHolder;
    }
    /**
     * Looks up the five row views once per inflated row, so binds can reuse them without calling
     * findViewById again.
     */
    public class ViewHolders extends RecyclerView.ViewHolder {
        public TextView ServiceName,Price, Date, Status;
        public ImageView CompanyLogo;

        public ViewHolders(View v) {
            super(v);
            Price = v.findViewById(R.id.Price);
            Status = v.findViewById(R.id.Status);
            Date = v.findViewById(R.id.Date);
            ServiceName = v.findViewById(R.id.ServiceName);
            CompanyLogo = v.findViewById(R.id.CompanyLogo);

        }
    }
}
