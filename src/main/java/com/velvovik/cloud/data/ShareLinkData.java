/*
 * Carries a share link read from a response, together with the requested share action and the file
 * it belongs to; the caller supplies the action and file, not the response.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import org.json.JSONObject;

public class ShareLinkData extends NetBaseData {
    /**
     * Action codes stored in shareLinkActionType; create records the passed value without checking
     * it against these.
     */
    public static final int SHARE_LINK_ACTION_COPY = 1;
    public static final int SHARE_LINK_ACTION_SMS = 2;
    public static final int SHARE_LINK_ACTION_EMAIL = 3;
    public static final int SHARE_LINK_ACTION_SHARE_TO_WX_SESSION = 4;
    public static final int SHARE_LINK_ACTION_SHARE_TO_WX_TIMELINE = 5;
    public static final int SHARE_LINK_ACTION_SHARE_TO_QQ = 8;

    private String link;
    private int shareLinkActionType;
    private FileData fileData;

    /**
     * The bundle is parsed first, then the action type and file are set, so both are present
     * whatever the response held.
     */
    public static ShareLinkData create(Bundle bundle, int shareLinkActionType, FileData fileData) {
        ShareLinkData data = new ShareLinkData();
        data.parseFromBundle(bundle);
        data.shareLinkActionType = shareLinkActionType;
        data.fileData = fileData;
        return data;
    }

    @Override
    public boolean parsejson(JSONObject object) {
        // A missing "link" gives an empty string.
        link = object.optString("link");
        return true;
    }

    public String getLink() {
        return link;
    }

    public int getShareLinkActionType() {
        return shareLinkActionType;
    }

    public FileData getFileData() {
        return fileData;
    }

}
