/*
 * Retrofit declarations for the general customer endpoints: tickets, favourite branches, nearby
 * categories, popular companies, company themes and details, app and verification config, account
 * lookup, registration, verification and device installation. Each method only describes one HTTP
 * request. Retrofit builds the implementation, and the caller runs the returned Call and reads the
 * RestResponse wrapper around the typed data. Paths are relative to the base URL of the Retrofit
 * instance. Several methods share one endpoint and differ only in which query or form keys they
 * send, so the keys present are what tell the cases apart.
 */
package co.lorlevan.skiplino.CodeHelper.network;

import co.lorlevan.skiplino.Models.AppVersion;
import co.lorlevan.skiplino.Models.Branch;
import co.lorlevan.skiplino.Models.Category;
import co.lorlevan.skiplino.Models.Company;
import co.lorlevan.skiplino.Models.Customer;
import co.lorlevan.skiplino.Models.FindCustomer;
import co.lorlevan.skiplino.Models.RestResponse;
import co.lorlevan.skiplino.Models.Theme;
import co.lorlevan.skiplino.Models.Ticket;
import co.lorlevan.skiplino.Models.VerificationConfig;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SkiplinoApi {

    @POST("customers/accept-terms")
    Call<RestResponse<JSONObject>> acceptTerms();

    /**
     * Without limit the request carries only status and lang; the overload below adds a limit
     * query parameter.
     */
    @GET("customers/get-tickets-by-status")
    Call<RestResponse<List<Ticket>>> getTicketsByStatus(@Query("status") String status, @Query("lang") String lang);

    @GET("customers/get-tickets-by-status")
    Call<RestResponse<List<Ticket>>> getTicketsByStatus(@Query("status") String status, @Query("lang") String lang, @Query("limit") int limit);

    /**
     * The coordinates are primitives, so they are always sent, even when they are zero.
     */
    @GET("customers/get-favourite-branches-v3")
    Call<RestResponse<List<Branch>>> getFavouriteBranches(@Query("lat") double lat, @Query("lng") double lng, @Query("lang") String lang);

    @GET("customers/profile")
    Call<RestResponse<List<Customer>>> getCustomerProfile();

    /**
     * The arguments run lng then lat, the reverse of getFavouriteBranches, so values passed in
     * swapped order still compile.
     */
    @GET("branches/get-category-by-location-and-radius-v3")
    Call<RestResponse<List<Category>>> getNearbyBranchesByCategory(@Query("companyId") String companyId, @Query("lng") double lng, @Query("lat") double lat, @Query("radius") int radius, @Query("country") String appCountry);

    @GET("branches/get-popular")
    Call<RestResponse<List<Company>>> getPopularCompanies(@Query("companyId") String companyId, @Query("lng") double lng, @Query("lat") double lat, @Query("radius") int radius, @Query("country") String appCountry);

    /**
     * companyId is the only input; Retrofit drops a query parameter whose value is null.
     */
    @GET("themes/fetch-mobile-theme")
    Call<RestResponse<Theme>> getCompanyMobileTheme(@Query("companyId") String companyId);

    @POST("customers/delete-customer")
    Call<RestResponse<Customer>> deleteCustomer();

    @GET("companies/get")
    Call<RestResponse<Company>> getCompanyByID(@Query("_id") String id, @Query("lang") String lang, @Query("lng") double lng, @Query("lat") double lat, @Query("country") String country);

    @GET("api/app-config")
    Call<RestResponse<AppVersion>> getAppConfig(@Query("app") String appName);

    @GET("api/verification-config")
    Call<RestResponse<VerificationConfig>> getVerificationConfig();


    /**
     * Both find methods hit the same path; this one sends only authEmail and the next sends only
     * mobile.
     */
    @GET("customers/find")
    Call<RestResponse<FindCustomer>> findCustomerByEmail(@Query("authEmail") String authEmail);

    @GET("customers/find")
    Call<RestResponse<FindCustomer>> findCustomerByMobile(@Query("mobile") String mobile);



    /**
     * Every register and verify call sends a platform header fixed to android plus a recaptcha
     * header; Retrofit omits a header whose value is null.
     */
    @FormUrlEncoded
    @Headers("platform: android")
    @POST("customers/register-v3")
    Call<RestResponse<Customer>> registerCustomer(@Header("recaptcha") String recaptcha, @Field("mobile") String mobile, @Field("country") String country);

    /**
     * Same path as registerCustomer, with a branchId form field added to the mobile and country
     * fields.
     */
    @FormUrlEncoded
    @Headers("platform: android")
    @POST("customers/register-v3")
    Call<RestResponse<Customer>> registerCustomerByMobileForCompany(
                             @Header("recaptcha") String recaptcha
                            , @Field("mobile") String mobile, @Field("country") String branchCountry, @Field("branchId")
                            String branchId);

    /**
     * In this variant authEmail takes the place of mobile, so no mobile field is sent.
     */
    @FormUrlEncoded
    @Headers("platform: android")
    @POST("customers/register-v3")
    Call<RestResponse<Customer>> registerCustomerByEmailForCompany(@Header("recaptcha") String recaptcha,
                                                          @Field("authEmail") String authEmail,
                                                          @Field("country") String branchCountry,
                                                          @Field("branchId") String branchId);

    @FormUrlEncoded
    @Headers("platform: android")
    @POST("customers/register-v3")
    Call<RestResponse<Customer>> registerCustomerByEmail(@Header("recaptcha") String recaptcha,
                                                          @Field("authEmail") String email,
                                                          @Field("country") String country);


    /**
     * The email and mobile verify calls post the same code and method fields and differ only in
     * which identity key they send.
     */
    @FormUrlEncoded
    @Headers("platform: android")
    @POST("customers/verify-v3")
    Call<RestResponse<Customer>> verifyCustomerByEmail(@Header("recaptcha") String recaptcha, @Field("code") String code, @Field("authEmail") String authEmail, @Field("method") String method);

    @FormUrlEncoded
    @Headers("platform: android")
    @POST("customers/verify-v3")
    Call<RestResponse<Customer>> verifyCustomerByMobile(@Header("recaptcha") String recaptcha
            , @Field("code") String code, @Field("mobile") String mobile
            , @Field("method") String method);

    /**
     * Sends both authEmail and mobile; Retrofit leaves out a form field whose value is null, so
     * either one may be omitted.
     */
    @FormUrlEncoded
    @Headers("platform: android")
    @POST("customers/update-verify-method")
    Call<RestResponse<Customer>> updateVerifyMethod(@Header("recaptcha") String recaptcha, @Field("authEmail") String authEmail, @Field("mobile") String mobile, @Field("method") String verifyMethod);

    /**
     * Both FieldMaps are flattened into the same form body as the fixed fields, so a key that
     * appears in both maps is sent twice. Retrofit rejects a null map.
     */
    @FormUrlEncoded
    @POST("notifications/install")
    Call<RestResponse<JSONObject>> deviceInstallation(@Field("deviceType") String deviceType,
                                                      @Field("localeIdentifier") String localeIdentifier,
                                                      @Field("timeZone") String timeZone,
                                                      @Field("appIdentifier") String appIdentifier,
                                                      @Field("appName") String appName,
                                                      @Field("appVersionName") String appVersionName,
                                                      @Field("appVersionCode") String appVersionCode,
                                                      @Field("deviceToken") String deviceToken,
                                                      @FieldMap HashMap<String, String> placeInfosFields,
                                                      @FieldMap HashMap<String, String> customerInfosFields
                                                      );
}
