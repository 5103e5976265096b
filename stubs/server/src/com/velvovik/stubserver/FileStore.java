package com.velvovik.stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The file tree of every library (by mount id): folders and files with their bytes, the versions
 * of each file, and the recycle bin. Folder paths end with "/" ("Sketches/"), file paths don't
 * ("Sketches/logo.png"); the root is "". Loaded from the "files" of a library in accounts.json
 * ({"path": "Sketches/"} or {"path": "brief.txt", "text": "..."}). Callers synchronize on the
 * Store.
 */
public class FileStore {

    public static class Version {
        /** Names the version in history and revert. */
        public String hid;
        public String filehash;
        public long size;
        public long dateline;
        public Store.Account member;
        public byte[] bytes;
    }

    /** A remark on a file; the message as the app sent it, with its mention marks. */
    public static class Remark {
        public Store.Account member;
        public String message;
        public long datelineMs;
    }

    public static class Entry {
        public int mountId;
        public String fullpath;
        public boolean dir;
        /** Stays with the file through renames and moves. */
        public String hash;
        public long createDateline;
        public Store.Account creator;
        /** Oldest first; the last one is the file's content. Empty for folders. */
        public final List<Version> versions = new ArrayList<>();
        public long dateline;
        public Store.Account member;
        /** Oldest first. */
        public final List<Remark> remarks = new ArrayList<>();
        /** The member who locked the file, or null. */
        public Store.Account lockedBy;

        public String name() {
            String path = dir ? fullpath.substring(0, fullpath.length() - 1) : fullpath;
            return path.substring(path.lastIndexOf('/') + 1);
        }

        public Version current() {
            return versions.isEmpty() ? null : versions.get(versions.size() - 1);
        }
    }

    /** A share link of a file or folder, with its settings as the app sent them. */
    public static class Link {
        public String code;
        public Entry entry;
        /** Unix seconds, or "-1" for never. */
        public String deadline;
        /** "preview" or "download". */
        public String auth;
        public String password;
    }

    public final List<Link> links = new ArrayList<>();

    /** Mount id to its entries by path. */
    private final Map<Integer, TreeMap<String, Entry>> trees = new TreeMap<>();
    /** Mount id to deleted entries (a folder with what it held), the latest last. */
    private final Map<Integer, List<Entry>> recycled = new TreeMap<>();
    private int nextHash = 1;
    private int nextHid = 1;

    public TreeMap<String, Entry> tree(int mountId) {
        TreeMap<String, Entry> tree = trees.get(mountId);
        if (tree == null) {
            tree = new TreeMap<>();
            trees.put(mountId, tree);
        }
        return tree;
    }

    /** The bytes the library holds: every version of its files. */
    public long size(int mountId) {
        long size = 0;
        for (Entry e : tree(mountId).values()) {
            for (Version v : e.versions) {
                size += v.size;
            }
        }
        return size;
    }

    public List<Entry> recycleBin(int mountId) {
        List<Entry> bin = recycled.get(mountId);
        if (bin == null) {
            bin = new ArrayList<>();
            recycled.put(mountId, bin);
        }
        return bin;
    }

    public Entry get(int mountId, String fullpath) {
        return tree(mountId).get(fullpath);
    }

    /** Path of the folder that holds fullpath: "a/b/c.txt" and "a/b/c/" give "a/b/". */
    public static String parentOf(String fullpath) {
        String path = fullpath.endsWith("/") ? fullpath.substring(0, fullpath.length() - 1) : fullpath;
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash + 1);
    }

    /** The entries right inside folder ("" for the root). */
    public List<Entry> list(int mountId, String folder) {
        List<Entry> result = new ArrayList<>();
        for (Entry entry : tree(mountId).values()) {
            if (parentOf(entry.fullpath).equals(folder)) {
                result.add(entry);
            }
        }
        return result;
    }

    /** Adds a folder, and the folders above it that are missing. */
    public Entry addFolder(int mountId, String fullpath, Store.Account member, long now) {
        Entry entry = get(mountId, fullpath);
        if (entry == null) {
            if (!parentOf(fullpath).isEmpty()) {
                addFolder(mountId, parentOf(fullpath), member, now);
            }
            entry = newEntry(mountId, fullpath, true, member, now);
        }
        return entry;
    }

    /** Adds a file, or a new version of it when it is there. */
    public Entry putFile(int mountId, String fullpath, byte[] bytes, Store.Account member, long now) {
        if (!parentOf(fullpath).isEmpty()) {
            addFolder(mountId, parentOf(fullpath), member, now);
        }
        Entry entry = get(mountId, fullpath);
        if (entry == null) {
            entry = newEntry(mountId, fullpath, false, member, now);
        }
        Version version = new Version();
        version.hid = String.valueOf(nextHid++);
        version.bytes = bytes;
        version.size = bytes.length;
        version.filehash = sha1(bytes);
        version.dateline = now;
        version.member = member;
        entry.versions.add(version);
        entry.dateline = now;
        entry.member = member;
        return entry;
    }

    /** The entry and, for a folder, everything under it, in path order. */
    public List<Entry> subtree(int mountId, String fullpath) {
        List<Entry> result = new ArrayList<>();
        for (Entry entry : tree(mountId).values()) {
            if (entry.fullpath.equals(fullpath) || (fullpath.endsWith("/") && entry.fullpath.startsWith(fullpath))) {
                result.add(entry);
            }
        }
        return result;
    }

    /** Moves the entry (with what it holds) to newPath; returns the moved entry. */
    public Entry move(int mountId, String fullpath, int targetMountId, String newPath) {
        Entry moved = null;
        for (Entry entry : subtree(mountId, fullpath)) {
            tree(mountId).remove(entry.fullpath);
            entry.fullpath = newPath + entry.fullpath.substring(fullpath.length());
            entry.mountId = targetMountId;
            tree(targetMountId).put(entry.fullpath, entry);
            if (moved == null) {
                moved = entry;
            }
        }
        return moved;
    }

    /** Copies the entry (with what it holds) to newPath, as new files with the same versions. */
    public void copy(int mountId, String fullpath, int targetMountId, String newPath, Store.Account member, long now) {
        for (Entry entry : subtree(mountId, fullpath)) {
            Entry copy = newEntry(targetMountId, newPath + entry.fullpath.substring(fullpath.length()), entry.dir, member, now);
            copy.versions.addAll(entry.versions);
            copy.dateline = entry.dateline;
            copy.member = entry.member;
        }
    }

    /** Moves the entry (with what it holds) to the recycle bin. */
    public void delete(int mountId, String fullpath, Store.Account member, long now) {
        for (Entry entry : subtree(mountId, fullpath)) {
            tree(mountId).remove(entry.fullpath);
            entry.dateline = now;
            entry.member = member;
            recycleBin(mountId).add(entry);
        }
    }

    /** Puts the entry (with what it held) back from the recycle bin; false if it isn't there. */
    public boolean recover(int mountId, String fullpath) {
        boolean found = false;
        for (Entry entry : new ArrayList<>(recycleBin(mountId))) {
            if (entry.fullpath.equals(fullpath) || (fullpath.endsWith("/") && entry.fullpath.startsWith(fullpath))) {
                recycleBin(mountId).remove(entry);
                if (!parentOf(entry.fullpath).isEmpty()) {
                    addFolder(mountId, parentOf(entry.fullpath), entry.member, entry.dateline);
                }
                tree(mountId).put(entry.fullpath, entry);
                found = true;
            }
        }
        return found;
    }

    /** Removes the entry (with what it held) from the recycle bin for good. */
    public void destroy(int mountId, String fullpath) {
        for (Entry entry : new ArrayList<>(recycleBin(mountId))) {
            if (entry.fullpath.equals(fullpath) || (fullpath.endsWith("/") && entry.fullpath.startsWith(fullpath))) {
                recycleBin(mountId).remove(entry);
            }
        }
    }

    /** Files and folders of the mount whose name holds keyword, ignoring case. */
    public List<Entry> search(int mountId, String keyword) {
        List<Entry> result = new ArrayList<>();
        for (Entry entry : tree(mountId).values()) {
            if (entry.name().toLowerCase().contains(keyword.toLowerCase())) {
                result.add(entry);
            }
        }
        return result;
    }

    /** Loads the "files" of a library from the data file. */
    @SuppressWarnings("unchecked")
    void load(int mountId, List<Map<String, Object>> files, Store.Account owner, long now) {
        for (Map<String, Object> file : files) {
            String path = String.valueOf(file.get("path"));
            if (path.endsWith("/")) {
                addFolder(mountId, path, owner, now);
            } else {
                Object versions = file.get("versions");
                List<Object> texts = versions instanceof List ? (List<Object>) versions : new ArrayList<Object>();
                if (file.get("text") != null) {
                    texts.add(file.get("text"));
                }
                // Older versions are an hour apart.
                for (int i = 0; i < texts.size(); i++) {
                    putFile(mountId, path, String.valueOf(texts.get(i)).getBytes(StandardCharsets.UTF_8),
                            owner, now - 3600L * (texts.size() - 1 - i));
                }
            }
        }
    }

    private Entry newEntry(int mountId, String fullpath, boolean dir, Store.Account member, long now) {
        Entry entry = new Entry();
        entry.mountId = mountId;
        entry.fullpath = fullpath;
        entry.dir = dir;
        entry.hash = String.format("%040x", nextHash++);
        entry.createDateline = now;
        entry.creator = member;
        entry.dateline = now;
        entry.member = member;
        tree(mountId).put(fullpath, entry);
        return entry;
    }

    static String sha1(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
