// Stands in for com.artifex.mupdfdemo.MuPDFPageAdapter (MuPDF Android viewer), which is not on
// Maven Central.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Gives one view per page of a MuPDFCore: an image of the page drawn at its size in points,
 * fitted into the reader.
 */
public class MuPDFPageAdapter extends BaseAdapter {
    private final Context mContext;
    private final MuPDFCore mCore;

    /**
     * The file picker support serves form fields, which these plain pages do not have.
     */
    public MuPDFPageAdapter(Context context, FilePicker.FilePickerSupport filePickerSupport, MuPDFCore core) {
        mContext = context;
        mCore = core;
    }

    @Override
    public int getCount() {
        return mCore.countPages();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView pageView;
        if (convertView instanceof ImageView) {
            pageView = (ImageView) convertView;
        } else {
            pageView = new ImageView(mContext);
            pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        PointF size = mCore.getPageSize(position);
        int width = (int) size.x;
        int height = (int) size.y;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCore.drawPage(bitmap, position, width, height, 0, 0, width, height, new MuPDFCore.Cookie());
        pageView.setImageBitmap(bitmap);
        return pageView;
    }
}
