// Stand-in for the Branch.io SDK (io.branch.referral.Branch): the served SDK makes and reads links only through Branch.io's servers, which can't be had here. Links are made on the app's link domain and carry their parameters in the query; a session started with such a link answers them.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    /** The domain of the app's links; SplashActivity's VIEW intent filter in the manifest names the same host. */
    public static final String LINK_DOMAIN = "skiplino.example";

    private static Branch instance;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) instance = new Branch();
        return instance;
    }

    public static InitSessionBuilder sessionBuilder(Activity activity) {
        return new InitSessionBuilder();
    }

    public static class InitSessionBuilder {
        private BranchReferralInitListener callback;
        private Uri data;

        public InitSessionBuilder withCallback(BranchReferralInitListener callback) {
            this.callback = callback;
            return this;
        }

        public InitSessionBuilder withData(Uri data) {
            this.data = data;
            return this;
        }

        /** Answers the parameters of the link that opened the app; none when it was opened otherwise. */
        public void init() {
            JSONObject params = new JSONObject();
            if (data != null && LINK_DOMAIN.equals(data.getHost())) {
                try {
                    for (String name : data.getQueryParameterNames()) params.put(name, data.getQueryParameter(name));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (callback != null) callback.onInitFinished(params, null);
        }
    }
}
