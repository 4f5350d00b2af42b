/*
 * Base Retrofit callback for RestResponse bodies that handles shared work before handing off to a
 * subclass. onResponse stores the response and logs the customer out when an HTTP 200 body carries
 * status code 401. It then sends a non-null body to the abstract onResponse(Response, Call) and a
 * null body to onFailure, and onFinish runs once at the end of either path. The stored response
 * backs getBody, checkStatusCode and isEmptyResponse, so those give meaningful results only after
 * a response has arrived.
 */
package co.lorlevan.skiplino.CodeHelper.network;

import android.app.Activity;
import android.content.Context;

import co.lorlevan.skiplino.Models.Customer;
import co.lorlevan.skiplino.Models.RestResponse;

import com.orhanobut.logger.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class AuthCallBack<T extends RestResponse> implements Callback<T> {

    public Activity mActivity;
    public Context mContext;
    public Response<T> response;

    public AuthCallBack() {

        mActivity = null;
        mContext = null;
    }

    public AuthCallBack(Activity mActivity) {

        this.mActivity = mActivity;
        this.mContext = mActivity.getApplicationContext();
    }

    public AuthCallBack(Context mContext) {

        this.mActivity = null;
        this.mContext = mContext;

    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        this.response = response;
        RestResponse body = (RestResponse) response.body();


        // The Activity constructor also sets mContext, so a finishing or destroyed activity still
        // logs out through the second branch.
        if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed() && checkStatusCode(401)) {

            Customer.logout();

        }
        else if (mContext != null && checkStatusCode(401)) {

            Customer.logout();
        }

        if (body != null){
            onResponse(response, call);
        }
        else {

            onFailure(call, new NullPointerException("Empty response body."));
        }

        onFinish();

    }

    /**
     * A transport failure leaves response null, so on this path onFinish is run from here.
     */
    @Override
    public void onFailure(Call<T> call, Throwable t) {

        onFailure(t, call);
        // After a response with an empty body, onResponse calls onFinish itself.
        if (response == null) onFinish();

    }

    public void onFinish () {}

    public void onFailure(Throwable throwable, Call<T> call) {

        final String message = (throwable.getMessage() != null) ? throwable.getMessage() : "";
        Logger.e(throwable, message);
    }

    public abstract void onResponse(Response<T> response, Call<T> call);

    /**
     * Checks that the HTTP status is 200 and the body carries the given status code.
     *
     * @param code the expected status code of the response body
     *
     * @return true if both match
     */

    public boolean checkStatusCode(int code) {

        // Dereferences the stored response, so calling this before onResponse throws
        // NullPointerException.
        T body = response.body();
        return response.raw().code() == 200 && body != null && body.getStatusCode() == code;
    }

    public T getBody() {

       return response.body();

    }

    public boolean isEmptyResponse() {

        // Empty means no response, no body, or a body whose data is null; any exception while
        // reading the body also counts as empty.
        if (response != null) {
            try {
                RestResponse body = response.body();

                if (body != null) {

                    if (body.getData() != null) {

                        return false;
                    }
                }

            }
            catch (Exception e) {}
        }

        return true;
    }
}
