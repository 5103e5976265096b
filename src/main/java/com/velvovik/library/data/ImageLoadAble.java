package com.velvovik.library.data;

/**
 * Data that can show an image: which kind of image it is, and where to load it from.
 */
public interface ImageLoadAble {

    enum ImageType {
        LIBRARY, FILE, MEMBER, DIALOG, SYS
    }

    ImageType getAvatarType();

    String getAvatarUrl();
}
