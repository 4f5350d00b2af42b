/*
 * Retrofit declarations for signed-in customer actions. These cover profile updates, payments,
 * countries, tickets (booking, cancelling, feedback, rescheduling, check-in and payment start),
 * service availability and options, branch and company details, favourites, the chat token,
 * purchase verification and file download. Each method describes one request; the caller executes
 * the Call and reads the RestResponse wrapper, which several write endpoints return raw with no
 * typed data. Form endpoints send url-encoded fields, bookTicket and verifyPurchase send a JSON
 * body, and updateCustomerImage sends multipart.
 */
package co.lorlevan.skiplino.CodeHelper.network;

import co.lorlevan.skiplino.Models.AvailableTime;
import co.lorlevan.skiplino.Models.BookRequest;
import co.lorlevan.skiplino.Models.Branch;
import co.lorlevan.skiplino.Models.Chat;
import co.lorlevan.skiplino.Models.Company;
import co.lorlevan.skiplino.Models.Country;
import co.lorlevan.skiplino.Models.Customer;
import co.lorlevan.skiplino.Models.GroupOfServices;
import co.lorlevan.skiplino.Models.Payments;
import co.lorlevan.skiplino.Models.PopularTimes;
import co.lorlevan.skiplino.Models.RestResponse;
import co.lorlevan.skiplino.Models.Service;
import co.lorlevan.skiplino.Models.Ticket;
import co.lorlevan.skiplino.Models.VerificationConfig;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface SkiplinoCustomerApi {

    /**
     * Same path as updateCustomerProfile but sent as multipart, carrying only the image part.
     */
    @Multipart
    @POST("customers/update")
    Call<RestResponse<List<Customer>>> updateCustomerImage(@Part MultipartBody.Part image);

    /**
     * A null argument is left out of the form, so only the non-null values among the five fields
     * are sent.
     */
    @FormUrlEncoded
    @POST("customers/update")
    Call<RestResponse<List<Customer>>> updateCustomerProfile(@Field("name") String name, @Field("email") String email, @Field("birthDate") String birthDate, @Field("gender") String gender, @Field("socialMethod") String socialMethod);

    @GET("customers/get-payments")
    Call<RestResponse<List<Payments>>> getPayments();

    @GET("companies/get-by-country")
    Call<RestResponse<List<Country>>> getCountries();

    /**
     * These two mirror the getTicketsByStatus overloads in SkiplinoApi, with the same path and
     * query keys.
     */
    @GET("customers/get-tickets-by-status")
    Call<RestResponse<List<Ticket>>> getTicketsByStatus(@Query("status") String status, @Query("lang") String lang);

    @GET("customers/get-tickets-by-status")
    Call<RestResponse<List<Ticket>>> getTicketsByStatus(@Query("status") String status, @Query("lang") String lang, @Query("limit") int limit);

    @GET("customers/get-secure-chat-token")
    Call<RestResponse<Chat>> getSecureChatToken();

    /**
     * Unlike the SkiplinoApi version, this one adds a branchId query parameter.
     */
    @GET("api/verification-config")
    Call<RestResponse<VerificationConfig>> getVerificationConfig(@Query("branchId") String branchId);

    /**
     * The configured converter serializes BookRequest into the body, and the header states the
     * JSON content type explicitly.
     */
    @Headers("Content-Type: application/json")
    @POST("tickets/book-appointment")
    Call<RestResponse<List<Ticket>>> bookTicket(@Body BookRequest provider);

    /**
     * Returns a raw RestResponse, so the caller gets status fields with no typed data.
     */
    @FormUrlEncoded
    @POST("tickets/cancel")
    Call<RestResponse> cancelTicket(@Field("_id") String id, @Field("companyId") String companyId);

    /**
     * Keys are sent literally as feedback[rate] and feedback[text], URL-encoded like any other
     * form name; rate is an int and is always present.
     */
    @FormUrlEncoded
    @POST("tickets/feedback")
    Call<RestResponse> sendFeedback(@Field("_id") String id, @Field("companyId") String companyId, @Field("feedback[rate]") int rate, @Field("feedback[text]") String text);

    @GET("customers/get-ticket")
    Call<RestResponse<Ticket>> geTicket(@Query("_id") String id, @Query("lang") String lang);

    /**
     * bookingDate and transportType are plain strings passed through unchanged, so their format is
     * set by the caller.
     */
    @GET("services/get-available-time-list")
    Call<RestResponse<List<AvailableTime>>> getServiceAvailableTime(@Query("_id") String id,
                                                                    @Query("lat") double lat,
                                                                    @Query("lng") double lng,
                                                                    @Query("bookingDate") String bookingDate,
                                                                    @Query("transportType") String transportType);

    /**
     * Variant for an existing ticket that adds ticketId and companyId ahead of the same service
     * and location keys.
     */
    @GET("services/get-available-time-list-for-change-time")
    Call<RestResponse<List<AvailableTime>>> getServiceAvailableTimeForTicket(@Query("ticketId") String ticketId,
                                                                      @Query("companyId") String companyId,
                                                                     @Query("_id") String id,
                                                                     @Query("lat") double lat,
                                                                     @Query("lng") double lng,
                                                                     @Query("bookingDate") String bookingDate,
                                                                     @Query("transportType") String transportType);

    /**
     * The catalog map is flattened into form fields beside serviceId. skipPreValidation is a boxed
     * Boolean, so null leaves it out rather than sending false.
     */
    @FormUrlEncoded
    @POST("services/verify-service-options")
    Call<RestResponse> verifyServiceOptions(@Field("serviceId") String serviceId, @FieldMap Map<String, String> catalog, @Field("skipPreValidation") Boolean refresh);

    @GET("groups/get-by-branch")
    Call<RestResponse<List<GroupOfServices>>> getGroupsFromBranch(@Query("branchId") String branchId, @Query("lang") String lang);

    /**
     * The _id field takes the argument named accountId, and the coordinates run lng then lat; time
     * carries the new slot as a string.
     */
    @FormUrlEncoded
    @POST("tickets/change-time")
    Call<RestResponse<List<Ticket>>> updateTicketTime(@Field("_id") String accountId,
                                                      @Field("lng") double lng,
                                                      @Field("lat") double lat,
                                                      @Field("companyId") String companyId,
                                                      @Field("time") String date);

    /**
     * radius is a String here, while the SkiplinoApi branch lookups take an int.
     */
    @GET("services/get-service-by-location-and-radius")
    Call<RestResponse<List<Service>>> getServiceByLocationAndRadius(@Query("lng") double lng, @Query("lat") double lat, @Query("radius") String radius, @Query("country") String country, @Query("name") String name, @Query("lang") String lang);

    @GET("companies/get")
    Call<RestResponse<Company>> getCompanyByID(@Query("_id") String id, @Query("lang") String lang, @Query("lng") double lng, @Query("lat") double lat, @Query("country") String country);

    @GET("branches/get")
    Call<RestResponse<Branch>> getBranchByID(@Query("_id") String id, @Query("lang") String lang, @Query("lng") double lng, @Query("lat") double lat, @Query("country") String country);

    /**
     * Adding and removing a favourite both post the single branchId field and return raw
     * responses.
     */
    @FormUrlEncoded
    @POST("customers/add-favourite-branch")
    Call<RestResponse> addFavouriteBranch(@Field("branchId") String branchId);

    @FormUrlEncoded
    @POST("customers/remove-favourite-branch")
    Call<RestResponse> removeFavouriteBranch(@Field("branchId") String branchId);

    /**
     * The body is a Gson JsonObject passed to the converter as built, and the result is typed as
     * Customer.Subscription.
     */
    @POST("customers/verify-purchase")
    Call<RestResponse<Customer.Subscription>> verifyPurchase(@Body JsonObject body);

    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    /**
     * checkedIn is a boolean form field, sent as true or false, alongside the ticket, company,
     * branch and position fields.
     */
    @FormUrlEncoded
    @POST("tickets/customer-branch-check-in")
    Call<RestResponse<Ticket>> branchCheckIn(
            @Field("checkedIn") boolean isCheckedIn,
            @Field("ticketId") String ticketId,
            @Field("companyId") String companyId,
            @Field("branchId") String branchId,
            @Field("lng") double lng,
            @Field("lat") double lat
            );

    @GET("branches/get-popular-times")
    Call<RestResponse<List<PopularTimes>>> getPopularTime(@Query("_id") String id);

    /**
     * Posts companyId, ticketId and requestId as form fields and returns a Ticket in the wrapper.
     */
    @FormUrlEncoded
    @POST("payments/init-mobile-payment")
    Call<RestResponse<Ticket>> initPayment(@Field("companyId") String companyId,
                                                 @Field("ticketId") String ticketId,
                                                 @Field("requestId") String requestId);
}
