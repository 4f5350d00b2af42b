package co.lorlevan.skiplino.Activities.Booking;

import co.lorlevan.skiplino.Models.AvailableTime;
import co.lorlevan.skiplino.Models.GroupOfServices;
import co.lorlevan.skiplino.Models.Service;
import co.lorlevan.skiplino.Models.Ticket;

import java.util.Calendar;
import java.util.HashMap;

/**
 * The choices made so far in the booking wizard: queue, service, transport, date and time, the
 * custom field answers and whether the chosen slot is premium.
 */
public class bookingData {
    public GroupOfServices selectedQueue;
    public Service selectedService;
    public Ticket.TransportType SelectedTransportType = Ticket.TransportType.NOT_AVAILABLE;
    public Calendar selectedAppointmentDate;
    public AvailableTime selectedTime;
    public HashMap<String, String> ticketOptions = new HashMap<>();
    public boolean isPremium = false;
    public boolean isPremiumTicket = false;
}
