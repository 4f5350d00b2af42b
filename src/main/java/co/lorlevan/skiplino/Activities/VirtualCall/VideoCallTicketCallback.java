package co.lorlevan.skiplino.Activities.VirtualCall;

import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack;
import co.lorlevan.skiplino.Models.RestResponse;
import co.lorlevan.skiplino.Models.Ticket;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The call's ticket (GET customers/get-ticket): kept in the VideoCallAPI and handed to the call
 * screen's listener, which shows the sponsor or timer and the chat button.
 */
public class VideoCallTicketCallback extends AuthCallBack<RestResponse<Ticket>> {
    public VideoCallAPI api;
    public CallingActivity activity;

    public VideoCallTicketCallback(VideoCallAPI api, CallingActivity activity) {
        super(activity);
        this.api = api;
        this.activity = activity;
    }

    @Override
    public void onResponse(Response<RestResponse<Ticket>> response, Call<RestResponse<Ticket>> call) {
        if (checkStatusCode(200) && !isEmptyResponse()) {
            api.ticket = getBody().getData();
            if (api.APIListener != null && !activity.isFinishing() && !activity.isDestroyed()) {
                api.APIListener.onTicketReady(api.ticket);
            }
        }
    }
}
