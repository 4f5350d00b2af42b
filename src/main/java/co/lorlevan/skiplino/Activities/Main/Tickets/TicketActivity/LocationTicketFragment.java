/*
 * Shows where or how a ticket is to be used, choosing one of three panels from the ticket's
 * service booking options: a virtual panel, a QR check-in code, or the physical branch with
 * navigation and ride buttons. newInstance stores the ticket as JSON in the fragment arguments,
 * and onCreateView reads it back before picking a panel, so the ticket must go in through
 * newInstance. If there are no arguments or the JSON yields no ticket, no panel visibility is
 * changed. For the scan case a JSON check-in payload is built and drawn as a bitmap. For the
 * physical case three click listeners build external links from the branch coordinates.
 */
package co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.lorlevan.skiplino.CodeHelper.Constants;
import co.lorlevan.skiplino.CodeHelper.LocationService;
import co.lorlevan.skiplino.Models.Ticket;
import co.lorlevan.skiplino.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

import net.glxn.qrgen.core.exception.QRGenerationException;

import org.json.JSONObject;

public class LocationTicketFragment extends Fragment{
    /**
     * The layouts and QR_code are bound in onCreateView; uber, careem and map are looked up only
     * in the physical-location branch, so they stay null in the other two cases.
     */
    public LinearLayout realLocationLayout,virtualLocationLayout,qrLayout,uber,careem,map;
    public Ticket ticket;
    public ImageView QR_code;

    public static LocationTicketFragment newInstance(Ticket ticket) {
        LocationTicketFragment fragment = new LocationTicketFragment();
        Bundle args = new Bundle();
        // The ticket travels as a JSON string under the key "Ticket", which onCreateView reads
        // with the same key, so the fragment works on an object rebuilt from that string rather
        // than on the caller's instance.
        args.putString("Ticket",Constants.gson.toJson(ticket));
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_location, container, false);
        realLocationLayout = (LinearLayout) view.findViewById(R.id.realLocationLayout);
        virtualLocationLayout = (LinearLayout) view.findViewById(R.id.virtualLocationLayout);
        QR_code = (ImageView) view.findViewById(R.id.QR_code);
        qrLayout = (LinearLayout) view.findViewById(R.id.qrLayout);
        // Without arguments, ticket keeps its field value, which is null on a fresh instance, and
        // the whole panel selection below is skipped.
        if (getArguments()!=null) {
            String json = getArguments().getString("Ticket");
            ticket = Constants.gson.fromJson(json,Ticket.class);
        }
        if (ticket!=null) {
            // Virtual is tested first, so when both virtual and scan are active only the virtual
            // panel is shown; each null check guards the next call in the chain.
            if (ticket.getService()!=null && ticket.getService().getBookingOptions()!=null && ticket.getService().getBookingOptions().virtual!=null && ticket.getService().getBookingOptions().virtual.active) {
                virtualLocationLayout.setVisibility(View.VISIBLE);
                realLocationLayout.setVisibility(View.GONE);
                qrLayout.setVisibility(View.GONE);
            }
            else  if (ticket.getService()!=null && ticket.getService().getBookingOptions()!=null && ticket.getService().getBookingOptions().scan!=null && ticket.getService().getBookingOptions().scan.active) {
                virtualLocationLayout.setVisibility(View.GONE);
                realLocationLayout.setVisibility(View.GONE);
                qrLayout.setVisibility(View.VISIBLE);
                // The payload holds ticketId, status "checkin", appointmentTime, a nested service
                // object with id and name, and duration only when appointment options exist; if a
                // put throws, q keeps the keys added before it.
                JSONObject q = new JSONObject();
                try {
                    JSONObject ds = new JSONObject();
                    ds.put("id",ticket.getService().id);
                    ds.put("name",ticket.getService().name);
                    q.put("ticketId",ticket.getId());
                    q.put("status","checkin");
                    if (ticket.getService().getBookingOptions().appointment!=null) q.put("duration",ticket.getService().getBookingOptions().appointment.duration);
                    q.put("appointmentTime",ticket.getTime());
                    q.put("service",ds);
                }
                catch (Exception e){

                }
                Bitmap bitmap = null;
                // The QR encodes the JSON text of q, e.g. {"ticketId":…,"status":"checkin",…}, not
                // the ticket object itself.
                String str = q.toString();
                Map<EncodeHintType, Object> hintMap = new HashMap<>();
                QRCodeWriter qrCodeWriter = new QRCodeWriter();
                int indigoInt = Color.parseColor("#323542");
                int whiteInt = Color.parseColor("#f0f0f0");
                try {
                    // An 800 by 800 matrix is requested, but the loop uses the width and height
                    // the writer actually returns.
                    BitMatrix result = qrCodeWriter.encode(str, BarcodeFormat.QR_CODE, 800, 800,hintMap);
                    int width = result.getWidth();
                    int height = result.getHeight();
                    // Pixels are stored row by row: pixel (x, y) sits at y * width + x, so with
                    // width 800 the pixel at (3, 2) is index 1603.
                    int[] pixels = new int[width * height];
                    for (int y = 0; y < height; y++) {
                        int offset = y * width;
                        for (int x = 0; x < width; x++) {
                            // Set modules are drawn in the dark colour and unset ones in the light
                            // grey, giving the code its two tones.
                            pixels[offset + x] = result.get(x, y) ? indigoInt : whiteInt;
                        }
                    }
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                } catch (WriterException e) {
                    // An encoding failure is rethrown wrapped in the library's
                    // QRGenerationException, so it leaves onCreateView instead of showing an empty
                    // image.
                    throw new QRGenerationException("Failed to create QR image from text due to underlying exception", e);
                }
                QR_code.setImageBitmap(bitmap);
            }
            else {
                // Chosen whenever neither virtual nor scan is active, including when the service
                // or its booking options are null.
                realLocationLayout.setVisibility(View.VISIBLE);
                virtualLocationLayout.setVisibility(View.GONE);
                qrLayout.setVisibility(View.GONE);
                uber= view.findViewById(R.id.uber);
                careem= view.findViewById(R.id.careem);
                map= view.findViewById(R.id.map);

                uber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PackageManager pm = getContext().getPackageManager();

                        try {
                            // getPackageInfo throws NameNotFoundException when the package is not
                            // installed, which sends control to the store fallback; its return
                            // value is not needed.
                            pm.getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);

                            // In String.format, %% yields a literal %, so the percent-encoded
                            // sequences in the link stay intact, while the three %s take the
                            // branch latitude, longitude and the Uri-encoded branch name.
                            Uri uri = Uri.parse(String.format("https://m.uber.com/ul/?client_id=YOUR_UBER_CLIENT_ID&" +
                                    "action=setPickup&pickup=my_location&dropoff&dropoff[latitude]=%s&dropoff[longitude]=%s&dropoff[nickname]=" +
                                    "%s&product_id=a1111c8c-c720-46c3-8534-2fcdd730040d&link_text=Component%%20team%%20roster&partner_deeplink=partner%%3A%%2F%%2Fteam%%2F9383", ticket.getBranch().getLocation().getLat(),ticket.getBranch().getLocation().getLng(),Uri.encode(ticket.getBranch().name)));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);

                        }
                        catch (PackageManager.NameNotFoundException e){
                            try {
                                // The market: link opens the store app; if nothing handles it,
                                // ActivityNotFoundException falls through to the web store page.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ubercab")));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ubercab")));
                            }

                        }
                        catch (Exception e){
                            // Reached for any other exception, for example from reading the branch
                            // location or starting the link.
                            Toast.makeText(getActivity(),"Unable to open uber",Toast.LENGTH_LONG).show();

                        }
                    }
                });

                map.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Destination is the branch latitude and longitude, and travelmode is
                            // whatever ticket.getTransportType() formats to through %s.
                            Uri gmmIntentUri = Uri.parse(String.format("https://www.google.com/maps/dir/?api=1&destination=%s,%s&travelmode=%s", ticket.getBranch().getLocation().getLat(),ticket.getBranch().getLocation().getLng(),ticket.getTransportType()));
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            startActivity(mapIntent);

                        }
                        catch (Exception e){
                            // Covers any exception, including no activity able to open the
                            // directions link.
                            Toast.makeText(getActivity(),"Please install a maps application",Toast.LENGTH_LONG).show();
                        }
                    }
                });
                careem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Pickup comes from the shared LocationService.userLocation and
                            // dropoff from the branch; the nickname is "company - branch",
                            // Uri-encoded so spaces and symbols survive in the link.
                            String URL = "careem://?&action=setPickup&pickup[latitude]="+ LocationService.userLocation.lat+"&pickup[longitude]=" +
                                    LocationService.userLocation.lng+
                                    "&dropoff[latitude]="+ticket.getBranch().getLocation().getLat()+"&dropoff[longitude]="+ticket.getBranch().getLocation().getLng()+
                                    "&dropoff[nickname]="+Uri.encode(ticket.getCompany().name+" - "+ticket.getBranch().name);

                            // The inner catch handles only a missing app by opening the store
                            // page; other exceptions, such as while building URL, reach the outer
                            // catch and its toast.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.careem.acma&hl=en")));
                            }
                        }
                        catch (Exception e){
                            Toast.makeText(getActivity(),"Unable to open careem",Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }
        }


        return view;
    }

}
