/*
 * Serializable folder record for images. Two folders are equal when both path and name match
 * ignoring case, where null matches only null.
 */
package com.velvovik.library.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 文件夹实体类
 */
public class ImageFolder implements Serializable {

    public String name;
    public String path;
    public ImageItem cover;
    public ArrayList<ImageItem> images;
    public int type;


    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        try{
            // A non-ImageFolder argument throws ClassCastException here; it is printed, and the
            // method falls back to identity comparison.
            ImageFolder other =  (ImageFolder)o;
            return sameIgnoreCase(this.path, other.path) && sameIgnoreCase(this.name, other.name);
        }catch(ClassCastException e){
            e.printStackTrace();
        }
        return super.equals(o);
    }

    private static boolean sameIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
