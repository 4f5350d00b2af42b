/*
 * Shows a list of services as rows with service name, branch name and company logo, and makes each
 * row's booking button the entry point for booking. onCreateViewHolder inflates a row and
 * ViewHolders caches its views; onBindViewHolder fills them and attaches the click handler. A
 * click on a service with several queues opens a queue-selection dialog, and one with exactly one
 * queue starts BookingActivity directly. Anything else is reported through
 * OtherUtilises.nonCrashException instead of crashing.
 */
package co.lorlevan.skiplino.Activities.Main.Search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Activities.Booking.BookingActivity;
import co.lorlevan.skiplino.Activities.Main.MainActivity;
import co.lorlevan.skiplino.CodeHelper.OtherUtilises;
import co.lorlevan.skiplino.Dialogs.Dialogs;
import co.lorlevan.skiplino.Models.BaseModel;
import co.lorlevan.skiplino.Models.Service;
import co.lorlevan.skiplino.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ServiceSearchAdapter extends RecyclerView.Adapter {

	/**
	 * Used to inflate rows, start Glide requests, show dialogs and start activities; the click
	 * handler casts it to MainActivity, so it must be one.
	 */
	public Context context;
	/**
	 * Only the reference is stored, so getItemCount, every bind and every click read the caller's
	 * list as it is at that moment.
	 */
	public List<Service> ServiceList;

	public class ViewHolders extends RecyclerView.ViewHolder {
		public TextView BranchName;
		public TextView ServiceName;
		public ImageView CompanyLogo;
		public Button btn_booking;

		public ViewHolders(View view) {
			super(view);
			BranchName = (TextView) view.findViewById(R.id.BranchName);
			ServiceName = (TextView) view.findViewById(R.id.ServiceName);
			CompanyLogo = (ImageView) view.findViewById(R.id.CompanyLogo);
			btn_booking = (Button) view.findViewById(R.id.btn_booking);
		}
	}

	public ServiceSearchAdapter(Activity act, Context context, List<Service> ServiceList) {
		this.ServiceList = ServiceList;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return ServiceList.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final ViewHolders myHolder = (ViewHolders) holder;
		myHolder.ServiceName.setText(ServiceList.get(position).name);
		myHolder.BranchName.setText(ServiceList.get(position).getBranch().name);

		RequestOptions options = new RequestOptions()
				.centerCrop()
				.placeholder(R.drawable.progress_animation)
				.error(R.drawable.ic_skiplino_white)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.priority(Priority.HIGH)
				.dontAnimate()
				.dontTransform();

		// The logo is centre-cropped, with an animated placeholder while loading and the app
		// drawable on failure; ALL keeps both source and transformed images in the disk cache.
		Glide.with(context).load(ServiceList.get(position).getCompany().getLogo()).apply(options)
				.into(myHolder.CompanyLogo);

		myHolder.btn_booking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					OtherUtilises.hideSoftKeyboard((MainActivity) context);

					// The position was captured at bind time and the list may have changed since,
					// so this keeps the index in range and requires at least one queue before
					// booking.
					if (!ServiceList.isEmpty() && position < ServiceList.size() && !ServiceList.get(position).getQueues().isEmpty()) {

						if (ServiceList.get(position).getQueues().size() > 1) {
							// With more than one queue the user picks one, so the dialog receives
							// the whole service.
							new Dialogs(context).selectQueue(ServiceList.get(position));
						} else {
							// Exactly one queue means no choice is needed: its id goes straight to
							// BookingActivity with the request tagged as coming from "search".
							Intent i = new Intent(context, BookingActivity.class);
							i.putExtra("Source", "search");
							i.putExtra("BranchID", ServiceList.get(position).getBranch().id);
							i.putExtra("ServiceID", ServiceList.get(position).id);
							if (!ServiceList.get(position).getQueues().isEmpty()) {
								i.putExtra("QueueID", ((BaseModel) ServiceList.get(position).getQueues().get(0)).id);
							}
							i.putExtra("BranchName", ServiceList.get(position).getBranch().name);
							i.putExtra("CompanyName", ServiceList.get(position).getCompany().name);
							i.putExtra("CompanyLogo", ServiceList.get(position).getCompany().getLogo());
							context.startActivity(i);
						}
					} else {
						OtherUtilises.nonCrashException((MainActivity) context, null, "Service Search Error: On click event", null);
					}
				} catch (Exception e) {
					// Any exception here, such as a missing branch or company, is reported with
					// only its message.
					OtherUtilises.nonCrashException((MainActivity) context, new Exception(e.getMessage()), "Service Search Error: On click event", null);
				}
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView =
				LayoutInflater.from(context).inflate(R.layout.cell_service_search, parent, false);

		return new ViewHolders(itemView);
	}

}
