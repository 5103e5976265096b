/*
 * Shows the signed-in account's settings page, with name, account, avatar, app version and cache
 * size, plus rows that open edit screens, dialogs, web pages or the image picker. onCreateView
 * inflates the layout. initView then binds the views, wires each row to onClick and decides
 * whether the password row is shown. bindView, refreshView and reBindView, declared by
 * TabFragment, fill in the account data and recompute the cache size; the inherited waterMarkShown
 * flag limits the account data load to the first bind. Picking an avatar goes through
 * uploadHeadAvater, then onActivityResult with request code 4, then an upload task whose listener
 * updates the avatar view; onDetach cancels that task.
 */
package com.velvovik.cloud.fragmentitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.activitys.FunctionExtendWebViewActivity;
import com.velvovik.cloud.activitys.SystemSettingActivity;
import com.velvovik.cloud.activitys.UserNameModifyActivity;
import com.velvovik.cloud.activitys.UserPasswordModifyActivity;
import com.velvovik.cloud.activitys.UserSecurityActivity;
import com.velvovik.cloud.callhelper.VersionHelper;
import com.velvovik.cloud.data.AccountInfoData;
import com.velvovik.cloud.data.SourceData;
import com.velvovik.cloud.net.UIConstant;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.cloud.tansinterface.YKUtilOffline;
import com.velvovik.cloud.views.LoadingAvatarView;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.ImageGridActivity;
import com.velvovik.library.callback.CallBack;
import com.velvovik.library.callback.ParamsCallBack;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.imagepicker.ImagePicker;
import com.velvovik.library.loader.GlideImageLoader;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class SettingFragment extends TabFragment implements View.OnClickListener {

    @BindView(R.id.user_head_iv)
    LoadingAvatarView mLav_Avatar;
    @BindView(R.id.tv_setting_name)
    TextView mName_tv;
    @BindView(R.id.tv_setting_account)
    TextView mAccount_tv;
    @BindView(R.id.tv_setting_version)
    TextView mVersion_tv;               // 关于我们
    @BindView(R.id.setting_cache_tv)
    TextView mCache_tv;                 // 清理缓存

    @BindView(R.id.rl_setting_head)
    RelativeLayout mAvatarBtn_rl;       // 点击头像
    @BindView(R.id.rl_setting_name)
    RelativeLayout mNameBtn_rl;         // 点击名字
    @BindView(R.id.rl_setting_password)
    RelativeLayout mPasswordBtn_rl;     // 点击密码
    @BindView(R.id.rl_setting_system)
    RelativeLayout mSystemSettingBtn_rl;// 点击系统设置
    @BindView(R.id.rl_setting_cache)
    RelativeLayout mCleanCacheBtn_rl;   // 清除缓存
    @BindView(R.id.rl_setting_security)
    RelativeLayout mSecurity_rl;        // 安全设置
    @BindView(R.id.setting_logout_rl)
    RelativeLayout mLogoutBtn_rl;       // 点击登出
    @BindView(R.id.setting_password_ll)
    LinearLayout mLl_settingPassword;   // 密码
    @BindView(R.id.rl_setting_version)
    RelativeLayout mSettingVersion_rl;  // 关于我们

    @BindView(R.id.tv_setting_agreement)
    TextView mAgreement_tv;
    @BindView(R.id.tv_setting_privacy)
    TextView mPrivacy_tv;
    @BindView(R.id.tv_setting_beian)
    TextView mBeian_tv;

    /**
     * Shared ImagePicker instance, fetched and reset in onClick; uploadHeadAvater needs it to be
     * set before it runs.
     */
    private ImagePicker mImagePicker;

    /**
     * Latest avatar upload task, kept so onDetach can cancel it; it stays null until the first
     * upload starts.
     */
    private AsyncTask mUploadAvatarTask;

    /**
     * Sends a refresh-settings broadcast that only receivers holding the given permission get.
     */
    public static void notifySettingFragment(Context context) {
        Intent intent = new Intent(UIConstant.ACTION_REFRESH_SETTING);
        context.sendBroadcast(intent, "broadcast.permission.yunku3");
    }

    /**
     * Must run after inflation: binds the annotated fields from rootView, then sets this fragment
     * as the click listener of all eleven clickable views so onClick can dispatch by id.
     */
    private void initView(View rootView) {
        ButterKnife.bind(this, rootView);

        mAvatarBtn_rl.setOnClickListener(this);
        mNameBtn_rl.setOnClickListener(this);
        mPasswordBtn_rl.setOnClickListener(this);
        mCleanCacheBtn_rl.setOnClickListener(this);
        mSystemSettingBtn_rl.setOnClickListener(this);
        mSecurity_rl.setOnClickListener(this);
        mLogoutBtn_rl.setOnClickListener(this);
        mSettingVersion_rl.setOnClickListener(this);
        mAgreement_tv.setOnClickListener(this);
        mPrivacy_tv.setOnClickListener(this);
        mBeian_tv.setOnClickListener(this);

        // The beian row keeps its layout default visibility unless a non-empty CLIENT_BEIAN is
        // configured.
        if(!TextUtils.isEmpty(YKConfig.CLIENT_BEIAN)){
            mBeian_tv.setText(YKConfig.CLIENT_BEIAN);
            mBeian_tv.setVisibility(View.VISIBLE);
        }

        AccountInfoData accountInfoData = YKHttpEngine.getInstance().getAccountInfoData();
        ArrayList<String> oauth = null;
        if (accountInfoData != null) {
            oauth = accountInfoData.getOauthList();
        }
        // True when the account's oauth list names any of name, email or account; a missing
        // account or list gives false. Example: ["email"] gives true, ["phone"] gives false.
        boolean hasOauth = oauth != null && (oauth.contains("name") || oauth.contains("email") || oauth.contains("account"));

        // The password row is only ever made visible here, never hidden. With a configured source,
        // the cached source must exist, must not hide editing, and must either force it shown or
        // have hasOauth: isShowEditPassword false with hasOauth true shows it, while
        // isHideEditPassword true leaves it unshown regardless. Without a source, hasOauth alone
        // decides.
        if (!TextUtils.isEmpty(YKConfig.CONFIG_SOURCE)) {
            SourceData sourceData = YKUtilOffline.getCacheSource();
            if (sourceData != null && !sourceData.isHideEditPassword() && (sourceData.isShowEditPassword() || hasOauth)) {
                mLl_settingPassword.setVisibility(View.VISIBLE);
            }
        } else if (hasOauth) {
            mLl_settingPassword.setVisibility(View.VISIBLE);
        }
    }

    private void refreshCacheSize(){
        // Shows a computing placeholder first, because the size arrives later through the
        // callback.
        mCache_tv.setText(R.string.computing);

        YKConfig.getApplicationCache(new ParamsCallBack() {
            @Override
            public void callBack(Object params) {
                // params must print as a plain integer, because Long.parseLong throws on anything
                // else; the number is then formatted with the activity context into a readable
                // size.
                long size = Long.parseLong(params.toString());
                mCache_tv.setText(Util.formatFileSize(getActivity(),size));
            }
        });

    }

    /**
     * Name, account and avatar are filled only when account data exists; the version text is set
     * in either case.
     */
    private void setUserData() {
        AccountInfoData accountInfoData = YKHttpEngine.getInstance().getAccountInfoData();
        if (accountInfoData != null) {
            mName_tv.setText(accountInfoData.getMemberName());
            // Prefers a non-empty email, falls back to the member account, and otherwise shows an
            // empty string rather than null.
            mAccount_tv.setText(!TextUtils.isEmpty(accountInfoData.getEmail()) ? accountInfoData.getEmail()
                    : (!TextUtils.isEmpty(accountInfoData.getMemberAccount()) ? accountInfoData.getMemberAccount() : ""));
            mLav_Avatar.bindImage(accountInfoData.getMemberId(), accountInfoData.getMemberName());
        }
        mVersion_tv.setText(Util.getVersion(getActivity()));
    }

    @Override
    public void bindView() {
        // The inherited waterMarkShown acts as a first-bind flag. The first call loads account
        // data and cache size and sets the flag; later calls only recompute the cache size until
        // reBindView or reSetBindedState clears it.
        if (!waterMarkShown) {
            setUserData();
            refreshCacheSize();
            waterMarkShown = true;
        }else{
            refreshCacheSize();
        }
    }

    @Override
    public void reBindView() {
        // Clearing the flag makes the next bindView reload the account data as well.
        waterMarkShown = false;
        bindView();
    }

    @Override
    public void refreshView() {
        // Unlike bindView, this always reloads both, whatever the flag says, and leaves the flag
        // unchanged.
        setUserData();
        refreshCacheSize();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 4 is the request code that uploadHeadAvater starts the picker with.
            case 4: // 选择头像
                if (data == null || resultCode != 1004) {//返回数据不对,出错
                    return;
                }

                // The picker returns its selection as a serializable list of file paths; only the
                // first entry is used, because the picker was set to single mode.
                ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("extra_selected_img_path_list");
                if (images == null || images.size() <= 0) {
                    return;
                }

                String pathString = images.get(0);

                BitmapFactory.Options mOptions = new BitmapFactory.Options();
                mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // Decoding returns null for unreadable or non-image files, which ends the flow
                // without any message.
                final Bitmap bitmap = BitmapFactory.decodeFile(pathString, mOptions);

                if (bitmap == null) {
                    return;
                }

                // Re-encodes the bitmap as PNG into memory, so the stream handed to uploadAvatar
                // holds PNG bytes whatever the picked file's format; the decoded bitmap is kept to
                // show on success.
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                final ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

                // Loading is switched on before the request; each handled outcome below switches
                // it off again.
                mLav_Avatar.setLoading(true);

                mUploadAvatarTask = YKHttpEngine.getInstance().uploadAvatar(new HttpEngine.DataListener() {
                    @Override
                    public void onReceivedData(int cmdId, Object dataObj, int errorn) {
                        // errorn 1 is handled as no network, before cmdId is looked at.
                        if (errorn == 1) {
                            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
                            mLav_Avatar.setLoading(false);
                            return;
                        }

                        switch (cmdId) {
                            // Only cmdId 106 is handled; a null result is reported as a failed
                            // server connection.
                            case 106:
                                if (dataObj == null) {
                                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                                    mLav_Avatar.setLoading(false);
                                    break;
                                }

                                BaseData baseData = (BaseData) dataObj;
                                // On code 200 the locally decoded bitmap, made round, replaces the
                                // avatar without fetching it again; any other code shows the
                                // server's error message and keeps the old avatar.
                                if (baseData.getCode() == 200) {
                                    mLav_Avatar.bindImage(Util.makeRoundBitmap(bitmap, getActivity(), false));
                                } else {
                                    UtilDialog.showNormalToast(baseData.getErrorMsg());
                                }
                                mLav_Avatar.setLoading(false);
                                break;
                        }
                    }
                }, bais);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Every click fetches the shared picker and resets it with a Glide loader, even for rows
        // that never open it, so uploadHeadAvater always starts from a cleared instance with a
        // loader set.
        mImagePicker = ImagePicker.getInstance();
        mImagePicker.clear();
        mImagePicker.setImageLoader(new GlideImageLoader());

        Intent intent = null;
        // Cases that return handle the click themselves. Cases that break only set an intent that
        // is started below.
        switch (view.getId()) {
            case R.id.rl_setting_head:
                uploadHeadAvater();
                return;
            case R.id.rl_setting_name:
                intent = new Intent(getActivity(), UserNameModifyActivity.class);
                // Passes the name as it is currently shown, under the member_name key.
                intent.putExtra("member_name", mName_tv.getText().toString());
                break;
            case R.id.rl_setting_password:
                intent = new Intent(getActivity(), UserPasswordModifyActivity.class);
                break;
            case R.id.rl_setting_system:
                intent = new Intent(getActivity(), SystemSettingActivity.class);
                break;
            case R.id.rl_setting_cache:
                // Once the clear-cache dialog reports success through the callback, a toast
                // confirms it and the size is recomputed.
                YKUtilDialog.showDialogClearCache(getActivity(),new CallBack() {
                    @Override
                    public void call() {
                        UtilDialog.showNormalToast(String.format(getString(R.string.action_succuss),getString(R.string.clear_cache)));
                        refreshCacheSize();
                    }
                });

                return;
            case R.id.rl_setting_security:
                intent = new Intent(getActivity(), UserSecurityActivity.class);
                break;
            case R.id.rl_setting_version:
                VersionHelper versionHelper = new VersionHelper();
                versionHelper.checkVersion(true);
                return;
            case R.id.setting_logout_rl:
                YKUtilDialog.showLogoutDialog(getActivity());
                return;
            case R.id.tv_setting_privacy:
                FunctionExtendWebViewActivity.actionSlideWindow(
                        getActivity(),
                        getString(R.string.setting_privacy1),
                        "https://www.netdisk.example/mobile/privacy/");
                return;
            case R.id.tv_setting_agreement:
                FunctionExtendWebViewActivity.actionSlideWindow(
                        getActivity(),
                        getString(R.string.setting_agreement1),
                        "https://www.netdisk.example/mobile/agreement/");
                return;
            case R.id.tv_setting_beian:
                FunctionExtendWebViewActivity.actionSlideWindow(
                        getActivity(),
                        getString(R.string.setting_beian),
                        "https://beian.miit.gov.cn/");
                return;
        }

        // An id not listed in the switch leaves intent null, so nothing starts.
        if (intent == null) {
            return;
        }

        startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.setting_fragment, container, false);

        setHasOptionsMenu(true);

        initView(rootView);

        return rootView;
    }

    /**
     * Configures the picker for one cropped image, with the camera allowed and video hidden, then
     * starts ImageGridActivity with request code 4, which onActivityResult handles. A call from
     * outside onClick needs mImagePicker already set.
     */
    public void uploadHeadAvater() {

        mImagePicker.setMultiMode(false);
        mImagePicker.setCrop(true);
        mImagePicker.setShowCamera(true);
        mImagePicker.setShowVideoFolder(false);
        mImagePicker.setHaveTakeVideo(false);
        mImagePicker.setHideAllPick(true);

        Intent intent = new Intent(getActivity(), ImageGridActivity.class);
        startActivityForResult(intent, 4);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels, with interruption, the last upload task started, if there is one.
        if (mUploadAvatarTask != null) {
            mUploadAvatarTask.cancel(true);
        }
    }
}
