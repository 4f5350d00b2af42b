/*
 * Shows the user's past tickets in a vertical list. The adapter is created here, and the activity
 * observes the shared HistoryTicketList LiveData to decide whether the list is shown. On each
 * change it reads HistoryTicketList.get() rather than the callback argument, hiding the list when
 * that is null or empty and otherwise refreshing the adapter and showing it.
 */
package co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Activities.BaseActivity;
import co.lorlevan.skiplino.Activities.Main.Tickets.HistoryTicketAdapter;
import co.lorlevan.skiplino.CodeHelper.Toolbar;
import co.lorlevan.skiplino.Models.Ticket;
import co.lorlevan.skiplino.R;
import co.lorlevan.skiplino.StaticData.HistoryTicketList;

import java.util.List;

public class TicketHistoryActivity extends BaseActivity {

    public RecyclerView HistoryTicketRecyclerView;
    public HistoryTicketAdapter historyTicketAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_history);
        toolbar=new Toolbar(findViewById(android.R.id.content),this);
        toolbar.setEmptyToolbar(getResources().getString(R.string.PastTicket));
        HistoryTicketRecyclerView=(RecyclerView) findViewById(R.id.HistoryTicketRecyclerView);

        // The adapter receives no list here; the activity only tells it to refresh when
        // HistoryTicketList changes.
        historyTicketAdapter=new HistoryTicketAdapter(this,0,true);
        HistoryTicketRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        HistoryTicketRecyclerView.setAdapter(historyTicketAdapter);
        // Observing with the activity as lifecycle owner delivers changes only while it is started
        // and drops the observer when it is destroyed.
        HistoryTicketList.list.observe(this, new Observer<List<Ticket>>() {
            @Override
            public void onChanged(List<Ticket> tt) {
                // Null and empty both hide the list without notifying the adapter; only a
                // non-empty list triggers a refresh and makes the list visible.
                if(HistoryTicketList.get()==null){
                    HistoryTicketRecyclerView.setVisibility(View.GONE);
                }else if(HistoryTicketList.get().isEmpty()){
                    HistoryTicketRecyclerView.setVisibility(View.GONE);
                }else {
                    historyTicketAdapter.notifyDataSetChanged();
                    HistoryTicketRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
