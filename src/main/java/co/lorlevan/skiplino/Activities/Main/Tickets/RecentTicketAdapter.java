/*
 * Shows the user's ticket history as rows read straight from the shared HistoryTicketList,
 * optionally capped by a row limit. Each bind loads the company cover, fills the status and names,
 * and chooses between a rate button and a rating bar from the ticket's status and feedback. The
 * book-again button is hidden when the branch forbids booking and restyled green with a video icon
 * when the service's virtual booking is active. The holder keeps the button's original look so
 * that recycled rows can be reset; book again starts BookingActivity, and rate opens the rating
 * dialog.
 */
package co.lorlevan.skiplino.Activities.Main.Tickets;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Activities.Booking.BookingActivity;
import co.lorlevan.skiplino.CodeHelper.OtherUtilises;
import co.lorlevan.skiplino.Dialogs.Dialogs;
import co.lorlevan.skiplino.Models.Ticket;
import co.lorlevan.skiplino.R;
import co.lorlevan.skiplino.StaticData.HistoryTicketList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class RecentTicketAdapter extends RecyclerView.Adapter {

	public Context context;
	/**
	 * Maximum number of rows to show; 0 means no limit.
	 */
	public int limit;

	public class ViewHolders extends RecyclerView.ViewHolder {
		public TextView ticketStatus;
		public RatingBar myRatingBar;
		public TextView BranchName;
		public ImageView thumbnail;
		public Button rate, book;
		/**
		 * Captured when the row is inflated and restored on every bind, so a row recycled from a
		 * virtual-booking ticket loses its green video styling.
		 */
		public Drawable bookBackground;
		public Drawable[] bookDrawables;
		public TextView CompanyName;
		public TextView ServiceName;

		public ViewHolders(View view) {
			super(view);
			ticketStatus = (TextView) view.findViewById(R.id.ticket_status);
			myRatingBar = (RatingBar) view.findViewById(R.id.myRatingBar);
			BranchName = (TextView) view.findViewById(R.id.BranchName);
			thumbnail = (ImageView) view.findViewById(R.id.image);
			rate = (Button) view.findViewById(R.id.rate);
			book = (Button) view.findViewById(R.id.btn_book_again);
			bookBackground = book.getBackground();
			bookDrawables = book.getCompoundDrawables();
			CompanyName = (TextView) view.findViewById(R.id.CompanyName);
			ServiceName = (TextView) view.findViewById(R.id.ServiceName);
		}
	}

	public RecentTicketAdapter(Context context, int limit) {
		this.context = context;
		this.limit = limit;
	}

	@Override
	public int getItemCount() {
		// Returns 0 for a null list, the full size when limit is 0, and otherwise the smaller of
		// size and limit; for example, 7 tickets with limit 3 give 3, and 2 tickets give 2.
		if (HistoryTicketList.get() != null) {
			if (limit == 0) {
				return HistoryTicketList.get().size();
			} else {
				if (HistoryTicketList.get().size() < limit) {
					return HistoryTicketList.get().size();
				} else
					return limit;
			}
		} else
			return 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		ViewHolders myHolder = (ViewHolders) holder;

		RequestOptions options = new RequestOptions()
				.placeholder(R.drawable.progress_animation)
				.error(R.drawable.thumbnail)
				.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
				.priority(Priority.HIGH)
				.dontAnimate()
				.dontTransform();

		// The cover falls back to a generic thumbnail, and AUTOMATIC lets Glide choose what to
		// keep in the disk cache.
		Glide.with(context).load(HistoryTicketList.get().get(position).getCompany().getCover()).apply(options)
				.into(myHolder.thumbnail);

		myHolder.ticketStatus.setText(HistoryTicketList.get().get(position).getStatus().toString(context));

		myHolder.ServiceName.setText(HistoryTicketList.get().get(position).getService().name);
		myHolder.BranchName.setText(HistoryTicketList.get().get(position).getBranch().name);
		myHolder.CompanyName.setText(HistoryTicketList.get().get(position).getCompany().name);

		// Check Ticket Status
		if (HistoryTicketList.get().get(position).getStatus().equals(Ticket.Status.DONE)) {
			// Check If Ticket has Feedback
			if (HistoryTicketList.get().get(position).getFeedback() != null) {
				// A finished ticket that already has feedback shows its stored rate on the rating
				// bar instead of the rate button.
				myHolder.rate.setVisibility(View.GONE);
				myHolder.myRatingBar.setVisibility(View.VISIBLE);
				myHolder.myRatingBar.setRating(HistoryTicketList.get().get(position).getFeedback().getRate());
			} else {
				// A finished ticket without feedback offers the rate button.
				myHolder.rate.setVisibility(View.VISIBLE);
				myHolder.myRatingBar.setVisibility(View.GONE);
			}
		} else {
			// For any other status, neither rating control is shown.
			myHolder.rate.setVisibility(View.GONE);
			myHolder.myRatingBar.setVisibility(View.GONE);
			myHolder.ticketStatus.setVisibility(View.VISIBLE);
		}

		// if the branch doesn't allow booking, hide the book again option
		myHolder.book.setVisibility(View.VISIBLE);
		// Visibility is reset first because rows are recycled; a null branch leaves the button
		// visible, and INVISIBLE keeps its space in the layout.
		if (HistoryTicketList.get().get(position).getBranch()!=null) {
			if (!HistoryTicketList.get().get(position).getBranch().isAllowBook()) {
				myHolder.book.setVisibility(View.INVISIBLE);
			}
		}

		// Only an active virtual booking option changes the button; otherwise it keeps its
		// default look.
		myHolder.book.setBackground(myHolder.bookBackground);
		myHolder.book.setCompoundDrawables(myHolder.bookDrawables[0], myHolder.bookDrawables[1],
				myHolder.bookDrawables[2], myHolder.bookDrawables[3]);
		// The icon goes on the reading-start side: right in RTL layouts, left otherwise.
		if(HistoryTicketList.get().get(position).getService().getBookingOptions().virtual != null){
			if(HistoryTicketList.get().get(position).getService().getBookingOptions().virtual.active){
				// Display on the button a video icon
				Drawable drawable = context.getResources().getDrawable(R.drawable.ic_video_camera);

				myHolder.book.setBackground(context.getDrawable(R.drawable.button_shape_green));

				if (OtherUtilises.checkRTL(context)) {
					drawable.setBounds(150, 0, 150, 0);
					myHolder.book.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
				}else{
					drawable.setBounds(150, 0, 150, 0);
					myHolder.book.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
				}
			}
		}

		// The listeners capture the bound position and re-read HistoryTicketList on click, so they
		// act on whatever ticket is at that index then. Book again sends the branch and company
		// data tagged "book_again", without the service or queue id that the search path sends.
		myHolder.book.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(context, BookingActivity.class);
				i.putExtra("Source", "book_again");
				i.putExtra("BranchID", HistoryTicketList.get().get(position).getBranch().id);
				i.putExtra("BranchName", HistoryTicketList.get().get(position).getBranch().name);
				i.putExtra("CompanyName", HistoryTicketList.get().get(position).getCompany().name);
				i.putExtra("CompanyLogo", HistoryTicketList.get().get(position).getCompany().getLogo());
				context.startActivity(i);
			}
		});

		myHolder.rate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new Dialogs(context).RateDialog(HistoryTicketList.get().get(position));
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself, while parent still
		// supplies the layout params.
		View itemView =
				LayoutInflater.from(context).inflate(R.layout.cell_recent_booking, parent, false);

		return new ViewHolders(itemView);
	}

}
