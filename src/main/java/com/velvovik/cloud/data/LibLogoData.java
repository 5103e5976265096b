/*
 * Holds one library logo choice with its url, description and value, either parsed from JSON or
 * built directly. It exposes the url as an image of type LIBRARY through ImageLoadAble.
 */
package com.velvovik.cloud.data;

import com.velvovik.library.data.ImageLoadAble;
import com.velvovik.library.data.NetBaseData;

import org.json.JSONObject;

public class LibLogoData extends NetBaseData implements ImageLoadAble{

    private static final String KEY_URL = "url";
    private static final String KEY_DESC = "description";
    private static final String KEY_VALUE = "value";

    private String url;
    private String value;
    private String description;

    /**
     * Returns null for null input; LibLogoListData relies on this to skip elements that are not
     * objects.
     */
    public static LibLogoData create(JSONObject json){
        if(json ==null)return null;
        LibLogoData data = new LibLogoData();
        data.parsejson(json);
        return data;
    }

    public LibLogoData(){

    }

    /**
     * The parameters come in the order url, description, value, which differs from the field
     * order, so callers must pass description second.
     */
    public LibLogoData(String url,String description,String value){
        this.url = url;
        this.value = value;
        this.description = description;

    }

    @Override
    public boolean parsejson(JSONObject json) {
        // optString gives "" for missing keys, so parsed fields are never null, unlike the
        // no-argument constructor, which leaves them null.
        setUrl(json.optString(KEY_URL));
        setDescription(json.optString(KEY_DESC));
        setValue(json.optString(KEY_VALUE));
        return true;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public ImageType getAvatarType() {
        return ImageType.LIBRARY;
    }

    @Override
    public String getAvatarUrl() {
        return getUrl();
    }
}
