/*
 * Fluent setters only store the content fields for the log line; listing sends nothing anywhere
 * and ignores its context argument.
 */
package io.branch.indexing;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Branch SDK's content object; the indexing service can't be reached here.
 * Listing it logs the content under the tag "BranchSDK".
 */
public class BranchUniversalObject {
    public enum CONTENT_INDEX_MODE {
        PUBLIC,
        PRIVATE
    }

    private String mCanonicalIdentifier;
    private String mTitle;
    private String mDescription;
    private CONTENT_INDEX_MODE mIndexMode = CONTENT_INDEX_MODE.PUBLIC;

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        mCanonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        mTitle = title;
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        mDescription = description;
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE indexMode) {
        mIndexMode = indexMode;
        return this;
    }

    public void listOnGoogleSearch(Context context) {
        Log.i("BranchSDK", "listOnGoogleSearch " + mIndexMode + " " + mCanonicalIdentifier + " \"" + mTitle + "\" \"" + mDescription + "\"");
    }
}
