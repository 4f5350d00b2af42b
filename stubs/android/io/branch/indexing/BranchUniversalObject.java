// Stand-in for the Branch.io SDK's content object (io.branch.indexing.BranchUniversalObject): see io.branch.referral.Branch. Title, description, image and index modes feed Branch.io's link previews and search indexing, which need its servers; here they change nothing.
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

import java.util.Map;

public class BranchUniversalObject {
    public enum CONTENT_INDEX_MODE { PUBLIC, PRIVATE }

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE mode) {
        return this;
    }

    public BranchUniversalObject setLocalIndexMode(CONTENT_INDEX_MODE mode) {
        return this;
    }

    /** Hands the callback a link on the app's link domain whose query carries the link properties. */
    public void generateShortUrl(Context context, LinkProperties properties, Branch.BranchLinkCreateListener callback) {
        Uri.Builder link = new Uri.Builder().scheme("https").authority(Branch.LINK_DOMAIN).path("/");
        for (Map.Entry<String, String> param : properties.getParams().entrySet()) {
            link.appendQueryParameter(param.getKey(), param.getValue());
        }
        callback.onLinkCreate(link.build().toString(), null);
    }
}
