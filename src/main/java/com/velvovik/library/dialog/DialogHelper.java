/*
 * Collects dialog options through chained setters on a fresh instance from build(), then create()
 * turns them into a MaterialDialog and keeps it for getDialog. Nothing is shown here; the caller
 * shows the returned Dialog. Clicks on all three buttons go through one onAny callback that
 * decides on dismissal before running the matching listener, while list rows dismiss and then
 * report their position. Setters can be called in any order before create(); a second create()
 * builds a new dialog from the current options and replaces the stored one.
 */
package com.velvovik.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velvovik.library.R;

/**
 * Builder for the app's confirm, input and list dialogs, on top of MaterialDialog. A button is
 * shown only when its listener setter was called (a null listener just closes the dialog). The
 * negative and neutral buttons always close the dialog; the positive one closes it unless
 * setAutoDismiss(false) was called, then the listener dismisses it itself.
 */
public class DialogHelper {

    public interface DialogBtnListener {
        void onClick(DialogInterface dialog);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private final Context mContext;
    private CharSequence mTitle;
    private CharSequence mMessage;
    private View mView;
    private CharSequence mOkBtnStr;
    private CharSequence mCancelBtnStr;
    private CharSequence mNeutralBtnStr;
    /**
     * Kept apart from the listeners so that a button appears even when its listener is null; only
     * the setOn...Listener calls set these, and nothing clears them.
     */
    private boolean mHasPositive;
    private boolean mHasNegative;
    private boolean mHasNeutral;
    private DialogBtnListener mPositiveListener;
    private DialogBtnListener mNegativeListener;
    private DialogBtnListener mNeutralListener;
    /**
     * Read when the positive button is clicked, not at create(), so changing it after create()
     * still affects a dialog that is already built.
     */
    private boolean mAutoDismiss = true;
    private boolean mCancelable = true;
    private CharSequence[] mItems;
    private ItemClickListener mItemClickListener;
    private DialogInterface.OnShowListener mOnShowListener;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private DialogInterface.OnKeyListener mOnKeyListener;
    private MaterialDialog mDialog;

    private DialogHelper(Context context) {
        mContext = context;
    }

    /**
     * The constructor is private, so each configuration starts here with no buttons, cancelable
     * true and auto-dismiss on.
     */
    public static DialogHelper build(Context context) {
        return new DialogHelper(context);
    }

    public DialogHelper setTitle(CharSequence title) {
        mTitle = title;
        return this;
    }

    /**
     * The resource overloads resolve the text at once with getText, which keeps styled spans, and
     * then share the CharSequence setter.
     */
    public DialogHelper setTitle(int titleRes) {
        return setTitle(mContext.getText(titleRes));
    }

    public DialogHelper setMessage(CharSequence message) {
        mMessage = message;
        return this;
    }

    public DialogHelper setMessage(int messageRes) {
        return setMessage(mContext.getText(messageRes));
    }

    public DialogHelper setView(View view) {
        mView = view;
        return this;
    }

    public DialogHelper setOkBtnStr(CharSequence str) {
        mOkBtnStr = str;
        return this;
    }

    public DialogHelper setOkBtnStr(int strRes) {
        return setOkBtnStr(mContext.getText(strRes));
    }

    public DialogHelper setCancelBtnStr(CharSequence str) {
        mCancelBtnStr = str;
        return this;
    }

    public DialogHelper setCancelBtnStr(int strRes) {
        return setCancelBtnStr(mContext.getText(strRes));
    }

    public DialogHelper setNeutralBtnStr(CharSequence str) {
        mNeutralBtnStr = str;
        return this;
    }

    public DialogHelper setNeutralBtnStr(int strRes) {
        return setNeutralBtnStr(mContext.getText(strRes));
    }

    public DialogHelper setOnPositiveListener(DialogBtnListener listener) {
        mHasPositive = true;
        mPositiveListener = listener;
        return this;
    }

    public DialogHelper setOnNegativeListener(DialogBtnListener listener) {
        mHasNegative = true;
        mNegativeListener = listener;
        return this;
    }

    public DialogHelper setOnNeutralListener(DialogBtnListener listener) {
        mHasNeutral = true;
        mNeutralListener = listener;
        return this;
    }

    public DialogHelper setAutoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
        return this;
    }

    public DialogHelper setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    public DialogHelper setOnShowListener(DialogInterface.OnShowListener listener) {
        mOnShowListener = listener;
        return this;
    }

    public DialogHelper setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
        return this;
    }

    public DialogHelper setOnKeyListener(DialogInterface.OnKeyListener listener) {
        mOnKeyListener = listener;
        return this;
    }

    public DialogHelper setList(int arrayRes) {
        return setList(mContext.getResources().getTextArray(arrayRes));
    }

    public DialogHelper setList(CharSequence[] items) {
        mItems = items;
        return this;
    }

    /**
     * Same as setList: both store the array that makes create() add a selectable list.
     */
    public DialogHelper setItems(CharSequence[] items) {
        return setList(items);
    }

    public DialogHelper setListItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
        return this;
    }

    /**
     * The dialog made by the last create() call, or null before it.
     */
    public Dialog getDialog() {
        return mDialog;
    }

    public Dialog create() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
        if (mTitle != null) {
            builder.title(mTitle);
        }
        if (mMessage != null) {
            builder.content(mMessage);
        }
        if (mView != null) {
            builder.customView(mView, false);
        }
        // Each row click closes the dialog before notifying, so a null listener only closes it.
        // The listener field is read at click time, so it may be set after create().
        if (mItems != null) {
            builder.items(mItems).itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                    dialog.dismiss();
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(position);
                    }
                }
            });
        }
        if (mHasPositive) {
            // Falls back to the ok string resource when setOkBtnStr was not called or was given
            // null.
            builder.positiveText(mOkBtnStr != null ? mOkBtnStr : mContext.getText(R.string.ok));
        }
        if (mHasNegative) {
            builder.negativeText(mCancelBtnStr != null ? mCancelBtnStr : mContext.getText(R.string.cancel));
        }
        // Unlike the other two buttons, the neutral one has no default text: with a listener but
        // no setNeutralBtnStr it is not added.
        if (mHasNeutral && mNeutralBtnStr != null) {
            builder.neutralText(mNeutralBtnStr);
        }
        // MaterialDialog's own auto-dismiss is off so that the onAny callback alone decides, per
        // button, whether the dialog closes.
        builder.autoDismiss(false);
        builder.onAny(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                DialogBtnListener listener;
                boolean dismiss = true;
                // Any action other than POSITIVE or NEGATIVE falls to the default branch, which
                // handles the neutral button.
                switch (which) {
                    case POSITIVE:
                        listener = mPositiveListener;
                        dismiss = mAutoDismiss;
                        break;
                    case NEGATIVE:
                        listener = mNegativeListener;
                        break;
                    default:
                        listener = mNeutralListener;
                        break;
                }
                // The dialog is dismissed before the listener runs, so the listener acts after it
                // is gone; with auto-dismiss off, the positive listener gets the still-open dialog
                // and has to dismiss it itself.
                if (dismiss) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onClick(dialog);
                }
            }
        });
        builder.cancelable(mCancelable);
        if (mOnShowListener != null) {
            builder.showListener(mOnShowListener);
        }
        if (mOnDismissListener != null) {
            builder.dismissListener(mOnDismissListener);
        }
        if (mOnKeyListener != null) {
            builder.keyListener(mOnKeyListener);
        }
        mDialog = builder.build();
        return mDialog;
    }
}
