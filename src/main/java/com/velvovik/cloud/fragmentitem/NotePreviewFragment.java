/*
 * Previews a downloaded text file. Markdown is rendered in a WebView through a bundled HTML
 * template, and other text goes to a TextView or WebView depending on its MIME type.
 * loadPreviewContent copies fields from fileData, then either opens the locally cached file with
 * openFile or requests a download URL. onGetFileUrl downloads the file in the background. openFile
 * copies the file to a temp path and starts a background task that resolves permissions, reads the
 * bytes and detects their encoding; showContent then builds the view on the UI thread. The raw
 * bytes stay in mBuffer so the encoding menu can decode them again, and the options menu depends
 * on isInited, isHideMenu, loadFailed and mEncodeCode.
 */
package com.velvovik.cloud.fragmentitem;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovik.cloud.Constants;
import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.RedirectData;
import com.velvovik.cloud.fileinterface.OnPanelStateListener;
import com.velvovik.cloud.net.FileDataBaseManager;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.library.exception.FileOperationException;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.EncodeHelper;
import com.velvovik.library.util.Util;
import com.velvovik.library.webview.WebViewCreater;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * md文件预览
 */
public class NotePreviewFragment extends PreviewFragment implements OnPanelStateListener, PreviewFragment.DownloadListener, PreviewFragment.FileUrlListener {
    private static final String TAG = "NotePreviewFragment";

    /**
     * Fallback charset when detection returns nothing. It is also the charset used to read the
     * markdown template and to declare and load the markdown page.
     */
    private final static String DEFAULT_ENCODE_MD = "GBK";//默认解码格式
    /**
     * Asset template that holds the $charset and $content placeholders filled in by
     * loadContentWithMDControl.
     */
    private static final String MARKDOWN_VIEWER_HTML_PATH = "markdown/index.html"; //markdown预览页面

    /**
     * Compared against the lowercased extension, so "Notes.MD" also counts as markdown.
     */
    public static final String MD_FILE_EXTENSION = "md";

    /**
     * Both tasks are kept so onDetach can cancel them.
     */
    private AsyncTask mLoadingContentTask;
    private AsyncTask mDownloadTask;

    /**
     * Created by initWebView and shared by markdown and non-plain-text rendering.
     */
    private WebView mMD_webView;
    private TextView mTV_TextView;
    private View mMD_ContentView;
    private View mLl_DocActionBottom;

    /**
     * Looked up from Constants.DOWNLOAD_TYPE_MAP by previewType. With 0, permissions come from the
     * local database or the server; with 1, read access is simply granted.
     */
    private int mDataType;

    /**
     * Bytes from the last successful read, kept so a new encoding choice can decode them without
     * reading the file again.
     */
    private byte[] mBuffer;
    private String mFileName;
    private String mFilepath;
    /**
     * Set by detection in the background task and then overwritten by the encoding menu.
     */
    private String mEncodeCode;//当前显示编码
    /**
     * Remembers the detected encoding so the "auto" menu item can restore it.
     */
    private String mOrignalEncode = DEFAULT_ENCODE_MD;//原始的编码
    private int mMountId;
    private String mUpFullPath;
    private Uri mUri;

    /**
     * True while the sliding panel is collapsed; in detail mode it hides the function menu item.
     */
    private boolean isHideMenu = true;
    /**
     * Set to !fileRead in loadPreviewContent; when true, the background task skips the permission
     * lookup.
     */
    private boolean isPreviewOnly;//预览模式
    private boolean isFileWrite;//写权限
    /**
     * Set once showContent finishes, whether it succeeded or not. Outside detail mode the menu is
     * only adjusted after that.
     */
    private boolean isInited;//是否已经初始化

    /**
     * Template text cached after the first markdown load, so the asset is read once per fragment.
     */
    private String mHtmlFormat = "";//html格式

    /**
     * Returning true consumes the long press, which keeps the WebView from starting its default
     * text selection.
     */
    private void disableTextSelection() {
        mMD_webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    private void initErrorView() {
        showErrorRes(R.string.tip_download_occur_error);
    }

    /**
     * Replaces the content area with a loading spinner; openFile calls it before reading starts.
     */
    private void initLoadingView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        RelativeLayout contentLayout = (RelativeLayout) getView().findViewById(R.id.preview_convert_content_ll);
        contentLayout.removeAllViews();
        inflater.inflate(R.layout.loading_view, contentLayout);
    }

    /**
     * The TextView is looked up from the fragment root only after the inflated layout has been
     * attached.
     */
    private void initPlainTextView() {
        mMD_ContentView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_note_plain_text, null);
        RelativeLayout contentLayout = (RelativeLayout) getView().findViewById(R.id.preview_convert_content_ll);
        contentLayout.removeAllViews();
        contentLayout.addView(mMD_ContentView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        mTV_TextView = (TextView) getView().findViewById(R.id.note_plain_text_tv);
    }
    private void initView(View rootView) {
        mLl_DocActionBottom = rootView.findViewById(R.id.file_detail_action_bottom_ll);
    }

    /**
     * The WebView is found inside the container that WebViewCreater builds, and the container
     * replaces whatever the content area held.
     */
    private void initWebView() {
        mMD_ContentView = WebViewCreater.getGetWebViewViewForView(getActivity(), null);
        mMD_webView = (WebView) mMD_ContentView.findViewById(R.id.webview);
        RelativeLayout contentLayout = (RelativeLayout) getView().findViewById(R.id.preview_convert_content_ll);
        contentLayout.removeAllViews();
        contentLayout.addView(mMD_ContentView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    private boolean isMdFile(String filename) {
        String extension = YKUtilFile.getExtension(filename).toLowerCase();
        if (extension.equals(MD_FILE_EXTENSION)) {
            return true;
        }
        return false;
    }

    /**
     * Chooses the renderer by the extension of the temp path set in openFile.
     */
    private void loadContent(String content) {
        if (isMdFile(mFilepath)) {
            loadContentWithMDControl(content);
        } else {
            loadNormalContent(content);
        }
    }

    /**
     * markDown文件展示
     * @param content
     */
    private void loadContentWithMDControl(String content) {
        if (TextUtils.isEmpty(mHtmlFormat)) {
            mHtmlFormat = Util.getStringFromAssert(getActivity(), MARKDOWN_VIEWER_HTML_PATH, DEFAULT_ENCODE_MD);
        }
        // Both placeholders are replaced as plain text. The decoded string goes into the HTML
        // as-is, and the page is always declared as GBK, whatever encoding was used to decode the
        // bytes.
        String htmlContent = mHtmlFormat.replace(
                "$charset",
                DEFAULT_ENCODE_MD
        ).replace(
                "$content",
                content
        );

        // The base URL points into the markdown asset folder, so relative references in the
        // template resolve against the bundled files.
        mMD_webView.loadDataWithBaseURL("file:///android_asset/markdown/", htmlContent, "text/html", DEFAULT_ENCODE_MD, null);

        // Selection is blocked only when the user lacks read permission and the load did not fail.
        if (!fileRead && !loadFailed) {
            disableTextSelection();
        }
    }

    /**
     * 普通文件展示
     * @param content
     */
    private void loadNormalContent(String content) {
        // Uses the same MIME test as showContent, so the TextView is the view that exists for
        // text/plain and the WebView for everything else.
        String mimeType = GKApplication.getInstance().getFileMimeType(mFileName);
        if (mimeType.equals("text/plain")) {
            mTV_TextView.setText(content);
        } else {
            // Non-markdown, non-plain content is loaded with its own MIME type and the current
            // encoding. Zoom controls are enabled, JavaScript and password saving are turned off,
            // and the named JavaScript interfaces are removed.
            mMD_webView.loadDataWithBaseURL("file:///android_asset/ueditor/", content, mimeType, mEncodeCode, null);
            mMD_webView.getSettings().setSupportZoom(true);
            mMD_webView.getSettings().setDisplayZoomControls(true);
            mMD_webView.getSettings().setBuiltInZoomControls(true);
            mMD_webView.getSettings().setJavaScriptEnabled(false);
            mMD_webView.getSettings().setSavePassword(false);
            mMD_webView.getSettings().setDefaultFontSize(getResources().getDimensionPixelSize(R.dimen.text_medium));

            mMD_webView.removeJavascriptInterface("searchBoxJavaBridge_");
            mMD_webView.removeJavascriptInterface("accessibility");
            mMD_webView.removeJavascriptInterface("accessibilityTraversal");

            if (!fileRead && !loadFailed) {
                disableTextSelection();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mLl_DocActionBottom was found in onCreateView, which runs before this, so it is set
        // here.
        if (isDetailMode) {
            mLl_DocActionBottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.yk_menu_note_preview, menu);
        // In detail mode the function item stays hidden while the panel is collapsed. Once the
        // panel is expanded, the function item shows unless loading failed, and the encoding
        // submenu shows only for non-markdown files.
        if (isDetailMode) {
            if (isHideMenu) {
                menu.findItem(R.id.menu_btn_function).setVisible(false);
            } else {
                menu.findItem(R.id.menu_btn_function).setVisible(!loadFailed);
                menu.findItem(R.id.menu_btn_change_code).setVisible(!isMdFile(mFilepath));
                if (!TextUtils.isEmpty(mEncodeCode)) {
                    MenuItem menuItem;
                    // Checks the item that matches mEncodeCode. Any value other than the four
                    // listed names checks "auto".
                    switch (mEncodeCode) {
                        case "GBK":
                            menuItem = menu.findItem(R.id.menu_code_gbk);
                            break;
                        case "Unicode":
                            menuItem = menu.findItem(R.id.menu_code_unicode);
                            break;
                        case "UTF-8":
                            menuItem = menu.findItem(R.id.menu_code_utf8);
                            break;
                        case "Big5":
                            menuItem = menu.findItem(R.id.menu_code_big5);
                            break;
                        default:
                            menuItem = menu.findItem(R.id.menu_code_auto);
                            break;
                    }
                    menuItem.setChecked(true);
                }
            }
        } else if (isInited) {
            MenuItem menuItem;
            menu.findItem(R.id.menu_btn_function).setVisible(!loadFailed);
            if (previewType == 2) {
                menuItem = menu.findItem(R.id.menu_btn_function);
                menuItem.setVisible(false);
            } else if (previewType == 1) {
                menuItem = menu.findItem(R.id.menu_btn_share);
                menuItem.setVisible(false);
            }
            menu.findItem(R.id.menu_btn_change_code).setVisible(!isMdFile(mFilepath));
            if (!TextUtils.isEmpty(mEncodeCode)) {
                switch (mEncodeCode) {
                    case "GBK":
                        menuItem = menu.findItem(R.id.menu_code_gbk);
                        break;
                    case "Unicode":
                        menuItem = menu.findItem(R.id.menu_code_unicode);
                        break;
                    case "UTF-8":
                        menuItem = menu.findItem(R.id.menu_code_utf8);
                        break;
                    case "Big5":
                        menuItem = menu.findItem(R.id.menu_code_big5);
                        break;
                    default:
                        menuItem = menu.findItem(R.id.menu_code_auto);
                        break;
                }
                menuItem.setChecked(true);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.yk_fragment_preview_view_holder, container, false);
        initView(rootView);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels any running load or download with interruption, so no result arrives after the
        // fragment has left its activity.
        if (mLoadingContentTask != null) {
            mLoadingContentTask.cancel(true);
        }
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
        }
    }

    @Override
    public void onDownloadProgress(final int p) {
        // Progress may be reported from a background thread, so the update is posted to the UI
        // thread, where the bar switches from indeterminate to determinate.
        previewActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                convertProgressBar.setIndeterminate(false);
                convertProgressBar.setProgress(p);
            }
        });
    }

    @Override
    public void onGetFileUrl(final String url) {
        // The download runs off the UI thread and saves to the same hash-based local path that
        // loadPreviewContent checks for.
        mDownloadTask = new AsyncTask() {

            protected Object downloadFile(Void... params) {
                // Qualified with NotePreviewFragment.this because the task's own downloadFile
                // method shadows the fragment's method of the same name.
                NotePreviewFragment.this.downloadFile(url, YKConfig.getLocalFilePath(fileData.getFilehash()));
                return null;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return downloadFile();
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shared menu items are handled by the base first; only the encoding items are handled
        // here.
        fragmentOptionMenuItemClick(item);
        switch (item.getItemId()) {
            case R.id.menu_code_auto:
            case R.id.menu_code_unicode:
            case R.id.menu_code_gbk:
            case R.id.menu_code_big5:
            case R.id.menu_code_utf8:
                if (item.getItemId() == R.id.menu_code_unicode) {
                    mEncodeCode = "Unicode";
                } else if (item.getItemId() == R.id.menu_code_utf8) {
                    mEncodeCode = "UTF-8";
                } else if (item.getItemId() == R.id.menu_code_gbk) {
                    mEncodeCode = "GBK";
                } else if (item.getItemId() == R.id.menu_code_big5) {
                    mEncodeCode = "Big5";
                } else if (item.getItemId() == R.id.menu_code_auto) {
                    // "Auto" restores the encoding detected when the file was read.
                    mEncodeCode = mOrignalEncode;
                }
                item.setChecked(true);
                try {
                    // Decodes the stored bytes again and pushes them into the existing view
                    // without rebuilding it; this relies on mBuffer holding bytes from a
                    // successful read. An unsupported charset name is only logged and leaves the
                    // view unchanged.
                    String content = new String(mBuffer, mEncodeCode);
                    loadContent(content);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void openFile(final String filePath) {

        // Runs on the UI thread because it swaps views. The temp copy is also made here, before
        // the background task starts.
        previewActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initLoadingView();
                String tempFile = YKConfig.getOpenTempPath(fileData.getFilehash(), fileData.getFilename());
                try {
                    YKUtil.copyToOpenTempPath(tempFile, fileData.getFilehash(), fileData.getFilesize());
                } catch (FileOperationException e) {
                    // A failed copy is only logged; loading continues with the temp path.
                    DebugFlag.logException(TAG, "copy open temp exception:" + e.getMessage());
                }
                mFilepath = tempFile;
                mUri = Uri.parse("file://" + mFilepath);
                mLoadingContentTask = new AsyncTask() {


                    // A null buffer shows the error view. Otherwise the view type is chosen by
                    // MIME type, the bytes are decoded with the detected encoding, and a watermark
                    // is added when read permission is missing. Either way, isInited is set and
                    // the menu is rebuilt.
                    protected void showContent(byte[] buffer) {
                        super.onPostExecute(buffer);
                        if (buffer == null) {
                            initErrorView();
                        } else {
                            mBuffer = buffer;
                            String mimeType = GKApplication.getInstance().getFileMimeType(mFileName);
                            if (mimeType.equals("text/plain")) {
                                initPlainTextView();
                            } else {
                                initWebView();
                            }

                            try {
                                String content = new String(mBuffer, mEncodeCode);
                                loadContent(content);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            if (!fileRead && !loadFailed) {
                                showWaterMark(mMountId);
                            }
                        }
                        isInited = true;
                        getActivity().supportInvalidateOptionsMenu();
                    }

                    protected byte[] readAndDetectEncoding(Void... params) {
                        // Permissions are resolved only when isPreviewOnly is false, that is, when
                        // fileRead was already true at load time.
                        if (!isPreviewOnly) {

                            // For type 0 the local database record is preferred. Without one, the
                            // file info and list permission are fetched from the server, and a
                            // null or not-OK reply from either call returns null, which
                            // showContent shows as an error.
                            if (mDataType == 0) {

                                CompareMount mount = MountDataBaseManager.getInstance().getMountByMountId(mMountId);

                                FileData localFileData = FileDataBaseManager.getInstance().getFileByHash(mMountId, fileData.getUuidHash());
                                if (localFileData == null) {

                                    FileData tempFileData = YKHttpEngine.getInstance().getFileInfoByHash(fileData.getUuidHash(), mMountId);
                                    if (tempFileData == null || !tempFileData.isOK()) {
                                        return null;
                                    }

                                    // isLock is true when the lock value is anything but 1; write
                                    // permission is granted only when it is true.
                                    boolean isLock = tempFileData.getLock() != 1;
                                    RedirectData redirectData = YKHttpEngine.getInstance().getPermissionOfList(mMountId, mUpFullPath);
                                    if (redirectData == null || !redirectData.isOK()) {
                                        return null;
                                    }
                                    // Server permission data takes priority, and the mount's
                                    // property data is used when the server sends none. The
                                    // local-record branch below follows the same rule with the
                                    // record's own permission data.
                                    if (redirectData.getPropertyData() != null) {
                                        isFileWrite = redirectData.getPropertyData().isFileWrite() && isLock;
                                        fileRead = redirectData.getPropertyData().isFileRead();
                                    } else {
                                        isFileWrite = mount.getPropertyData().isFileWrite() && isLock;
                                        fileRead = mount.getPropertyData().isFileRead();
                                    }
                                } else {
                                    boolean isLock = localFileData.getLock() != 1;
                                    if (localFileData.getPermissionPropertyData() == null) {
                                        isFileWrite = mount.getPropertyData().isFileWrite() && isLock;
                                        fileRead = mount.getPropertyData().isFileRead();
                                    } else {
                                        isFileWrite = localFileData.getPermissionPropertyData().isFileWrite() && isLock;
                                        fileRead = localFileData.getPermissionPropertyData().isFileRead();
                                    }
                                }

                            } else if (mDataType == 1) {
                                fileRead = true;
                            }
                        }
                        // Reads the whole file, then detects the encoding from its bytes. An empty
                        // detection result falls back to GBK, and the result is also saved as the
                        // original encoding for "auto".
                        byte[] buffer = YKUtilFile.readFileData(mFilepath);
                        mEncodeCode = EncodeHelper.getEncoding(buffer);
                        if (TextUtils.isEmpty(mEncodeCode)) {
                            mEncodeCode = DEFAULT_ENCODE_MD;
                        }
                        mOrignalEncode = mEncodeCode;
                        return buffer;
                    }

                    // The raw AsyncTask delegates to the typed helpers; onPostExecute casts the
                    // result back to byte[].
                    @Override
                    protected Object doInBackground(Object[] params) {
                        return readAndDetectEncoding();
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        showContent((byte[]) result);
                    }

                };
                mLoadingContentTask.execute();
            }
        });
    }

    @Override
    public void panelStateChange(SlidingUpPanelLayout.PanelState state) {
        // On collapse the bottom bar shows and, unless loading failed, the progress view replaces
        // the info view. On expand the reverse happens. Any other panel state returns without
        // rebuilding the menu.
        if (state == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            mLl_DocActionBottom.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
            mLl_DocActionBottom.setVisibility(View.VISIBLE);
            if (!loadFailed) {
                detailProgressView.setVisibility(View.VISIBLE);
                infoView.setVisibility(View.GONE);
            }
            isHideMenu = true;
        } else if (state == SlidingUpPanelLayout.PanelState.EXPANDED) {

            mLl_DocActionBottom.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
            mLl_DocActionBottom.setVisibility(View.INVISIBLE);
            detailProgressView.setVisibility(View.GONE);
            infoView.setVisibility(View.VISIBLE);
            isHideMenu = false;
        } else {
            return;
        }
        // The menu is rebuilt so onCreateOptionsMenu sees the new isHideMenu value.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    protected long getMaxFileSize() {
        // Size cap for this preview type: 10 * 1024 * 1024 = 10,485,760 bytes.
        return 10 * 1024 * 1024;
    }

    /**
     * if current file is exist,then open it else get file url and download it
     */
    @Override
    protected void loadPreviewContent() {
        // Copies the fileData fields before any background work starts, because the tasks read
        // these fields rather than fileData.
        mMountId = fileData.getMountId();
        mUpFullPath = fileData.getUpFullpath();
        isPreviewOnly = !fileRead;
        // The map value is unboxed into an int, so a previewType missing from the map throws a
        // NullPointerException here.
        mDataType = Constants.DOWNLOAD_TYPE_MAP.get(previewType);
        mFileName = fileData.getFilename();

        if (previewActivity != null) {
            previewActivity.setTitle(mFileName);
        }

        // A file already cached under its hash is opened directly; otherwise a download URL is
        // requested.
        String filePath = YKConfig.getLocalFilePath(fileData.getFilehash());
        File f = new File(filePath);
        if (f.exists()) {
            openFile(filePath);
        } else {
            requestFileUrl();
        }
    }
}
