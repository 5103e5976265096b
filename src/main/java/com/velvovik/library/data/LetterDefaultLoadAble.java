/*
 * Extends ImageLoadAble with a name and an integer member id.
 */
package com.velvovik.library.data;

public interface LetterDefaultLoadAble extends ImageLoadAble {
    public String getName();

    int getMemberId();
}
