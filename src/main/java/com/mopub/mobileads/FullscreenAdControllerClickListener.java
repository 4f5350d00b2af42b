package com.mopub.mobileads;

import android.content.Intent;
import android.view.View;

import co.lorlevan.skiplino.Activities.Chat.ChatActivity;
import co.lorlevan.skiplino.Activities.VirtualCall.CallingActivity;
import co.lorlevan.skiplino.Models.Ticket;

/**
 * The call screen's chat button: opens the chat of the call's ticket, with the extras the ticket
 * screen's chat menu passes. ChatActivity reads the end-to-end keys from the ticket itself.
 */
public class FullscreenAdControllerClickListener implements View.OnClickListener {
    public CallingActivity activity;

    public FullscreenAdControllerClickListener(CallingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Ticket ticket = CallingActivity.VideoCallApiInstance.ticket;
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("ticketID", ticket.getId());
        intent.putExtra("Client_Token", ticket.getChat().getToken());
        intent.putExtra("ch_ID", ticket.getChat().getChannel());
        intent.putExtra("Company_logo", ticket.getCompany().getLogo());
        intent.putExtra("Company_name", ticket.getCompany().name);
        intent.putExtra("secure", ticket.getChat().isSecure());
        activity.startActivity(intent);
    }
}
