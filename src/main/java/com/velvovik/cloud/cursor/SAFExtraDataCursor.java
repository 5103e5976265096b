/*
 * A MatrixCursor that can carry a Bundle of DocumentsContract extras (error, info or loading
 * state) for a Storage Access Framework provider. getExtras returns that bundle once one of the
 * setters has created it and otherwise falls back to the base cursor's extras.
 */
package com.velvovik.cloud.cursor;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.DocumentsContract;

public class SAFExtraDataCursor extends MatrixCursor{
    /**
     * Null until the first setter runs; each setter creates it only when it is still null.
     */
    private Bundle mExtras;

    public SAFExtraDataCursor(String[] columns) {
        super(columns);
    }

    public SAFExtraDataCursor(String[] columnNames, int initialCapacity) {
        super(columnNames, initialCapacity);
    }

    @Override
    public Bundle getExtras() {
        return mExtras == null ? super.getExtras() : mExtras;
    }


    /**
     * Only the first call to any of the three setters stores its value; later calls find mExtras
     * set and change nothing, so an error cannot be added after info or loading was set.
     */
    public void setErrorInformation(String errorInfo){
        if(mExtras == null){
            mExtras = new Bundle();
            mExtras.putString(DocumentsContract.EXTRA_ERROR, errorInfo);
        }
    }

    public void setInformation(String info){
        if(mExtras == null){
            mExtras = new Bundle();
            mExtras.putString(DocumentsContract.EXTRA_INFO, info);
        }
    }

    public void setIsLoading(boolean isLoading){
        if(mExtras == null){
            mExtras = new Bundle();
            mExtras.putBoolean(DocumentsContract.EXTRA_LOADING, isLoading);
        }
    }
}
