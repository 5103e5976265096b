package com.velvovik.library.fragment;

/**
 * A screen that filters its content by a search word typed in the action bar.
 */
public interface SearchAble {

    void onSearch(String keyWord);

    void closeSearch();
}
