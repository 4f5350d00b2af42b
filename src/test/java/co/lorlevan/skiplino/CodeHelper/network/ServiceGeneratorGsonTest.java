/*
 * Reads a two-ticket RestResponse sample through the Gson instance from ServiceGenerator's
 * companion and checks how each nested part comes out: the envelope's status code, the ticket's
 * statusCode strings as Ticket.Status values, the company and calculated objects, the log entries,
 * and the user's desk in both of the shapes it can arrive in.
 */
package co.lorlevan.skiplino.CodeHelper.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import co.lorlevan.skiplino.Models.RestResponse;
import co.lorlevan.skiplino.Models.Ticket;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The backend's RestResponse shape, read by the Gson that every Retrofit call of the app uses. */
@RunWith(RobolectricTestRunner.class)
public class ServiceGeneratorGsonTest {

    @Test
    public void readsTicketListAsTheScreensReadIt() {
        String json = "{\"msg\":\"ok\",\"statusCode\":200,\"data\":["
                + "{\"_id\":\"t1\",\"statusCode\":\"no-show\",\"ticketNumber\":\"A12\",\"company\":{\"_id\":\"c1\",\"name\":\"Bank\"},"
                + "\"user\":{\"_id\":\"u1\",\"name\":\"Agent\",\"desk\":\"d7\"},\"calculated\":{\"waitingTime\":300},"
                + "\"log\":[{\"code\":\"called\",\"at\":\"2026-12-17T10:00:00.000Z\"}]},"
                + "{\"_id\":\"t2\",\"statusCode\":\"called\",\"user\":{\"desk\":{\"_id\":\"d1\",\"name\":\"Desk 1\"}}}]}";
        // The anonymous TypeToken subclass keeps the full generic type RestResponse<List<Ticket>>,
        // so Gson builds Ticket objects inside the list rather than plain maps.
        Type type = new TypeToken<RestResponse<List<Ticket>>>() {}.getType();
        RestResponse<List<Ticket>> response = ServiceGenerator.Companion.getGson().fromJson(json, type);

        assertEquals(200, response.getStatusCode());
        Ticket first = response.getData().get(0);
        // The JSON field is named statusCode but is read through getStatus; the string "no-show"
        // has to come back as the enum value NO_SHOW, and the log entry's code below goes through
        // the same mapping.
        assertEquals(Ticket.Status.NO_SHOW, first.getStatus());
        assertEquals("c1", first.getCompany().id);
        assertEquals(300, first.getCalculated().getWaitingTime());
        assertEquals(Ticket.Status.CALLED, first.getLog().get(0).getCode());
        // A desk sent as a bare id string reads as no desk; a desk object reads whole.
        assertNull(first.getUser().getDesk());
        // The second ticket carries only a user with a desk object, so this checks that a ticket
        // with no company, number or log still reads.
        assertEquals("Desk 1", response.getData().get(1).getUser().getDesk().name);
    }
}
