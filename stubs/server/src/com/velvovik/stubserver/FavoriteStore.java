package com.velvovik.stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites lists of each account: a name, a colour and the files and folders put in it.
 * Callers synchronize on the Store.
 */
public class FavoriteStore {

    public static class FavList {
        public int id;
        public Store.Account owner;
        public String name;
        public String color;
        public int type;
        public final List<FileStore.Entry> files = new ArrayList<>();
    }

    /** Id of the built-in list of each account's starred files (the row's star), which the app names itself. */
    public static final int STARRED = -1;

    public final List<FavList> lists = new ArrayList<>();
    private int nextId = 1;

    public List<FavList> listsOf(Store.Account account) {
        List<FavList> result = new ArrayList<>();
        for (FavList list : lists) {
            if (list.owner == account) {
                result.add(list);
            }
        }
        return result;
    }

    /** The account's list of that id, or null; -1, the account's starred files, is made on first use. */
    public FavList find(Store.Account account, int id) {
        for (FavList list : listsOf(account)) {
            if (list.id == id) {
                return list;
            }
        }
        if (id == STARRED) {
            FavList starred = create(account, "", "", 0);
            starred.id = STARRED;
            return starred;
        }
        return null;
    }

    public FavList create(Store.Account owner, String name, String color, int type) {
        FavList list = new FavList();
        list.id = nextId++;
        list.owner = owner;
        list.name = name;
        list.color = color;
        list.type = type;
        lists.add(list);
        return list;
    }
}
