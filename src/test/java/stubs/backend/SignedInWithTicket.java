package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.TreeMap;

/**
 * Test support: what signing in and booking leave in the backend stand-in (jobs of their own), made directly so that a test of a
 * later job starts from there — a verified customer with a session, and a waiting ticket in the first service of the seed.
 */
public final class SignedInWithTicket {
    public final JsonObject customer;
    public final String ticketId;

    private SignedInWithTicket(JsonObject customer, String ticketId) {
        this.customer = customer;
        this.ticketId = ticketId;
    }

    public static SignedInWithTicket create(String mobile) {
        synchronized (BackendStub.class) {
            String token = BackendStub.hex(32);
            JsonObject c = BackendStub.jo("_id", BackendStub.hex(12), "mobile", mobile, "verified", true, "emailVerified", false,
                    "verificationMethod", "sms", "_created_at", BackendStub.iso(BackendStub.now()), "token", token);
            BackendStub.customers.put(BackendStub.id(c), c);
            BackendStub.tokens.put(token, BackendStub.id(c));
            JsonObject s = BackendStub.services.values().iterator().next(), branch = BackendStub.branchOf(s);
            JsonObject t = BackendStub.jo("_id", BackendStub.hex(12), "customerId", BackendStub.id(c), "serviceId", BackendStub.id(s),
                    "queueId", BackendStub.parent.get(BackendStub.id(s)), "branchId", BackendStub.id(branch),
                    "time", BackendStub.iso(BackendStub.now() + 3_600_000), "_created_at", BackendStub.iso(BackendStub.now()), "ticketNumber", "T001",
                    "transportType", "N/A", "isAppointment", false, "options", BackendStub.GSON.toJsonTree(new TreeMap<>()),
                    "timeChanges", 0, "log", new JsonArray());
            BackendStub.setStatus(t, "waiting", "book");
            BackendStub.tickets.put(BackendStub.id(t), t);
            return new SignedInWithTicket(c, BackendStub.id(t));
        }
    }
}
