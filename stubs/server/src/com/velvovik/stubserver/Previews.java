package com.velvovik.stubserver;

import java.util.ArrayList;
import java.util.List;

/** What previewing leaves on the server: the log of files opened. Callers synchronize on the Store. */
public class Previews {

    public static class Open {
        public int mountId;
        public String fullpath;
        public Store.Account member;
        public int act;
    }

    /** Oldest first. */
    public final List<Open> opens = new ArrayList<>();
}
