/*
 * Application exception for an OAuth failure; code 101 gets a fixed description.
 */
package com.velvovik.cloud.exception;

import com.velvovik.library.exception.GKException;

public class OauthException extends GKException
{

    public static final int EXCEPTION_OAUTH = 101;

    public OauthException(int code)
    {

        super(code);
    }

    @Override
    public String getErrorDescription()
    {

        String msg;
        // Codes other than 101 fall back to GKException's description.
        switch (errorCode)
        {
            case EXCEPTION_OAUTH:
                msg = "chat oauth error";
                break;
            default:
                msg = super.getErrorDescription();
                break;

        }
        return msg;
    }
}
