package com.velvovik.library.imagepicker;

import com.velvovik.library.data.ImageItem;
import com.velvovik.library.loader.GlideImageLoader;

import java.util.ArrayList;

/**
 * Options and current selection of the photo picker (ImageGridActivity). Callers set the options
 * on the single instance and then start the picker. clear() drops the selection only.
 */
public class ImagePicker {

    private static ImagePicker sInstance;

    private GlideImageLoader mImageLoader;
    private boolean mMultiMode = true;
    private boolean mShowCamera = true;
    private boolean mShowVideoFolder;
    private boolean mHaveTakeVideo;
    private boolean mCrop;
    private boolean mHideAllPick;
    private int mSelectLimit;
    private final ArrayList<ImageItem> mSelectedImages = new ArrayList<>();

    private ImagePicker() {
    }

    public static synchronized ImagePicker getInstance() {
        if (sInstance == null) {
            sInstance = new ImagePicker();
        }
        return sInstance;
    }

    public void clear() {
        mSelectedImages.clear();
    }

    public void setImageLoader(GlideImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    /**
     * The loader set by the caller, or a new one when none was set.
     */
    public GlideImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new GlideImageLoader();
        }
        return mImageLoader;
    }

    public void setMultiMode(boolean multiMode) {
        mMultiMode = multiMode;
    }

    public boolean isMultiMode() {
        return mMultiMode;
    }

    /** Whether the first grid cell opens the camera. */
    public void setShowCamera(boolean showCamera) {
        mShowCamera = showCamera;
    }

    public boolean isShowCamera() {
        return mShowCamera;
    }

    /** Whether videos are listed too (and can be picked one at a time). */
    public void setShowVideoFolder(boolean showVideoFolder) {
        mShowVideoFolder = showVideoFolder;
    }

    public boolean isShowVideoFolder() {
        return mShowVideoFolder;
    }

    /** Whether the camera cell can also record a video. */
    public void setHaveTakeVideo(boolean haveTakeVideo) {
        mHaveTakeVideo = haveTakeVideo;
    }

    public boolean isHaveTakeVideo() {
        return mHaveTakeVideo;
    }

    /** Whether a single picked image is cut to its centre square before it is returned. */
    public void setCrop(boolean crop) {
        mCrop = crop;
    }

    public boolean isCrop() {
        return mCrop;
    }

    /** Whether the "select all" action is hidden in multi mode. */
    public void setHideAllPick(boolean hideAllPick) {
        mHideAllPick = hideAllPick;
    }

    public boolean isHideAllPick() {
        return mHideAllPick;
    }

    /** Most images that can be picked at once; 0 means no limit. */
    public void setSelectLimit(int selectLimit) {
        mSelectLimit = selectLimit;
    }

    public int getSelectLimit() {
        return mSelectLimit;
    }

    public ArrayList<ImageItem> getSelectedImages() {
        return mSelectedImages;
    }

    public boolean isSelected(ImageItem item) {
        return mSelectedImages.contains(item);
    }

    /**
     * Adds or removes the item; returns false when adding would pass the select limit.
     */
    public boolean setSelected(ImageItem item, boolean selected) {
        if (!selected) {
            mSelectedImages.remove(item);
            return true;
        }
        if (mSelectedImages.contains(item)) {
            return true;
        }
        if (mSelectLimit > 0 && mSelectedImages.size() >= mSelectLimit) {
            return false;
        }
        mSelectedImages.add(item);
        return true;
    }
}
