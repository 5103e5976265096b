/*
 * Shows a document preview as PDF pages in a MuPDF reader view, with a strip of page thumbnails
 * and a larger floating thumbnail that marks the current page. Loading starts in
 * loadPreviewContent, where a PreviewHelper opens a cached PDF for the file hash if one exists,
 * asks for a password, or supplies a URL that is downloaded to that cache path. openPDFFile
 * decrypts an encrypted cache copy in an AsyncTask, then isLocalPDFNeedPassword opens mCore and
 * either prompts for a password or calls bindPDFView, which builds the reader and lays out the
 * strip. Strip and floating-thumbnail positions come from setThumbList and setEachPageX and are
 * recomputed on rotation. Worker-thread events reach the UI through MyHandler on the main looper,
 * while taps, drags and sliding-panel state changes toggle the strip, the action bar and the menu.
 */
package com.velvovik.cloud.fragmentitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.artifex.mupdfdemo.FilePicker;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.cache.CacheEncryptHelper;
import com.velvovik.cloud.fileinterface.OnPanelStateListener;
import com.velvovik.cloud.net.PreviewHelper;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Document preview fragment that also serves as file-picker support, panel-state listener and
 * download listener for its host.
 */
public class DocPreviewFragment extends PreviewFragment implements View.OnClickListener, FilePicker.FilePickerSupport, OnPanelStateListener, PreviewFragment.DownloadListener {


    /**
     * Reader created in bindPDFView; it stays null until a document with pages is bound, which is
     * why panelStateChange checks it before refreshing.
     */
    private MuPDFReaderView mDocView;

    private static final String LOG_TAG = "PreviewFragment";
    /**
     * Adapter feeding mCore's pages to mDocView; its file-picker callback ignores every request.
     */
    MuPDFPageAdapter pageAdapter;
    private static final int MSG_CONVERT_START = 0;
    private static final int MSG_DOWNLOAD_ERROR = 4;
    private static final int MSG_UPDATE_PROGRESS = 5;
    private static final int MSG_CLOSE_SOCKET = 6;
    /**
     * Delay in milliseconds, 20 000 or 20 seconds, after which onPause schedules MSG_CLOSE_SOCKET
     * while a conversion socket is connecting.
     */
    public static final int SOCKET_TIME_OUT = 1000 * 20;
    /**
     * Main MuPDF document, opened in isLocalPDFNeedPassword; enterPswTip authenticates against it
     * and bindPDFView drops it when it reports zero pages.
     */
    private MuPDFCore mCore;
    private PreviewHelper mPreviewHelper;

    /**
     * True while the detail panel is collapsed; onCreateOptionsMenu then hides the function item
     * instead of showing it.
     */
    private boolean isHideMenu = true;
    /**
     * Set on the main thread by MSG_CONVERT_START; when true, onPause queues MSG_CLOSE_SOCKET.
     */
    private boolean isSocketConnecting;
    /**
     * Tracks the thumbnail strip so hideThumbList and showThumbList animate only on a real change
     * of state.
     */
    private boolean isThumbListVisible = true;
    /**
     * False after onMainViewSingleTap hides the action bar; onDocMotion reads it so a drag never
     * toggles the bar back on.
     */
    private boolean isTopBarVisible = true;
    private View mBtn_PswOk;
    private AsyncTask mDecrptTask;
    /**
     * Page index last picked by dragging on the strip; onConfigurationChanged uses it to place the
     * floating thumbnail again.
     */
    private int page;
    /**
     * Last state passed to panelStateChange; in detail mode taps and motion on the document are
     * ignored unless it is EXPANDED.
     */
    public SlidingUpPanelLayout.PanelState panelState = SlidingUpPanelLayout.PanelState.COLLAPSED;


    private LinearLayout mLl_ThumbList;
    private ImageView scrollableView;
    /**
     * Page count from mCore, cached by setThumbList for the position math and the touch mapping.
     */
    private int pdfPageCount;
    /**
     * item is the strip thumbnail width in pixels; setEachPageX copies it into itemWidth, which
     * sizes the floating thumbnail when the page changes.
     */
    private float item, itemWidth;
    /**
     * Horizontal distance per page on the strip, used to turn a touch x into a page index: item
     * when every page has its own slot, otherwise the strip width shared evenly among all pages.
     */
    private float singItemX;
    /**
     * Left offset in pixels that centres the strip on screen.
     */
    private float itemsX;
    /**
     * Left x of the floating thumbnail for each page index, filled by setEachPageX.
     */
    private float[] itemsXArr;
    /**
     * Second MuPDF instance on the same file, used only to render thumbnail bitmaps.
     */
    private MuPDFThumb mCoreThumb;
    private FrameLayout mFl_Cover;
    /**
     * One Toast reused for the page counter; its text is replaced instead of creating a new toast,
     * and onStop cancels it.
     */
    private Toast mToast;
    /**
     * Reflected Toast internals: the mTN field and the mHandler field inside its type, left null
     * if a lookup fails.
     */
    private static Field sFieldTN;
    private static Field sFieldTNHandler;


    /**
     * Bottom action bar, shown in detail mode while the panel is collapsed.
     */
    private View mLl_DocActionBottom;


    /**
     * Bound to the main looper, so messages sent from download or socket threads are handled on
     * the UI thread.
     */
    private final Handler mHandler = new MyHandler(this);

    static {
        // Runs once when the class loads; a failure is only printed, and hook then fails inside
        // its own catch as well, leaving toasts unwrapped.
        try {
            sFieldTN = Toast.class.getDeclaredField("mTN");
            sFieldTN.setAccessible(true);
            sFieldTNHandler = sFieldTN.getType().getDeclaredField("mHandler");
            sFieldTNHandler.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the fragment weakly so a queued message does not keep a detached fragment alive;
     * messages arriving after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<DocPreviewFragment> mActivity;

        public MyHandler(DocPreviewFragment activity) {
            super(Looper.getMainLooper());
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DocPreviewFragment activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_CONVERT_START:
                    // Marks the conversion socket as connecting; onPause reads this flag.
                    activity.isSocketConnecting = true;
                    break;
                case MSG_DOWNLOAD_ERROR:
                    activity.showErrorRes(R.string.tip_preview_file_download_failed);
                    break;
                case MSG_UPDATE_PROGRESS:
                    // arg1 carries the value from onDownloadProgress; the bars switch from
                    // indeterminate to determinate on the first update.
                    activity.convertProgressBar.setIndeterminate(false);
                    activity.convertProgressBar.setProgress(msg.arg1);

                    // detailProgressBar may be null, so it is updated only when present.
                    if (activity.detailProgressBar != null) {
                        activity.detailProgressBar.setIndeterminate(false);
                        activity.detailProgressBar.setProgress(msg.arg1);
                    }

                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Builds the reader for filePath once mCore is open and authenticated. It opens mCoreThumb on
     * the same file, discards an mCore with zero pages, creates mDocView with the vertical-preview
     * setting, attaches the adapter, puts the view in the content layout, lays out the thumbnail
     * strip and, unless the file was read or loading failed, draws the watermark. When mCore is
     * null only the log line happens.
     */
    private void bindPDFView(final String filePath) {
        // Outside detail mode the strip cover is shown at once; in detail mode it waits for the
        // panel to expand.
        if (!isDetailMode)
            mFl_Cover.setVisibility(View.VISIBLE);
        try {
            // A failure here is only printed and leaves mCoreThumb as it was.
            mCoreThumb = new MuPDFThumb(getActivity(), filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A document with zero pages is treated like no document, so no reader is built for it.
        if (null != mCore && mCore.countPages() == 0) {
            mCore = null;
        }
        if (mCore == null || mCore.countPages() == 0 || mCore.countPages() == -1) {
            DebugFlag.logInfo(LOG_TAG, "Document Not Opening");
        }

        if (mCore != null) {
            mDocView = new MuPDFReaderView(GKApplication.getInstance(), YKConfig.getSettingVerticalPreview(GKApplication.getInstance())) {
                @Override
                protected void onMoveToChild(int i) {
                    // Moves that arrive after the core has been cleared are ignored.
                    if (mCore == null)
                        return;
                    super.onMoveToChild(i);
                    // Re-renders the floating thumbnail for page i at itemWidth and moves it to
                    // that page's slot; the toast shows a 1-based counter, so index 4 of 12 pages
                    // reads 5/12.
                    Bitmap map = mCoreThumb.thumbOfFirstPage(itemWidth, -1, i);
                    if(map!=null) {
                        scrollableView.setImageBitmap(map);

                        scrollableView.setX(itemsXArr[i]);
                    }
                    if (mToast == null) {
                        mToast = Toast.makeText(getActivity(), (i + 1) + "/" + mCore.countPages(), Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText((i + 1) + "/" + mCore.countPages());
                    }
                    // The toast's internal handler is wrapped before showing; hook skips a toast
                    // already wrapped.
                    hook(mToast);
                    mToast.show();
                }


                @Override

                protected void onTapMainDocArea() {
                    //点击后缩略图显示消失
                    if (isDetailMode) {
                        // In detail mode taps count only while the panel is expanded; the strip
                        // toggles in both modes and the action bar toggles after it.
                        if (panelState != SlidingUpPanelLayout.PanelState.EXPANDED) {
                            return;
                        }
                        if (isThumbListVisible)
                            hideThumbList();
                        else
                            showThumbList();
                    } else {
                        if (isThumbListVisible)
                            hideThumbList();
                        else
                            showThumbList();
                    }
                    onMainViewSingleTap();


                }


                @Override
                protected void onDocMotion() {
                    // Any drag hides the strip; if the action bar is showing, onMainViewSingleTap
                    // toggles it off, and if it is already hidden it is left alone, so scrolling
                    // never brings it back.
                    if (isDetailMode) {
                        if (panelState != SlidingUpPanelLayout.PanelState.EXPANDED) {
                            return;
                        }
                        hideThumbList();
                        if (!isTopBarVisible) {
                            return;
                        }
                        onMainViewSingleTap();

                    } else {
                        hideThumbList();
                        if (!isTopBarVisible) {
                            return;
                        }
                        onMainViewSingleTap();
                    }


                }
            };

            // The picker passed to the adapter ignores requests.
            pageAdapter = new MuPDFPageAdapter(getActivity(), new FilePicker.FilePickerSupport() {
                @Override
                public void performPickFor(FilePicker picker) {

                }
            }, mCore);

            mDocView.setAdapter(pageAdapter);


            // Old children are removed first so a repeated bind leaves a single reader in the
            // layout.
            final RelativeLayout contentLl = (RelativeLayout) getView().findViewById(R.id.preview_convert_content_ll);
            contentLl.removeAllViews();
            contentLl.addView(mDocView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Must follow reader creation: setThumbList reads mCore's page count and its touch
            // listener drives mDocView.
            setThumbList();
            if (!fileRead && !loadFailed)
                showWaterMark(fileData.getMountId());
        }
    }

    /**
     * Replaces the handler inside the toast's mTN object with a SafelyHandlerWrapper around it, so
     * exceptions thrown while that handler dispatches messages are printed instead of propagating.
     * The instanceof check keeps a reused toast from being wrapped twice. Any reflection failure,
     * including null fields left by the static block, is caught and printed.
     */
    @SuppressWarnings("unchecked")
    private static void hook(Toast toast) {
        try {

            Object tn = sFieldTN.get(toast);
            Handler preHandler = (Handler) sFieldTNHandler.get(tn);
            if (!(preHandler instanceof SafelyHandlerWrapper))
                sFieldTNHandler.set(tn, new SafelyHandlerWrapper(preHandler));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler that forwards messages to the wrapped one and catches exceptions from dispatch. It
     * is built with the no-argument constructor, so it uses the looper of the thread that calls
     * hook.
     */
    private static class SafelyHandlerWrapper extends Handler {

        private Handler impl;

        SafelyHandlerWrapper(Handler impl) {
            this.impl = impl;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            impl.handleMessage(msg);//需要委托给原始Handler执行
        }
    }


    //弹出输入密码的对话框
    private void enterPswTip(final String filePath) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_edit_with_check, null, false);
        // Without a view there is no dialog and no other action.
        if (dialogView == null) {
            return;
        }
        final EditText editText = (EditText) dialogView.findViewById(R.id.dialog_edit);
        editText.setHint(getResources().getString(R.string.yk_preview_file_psw_edit_hint));
        // Visible-password input without suggestions, so the typed text shows in clear.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        DialogHelper dialogHelper = DialogHelper.build(getActivity())
                .setTitle(getResources().getString(R.string.link_password_dialog_title)).setView(dialogView);
        dialogHelper.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        }).setAutoDismiss(false);
        dialogHelper.setCancelable(false);

        // Declining shows the password tip as an error and releases the socket.
        dialogHelper.setOnNegativeListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialogInterface) {
                showErrorRes(R.string.yk_preview_file_psw_tip);
                mPreviewHelper.socketRelease();
                dialogInterface.dismiss();
            }
        }).setAutoDismiss(false);
        dialogHelper.setOnPositiveListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialogInterface) {
                String psw = editText.getText().toString();
                if (!TextUtils.isEmpty(filePath)) {
                    // A correct password unlocks mCore and the reader is built; a wrong one shows
                    // the tip and the dialog still closes, so there is no second try from this
                    // dialog.
                    if (mCore.authenticatePassword(psw)) {
                        bindPDFView(filePath);
                    } else {
                        showErrorRes(R.string.yk_preview_file_psw_tip);
                    }
                } else {
                    // The socket path sends, as the password event, the string
                    // Util.getCbcEncryptStr makes from the password and the file hash.
                    mPreviewHelper.getSocketObject().emit("password", Util.getCbcEncryptStr(psw, fileData.getFilehash()));
                }
                dialogInterface.dismiss();
            }
        });
        dialogHelper.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // The OK button starts disabled and is enabled only while the trimmed text is
                // non-empty, so three spaces keep it off.
                mBtn_PswOk = ((MaterialDialog) dialogInterface).getActionButton(DialogAction.POSITIVE);
                mBtn_PswOk.setEnabled(false);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        mBtn_PswOk.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        });

        dialogHelper.create().show();

        Util.showSoftKeyBoard(getActivity(), editText);
    }

    /**
     * Opens the cached PDF for this file hash when it exists and returns false; returns true when
     * no cached file is on disk. PreviewHelper calls it through onPrepareInThread.
     */
    private boolean initPreview() {
        final String localPath = YKConfig.getPdfFilePath(fileData.getFilehash());
        final File file = new File(localPath);
        if (file.exists()) {
            openPDFFile(localPath);

            return false;
        }

        return true;
    }


    /**
     * Caches the views later methods use; it runs from onCreateView, before onActivityCreated and
     * any bind touch them.
     */
    private void initView(View rootView) {
        scrollableView = (ImageView) rootView.findViewById(R.id.preview_scrollable_view);
        mLl_ThumbList = (LinearLayout) rootView.findViewById(R.id.preview_thumb_ll);
        mFl_Cover = (FrameLayout) rootView.findViewById(R.id.preview_convert_list_fl);
        mLl_DocActionBottom = rootView.findViewById(R.id.file_detail_action_bottom_ll);
    }

    //判断本地PDF文件时是否需要密码
    private void isLocalPDFNeedPassword(final String localPath) {
        try {
            mCore = new MuPDFCore(getActivity(), localPath);
            if (mCore.needsPassword()) {
                enterPswTip(localPath);
            } else {
                bindPDFView(localPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String pdfFilePath = YKConfig.getPdfFilePath(fileData.getFilehash());
            String openTempPDFPath = YKConfig.getOpenTempPDFPath(fileData.getFilehash());
            Util.deleteFile(pdfFilePath);
            Util.deleteFile(openTempPDFPath);
        }
    }


    /**
     * Strip slot counts: 10 in portrait and 16 in landscape, which is 10 × 1.6 cast to int.
     */
    private static final int MAX_SIZE_PORTRAIT = 10; // 竖屏
    private static final int MAX_SIZE_LANDSCAPE = (int) (MAX_SIZE_PORTRAIT * 1.6f);// 横屏
    /**
     * Gap in pixels after each strip thumbnail.
     */
    private float itemMargin = 8;

    /**
     * Fills itemsX, singItemX and itemsXArr for the current page count and slot count, then
     * rebuilds the strip. With 5 pages, 10 slots, screen 1080 and item 100, itemsX is (1080 − 108
     * × 5) / 2 = 270 and page i sits at 270 + 108i − 7, so page 0 is at 263. With 30 pages itemsX
     * is 0, singItemX is (1080 − 100) / 30 ≈ 32.7, and positions run 32.7j − 7, clamped to 0 below
     * and to 1080 − 100 − 14 = 966 for the last page or beyond.
     */
    private void setEachPageX(int screenWidth, int MaxSize) {
        itemWidth = item;
        if (pdfPageCount < MaxSize)
            itemsX = (screenWidth - (item + itemMargin) * pdfPageCount) / 2;
        else
            itemsX = (screenWidth - (item + itemMargin) * MaxSize) / 2;

        itemsXArr = new float[pdfPageCount];
        float itemX;
        for (int i = 0, width = itemsXArr.length; i < width; i++) {
            // Few pages: each page has its own slot, so the step is item plus margin; subtracting
            // half of expandWidth keeps the enlarged thumbnail centred over its slot, and a
            // negative x is clamped to 0.
            if (pdfPageCount <= MaxSize) {
                singItemX = item;
                itemX = (itemsX + ((item + itemMargin) * i)) - expandWidth / 2;
                if (itemX < 0)
                    itemX = 0;
                itemsXArr[i] = itemX;

            } else {
                // Many pages: the inner loop fills the whole array in one pass, and the break then
                // ends the outer loop.
                singItemX = (screenWidth - itemsX * 2 - item) / pdfPageCount;
                for (int j = 0; j < pdfPageCount; j++) {
                    itemX = itemsX + singItemX * j - expandWidth / 2;
                    if (itemX < 0)
                        itemX = 0;
                    if (itemX > screenWidth - itemsX - item - expandWidth || j == pdfPageCount - 1) {
                        itemsXArr[j] = screenWidth - itemsX - item - expandWidth;
                    } else
                        itemsXArr[j] = itemX;
                }
                break;
            }
        }
        setThumbList(MaxSize);
    }

    /**
     * Extra pixels added to the floating thumbnail's width and height over the strip thumbnails,
     * so the current page appears larger.
     */
    private int expandWidth = 14;  //预览小图放大宽度
    private int expandHeight = 20;//预览小图放大高度


    /**
     * Brings back the action bar and normal system UI when the panel collapses while they were
     * hidden; skipped once the fragment is detached.
     */
    private void setSystemUiVisible() {
        if (!isAdded())
            return;
        if (!((AppCompatActivity) getActivity()).getSupportActionBar().isShowing()) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
            mDocView.setBackgroundColor(getResources().getColor(R.color.activity_base_color));
        }
    }

    /**
     * Sizes strip thumbnails from the screen: in portrait item is (width − 8 × 10) / 10, so 100 px
     * on a 1080 px wide screen; in landscape the same formula uses the screen height but 16 slots.
     * It then computes positions, places the floating thumbnail on page 0 and installs the drag
     * listener. Without a first-page bitmap no listener is set. For an undefined orientation
     * neither branch runs, and item and the arrays keep their earlier values.
     */
    private void setThumbList() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        pdfPageCount = mCore.countPages();

        int maxSize;
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            item = (screenHeight - itemMargin * MAX_SIZE_PORTRAIT) / MAX_SIZE_PORTRAIT;
            maxSize = MAX_SIZE_LANDSCAPE;
            setEachPageX(screenWidth, maxSize);
        } else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            item = (screenWidth - itemMargin * MAX_SIZE_PORTRAIT) / MAX_SIZE_PORTRAIT;
            maxSize = MAX_SIZE_PORTRAIT;
            setEachPageX(screenWidth, maxSize);
        }

        // The floating view is expandWidth and expandHeight larger than the bitmap and centred
        // vertically.
        Bitmap map = mCoreThumb.thumbOfFirstPage(item, -1, 0);
        if (map != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                    (map.getWidth() + expandWidth, map.getHeight() + expandHeight, Gravity.CENTER_VERTICAL);
            scrollableView.setLayoutParams(layoutParams);
            scrollableView.setImageBitmap(map);
            scrollableView.setX(itemsXArr[0]);

            //滑动到对应的页数
            mLl_ThumbList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    /**
                     * 用户按下时,计算当前点到底位置属于从0到totallPageNum的哪个位置,确定文档滑动到第几页
                     */

                    if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Touch x maps to a page by subtracting the strip offset and dividing by
                        // the per-page step; with itemsX 0 and singItemX 32.7, a touch at 500
                        // gives page 15.
                        int x = (int) ((event.getX() - itemsX) / singItemX);
                        /*重置页码*/
                        if (x >= 0 && x < pdfPageCount) {
                            page = x;
                            scrollableView.setX(itemsXArr[x]);
                            if (mToast == null) {
                                mToast = Toast.makeText(getActivity(), (page + 1) + "/" + pdfPageCount, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText((page + 1) + "/" + pdfPageCount);
                            }
                            hook(mToast);
                            mToast.show();
                        } else if (x >= pdfPageCount) {
                            page = pdfPageCount - 1;
                        } else {
                            page = 0;
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // On release the thumbnail image uses the page stored during the drag,
                        // while its position and the displayed page follow the release point,
                        // clamped to the first or last page.
                        int x = (int) ((event.getX() - itemsX) / singItemX);
                        /*重置页码*/
                        if (x > pdfPageCount) {
                            scrollableView.setX(itemsXArr[pdfPageCount - 1]);
                        } else if (x <= 0) {
                            scrollableView.setX(itemsXArr[0]);
                        } else if (x >= 0 && x < pdfPageCount) {
                            scrollableView.setX(itemsXArr[x]);
                        }
                        scrollableView.setImageBitmap(mCoreThumb.thumbOfFirstPage(itemWidth, -1, page));

                        if (x >= mCore.countPages()) {
                            mDocView.setDisplayedViewIndex(mCore.countPages() - 1);
                        } else if (x < 0) {
                            mDocView.setDisplayedViewIndex(0);
                        } else
                            mDocView.setDisplayedViewIndex(x);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Rebuilds the strip's ImageViews. Up to MaxSize pages each get a thumbnail; beyond that
     * MaxSize sample pages are taken every pdfPageCount / MaxSize pages, and the last slot always
     * shows the last page, so 30 pages and 10 slots give 0, 3, 6, … 24, 29. A page whose bitmap is
     * null gets no view, so the strip can hold fewer children.
     */
    private void setThumbList(int MaxSize) {
        Bitmap map;
        View view;
        if (mLl_ThumbList.getChildCount() > 0)
            mLl_ThumbList.removeAllViews();
        if (pdfPageCount <= MaxSize) {
            for (int i = 0; i < pdfPageCount; i++) {
                view = new ImageView(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                        ((int) item, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, 0, (int) itemMargin, 0);
                map = mCoreThumb.thumbOfFirstPage(item, -1, i);
                if (map != null) {
                    ((ImageView) view).setImageBitmap(map);
                    mLl_ThumbList.addView(view, layoutParams);
                }
            }
        } else {
            int addnNum = pdfPageCount / MaxSize;
            final int bb[];
            bb = new int[MaxSize];
            int index;
            for (int i = 0; i < MaxSize; i++) {
                index = 0 + (addnNum) * i;
                if (index <= pdfPageCount && i != MaxSize - 1) {
                    bb[i] = index;
                } else {
                    bb[i] = pdfPageCount - 1;
                }
            }

            for (int i = 0; i < MaxSize; i++) {
                view = new ImageView(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                        ((int) item, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, 0, (int) itemMargin, 0);
                map = mCoreThumb.thumbOfFirstPage(item, -1, bb[i]);
                if (map != null) {
                    ((ImageView) view).setImageBitmap(map);
                    mLl_ThumbList.addView(view, layoutParams);
                }
            }
        }

    }


    /**
     * Slides the cover down by its own height over 200 ms and makes it invisible when the slide
     * ends, since the translation is not kept after the animation finishes.
     */
    private void hideThumbList() {
        if (isThumbListVisible) {
            isThumbListVisible = false;
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, mFl_Cover.getHeight());
            translateAnimation.setDuration(200);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    mFl_Cover.setVisibility(View.INVISIBLE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }

            });
            mFl_Cover.startAnimation(translateAnimation);
        }
    }

    /**
     * Mirror of hideThumbList: the cover becomes visible as the animation starts and slides up
     * from its own height to its place.
     */
    private void showThumbList() {
        if (isThumbListVisible)
            return;
        else {
            isThumbListVisible = true;
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, mFl_Cover.getHeight(),
                    Animation.ABSOLUTE, 0);
            translateAnimation.setDuration(200);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {
                    mFl_Cover.setVisibility(View.VISIBLE);
                }

            });
            mFl_Cover.startAnimation(translateAnimation);
        }
    }


    /**
     * MuPDF core used as a thumbnail renderer; as an inner class, each instance holds a reference
     * to the fragment.
     */
    class MuPDFThumb extends MuPDFCore {
        public MuPDFThumb(Context context, String filename) throws Exception {
            super(context, filename);
        }


        // 按给定宽高缩放绘制指定页的缩略图
        public Bitmap thumbOfFirstPage(float maxWidth, int maxHeight, int i) {
            PointF size = getPageSize(i);
            float scale = Math.max(maxWidth / size.x, maxHeight / size.y);
            Point pt = new Point((int) (size.x * scale), (int) (size.y * scale));
            if (pt.x <= 0 || pt.y <= 0)
                return null;
            Bitmap bitmap = Bitmap.createBitmap(pt.x, pt.y, Bitmap.Config.ARGB_8888);
            drawPage(bitmap, i, pt.x, pt.y, 0, 0,
                    pt.x, pt.y,
                    new MuPDFCore.Cookie());
            return bitmap;
        }
    }


    /**
     * The fragment's own file-picker callback does nothing.
     */
    @Override
    public void performPickFor(FilePicker picker) {

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.yk_fragment_preview_view_holder, container, false);

        // The mask view is set to 70% opacity.
        View mask = rootView.findViewById(R.id.preview_mask);
        mask.setAlpha(0.7f);

        initView(rootView);

        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Detail mode starts with the strip hidden and the bottom action bar shown;
        // panelStateChange switches them later.
        if (isDetailMode) {
            mFl_Cover.setVisibility(View.INVISIBLE);
            mLl_DocActionBottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected long getMaxFileSize() {
        // 100 × 1024 × 1024 = 104 857 600 bytes.
        return 1024 * 1024 * 100;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Stops a pending page-count toast from showing after the fragment stops.
        if (mToast != null) {
            mToast.cancel();
        }

    }

    /**
     * Re-lays out the strip for the new orientation with the current item size and moves the
     * floating thumbnail to page, or to the last page if page is past the end. Documents with one
     * page or none return early.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        if (pdfPageCount <= 1) {
            return;
        }


        if (pdfPageCount < MAX_SIZE_PORTRAIT)
            itemsX = (screenWidth - (item + itemMargin) * pdfPageCount) / 2;
        else
            itemsX = (screenWidth - (item + itemMargin) * MAX_SIZE_PORTRAIT) / 2;

        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            setEachPageX(screenWidth, MAX_SIZE_LANDSCAPE);
            if (itemsXArr.length >= 0) {
                if (page < pdfPageCount)
                    scrollableView.setX(itemsXArr[page]);
                else {
                    scrollableView.setX(itemsXArr[pdfPageCount - 1]);
                }
            }
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            setEachPageX(screenWidth, MAX_SIZE_PORTRAIT);
            if (itemsXArr.length >= 0) {
                if (page < pdfPageCount) {
                    scrollableView.setX(itemsXArr[page]);
                } else {
                    scrollableView.setX(itemsXArr[pdfPageCount - 1]);
                }
            }
        }
    }

    /**
     * Inflates the menu and hides one item. In detail mode the function item is hidden while
     * isHideMenu is set; otherwise it is shown and save-to-library is hidden. Outside detail mode
     * previewType 1 hides share, 2 hides function and any other value hides save-to-library.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.yk_menu_doc_preview, menu);

        MenuItem item;
        if (isDetailMode) {
            if (!isHideMenu) {
                item = menu.findItem(R.id.menu_btn_function);
                item.setVisible(true);
                item = menu.findItem(R.id.menu_btn_save_to_library);
            } else
                item = menu.findItem(R.id.menu_btn_function);
        } else {
            if (previewType == 1) {
                item = menu.findItem(R.id.menu_btn_share);
            } else if (previewType == 2) {
                item = menu.findItem(R.id.menu_btn_function);
            } else {
                item = menu.findItem(R.id.menu_btn_save_to_library);
            }
        }

        item.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shared handler acts on the item first, then the default handling still runs.
        fragmentOptionMenuItemClick(item);

        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles between full view and normal view: hiding the action bar also sets low-profile
     * system UI, switches the reader to the color_0 background and hides the divider line, and
     * showing it reverses each step. The reader is refreshed either way, so it must already be
     * bound. Does nothing without a support action bar.
     */
    public void onMainViewSingleTap() {
        if (getActivity() instanceof AppCompatActivity) {
            if (((AppCompatActivity) getActivity()).getSupportActionBar() == null) {
                return;
            }
            if (((AppCompatActivity) getActivity()).getSupportActionBar().isShowing()) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                isTopBarVisible = false;
                mDocView.setBackgroundColor(getResources().getColor(R.color.color_0));
                setDivideLineVisible2(false);
            } else {
                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                isTopBarVisible = true;
                mDocView.setBackgroundColor(getResources().getColor(R.color.activity_base_color));
                setDivideLineVisible2(true);
            }
            mDocView.refresh(true);
        }
    }

    /**
     * Cancels the URL and decryption tasks, releases the socket, drops queued messages of all four
     * types and sets downloadCancelled.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        super.onDestroy();

        if (urlTask != null)
            urlTask.cancel(true);
        if (mDecrptTask != null) {
            mDecrptTask.cancel(true);
        }
        // A conversion still under way gives up its preview socket.
        if (mPreviewHelper != null) {
            mPreviewHelper.socketRelease();
        }
        mHandler.removeMessages(MSG_CONVERT_START);
        mHandler.removeMessages(MSG_DOWNLOAD_ERROR);
        mHandler.removeMessages(MSG_UPDATE_PROGRESS);
        mHandler.removeMessages(MSG_CLOSE_SOCKET);
        downloadCancelled = true;
    }

    /**
     * Collapsed shows the bottom action bar, hides the strip cover, shows the progress view unless
     * loading failed, restores the action bar and sets isHideMenu; expanded does the reverse. Both
     * refresh the reader if bound and rebuild the options menu when previewActivity is set, after
     * isHideMenu has changed so onCreateOptionsMenu sees the new value. Any other state changes
     * nothing.
     */
    @Override
    public void panelStateChange(SlidingUpPanelLayout.PanelState panelState) {
        if (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            mLl_DocActionBottom.setVisibility(View.VISIBLE);
            mFl_Cover.setVisibility(View.INVISIBLE);
            if (!loadFailed) {
                detailProgressView.setVisibility(View.VISIBLE);
                infoView.setVisibility(View.GONE);
            }
            this.panelState = panelState;
            setSystemUiVisible();
            if (mDocView != null)
                mDocView.refresh(true);
            isHideMenu = true;
            if (previewActivity == null)
                return;
            previewActivity.supportInvalidateOptionsMenu();

        } else if (panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {

            mLl_DocActionBottom.setVisibility(View.INVISIBLE);
            mFl_Cover.setVisibility(View.VISIBLE);
            detailProgressView.setVisibility(View.GONE);
            infoView.setVisibility(View.VISIBLE);
            this.panelState = panelState;
            if (mDocView != null)
                mDocView.refresh(true);
            isHideMenu = false;
            if (previewActivity == null)
                return;
            previewActivity.supportInvalidateOptionsMenu();
        }

    }


    /**
     * Clears the failure flag and starts a PreviewHelper for this file. Its callbacks:
     * onPrepareInThread opens a cached PDF through initPreview, onGetUrlInThread downloads the
     * given URL to the cache path, onEncrypted prompts with an empty path so the password goes
     * over the socket, and onError shows the message.
     */
    @Override
    protected void loadPreviewContent() {
        loadFailed = false;
        String path = fileData.getFilename();
        mPreviewHelper = new PreviewHelper(path, fileData.getFilehash(), fileData.getMountId());

        mPreviewHelper.getPreviewDownloadUrlAsync(new PreviewHelper.PreviewUrlListener() {
            @Override
            public void onEncrypted() {
                enterPswTip("");
            }

            @Override
            public void onError(String error) {
                showError(error);
            }

            @Override
            public boolean onPrepareInThread() {
                return initPreview();
            }

            @Override
            public void onGetUrlInThread(String url) {
                String localPath = YKConfig.getPdfFilePath(fileData.getFilehash());
                downloadFile(url, localPath);
            }
        });
    }

    @Override
    protected void showDownloadError() {
        // Posts to the main-looper handler so the error can be reported from any thread.
        mHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
    }

    @Override
    public void openFile(final String filePath) {
        // Hands a file path that is ready to open straight to openPDFFile.
        openPDFFile(filePath);

    }


    /**
     * Does nothing once the fragment is detached, or without previewActivity. On the UI thread it
     * sets the progress bar indeterminate and starts an AsyncTask: the background step decrypts an
     * encrypted cache file into the temporary path for this hash and returns that path, or returns
     * filePath unchanged. If decrypting throws IOException, the temporary path is still returned
     * after showError.
     */
    private void openPDFFile(final String filePath) {
        if (!isAdded())
            return;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        DebugFlag.logInfo(LOG_TAG, "local path:" + filePath);
        if (previewActivity != null) {
            previewActivity.runOnUiThread(new Runnable() {
                @Override
                @SuppressLint("StaticFieldLeak")
                public void run() {
                    final String localPath = YKConfig.getOpenTempPDFPath(fileData.getFilehash());

                    convertProgressBar.setIndeterminate(true);
                    mDecrptTask = new AsyncTask<Void, Void, Object>() {
                        protected Object decryptFile(Void... voids) {
                            if (CacheEncryptHelper.getInstance().isEncryptedFile(filePath)) {
                                try {
                                    CacheEncryptHelper.getInstance().decrypt(new File(filePath), new File(localPath));
                                } catch (IOException e) {
                                    showError(e.getMessage());
                                }
                                return localPath;
                            }
                            return filePath;
                        }

                        @Override
                        protected Object doInBackground(Void... voids) {
                            return decryptFile(voids);
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            super.onPostExecute(o);
                            convertProgressBar.setIndeterminate(false);
                            // Runs on the main thread and opens the temp path for an encrypted
                            // cache, or the original file otherwise.
                            isLocalPDFNeedPassword((String) o);
                        }
                    }.execute();
                }
            });

        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // While a conversion socket is connecting, MSG_CLOSE_SOCKET is queued for 20 seconds
        // later; onDetach removes it.
        if (isSocketConnecting) {
            mHandler.sendEmptyMessageDelayed(MSG_CLOSE_SOCKET, SOCKET_TIME_OUT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDownloadProgress(int progress) {
        // Can be called off the main thread; the value travels in arg1 and MyHandler applies it to
        // the progress bars.
        Message msg = new Message();
        msg.what = MSG_UPDATE_PROGRESS;
        msg.arg1 = progress;
        mHandler.sendMessage(msg);
    }
}
