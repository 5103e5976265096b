/*
 * Holds the result of a request for one file. The constructors parse the bundle's "code" and
 * "response" themselves. A 200 reply becomes permission text and PropertyData, and any other reply
 * becomes an error code and message. The second constructor also keeps caller context (mount,
 * path, directory flag, action and an arbitrary object) so a caller can act on the result later,
 * and getFullPath normalises directory paths.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;
import android.text.TextUtils;

import com.velvovik.library.data.NetBaseData;

import org.json.JSONObject;

public class RedirectData extends NetBaseData
{
    public static final int ACTION_TYPE_VIEW = 0;
    public static final int ACTION_TYPE_REDIRECT = 1;

    private int mountId;
    private String propertyString;
    private PropertyData propertyData;
    private int dir;
    private String fullPath;
    private int action;
    private Object object;


    /**
     * Only the permission text and property data are filled here; mountId, dir, fullPath, action
     * and object keep their defaults.
     */
    public RedirectData(Bundle bundle){
        JSONObject object = null;
        int code = bundle.getInt("code");
        try{
            // A missing or malformed body leaves object null, so the error code falls back to the
            // HTTP code below.
            object = new JSONObject(bundle.getString("response"));
        }catch(Exception e){
        }

        if(object!=null){
            if(code == 200){
                setErrorCode(0);

                propertyString = object.optString("permisson");
                propertyData = PropertyData.createForFile(object);
            }else{
                setErrorCode(object.optInt("error_code"));
                setErrorMsg(object.optString("error_msg"));
            }
        }else{
            setErrorCode(code);
        }
    }

    public RedirectData(Bundle bundle,int mountId,String fullPath,int dir,int action,Object obj){
        JSONObject object = null;
        int code = bundle.getInt("code");
        try{
            object = new JSONObject(bundle.getString("response"));
        }catch(Exception e){
        }

        if(object!=null){
            if(code == 200){
                setErrorCode(0);

                propertyString = object.optString("permisson");
                propertyData = PropertyData.createForFile(object);

                // A null path argument takes the server's "fullpath" instead, and a non-null
                // argument wins even when the server sends a path.
                if(fullPath == null){
                    this.fullPath = object.optString("fullpath");
                }else{
                    this.fullPath = fullPath;
                }

            }else{
                setErrorCode(object.optInt("error_code"));
                setErrorMsg(object.optString("error_msg"));
            }
        }else{
            setErrorCode(code);
        }

        // These are stored for every outcome, including errors and unparsable bodies, whereas
        // fullPath is set only on a 200 reply with a JSON body.
        this.mountId = mountId;
        this.dir = dir;
        this.action = action;
        this.object = obj;
    }

    @Override
    public boolean parsejson(JSONObject jsonObject) {

        return true;
    }

    public int getMountId(){
        return mountId;
    }

    /**
     * For directories (dir 1) a trailing slash is added when missing: "a/b" becomes "a/b/", "a/b/"
     * is left as is, and a null or empty path is returned unchanged.
     */
    public String getFullPath(){
        if(dir == 1){
            if(!TextUtils.isEmpty(fullPath) && !fullPath.endsWith("/")){
                return fullPath+"/";
            }
        }

        return fullPath;
    }

    public int getDir(){
        return dir;
    }

    public String getPropertyString() {
        return propertyString;
    }

    public void setPropertyString(String propertyString) {
        this.propertyString = propertyString;
    }

    public PropertyData getPropertyData() {
        return propertyData;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public Object getObject() {
        return object;
    }
}
