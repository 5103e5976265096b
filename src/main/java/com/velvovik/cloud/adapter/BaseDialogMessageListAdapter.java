/*
 * Base for chat-message list adapters: holds the message list, merges incoming messages into it,
 * and reroutes link taps in message text through its own handler. Subclasses build the rows. Views
 * using longClickListener must carry their position as a tag. A long press reports the message to
 * the ChatItemClickListener and sets a static flag. The next link click reads and clears that
 * flag, so the tap that ends a long press does not also open a link. protectUrlSpans swaps each
 * URLSpan for a DefensiveURLSpan. For http links it opens a viewer, first turning site-host links
 * into the URL from getSsoUrl; other links get the default handling.
 */
package com.velvovik.cloud.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public abstract class BaseDialogMessageListAdapter extends BaseAdapter {
    private static final String TAG = "BaseDialogMessageListAd";
    protected LayoutInflater inflater;
    protected Context context;
    protected ArrayList<DialogMessageData> dataList;
    protected ChatItemClickListener itemClickListener;
    /**
     * Static, so one flag is shared by every adapter instance. It is set by a long press and
     * cleared by the next link click, whether or not that click opened anything.
     */
    private static boolean isTextLongPress;

    public BaseDialogMessageListAdapter(Context context, ArrayList<DialogMessageData> itemList, ChatItemClickListener clickListener) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dataList = itemList;
        itemClickListener = clickListener;
    }

    protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (itemClickListener != null) {
                // The view's tag must be an Integer position into dataList.
                int position = (Integer) v.getTag();
                itemClickListener.onChatItemLongPressClick(dataList.get(position));
                isTextLongPress = true;
            }
            // Returning true consumes the long press even when there is no listener.
            return true;
        }
    };

    protected void protectUrlSpans(TextView textView) {
        CharSequence text = textView.getText();
        // Only SpannableString text is rewritten; plain strings and other CharSequence types are
        // left as they are.
        if (text instanceof SpannableString) {
            SpannableString s = (SpannableString) text;
            URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
            for (URLSpan span : spans) {
                int start = s.getSpanStart(span);
                int end = s.getSpanEnd(span);
                s.removeSpan(span);
                // The replacement covers the same start and end as the removed span, so the link
                // range and its styling stay where they were.
                span = new DefensiveURLSpan(span.getURL(), context);
                s.setSpan(span, start, end, 0);
            }
        }
    }

    /**
     * Replaces the first entry that has the same dateline, or the same non-empty session id;
     * otherwise appends. Example: with datelines 100 and 200, a message at 200 replaces the second
     * entry, and one at 300 with no matching session id is appended. No refresh is triggered here.
     */
    public void addItem(DialogMessageData data) {
        if (dataList == null) {
            return;
        }

        boolean isGetMeassage = false;
        ArrayList<DialogMessageData> list = dataList;
        for (int i = 0; i < list.size(); i++) {
            if (data.getDateline() == list.get(i).getDateline()
                    || (!TextUtils.isEmpty(data.getSessionId()) && data.getSessionId().equals(list.get(i).getSessionId()))) {
                dataList.set(i, data);
                isGetMeassage = true;
                break;
            }
        }

        if (!isGetMeassage) {
            dataList.add(data);
        }
    }

    public void addItemsTop(ArrayList<DialogMessageData> list) {
        // The given list is inserted before the existing messages in its own order.
        dataList.addAll(0, list);
        notifyDataSetChanged();
    }

    public void clearList() {
        // After this, getCount is 0, getItem returns null, and addItem does nothing until setList
        // supplies a new list.
        dataList = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        if (dataList == null) {
            return null;
        }
        try {
            return dataList.get(position);
        } catch (ArrayIndexOutOfBoundsException e) {
            DebugFlag.logException(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<DialogMessageData> getList() {
        return dataList;
    }

    public void setList(ArrayList<DialogMessageData> list) {
        dataList = list;
    }

    public interface ChatItemClickListener {
        public void onChatItemClick(DialogMessageData data);

        public void onChatItemLongPressClick(DialogMessageData data);
    }

    private static class DefensiveURLSpan extends URLSpan {
        private String mUrl;
        private Context mContext;

        public DefensiveURLSpan(String url, Context context) {
            super(url);
            // The click logic uses this quote-stripped copy, while the superclass keeps the URL
            // unchanged.
            mUrl = url.replace("\'", "").replace("\"", "");
            mContext = context;
        }

        @Override
        public void onClick(View widget) {
            // Skips opening the link when the tap is the end of a long press on the text.
            if (!isTextLongPress) {
                // If no activity can handle the intent, ActivityNotFoundException is swallowed and
                // the tap does nothing.
                try {
                    if (Util.isHttpUrl(mUrl)) {
                        boolean isFromYk = false;
                        try {
                            isFromYk = isSiteHost(new URL(mUrl).getHost());
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        // isFromYk stays false when the URL cannot be parsed, so the raw URL is
                        // opened.
                        String url = isFromYk ? YKHttpEngine.getInstance().getSsoUrl(mUrl, mUrl.startsWith("https://")) : mUrl;

                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        mContext.startActivity(intent);
                    } else {
                        super.onClick(widget);
                    }


                } catch (ActivityNotFoundException e) {
                }
            }

            isTextLongPress = false;
        }

        /**
         * Matches the site itself, ignoring case, or any subdomain of it. The leading dot matters:
         * for a site "example.com", "docs.example.com" matches but "badexample.com" does not. A
         * null host or empty site gives false.
         */
        private static boolean isSiteHost(String host) {
            String site = YKConfig.URL_VELVOVIK_SITE;
            if (host == null || TextUtils.isEmpty(site)) {
                return false;
            }
            return host.equalsIgnoreCase(site)
                    || host.toLowerCase(Locale.US).endsWith("." + site.toLowerCase(Locale.US));
        }
    }
}
