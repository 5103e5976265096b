package com.velvovik.stubserver;

import java.util.ArrayList;
import java.util.List;

/** What previewing leaves on the server: the log of files opened, the remarks on files, the share links. Callers synchronize on the Store. */
public class Previews {

    public static class Open {
        public int mountId;
        public String fullpath;
        public Store.Account member;
        public int act;
    }

    public static class Remark {
        public int mountId;
        public String fullpath;
        public Store.Account member;
        public String message;
        public long datelinems;
    }

    public static class Link {
        public int mountId;
        public String fullpath;
        public Store.Account member;
        public String deadline;
        public String auth;
        public String password;
        public String link;
    }

    /** Oldest first. */
    public final List<Link> links = new ArrayList<>();
    /** Oldest first. */
    public final List<Open> opens = new ArrayList<>();
    /** Oldest first. */
    public final List<Remark> remarks = new ArrayList<>();
}
