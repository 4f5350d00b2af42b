/*
 * Reads a service's pre-booking settings; callers null-check booking options and the dialog first,
 * because this chain does not.
 */
package co.lorlevan.skiplino.Activities.Booking;

import co.lorlevan.skiplino.Models.Service;

public final class PreBookingStepLookup {
    public static Service.BookingOptions._Dialog.PreBookingStep m(Service service) {
        return service.getBookingOptions().getDialog().getPreBooking();
    }
}
