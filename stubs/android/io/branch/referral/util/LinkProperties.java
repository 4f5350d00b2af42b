// Stand-in for the Branch.io SDK's link properties (io.branch.referral.util.LinkProperties): see io.branch.referral.Branch.
package io.branch.referral.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkProperties {
    /** Analytics tags (~channel, ~feature, ~campaign) and control parameters, in the order they were set. */
    private final Map<String, String> params = new LinkedHashMap<>();

    public LinkProperties setChannel(String channel) {
        params.put("~channel", channel);
        return this;
    }

    public LinkProperties setFeature(String feature) {
        params.put("~feature", feature);
        return this;
    }

    public LinkProperties setCampaign(String campaign) {
        params.put("~campaign", campaign);
        return this;
    }

    public LinkProperties addControlParameter(String key, String value) {
        params.put(key, value);
        return this;
    }

    /** What the link carries in its query. */
    public Map<String, String> getParams() {
        return params;
    }
}
