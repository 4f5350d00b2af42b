/*
 * Opens TicketActivity for the tapped ticket card. The ticket goes along as Gson JSON, with its
 * list position as a second extra.
 */
package co.lorlevan.skiplino.Activities.Main.Tickets;

import android.content.Intent;
import android.view.View;

import co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity.TicketActivity;
import co.lorlevan.skiplino.CodeHelper.Constants;
import co.lorlevan.skiplino.StaticData.ActiveTicketList;

class ItemClickListener implements View.OnClickListener{

    private final TicketAdapter adapter;
    private final int position;

    ItemClickListener(TicketAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The position was fixed when the row was bound, so the shared list is checked again here.
        // If the list is null, has shrunk, or holds null at that slot, the adapter redraws from
        // the current list instead of opening anything.
        if (ActiveTicketList.get() != null && ActiveTicketList.get().size() > position && ActiveTicketList.get().get(position) != null) {
            Intent ticketActivity = new Intent(adapter.context, TicketActivity.class);
            ticketActivity.putExtra("Ticket", Constants.gson.toJson(ActiveTicketList.get().get(position)));
            ticketActivity.putExtra("Ticket_position", position);
            adapter.context.startActivity(ticketActivity);
        } else {
            adapter.notifyDataSetChanged();
        }

    }
}
