package com.velvovik.library.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.BaseAdapter;

import com.velvovik.library.R;

/**
 * List adapter that keeps the current search word and colours where it occurs in a row's text.
 */
public abstract class HighLightWordAdapter extends BaseAdapter {

    protected String keyWord;

    /**
     * Only stores the word; the caller refreshes the list.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    /**
     * Colours the first case-insensitive match of the search word in text. When text has none but
     * letter (the index letters of text, one per character, e.g. "zs" for a two-character name)
     * does, the characters at the matching letter positions are coloured instead. Without a search
     * word, or without a match, text is returned uncoloured; a null text gives "".
     */
    protected CharSequence getHighlightString(Context context, String text, String letter) {
        if (text == null) {
            return "";
        }
        if (TextUtils.isEmpty(keyWord)) {
            return text;
        }
        String word = keyWord.toLowerCase();
        int start = text.toLowerCase().indexOf(word);
        if (start < 0 && !TextUtils.isEmpty(letter) && letter.length() == text.length()) {
            start = letter.toLowerCase().indexOf(word);
        }
        if (start < 0) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        int color = ContextCompat.getColor(context, R.color.theme_main_color);
        int end = Math.min(start + word.length(), text.length());
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
