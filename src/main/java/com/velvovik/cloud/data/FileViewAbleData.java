package com.velvovik.cloud.data;

/**
 * A file reference that can be looked up on the server: its mount, hashes, size and whether it is
 * a folder.
 */
public interface FileViewAbleData {

    int getMountId();

    String getHash();

    String getFilehash();

    int getDir();

    long getFileSize();
}
