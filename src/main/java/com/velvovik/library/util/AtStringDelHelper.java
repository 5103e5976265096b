package com.velvovik.library.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Treats a mention in an edit text ("@name" followed by the \u0001 end mark) as one unit: the
 * delete key right after a mention removes all of it. While registered it also takes the end
 * marks out of text copied to the clipboard, so pasted mentions read as plain text.
 */
public class AtStringDelHelper {
    private static final char MENTION_END = '\u0001';

    private final ClipboardManager mClipboardManager;
    private final ClipboardManager.OnPrimaryClipChangedListener mCopyListener =
            new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    ClipData clip = mClipboardManager.getPrimaryClip();
                    if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
                        return;
                    }
                    String text = clip.getItemAt(0).getText().toString();
                    if (text.indexOf(MENTION_END) >= 0) {
                        // Setting the clip calls this listener again, which then finds no mark.
                        mClipboardManager.setPrimaryClip(ClipData.newPlainText(clip.getDescription().getLabel(),
                                text.replace(String.valueOf(MENTION_END), " ")));
                    }
                }
            };
    private boolean mCopyListenerAdded;

    public AtStringDelHelper(Context context) {
        mClipboardManager = (ClipboardManager) context.getApplicationContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public void registerRemindEditText(final EditText editText) {
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return deleteMention(editText);
                }
                return false;
            }
        });
        if (mClipboardManager != null && !mCopyListenerAdded) {
            mClipboardManager.addPrimaryClipChangedListener(mCopyListener);
            mCopyListenerAdded = true;
        }
    }

    public void removeCopyEventListener() {
        if (mClipboardManager != null && mCopyListenerAdded) {
            mClipboardManager.removePrimaryClipChangedListener(mCopyListener);
            mCopyListenerAdded = false;
        }
    }

    /**
     * Deletes the mention that ends just before the cursor; false (the key is left to the edit
     * text) when there is a selection or no mention there.
     */
    private boolean deleteMention(EditText editText) {
        int start = editText.getSelectionStart();
        if (start <= 0 || start != editText.getSelectionEnd()) {
            return false;
        }
        Editable text = editText.getText();
        if (text.charAt(start - 1) != MENTION_END) {
            return false;
        }
        int at = -1;
        for (int i = start - 2; i >= 0; i--) {
            char c = text.charAt(i);
            if (c == MENTION_END) {
                break;
            }
            if (c == '@') {
                at = i;
                break;
            }
        }
        if (at < 0) {
            return false;
        }
        text.delete(at, start);
        return true;
    }
}
