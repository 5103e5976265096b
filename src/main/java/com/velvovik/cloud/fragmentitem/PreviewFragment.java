/*
 * Abstract base fragment for file previews hosted by PreviewActivity. On creation it reads the
 * file, message and permission extras from the host activity's intent, inflates a progress
 * placeholder and checks the file against the subclass's size limit. It may record an operation
 * log on the server before handing off to the subclass's loadPreviewContent. Subclasses that
 * implement FileUrlListener receive a resolved download URL from requestFileUrl. Those that
 * implement DownloadListener get progress and the final path from downloadFile, which streams to a
 * temp file and encrypts it into the cache path. Share, "more" and toolbar actions are gated by
 * the intent's read flag, and errors go to either the detail-mode or the full-page views depending
 * on isDetailMode.
 */
package com.velvovik.cloud.fragmentitem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.velvovik.cloud.Constants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.activitys.FileRemarkActivity;
import com.velvovik.cloud.activitys.FolderActivity;
import com.velvovik.cloud.activitys.LinkSettingActivity;
import com.velvovik.cloud.activitys.MemberSelectActivity;
import com.velvovik.cloud.activitys.PreviewActivity;
import com.velvovik.cloud.cache.CacheEncryptHelper;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileUrlData;
import com.velvovik.cloud.data.ProgressLibraryFileSyncData;
import com.velvovik.cloud.data.ProgressSyncData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.database.DatabaseColumns;
import com.velvovik.cloud.file.HandleFileDialogManger;
import com.velvovik.cloud.file.ProgressSyncManager;
import com.velvovik.cloud.net.FileDataBaseManager;
import com.velvovik.cloud.net.FileHelper;
import com.velvovik.cloud.net.NetManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.fragment.BaseFragment;
import com.velvovik.library.net.NetConnection;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.MenuColorizer;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Subclasses supply loadPreviewContent and getMaxFileSize and may also implement FileUrlListener
 * or DownloadListener. requestFileUrl and downloadFile check for these interfaces with instanceof,
 * so a subclass that implements neither still works but gets no URL callback, progress or open
 * call. isInnerServer is written by requestFileUrl and read later by downloadFile, so the URL
 * request must finish before a download whose error message depends on it.
 */
public abstract class PreviewFragment extends BaseFragment implements View.OnClickListener {
    private static final String LOG_TAG = "PreviewFragment";

    /**
     * Taken from the "file_detail" extra, but previewMode forces it to false when the full-screen
     * setting is on. bindView and showError read it to choose between the detail-mode views and
     * the full-page ones.
     */
    protected boolean isDetailMode;
    protected FileData fileData;
    protected String messageId;
    protected String dialogId;
    /**
     * Defaults to false when the "file_read" extra is absent. In that case download, send,
     * open-elsewhere, save-to-library and add-to-album only show the no-right toast.
     */
    protected boolean fileRead;
    /**
     * From the "preview_type" extra, defaulting to 0. A value of 1 skips the operation log in
     * initDataWithLog. It is also the key looked up in Constants.DOWNLOAD_TYPE_MAP for every
     * handled file action.
     */
    protected int previewType;
    /**
     * Set by bindView when the file exceeds getMaxFileSize(). Nothing in this class clears it.
     */
    protected boolean tooLarge;
    /**
     * Checked on every pass of the read loop in downloadFile. Once true, the loop stops, the temp
     * file is removed unless it is complete, and nothing is encrypted or opened.
     */
    protected boolean downloadCancelled;
    /**
     * Set by showError on every failure. Nothing in this class clears it, so it stays true after a
     * successful retry.
     */
    protected boolean loadFailed;
    protected boolean fullScreenPreview;
    /**
     * Recomputed from the first returned URL each time requestFileUrl succeeds. downloadFile uses
     * it to pick the inner-server error message over the generic download error.
     */
    private boolean isInnerServer;

    protected TextView fileNameView;
    protected TextView fileSizeView;
    protected ImageView fileIconView;
    protected ProgressBar convertProgressBar;
    protected View errorView;
    protected TextView errorDescriptionView;
    protected Button retryButton;
    /**
     * Assigned by casting the attach context and cleared in onDetach. Code that runs after detach
     * must null-check it, as onClick does.
     */
    protected PreviewActivity previewActivity;

    protected View detailReloadView;
    protected ImageView detailReloadIcon;
    protected TextView detailErrorMsgView;
    protected View detailProgressView;
    protected ImageView detailFileIconView;
    protected ProgressBar detailProgressBar;

    /**
     * Holds the task returned by getUrlByFileHash so that onDetach can cancel it.
     */
    protected AsyncTask urlTask;

    /**
     * Because inflate is given a non-null root, it attaches the layout and returns that root. This
     * field therefore refers to the convert-content container, not the inflated child.
     */
    protected View progressContentView;

    protected View infoView;

    protected View detailPreviewLayout;
    protected View detailShareLayout;
    protected View detailRemarkLayout;
    protected View detailMoreLayout;
    protected ImageView previewActionIcon;
    protected TextView previewActionLabel;
    protected ImageView shareActionIcon;
    protected TextView shareActionLabel;
    protected ImageView remarkActionIcon;
    protected TextView remarkActionLabel;
    protected ImageView moreActionIcon;
    protected TextView moreActionLabel;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The order matters: intent extras are read first, then previewMode may clear
        // isDetailMode, and only then does showProgressContent call bindView, which depends on the
        // final isDetailMode.
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        Intent intent = getActivity().getIntent();
        fileData = intent.getParcelableExtra("filedata");

        DialogMessageData dialogMessageData = intent.getParcelableExtra("dialog_message_data");
        // The message and dialog ids are only set when the activity was opened from a dialog
        // message. Otherwise they stay null.
        if (dialogMessageData != null) {
            messageId = dialogMessageData.getId();
            dialogId = dialogMessageData.getDialogId();
        }

        fileRead = intent.getBooleanExtra("file_read", false);
        previewType = intent.getIntExtra("preview_type", 0);
        isDetailMode = intent.getBooleanExtra("file_detail", false);
        previewMode();
        // Without file data none of the views are bound and no loading starts, so the fragment
        // stays on its bare layout.
        if (fileData != null) {
            initActionBottom();
            getActivity().setTitle(fileData.getFilename());
            showProgressContent();
        }
    }

    /**
     * Binds the four bottom action rows and routes every click to this fragment's onClick. The
     * remark row is hidden when the mount's property data hides members.
     */
    private void initActionBottom() {
        detailPreviewLayout = getView().findViewById(R.id.file_detail_preview_ll);
        detailShareLayout = getView().findViewById(R.id.file_detail_share_ll);
        detailRemarkLayout = getView().findViewById(R.id.file_detail_remark_ll);
        detailMoreLayout = getView().findViewById(R.id.file_detail_more_ll);

        previewActionIcon = (ImageView) getView().findViewById(R.id.action_preview_iv);
        shareActionIcon = (ImageView) getView().findViewById(R.id.action_share_iv);
        remarkActionIcon = (ImageView) getView().findViewById(R.id.action_remark_iv);
        moreActionIcon = (ImageView) getView().findViewById(R.id.action_more_iv);

        previewActionLabel = (TextView) getView().findViewById(R.id.action_preview_tv);
        shareActionLabel = (TextView) getView().findViewById(R.id.action_share_tv);
        remarkActionLabel = (TextView) getView().findViewById(R.id.action_remark_tv);
        moreActionLabel = (TextView) getView().findViewById(R.id.action_more_tv);

        CompareMount compareMount = fileData.generateMountData();

        PropertyData propertyData = compareMount.getPropertyData();

        // When the mount has no property data, the remark row keeps whatever visibility the layout
        // gives it.
        if (propertyData != null) {
            detailRemarkLayout.setVisibility(propertyData.isHideMember() ? View.GONE : View.VISIBLE);
        }

        detailPreviewLayout.setOnClickListener(this);
        detailShareLayout.setOnClickListener(this);
        detailRemarkLayout.setOnClickListener(this);
        detailMoreLayout.setOnClickListener(this);
    }

    /**
     * The full-screen preview setting wins over a detail request. Detail requested with full
     * screen on gives false; every other combination leaves isDetailMode as it was.
     */
    private void previewMode() {
        fullScreenPreview = YKConfig.getSettingFullScreenPreview(getActivity());
        if (isDetailMode && fullScreenPreview) {
            isDetailMode = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a PreviewActivity makes this cast throw ClassCastException, so the
        // fragment can only be attached to that activity.
        previewActivity = (PreviewActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // cancel(true) may interrupt the running URL request. Clearing the field afterwards keeps
        // a second detach from cancelling it again.
        if (urlTask != null) {
            urlTask.cancel(true);
            urlTask = null;
        }

        previewActivity = null;
    }

    /**
     * The preview row only collapses the host's sliding layout. Share uses send type 3, the same
     * as the toolbar share item. "More" passes fileRead as the permission flag and previewType as
     * the download type.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.file_detail_preview_ll:
                if (previewActivity != null) {
                    previewActivity.setSlidingLayoutCollapse(false);
                }
                break;
            case R.id.file_detail_share_ll:
                showShareMenu(fileData, 3);
                break;
            case R.id.file_detail_remark_ll:
                Intent intent = new Intent(getActivity(), FileRemarkActivity.class);
                intent.putExtra("filedata", fileData);
                startActivity(intent);
                break;
            case R.id.file_detail_more_ll:
                showMoreMenu(fileData, fileRead, previewType);
                break;
        }
    }

    /**
     * Must run after the progress layout has been inflated, because every lookup here targets that
     * layout. It fills in the file name, size and type icon, wires the retry controls, then either
     * stops on the size limit or clears the error state and starts loading.
     */
    private void bindView() {
        fileNameView = (TextView) getView().findViewById(R.id.preview_file_name_tv);
        fileSizeView = (TextView) getView().findViewById(R.id.preview_file_size_tv);
        fileIconView = (ImageView) getView().findViewById(R.id.preview_image_iv);
        convertProgressBar = (ProgressBar) getView().findViewById(R.id.preview_convert_progress_pb);
        errorView = getView().findViewById(R.id.preview_error_view);
        infoView = getView().findViewById(R.id.preview_info_view);
        errorDescriptionView = (TextView) (getView().findViewById(R.id.preview_error_description_tv));
        retryButton = (Button) (getView().findViewById(R.id.preview_retry_btn));

        // Detail-only views are looked up only in detail mode and otherwise stay null, which is
        // why showReloadView and hidePreviewViews null-check them.
        if (isDetailMode) {
            detailReloadView = getView().findViewById(R.id.preview_detail_reload_ll);
            detailReloadIcon = (ImageView) getView().findViewById(R.id.preview_detail_reload_iv);
            detailErrorMsgView = (TextView) getView().findViewById(R.id.preview_detail_error_msg_tv);

            detailProgressView = getView().findViewById(R.id.preview_file_detail_progress_rl);
            detailFileIconView = (ImageView) getView().findViewById(R.id.preview_file_detail_image_iv);
            detailProgressBar = (ProgressBar) getView().findViewById(R.id.preview_file_detail_progress_pb);

            // In detail mode the compact progress block replaces the info block. It is made
            // visible and the info view is set invisible while loading.
            detailProgressView.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.INVISIBLE);
            detailFileIconView.setImageResource(fileData.getExt(getActivity()));
            detailProgressBar.setIndeterminate(true);

            // The reload icon hides the reload row and resets the error state before loading
            // again, following the same path as the full-page retry button.
            detailReloadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailReloadView.setVisibility(View.GONE);
                    showErrorView(false);
                    initDataWithLog();
                }
            });
        }

        long fileSize = fileData.getFilesize();

        fileNameView.setText(fileData.getFilename());
        fileSizeView.setText(Util.formatFileSize(getActivity(), fileSize));
        fileIconView.setImageResource(fileData.getExt(getActivity()));
        convertProgressBar.setIndeterminate(true);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showErrorView(false);
                initDataWithLog();
            }
        });

        //判断文件大小是否支持
        if (getMaxFileSize() != -1 && fileSize > getMaxFileSize()) {
            // Reached only when the subclass limit is not -1 and the file is larger. For example,
            // a limit of 10485760 bytes with a 20971520-byte file stops here. The retry control is
            // hidden because retrying cannot change the size, and no loading is started.
            tooLarge = true;

            if (isDetailMode) {
                detailReloadIcon.setVisibility(View.GONE);
            } else {
                retryButton.setVisibility(View.GONE);
            }

            showErrorRes(R.string.preview_file_too_large);
            return;
        }

        // The error view is hidden and the progress bar shown before loading, so a late failure
        // can switch them back through showError.
        showErrorView(false);
        initDataWithLog();
    }

    /**
     * Loads through the operation log only when all three hold: the file name is previewable, no
     * cached copy with the same hash, size and name exists, and previewType is not 1. The log uses
     * operation code 21. Only a 200 reply continues to loadPreviewContent; any other reply or a
     * null result shows a toast and does not load. In every other case the subclass loads
     * directly.
     */
    public void initDataWithLog() {
        if (YKUtilFile.isFileCanPreview(fileData.getFilename()) &&
                !YKUtil.isCacheFileExist(fileData.getFilehash(), fileData.getFilesize(), fileData.getFilename()) &&
                previewType != 1) {

            new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(Void... params) {
                    return YKHttpEngine.getInstance().addFileOperateLog(fileData.getMountId(), fileData.getFullpath(), fileData.getHid(),
                            21);
                }

                @Override
                protected void onPostExecute(Object obj) {
                    super.onPostExecute(obj);
                    // A null result is shown as a failure to reach the server; a non-null result
                    // is cast to BaseData and judged by its code.
                    if (obj != null) {
                        BaseData baseData = (BaseData) obj;
                        if (baseData.getCode() == 200) {
                            loadPreviewContent();
                        } else {
                            UtilDialog.showNormalToast(baseData.getErrorMsg());
                        }
                    } else {
                        UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                    }
                }
            }.execute();
        } else {
            loadPreviewContent();
        }
    }

    /**
     * With show true, the standard name, icon, size, progress, error and detail-progress views
     * become visible and the detail reload row is hidden. With show false, all of these are hidden
     * and only the reload row appears. showError uses false in detail mode.
     */
    private void showReloadView(boolean show) {
        if (!isAdded()) {
            return;
        }

        if (fileNameView != null) {
            fileNameView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (fileIconView != null) {
            fileIconView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (fileSizeView != null) {
            fileSizeView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (convertProgressBar != null) {
            convertProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        if (detailProgressView != null) {
            detailProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        if (detailReloadView != null) {
            detailReloadView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Hides every progress, error and reload view that has been bound; any that are still null are
     * skipped. The isAdded guard keeps it from touching views after the fragment leaves its
     * activity.
     */
    protected void hidePreviewViews() {
        if (!isAdded()) {
            return;
        }
        if (fileNameView != null) {
            fileNameView.setVisibility(View.GONE);
        }
        if (fileIconView != null) {
            fileIconView.setVisibility(View.GONE);
        }
        if (fileSizeView != null) {
            fileSizeView.setVisibility(View.GONE);
        }
        if (convertProgressBar != null) {
            convertProgressBar.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }

        if (detailProgressView != null) {
            detailProgressView.setVisibility(View.GONE);
        }

        if (detailReloadView != null) {
            detailReloadView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (convertProgressBar != null) {
            convertProgressBar.setVisibility(View.GONE);
        }
    }

    protected void showProgressContent() {
        // The container is emptied before inflating, so repeated calls replace the placeholder
        // instead of stacking copies of it.
        RelativeLayout convertContentLayout = (RelativeLayout) getView().findViewById(R.id.preview_convert_content_ll);
        convertContentLayout.removeAllViews();

        progressContentView = getActivity().getLayoutInflater().inflate(
                R.layout.yk_fragment_preview_view_progress_content, convertContentLayout);

        // bindView has to follow the inflate, since it looks up views that only exist in the
        // inflated layout.
        bindView();
    }

    /**
     * Resolves the file's download URL by mount and hash. State 1 means no network. A null object
     * means the server could not be reached. A non-OK result shows the server's own message. An OK
     * result with no URLs also counts as a connection failure. Otherwise the first URL decides
     * isInnerServer and is passed to the subclass if it implements FileUrlListener; if it does
     * not, the URL is dropped.
     */
    protected void requestFileUrl() {
        urlTask = YKHttpEngine.getInstance().getUrlByFileHash(fileData.getMountId(), fileData.getFilehash(), "",
                false, new HttpEngine.DataListener() {
            @Override
            public void onReceivedData(int code, Object obj, int state) {
                //无网络
                if (state == 1) {
                    showErrorRes(R.string.tip_net_is_not_available);
                } else if (obj != null) {
                    FileUrlData data = (FileUrlData) obj;
                    if (!data.isOK()) {
                        showError(data.getErrorMsg());
                    } else {
                        String[] urlArr = data.getUrls();

                        // With two returned URLs, only urlArr[0] is used; the rest are ignored.
                        if (urlArr != null && data.getUrls().length > 0) {
                            String url = urlArr[0];
                            isInnerServer = YKConfig.isInnerServerSite(url);
                            if (PreviewFragment.this instanceof FileUrlListener) {
                                ((FileUrlListener) PreviewFragment.this).onGetFileUrl(url);
                            }
                        } else {
                            showErrorRes(R.string.tip_connect_server_failed);
                        }
                    }

                } else {
                    showErrorRes(R.string.tip_connect_server_failed);
                }
            }
        });
    }

    /**
     * Needs network, otherwise it shows the disconnect dialog and returns. Enterprise id and mount
     * property are read once and captured by the listener. The colleague item opens member
     * selection with check_mode 3 and the given send type. Every other item first has to pass the
     * sharing permission check.
     */
    protected void showShareMenu(final FileData fileData, final int sendType) {
        if (!Util.isNetworkAvailableEx()) {
            YKUtilDialog.showNetDisconnectDialog();
            return;
        }

        CompareMount compareMount = fileData.generateMountData();
        final int entId = compareMount.getEntId();
        final PropertyData propertyData = compareMount.getPropertyData();

        BottomSheet menu = new BottomSheet.Builder(getActivity()).title(R.string.share).sheet(R.menu.menu_sheet_share)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == R.id.action_colleagues) {
                            //发给同事
                            Intent intent = new Intent(getActivity(), MemberSelectActivity.class);
                            intent.putExtra("filedata", fileData);
                            intent.putExtra("ent_id", entId);
                            intent.putExtra("send_file_type", sendType);
                            intent.putExtra("check_mode", 3);
                            startActivity(intent);
                        } else {
                            String[] shareActionArr = getResources().getStringArray(R.array.filedetail_share_items);

                            boolean canShare;

                            // For enterprise mounts (entId above 0), file-level permission data
                            // takes precedence over the mount's property data, and with neither
                            // present sharing is refused. For other mounts, sharing is allowed
                            // when there is no property data or when it allows file links.
                            if (entId > 0) {
                                PropertyData permissionPropertyData = fileData.getPermissionPropertyData();

                                if (permissionPropertyData != null) {
                                    canShare = permissionPropertyData.isFileLink();
                                } else {
                                    canShare = (propertyData != null && propertyData.isFileLink());
                                }
                            } else {
                                canShare = propertyData == null || propertyData.isFileLink();
                            }

                            if (!canShare) {
                                // A personal mount (entId 0) gets the paid-feature message; any
                                // other refused case gets the generic no-right toast for sharing.
                                if (entId == 0) {
                                    UtilDialog.showNormalToast(getString(R.string.need_pay_for_sharing_function));
                                } else {
                                    YKUtilDialog.showNoRightToast(getString(R.string.share));
                                }

                                return;
                            }

                            String shareTitle;
                            //分享方式，从1开始对应分享标题数组的位置
                            int shareAction = 0;
                            // Every non-colleague item in the sheet must be one of these six ids.
                            // Any other id leaves shareAction at 0 and the lookup below would use
                            // index -1. The QQ item maps to 8, so the title array needs at least
                            // eight entries.
                            switch (which) {
                                case R.id.action_link:
                                    shareAction = 1;
                                    break;
                                case R.id.action_sms:
                                    shareAction = 2;
                                    break;
                                case R.id.action_email:
                                    shareAction = 3;
                                    break;
                                case R.id.action_wechat:
                                    shareAction = 4;
                                    break;
                                case R.id.action_friend:
                                    shareAction = 5;
                                    break;
                                case R.id.action_qq:
                                    shareAction = 8;
                                    break;
                            }
                            // For example, the email item gives shareAction 3, which selects
                            // shareActionArr[2] as the title passed on to link settings.
                            shareTitle = shareActionArr[shareAction - 1];

                            Intent intent = new Intent(getActivity(), LinkSettingActivity.class);
                            intent.putExtra("shareAction", shareAction);
                            intent.putExtra("shareTitle", shareTitle);
                            intent.putExtra("filedata", fileData);
                            intent.putExtra("mount_property_data", compareMount.getPropertyData());
                            intent.putExtra("org_id", compareMount.getOrgId());
                            intent.putExtra("ent_id", compareMount.getEntId());
                            startActivity(intent);
                        }
                    }
                }).grid().build();

        Menu m = menu.getMenu();
        // The property check below runs after this one. When property data exists, its hide-member
        // flag decides the colleague item's visibility even for entId 0.
        if (compareMount.getEntId() == 0) {
            m.findItem(R.id.action_colleagues).setVisible(false);
        }

        if (propertyData != null) {
            m.findItem(R.id.action_colleagues).setVisible(!propertyData.isHideMember());

            // A link lifetime of 0 days hides all six link-based items, leaving only the colleague
            // item if that is visible.
            if (propertyData.getLinkMaxDay() == 0) {
                m.findItem(R.id.action_link).setVisible(false);
                m.findItem(R.id.action_sms).setVisible(false);
                m.findItem(R.id.action_email).setVisible(false);
                m.findItem(R.id.action_wechat).setVisible(false);
                m.findItem(R.id.action_friend).setVisible(false);
                m.findItem(R.id.action_qq).setVisible(false);
            }
        }

        menu.show();
    }

    /**
     * canOperate gates every action, and downloadType is mapped through
     * Constants.DOWNLOAD_TYPE_MAP for HandleFileDialogManger. Share and remark are hidden because
     * the bottom row already offers them. Only one of download and save-to-album is shown,
     * depending on whether the fragment in the detail container is a gallery preview.
     */
    protected void showMoreMenu(final FileData fileData, final boolean canOperate, final int downloadType) {
        final BottomSheet.Builder builder = new BottomSheet.Builder(getActivity()).sheet(R.menu.menu_sheet_more_file_detail);
        Menu menu = builder.build().getMenu();
        MenuColorizer.colorMenu(getActivity(), menu, R.color.theme_main_color);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.file_detail_fragment_container);
        // The check looks at whatever fragment currently sits in the detail container, not at this
        // instance's class.
        boolean isGalleryPreview = fragment instanceof GalleryPreviewFragment;

        menu.findItem(isGalleryPreview ? R.id.action_file_detail_download : R.id.action_file_detail_save_album).setVisible(false);
        menu.findItem(R.id.action_file_detail_share).setVisible(false);
        menu.findItem(R.id.action_file_detail_remark).setVisible(false);

        builder.build().show();

        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Each case calls HandleFileDialogManger with the same operation codes the toolbar
                // handler uses for the same actions.
                switch (which) {
                    case R.id.action_file_detail_save_album:
                        if (canOperate) {
                            //保存到相册
                            HandleFileDialogManger.getInstance().handle(getActivity(), fileData,
                                    5, Constants.DOWNLOAD_TYPE_MAP.get(downloadType));
                        } else {
                            UtilDialog.showNormalToast(R.string.yk_no_right_to_operate);
                        }
                        break;
                    case R.id.action_file_detail_download:
                        if (canOperate) {
                            //下载
                            HandleFileDialogManger.getInstance().handle(getActivity(), fileData,
                                    6, Constants.DOWNLOAD_TYPE_MAP.get(downloadType));
                        } else {
                            UtilDialog.showNormalToast(R.string.yk_no_right_to_operate);
                        }
                        break;
                    case R.id.action_file_detail_send:
                        if (canOperate) {
                            //发送到...
                            HandleFileDialogManger.getInstance().handle(getActivity(), fileData,
                                    2, Constants.DOWNLOAD_TYPE_MAP.get(downloadType));
                        } else {
                            UtilDialog.showNormalToast(R.string.yk_no_right_to_operate);
                        }
                        break;
                    case R.id.action_file_detail_open_in_other_app:
                        if (canOperate) {
                            //在其他应用使用
                            HandleFileDialogManger.getInstance().handle(getActivity(), fileData,
                                    0, Constants.DOWNLOAD_TYPE_MAP.get(downloadType));
                        } else {
                            // Without permission, a video preview in the container gets a message
                            // about needing download permission; any other preview gets the
                            // generic no-right toast.
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            Fragment fragment = fm.findFragmentById(R.id.file_detail_fragment_container);

                            if (fragment instanceof VideoPreviewFragment) {
                                UtilDialog.showNormalToast(R.string.tip_you_need_to_have_download_permission);
                            } else {
                                UtilDialog.showNormalToast(R.string.yk_no_right_to_operate);
                            }
                        }
                        break;
                }
            }
        });

    }

    /**
     * The error view and the progress bar are always set to opposite visibilities: true shows the
     * error and hides the progress, false does the reverse.
     */
    protected void showErrorView(boolean flag) {
        if (!isAdded()) {
            return;
        }
        if (errorView != null) {
            errorView.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
        if (convertProgressBar != null) {
            convertProgressBar.setVisibility(flag ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Every failure goes through here. It marks loadFailed, chooses the detail message view with
     * the reload row or the full-page error view, sets the text and asks the activity to rebuild
     * its options menu. It must be called after bindView, since the chosen text view is only set
     * there.
     */
    protected void showError(String msg) {
        if (!isAdded()) {
            return;
        }
        loadFailed = true;
        TextView descView;

        if (isDetailMode) {
            showReloadView(false);
            descView = detailErrorMsgView;
        } else {
            showErrorView(true);
            descView = errorDescriptionView;
        }

        descView.setText(msg);
        getActivity().supportInvalidateOptionsMenu();
    }

    protected void showErrorRes(int resId) {
        // getString needs an attached fragment, so the call is skipped when the activity is gone.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        showError(getString(resId));
    }

    protected void showDownloadError() {
        // downloadFile runs its request synchronously, so it is called off the main thread. This
        // helper posts the error back to the UI thread before any view is touched.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showErrorRes(R.string.tip_download_occur_error);
            }
        });
    }

    protected void showInnerServerError() {
        // Same UI-thread hop as showDownloadError, used when the failing download came from an
        // inner-server URL.
        if (!isAdded()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showErrorRes(R.string.yk_file_preview_error_inner_server);
            }
        });
    }

    /**
     * Opens FolderActivity in "dialog_save_file" mode with the dialog message data taken again
     * from the intent; that data is null when the preview was not opened from a message. Needs
     * network, otherwise it shows the disconnect dialog.
     */
    public void saveFile() {
        if (!Util.isNetworkAvailableEx()) {
            YKUtilDialog.showNetDisconnectDialog();
            return;
        }

        Intent intent = getActivity().getIntent();
        DialogMessageData dialogMessageData = intent.getParcelableExtra("dialog_message_data");

        Intent folderIntent = new Intent(getActivity(), FolderActivity.class);
        folderIntent.putExtra("folder_action", "dialog_save_file");
        folderIntent.putExtra("dialog_message_data", dialogMessageData);
        getActivity().startActivity(folderIntent);
    }

    /**
     * Re-caches the file from scratch: any existing cached copy is deleted first, then a
     * non-cancelable progress dialog is shown while FileHelper caches the file and a
     * ProgressSyncManager tracks it. The dialog's negative button is the only way out before
     * completion.
     */
    public void cachePreviewFile(final FileData fileData) {
        if (YKUtil.isCacheFileExist(fileData.getFilehash(), fileData.getFilesize(), fileData.getFilename())) {
            //删除已缓存文件
            String cachePath = YKUtil.getFileCachePath(fileData.getFilehash(), fileData.getFilename());
            Util.deleteFile(cachePath);
        }

        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_progressbar, null);
        final TextView statusTextView = (TextView) v.findViewById(R.id.dialog_status_tv);
        final TextView progressTextView = (TextView) v.findViewById(R.id.dialog_progress_bar_count_tv);
        final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.dialog_progress_pb);
        progressTextView.setVisibility(View.GONE);
        progressBar.setIndeterminate(true);

        final Dialog dialog = DialogHelper.build(getActivity()).setCancelable(false).setView(v).setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        }).setOnNegativeListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialog) {
                // Cancelling removes the queued download item for this path, marks the file SYNCED
                // in the database, deletes the partial cache file and tells the activity to turn
                // its cache switch off.
                dialog.dismiss();
                NetManager.getInstance().deleteSpecialItem(
                        getActivity(),
                        fileData.getFullpath(),
                        Constants.DOWNLOAD_TYPE_MAP.get(previewType));
                String cachePath = YKUtil.getFileCachePath(fileData.getFilehash(),
                        fileData.getFilename());
                //更新文件状态
                FileDataBaseManager.getInstance().updateFileState(fileData,
                        DatabaseColumns.SyncStatus.SYNCED);

                Util.deleteFile(cachePath);
                previewActivity.setSwitchCacheOption(false);
            }
        }).create();

        dialog.show();

        statusTextView.setText(R.string.dialog_loading);
        FileHelper.getInstance().cacheLibraryFile(getActivity(), fileData);

        ProgressSyncData.SyncType syncType = ProgressSyncData.SyncType.CACHE_SINGLE_PREVIEW_FILE_WITH_DIALOG;
        ProgressSyncManager manager = new ProgressSyncManager(dialog, fileData);
        manager.createTimerTask(v, R.id.dialog_progress_pb, R.id.dialog_status_tv, 0);
        // The progress bar's tag carries the mount, path, hash and sync type that identify this
        // transfer. It is set on the bar before sync is started on the same view.
        progressBar.setTag(new ProgressLibraryFileSyncData(fileData.getMountId(), fileData.getFullpath(), fileData.getFilehash(), syncType));
        manager.sync(v);
    }

    /**
     * The watermark text depends only on the mount id and is handed to addWaterMark.
     */
    protected void showWaterMark(int mountId) {
        String waterMarkStr = YKUtil.generateWaterMarkStringByMountId(mountId, getActivity());
        addWaterMark(waterMarkStr);
    }

    /**
     * fragment工具栏点击事件
     */
    public void fragmentOptionMenuItemClick(MenuItem item) {
        // Every item except share requires fileRead and otherwise shows the no-right toast. The
        // file actions pass previewType through Constants.DOWNLOAD_TYPE_MAP. Share goes through
        // showShareMenu with send type 3, whose own network and permission checks apply.
        switch (item.getItemId()) {
            case R.id.menu_btn_download:
                if (fileRead) {
                    //下载
                    HandleFileDialogManger.getInstance().handle(getActivity(), fileData,
                            6, Constants.DOWNLOAD_TYPE_MAP.get(previewType));
                } else {
                    UtilDialog.showNormalToast(R.string.yk_no_right_to_operate);
                }
                break;
            case R.id.menu_btn_send_another:
                if (fileRead) {
                    //发送到...
                    HandleFileDialogManger.getInstance().handle(getActivity(), fileData,
                            2, Constants.DOWNLOAD_TYPE_MAP.get(previewType));
                } else {
                    UtilDialog.showNormalToast(R.string.yk_no_right_to_operate);
                }
                break;

            case R.id.menu_btn_use_another:
                if (fileRead) {
                    //在其他应用使用
                    HandleFileDialogManger.getInstance().handle(getActivity(), fileData,
                            0, Constants.DOWNLOAD_TYPE_MAP.get(previewType));
                } else {
                    UtilDialog.showNormalToast(R.string.yk_no_right_to_operate);
                }

                break;
            case R.id.menu_btn_save_to_library:
                //保存到网盘
                if (fileRead) {
                    saveFile();
                } else {
                    UtilDialog.showNormalToast(R.string.yk_no_right_to_operate);
                }

                break;

            case R.id.menu_btn_add_cellphone_photo:
                if (fileRead) {
                    //添加到本地相册
                    HandleFileDialogManger.getInstance().handle(getActivity(), fileData,
                            5, Constants.DOWNLOAD_TYPE_MAP.get(previewType));
                } else {
                    UtilDialog.showNormalToast(R.string.yk_no_right_to_operate);
                }

                break;
            case R.id.menu_btn_share:
                //分享
                showShareMenu(fileData, 3);
                break;

        }
    }

    protected void downloadFile(String url, String path) {
        // The file is first written next to the target path; for example "x.pdf" is downloaded to
        // "x.pdf_temp". Only a finished, uncancelled download is encrypted into the target path.
        String tempPath = path + "_temp";

        File tempFile = new File(tempPath);
        // The parent directories are created only when the temp file does not exist yet and its
        // parent is not already a directory.
        if (!tempFile.exists() && !tempFile.getParentFile().isDirectory()) {
            tempFile.getParentFile().mkdirs();
        }

        OkHttpClient client = NetConnection.getTransOkHttpClient();
        Request request = new Request.Builder().url(url).get().build();

        long total;
        InputStream in;
        Response response = null;
        FileOutputStream out = null;

        try {
            // execute() is a blocking OkHttp call, so this method must run on a background thread.
            response = client.newCall(request).execute();
            String contentLength = response.header("Content-Length");

            // Progress is computed against Content-Length, so it is only reported when that
            // header is present. A value that cannot be parsed lands in the catch below as
            // NumberFormatException.
            total = contentLength != null ? Long.parseLong(contentLength) : -1;

            in = response.body().byteStream();
            out = new FileOutputStream(new File(tempPath));

            byte[] bytes = new byte[4096];
            int read = 0;

            long loaded = 0;
            float percent;

            // The loop ends at end of stream or as soon as cancellation is seen. A chunk read
            // after cancellation is not written.
            while ((read = in.read(bytes)) > 0 && !downloadCancelled) {
                out.write(bytes, 0, read);
                loaded += read;

                // With total 8192, the first 4096-byte chunk gives a percent of 0.5, reported as
                // 50. When the length is unknown, total is -1 and nothing is reported.
                percent = (float) loaded / (float) total;
                if (total > 0 && this instanceof DownloadListener) {
                    ((DownloadListener) this).onDownloadProgress((int) (percent * 100));
                }
            }

            // Closed here so the temp file is fully written before the cancel check and
            // encryption. The finally block closes again for the exception path.
            out.close();
            response.body().close();

            if (downloadCancelled) {
                // On cancel the temp file is removed unless it is known to be complete. The
                // method then returns without encrypting or opening anything.
                if (loaded != total) {
                    // With an unknown length, total is -1 and never equals loaded, so a cancelled
                    // download is always deleted.
                    Util.deleteFile(tempPath);
                }

                return;
            }
        } catch (IOException | NumberFormatException e) {
            // Either error helper posts to the UI thread. No encryption or open happens after a
            // failure, and the temp file is left in place.
            if (isInnerServer) {
                showInnerServerError();
            } else {
                showDownloadError();
            }
            DebugFlag.logException(LOG_TAG, "downloadByUrl:" + e.getMessage());
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (response != null) {
                response.body().close();
            }
        }

        // Reached only after a complete, uncancelled download. The plain temp copy is encrypted
        // into the final path and then deleted.
        CacheEncryptHelper.getInstance().encrypt(new File(tempPath), new File(path));

        Util.deleteFile(tempPath);

        // The subclass receives the encrypted target path, not the temp path.
        if (this instanceof DownloadListener) {
            ((DownloadListener) this).openFile(path);
        }
    }

    /**
     * Implemented by subclasses that need the URL resolved by requestFileUrl. It is called from
     * that request's data callback with the first returned URL.
     */
    interface FileUrlListener {
        void onGetFileUrl(String url);
    }

    /**
     * Progress is an integer percent reported from the download thread, and only when
     * Content-Length is known. openFile is called from that same thread after encryption.
     */
    interface DownloadListener {
        void onDownloadProgress(int percent);

        void openFile(String path);
    }

    /**
     * Called from initDataWithLog, either directly or after a successful operation log, and again
     * after each retry or reload.
     */
    protected abstract void loadPreviewContent();

    /**
     * A size in bytes compared against the file's size in bindView; -1 disables the limit.
     */
    protected abstract long getMaxFileSize();

}
