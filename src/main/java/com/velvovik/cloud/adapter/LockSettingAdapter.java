/*
 * Drives a two-row lock settings list and the four-box PIN dialog behind it. Row 0 is a switch
 * bound to the stored lock flag, and toggling it opens the dialog in set or cancel mode. Row 1 is
 * the change-password entry, enabled only while the lock is on. showSettingPasswordDialog inflates
 * a fresh dialog view into mView and records status. The shared passwordWatcher reads both to move
 * focus from box to box and, once the fourth box is filled, runs confirmPassword or savePassword.
 * Dismissing a dialog calls notifyDataSetChanged, so both rows re-read the stored lock flag.
 */
package com.velvovik.cloud.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

public class LockSettingAdapter extends BaseAdapter implements View.OnFocusChangeListener, View.OnKeyListener {

    /**
     * Fixed row count; getView only fills positions 0 and 1.
     */
    private static final int LOCK_SETTING_LIST_COUNT = 2;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * First PIN typed in set mode. Empty means the next full entry is the first one; after a
     * mismatch it is kept, so the next entry is compared with it again.
     */
    private String password;
    /**
     * Second PIN typed in set mode, compared with password before anything is saved.
     */
    private String password2;
    /**
     * Content view of the most recently shown dialog. The watcher, the focus handler and both
     * check methods look up the digit boxes in it, so showSettingPasswordDialog must set it before
     * any of them run.
     */
    private View mView;
    /**
     * Dialog shown last; it is dismissed when a check succeeds, and the dismissal triggers the
     * list refresh.
     */
    private Dialog mDialog;

    //密码对话框当前的流程状态
    public static final int STATUS_CANCEL_PWD = 0;
    public static final int STATUS_CHANGE_PWD = 1;
    public static final int STATUS_INPUT_PWD = 2;
    /**
     * Holds one of the STATUS_ values from the latest dialog and picks what afterTextChanged does
     * when the fourth box fills; it is -1 before any dialog is shown.
     */
    private int status = -1;

    public LockSettingAdapter(Context mContext) {
        mInflater = (LayoutInflater) mContext.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return LOCK_SETTING_LIST_COUNT;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lock_setting_item, null);
        }
        TextView lockSettingName = (TextView) convertView.findViewById(R.id.setting_item_name);
        TextView settingDes = (TextView) convertView.findViewById(R.id.setting_description);
        LinearLayout settingItemLl = (LinearLayout) convertView.findViewById(R.id.setting_item_ll);
        View emptyView = convertView.findViewById(R.id.item_empty_view);
        View dividerView = convertView.findViewById(R.id.item_divider);
        ImageView enterBtn = (ImageView) convertView.findViewById(R.id.setting_enter_btn);//向右跳转按钮
        SwitchCompat switchBtn = (SwitchCompat) convertView.findViewById(R.id.switch_btn);//切换设置锁定状态按钮
        //避免状态错乱
        switchBtn.setOnCheckedChangeListener(null);
        lockSettingName.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
        settingItemLl.setVisibility(View.VISIBLE);
        //默认不显示
        switchBtn.setVisibility(View.GONE);
        enterBtn.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        settingDes.setVisibility(View.GONE);
        switch (position) {
            case 0://锁定切换打开界面设置
                lockSettingName.setText(R.string.setting_turn_on_password_lock);
                enterBtn.setVisibility(View.GONE);
                switchBtn.setVisibility(View.VISIBLE);
                // setChecked runs while the listener is null, so showing the stored flag does not
                // open a dialog; the listener is attached only afterwards.
                switchBtn.setChecked(YKConfig.getSettingPassWordLock(mContext));
                //设置监听器，弹出对应dialog
                switchBtn.setOnCheckedChangeListener(mListener);
                break;
            case 1://密码更改界面设置
                lockSettingName.setText(R.string.setting_password_change);
                // Row 1 is greyed out while the lock is off, and the dialog method also refuses
                // change mode in that state.
                lockSettingName.setEnabled(YKConfig.getSettingPassWordLock(mContext));
                dividerView.setVisibility(View.GONE);
                break;
        }
        return convertView;
    }

    /**
     * 锁定切换打开监听
     */
    private CompoundButton.OnCheckedChangeListener mListener = new CompoundButton.OnCheckedChangeListener() {
        // Switching on opens the dialog to set a new PIN, and switching off opens it in cancel
        // mode to verify the current one. The switch position is not saved here; after the dialog
        // closes, the refresh sets the switch back to the stored flag.
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b) {// 需要设置密码
                showSettingPasswordDialog(STATUS_INPUT_PWD);
            } else {//需要输入密码确认账号
                showSettingPasswordDialog(STATUS_CANCEL_PWD);
            }
        }
    };

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus empties the box, so tapping back into a filled box retypes that digit. The
        // id range test treats any view whose id lies between pwd_et1 and pwd_et4 as a digit box.
        if (hasFocus && (v.getId() >= R.id.pwd_et1 && v.getId() <= R.id.pwd_et4)) {
            EditText et = (EditText) mView.findViewById(v.getId());
            et.setText("");
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves every key, delete included, to the box's default handling.
        return false;
    }

    /**
     * 修改密码watcher
     */
    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // A change that leaves text in a box moves focus to the next box; for example, typing 1 in
        // box two moves focus to box three. A filled fourth box ends the entry and acts on status.
        @Override
        public void afterTextChanged(Editable s) {
            // Clearing boxes with setText("") fires this watcher again with empty text. This check
            // ignores those calls, so resetting the boxes neither advances focus nor re-runs a
            // check.
            if (!s.toString().equals("")) {
                View nextEt = null;
                if (((EditText) mView.findViewById(R.id.pwd_et1)).isFocused()) {
                    nextEt = mView.findViewById(R.id.pwd_et2);
                } else if (((EditText) mView.findViewById(R.id.pwd_et2)).isFocused()) {
                    nextEt = mView.findViewById(R.id.pwd_et3);
                } else if (((EditText) mView.findViewById(R.id.pwd_et3)).isFocused()) {
                    nextEt = mView.findViewById(R.id.pwd_et4);
                } else if (((EditText) mView.findViewById(R.id.pwd_et4)).isFocused()) {
                    boolean toDo = false;
                    switch (status) {
                        case STATUS_CANCEL_PWD://锁定取消对应输入密码确实流程

                            // Wrong PIN: all four boxes are cleared and focus returns to box one,
                            // so the user retries in the same dialog.
                            if (!confirmPassword()) {
                                toDo = true;
                                UtilDialog.showTopToast(mContext, R.string.tip_inccorect_password);
                                ((EditText) mView.findViewById(R.id.pwd_et1)).setText("");
                                ((EditText) mView.findViewById(R.id.pwd_et2)).setText("");
                                ((EditText) mView.findViewById(R.id.pwd_et3)).setText("");
                                ((EditText) mView.findViewById(R.id.pwd_et4)).setText("");
                                nextEt = mView.findViewById(R.id.pwd_et1);
                            } else {
                                // Correct PIN: the dialog closes, which refreshes the list, and
                                // the stored PIN hash is overwritten with an empty string.
                                mDialog.dismiss();
                                //设置密码状态为空
                                YKConfig.saveSettingPasswordLockPwd(mContext, "");
                                toDo = false;
                            }
                            break;
                        case STATUS_CHANGE_PWD://密码更改对应密码确认与密码输入流程
                            if (!confirmPassword()) {
                                toDo = true;
                                UtilDialog.showTopToast(mContext, R.string.tip_inccorect_password);
                                ((EditText) mView.findViewById(R.id.pwd_et1)).setText("");
                                ((EditText) mView.findViewById(R.id.pwd_et2)).setText("");
                                ((EditText) mView.findViewById(R.id.pwd_et3)).setText("");
                                ((EditText) mView.findViewById(R.id.pwd_et4)).setText("");
                                nextEt = mView.findViewById(R.id.pwd_et1);
                            } else {
                                // Correct current PIN: this dialog closes and a new one opens in
                                // set mode. That replaces mView and status, so the next entries go
                                // to savePassword.
                                mDialog.dismiss();
                                showSettingPasswordDialog(STATUS_INPUT_PWD);//转向密码输入界面
                                toDo = false;
                            }
                            break;
                        case STATUS_INPUT_PWD:
                            savePassword();
                            toDo = false;
                            break;
                    }
                    if (toDo) {
                        ((EditText) nextEt).requestFocus();
                    }
                    return;
                } else {
                    // Text changed while no digit box has focus is ignored.
                    return;
                }
                ((EditText) nextEt).requestFocus();
            }
        }
    };

    /**
     * 校验输入的密码是否与已保存的密码一致
     */
    private boolean confirmPassword() {
        // Joins the four boxes in order into one string, hashes it with Util.convert2MD532 and
        // compares the result with the stored hash. Example: boxes 1, 2, 3, 4 give "1234", whose
        // hash must equal the saved value.
        EditText oldPwd_et1 = (EditText) mView.findViewById(R.id.pwd_et1);
        EditText oldPwd_et2 = (EditText) mView.findViewById(R.id.pwd_et2);
        EditText oldPwd_et3 = (EditText) mView.findViewById(R.id.pwd_et3);
        EditText oldPwd_et4 = (EditText) mView.findViewById(R.id.pwd_et4);
        String oldPwd = oldPwd_et1.getText().toString() + oldPwd_et2.getText().toString()
                + oldPwd_et3.getText().toString() + oldPwd_et4.getText().toString();
        //与本地保存的密码比对
        String localPwd = YKConfig.getSettingPasswordLockPwd(mContext);
        if (localPwd.equals(Util.convert2MD532(oldPwd))) {
            return true;
        }
        return false;
    }

    /**
     * Works in two rounds on the same four boxes. The first full entry is stored in password and
     * the prompt switches to confirm; the second goes into password2 and must equal the first.
     */
    private void savePassword() {
        EditText password_et1 = (EditText) mView.findViewById(R.id.pwd_et1);
        EditText password_et2 = (EditText) mView.findViewById(R.id.pwd_et2);
        EditText password_et3 = (EditText) mView.findViewById(R.id.pwd_et3);
        EditText password_et4 = (EditText) mView.findViewById(R.id.pwd_et4);

        TextView tip_tv = (TextView) mView.findViewById(R.id.enter_password_tv);
        // An empty password marks the first round. showSettingPasswordDialog empties it for set
        // mode, and a successful save empties it again.
        if (TextUtils.isEmpty(password)) {//第一次输入
            password = password_et1.getText().toString() + password_et2.getText().toString()
                    + password_et3.getText().toString() + password_et4.getText().toString();
            password_et1.setText("");
            password_et2.setText("");
            password_et3.setText("");
            password_et4.setText("");
            password_et1.requestFocus();
            // An entry shorter than four characters is dropped and the round starts over. Example:
            // boxes "1", "2", "", "5" give "125", length 3, so password goes back to empty and the
            // prompt stays unchanged.
            if (password.length() < 4) {
                password = "";
                return;
            } else {
                tip_tv.setText(R.string.tip_confirm_password);
            }
        } else {//第二次输入
            password2 = password_et1.getText().toString() + password_et2.getText().toString()
                    + password_et3.getText().toString() + password_et4.getText().toString();
            password_et1.setText("");
            password_et2.setText("");
            password_et3.setText("");
            password_et4.setText("");
            password_et1.requestFocus();
            //两次密码不一致则提示，一致则保存密码

            if (!password2.equals(password)) {
                // On a mismatch password is kept, so the next four digits are compared with the
                // first entry again instead of starting a new first round.
                UtilDialog.showTopToast(mContext, mContext.getString(R.string.tip_passwords_different));
                return;
            } else {
                mDialog.dismiss();
                //保存密码的MD5值
                YKConfig.saveSettingPasswordLockPwd(mContext, Util.convert2MD532(password2));
                //保存当前锁定状态
                YKConfig.saveCurrentLockStatus(mContext, false);
                // Both fields are emptied so that a later set-mode dialog starts again from the
                // first round.
                password = "";
                password2 = "";
                UtilDialog.showNormalToast(R.string.tip_set_successful);
            }
        }


    }

    /**
     * Opens the PIN dialog for status i; cancel and change mode do nothing unless the stored lock
     * flag is on, while set mode always opens. Each call inflates a new view into mView and
     * attaches this adapter's focus and key listeners plus the shared watcher to all four boxes.
     * It then fills the title and prompt for the mode and shows a non-cancelable dialog whose
     * dismissal refreshes the list.
     */
    public void showSettingPasswordDialog(int i) {
        //如果是取消密码或者更改密码操作，密码锁定状态应该为true
        if (!((i == STATUS_CHANGE_PWD || i == STATUS_CANCEL_PWD)
                && !YKConfig.getSettingPassWordLock(mContext))) {
            // status and mView are replaced before anything can be typed, so the watcher and the
            // check methods act on the dialog opened last.
            status = i;
            mView = mInflater.inflate(R.layout.app_lock, null);
            EditText password_et1 = (EditText) mView.findViewById(R.id.pwd_et1);
            EditText password_et2 = (EditText) mView.findViewById(R.id.pwd_et2);
            EditText password_et3 = (EditText) mView.findViewById(R.id.pwd_et3);
            EditText password_et4 = (EditText) mView.findViewById(R.id.pwd_et4);
            TextView tip_tv = (TextView) mView.findViewById(R.id.enter_password_tv);
            String title = "";

            password_et1.setOnFocusChangeListener(this);
            password_et2.setOnFocusChangeListener(this);
            password_et3.setOnFocusChangeListener(this);
            password_et4.setOnFocusChangeListener(this);
            password_et1.addTextChangedListener(passwordWatcher);
            password_et2.addTextChangedListener(passwordWatcher);
            password_et3.addTextChangedListener(passwordWatcher);
            password_et4.addTextChangedListener(passwordWatcher);
            password_et1.setOnKeyListener(this);
            password_et2.setOnKeyListener(this);
            password_et3.setOnKeyListener(this);
            password_et4.setOnKeyListener(this);

            switch (i) {
                case STATUS_CANCEL_PWD://取消密码流程
                case STATUS_CHANGE_PWD://更改密码操作

                    title = mContext.getString(R.string.title_password_confirm);
                    tip_tv.setText(R.string.title_input_password);
                    break;
                case STATUS_INPUT_PWD://密码输入流程
                    title = mContext.getString(R.string.title_password_setting);
                    tip_tv.setText(R.string.tip_input_new_password);
                    // Starting set mode with an empty password makes the first full entry count as
                    // the first round, even if an earlier attempt stopped midway.
                    password = "";
                    break;
            }


            DialogHelper dialogHelper = DialogHelper.build(mContext);
            dialogHelper.setTitle(title)
                    .setView(mView)
                    .setCancelable(false)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            //根据密码状态更新列表数据
                            notifyDataSetChanged();
                        }
                    });
            dialogHelper.setOnNegativeListener(null);
            mDialog = dialogHelper.create();
            mDialog.show();
            // Focus starts in box one, so the watcher's chain moves rightward from there.
            password_et1.requestFocus();
        }
    }
}
