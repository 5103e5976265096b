/*
 * Abstract base fragment for cloud file lists. It builds the list, pull-to-refresh layout, empty
 * view and thumbnail fetcher, and serves per-file actions such as favourites, star, rename,
 * delete, move or copy, share, lock, offline cache, collaborative edit, history and permissions
 * through bottom sheets and dialogs. Those dialogs call YKHttpEngine asynchronously and, on
 * success, update the local file database, the offline smart-folder cache and the adapter.
 * onActivityCreated runs initViews, posts bindView 100 ms later and registers a broadcast
 * receiver; onDestroy unregisters it and cancels most pending tasks. Subclasses supply bindView,
 * refresh, refreshByMountId, setRedirectPath and the cache and HTTP list callbacks.
 */
package com.velvovik.cloud.fragmentitem;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cocosw.bottomsheet.BottomSheet;
import com.velvovik.cloud.Constants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.activitys.FileAttributeActivity;
import com.velvovik.cloud.activitys.FileRemarkActivity;
import com.velvovik.cloud.activitys.FolderActivity;
import com.velvovik.cloud.activitys.FunctionExtendWebViewActivity;
import com.velvovik.cloud.activitys.HistoryActivity;
import com.velvovik.cloud.activitys.LinkSettingActivity;
import com.velvovik.cloud.activitys.MemberSelectActivity;
import com.velvovik.cloud.activitys.PermissionSelectActivity;
import com.velvovik.cloud.adapter.FavoriteAddListDialogAdapter;
import com.velvovik.cloud.adapter.FavoriteColorChooseAdapter;
import com.velvovik.cloud.adapter.FileListAdapter;
import com.velvovik.cloud.broadcast.NetReceiver;
import com.velvovik.cloud.callhelper.EmptyViewHelper;
import com.velvovik.cloud.data.CEditData;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.FavoritesItemData;
import com.velvovik.cloud.data.FavoritesListData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileListData;
import com.velvovik.cloud.data.FileOperationData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.database.DatabaseColumns;
import com.velvovik.cloud.file.FavoritesManager;
import com.velvovik.cloud.file.FileListManager;
import com.velvovik.cloud.file.HandleFileDialogManger;
import com.velvovik.cloud.net.DownloadNetTransformHelper;
import com.velvovik.cloud.net.FileDataBaseManager;
import com.velvovik.cloud.net.FileHelper;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.net.NetManager;
import com.velvovik.cloud.net.UIConstant;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.cloud.tansinterface.YKUtilOffline;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.fragment.BaseFragment;
import com.velvovik.library.imageutils.ImageFetcher;
import com.velvovik.library.imageutils.Utils;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.MenuColorizer;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;
import com.google.gson.Gson;

import java.util.ArrayList;

/************************************************************
 * 功能描述：文件列表的基础类
 ************************************************************/

public abstract class FileFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, FileListAdapter.FileListItemListener,
        FileListManager.FileDataListener, HttpEngine.DataListener {

    /**
     * Bound to the main looper, so onError and onNetUnable can touch views by posting here
     * whatever thread they are called on.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected final EmptyViewHelper emptyViewHelper = new EmptyViewHelper();
    /**
     * Values passed to setEditMode. The base setEditMode ignores them, so only a subclass that
     * overrides it reacts to closing edit mode after a delete.
     */
    public static final int EDIT_MODE_CLOSE = 0;
    public static final int EDIT_MODE_OPEN = 1;
    private AsyncTask mLockTask;
    private NetReceiver mNetReceiver;
    /**
     * Relative path of the folder being shown. isRootPath treats an empty string, or one made only
     * of slashes, as the root.
     */
    protected String currentPath = "";
    /**
     * Read in onResume. It only decides whether the adapter is redrawn when the wake-up refresh
     * flag is set.
     */
    protected boolean needRefresh = false;
    private AsyncTask mFileInfoTask;
    protected ListView listView;
    /**
     * Positive buttons of the rename and create-favourite dialogs. They are captured in each
     * dialog's onShow and then enabled or disabled by the text watchers and while a request is in
     * flight.
     */
    private View mBtn_RenameOk;
    private View mBtn_newFavoriteOk;
    /**
     * Server rename and local database rename for the current rename dialog. Both are cancelled by
     * its negative button.
     */
    private AsyncTask mRenameHttpTask, mRenameLocalTask;//重命名
    private AsyncTask mDeleteHttpTask;
    protected SwipeRefreshLayout pullRefreshLayout;
    protected boolean loadingFlag;
    protected FloatingActionButton addButton;
    /**
     * Set by setInvalidResourceErrorView and cleared by resumeViewFromErrorStat. While true,
     * onCreateOptionsMenu skips inflating the file list menu.
     */
    protected boolean resourceInvalid;
    /**
     * Index of the first visible row, kept current by onScroll for subclasses.
     */
    protected int firstVisibleItem;
    /**
     * File picked through "add favourite" in showFileMenu. After a new favourite is created,
     * favoriteFileInfo is rerun on it so the chooser reopens for the same file.
     */
    private FileData operateFileData;
    protected ImageFetcher imageFetcher;
    protected MenuItem searchMenuItem;
    protected AsyncTask favoriteTask;
    protected AsyncTask addFavoriteTask;
    protected AsyncTask deleteFavoriteTask;
    protected AsyncTask cEditTask;
    /**
     * Mirrors the text of the create-favourite name field, so that the colour picker can reopen
     * the create dialog with what the user typed.
     */
    private String newFavoriteName = "";

    protected String extraPath;
    protected FileListAdapter fileListAdapter;
    protected TextView emptyTextView; //空目录的提示文字
    protected View emptyReturnView;
    /**
     * Set true when the fragment in fragment_holder is a CollectionFileFragment. The favourite
     * callbacks then also update the smart-folder cache and reset it to false.
     */
    private boolean isCollectionFragment;
    /**
     * Hex colour strings loaded by setFileFavorites. createNewFavorites indexes it with the chosen
     * colour position, and in this class createNewFavorites is reached only after setFileFavorites
     * has run.
     */
    private ArrayList<String> colorList;


    /**
     * Shows the create-favourite dialog, with a name field and a swatch for colour index. OK sends
     * the trimmed name and colorList[index] to createFavorites; on success the account info is
     * fetched and the favourite chooser reopens for operateFileData. Tapping the colour row closes
     * this dialog and opens favoritesColorPickDialog, which calls back here with the new index and
     * the typed name.
     */
    private void createNewFavorites(final int index, final String name) {

        final ArrayList<Integer> normalList = FavoritesManager.getFavoritesNormalDrawableList();

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_create_favorite, null);
        final EditText editText = (EditText) view.findViewById(R.id.dialog_create_fav_name_et);
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.dialog_create_color_rl);
        final TextView doing = (TextView) view.findViewById(R.id.dialog_doing);
        final TextView tips = (TextView) view.findViewById(R.id.dialog_check);
        ImageView iv = (ImageView) view.findViewById(R.id.dialog_create_fav_color_iv);
        iv.setImageResource(normalList.get(index));
        final DialogHelper helper = DialogHelper.build(getActivity()).setTitle(R.string.lib_menu_favorite).setView(view);

        // Auto-dismiss is off so that progress and error text can show inside the dialog; it is
        // closed explicitly only after the favourite has been created and the account info has
        // loaded.
        helper.setAutoDismiss(false);
        helper.setOnPositiveListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialog) {
                doing.setText(R.string.tip_is_creating);
                doing.setVisibility(View.VISIBLE);
                // OK stays disabled while the request runs to block duplicate creates. The
                // response callback re-enables it whatever the result.
                mBtn_newFavoriteOk.setEnabled(false);
                // This local name shadows the method parameter. It reads the live field text, not
                // the name the dialog was opened with.
                String name = Util.getTrimDirName(editText.getText().toString());
                favoriteTask = YKHttpEngine.getInstance().createFavorites(new HttpEngine.DataListener() {
                                                                              @Override
                                                                              public void onReceivedData(int requestId, Object obj, int errorCode) {
                                                                                  mBtn_newFavoriteOk.setEnabled(true);
                                                                                  // Error code 1 is reported as no network. It is
                                                                                  // written into the dialog's progress line instead of
                                                                                  // a toast, so the dialog stays usable for a retry.
                                                                                  if (errorCode == 1) {
                                                                                      doing.setText(R.string.tip_net_is_not_available);
                                                                                      return;
                                                                                  }
                                                                                  switch (requestId) {
                                                                                      // Only responses tagged
                                                                                      // API_ID_FAVORITES_CREATE_FAVORITES are handled; any
                                                                                      // other id is ignored.
                                                                                      case YKHttpEngine.API_ID_FAVORITES_CREATE_FAVORITES:
                                                                                          if (obj == null) {
                                                                                              UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                                                                                              return;
                                                                                          }
                                                                                          FavoritesItemData favoriteData = (FavoritesItemData) obj;
                                                                                          if (favoriteData.isOK()) {
                                                                                              // getAccountInfo runs off the main thread. Only a
                                                                                              // non-null result dismisses the dialog and reopens
                                                                                              // the chooser through favoriteFileInfo; a null
                                                                                              // result leaves the dialog open with OK enabled
                                                                                              // again.
                                                                                              new AsyncTask<Void, Void, Object>() {
                                                                                                  @Override
                                                                                                  protected Object doInBackground(Void... params) {
                                                                                                      return YKHttpEngine.getInstance().getAccountInfo(getActivity());
                                                                                                  }

                                                                                                  @Override
                                                                                                  protected void onPostExecute(Object obj) {
                                                                                                      super.onPostExecute(obj);
                                                                                                      if (obj != null) {
                                                                                                          helper.getDialog().dismiss();
                                                                                                          favoriteFileInfo(operateFileData);
                                                                                                      }
                                                                                                  }
                                                                                              }.execute();

                                                                                          } else {
                                                                                              UtilDialog.showNormalToast(favoriteData.getErrorMsg());
                                                                                          }
                                                                                          break;
                                                                                      default:
                                                                                          break;

                                                                                  }
                                                                              }
                                                                          }, name,

                        colorList.get(index), -3);

            }
        });


        helper.setOnNegativeListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialog) {
                // Cancelling aborts an in-flight create so its callback no longer drives this
                // dialog's views.
                if (favoriteTask != null) {
                    favoriteTask.cancel(true);
                    favoriteTask = null;
                }
            }
        });

        helper.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // The action button exists only once the dialog is shown, which is why it is
                // captured here and not when the dialog is built.
                MaterialDialog rd = (MaterialDialog) dialogInterface;
                mBtn_newFavoriteOk = rd.getActionButton(DialogAction.POSITIVE);
                mBtn_newFavoriteOk.setEnabled(false);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Saved on every edit, so a later tap on the colour row passes the current
                        // text to the colour picker.
                        newFavoriteName = s.toString();
                        boolean specailChar = Util.isContainSpecail(s.toString());
                        boolean invalidName = Util.isInvalidName(s.toString());
                        boolean containExpression = Util.isContainExpression(s);

                        // A special character or expression takes precedence over the invalid-name
                        // message. Visibility is set separately below, so a stale message stays
                        // hidden when the name is valid.
                        if (specailChar || containExpression) {
                            tips.setText(R.string.tip_name_contain_special_char);
                        } else if (invalidName) {
                            tips.setText(R.string.name_invalid_file_name);
                        }

                        tips.setVisibility(specailChar || invalidName || containExpression ? View.VISIBLE : View.GONE);
                        // OK needs a name that is non-empty after trimming and free of special
                        // characters, expressions and invalid names. For example, three spaces
                        // trim to empty and leave OK disabled.
                        mBtn_newFavoriteOk.setEnabled(!specailChar && !containExpression && !TextUtils.isEmpty(s.toString().trim()) && !invalidName && s.length() > 0);

                    }
                });
                // The watcher is attached first, so this setText triggers afterTextChanged, which
                // sets newFavoriteName and the button state for the prefilled name. With an empty
                // name OK stays disabled.
                editText.setText(name);
                editText.setSelection(name.length());
            }
        });

        helper.create().show();
        Util.showSoftKeyBoard(getActivity(), editText);


        // Changing colour closes this dialog and passes newFavoriteName along, so the typed name
        // survives the trip through the picker.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.getDialog().dismiss();
                favoritesColorPickDialog(newFavoriteName);

            }
        });

    }

    /**
     * Toggles favourite id -1 on one file from the star control. The result is written to the
     * FileData, the file database and, when a CollectionFileFragment is hosted, the smart-folder
     * cache and the visible list. If the favourite list already contains -1 the file is removed
     * from it; otherwise it is added.
     */
    private void doStarFile(final FileData mFileData, final FileListAdapter fileListAdapter) {

        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        int folderId = 0;
        if (fragment instanceof CollectionFileFragment) {
            folderId = ((CollectionFileFragment) fragment).getFavId();
            isCollectionFragment = true;
        }
        // Copied into a final local so the asynchronous callbacks below can read the favourite
        // folder that was on screen when the star was tapped.
        final int collectionFolderId = folderId;

        ArrayList<Integer> cloudFavoriteList = mFileData.getFavorites();
        boolean isFavorite = false;
        if (cloudFavoriteList != null) {
            isFavorite = cloudFavoriteList.contains(-1);
        }
        // The list may be null for a file that has never been favourited; that case counts as not
        // starred and takes the add branch.
        if (isFavorite) {
            deleteFavoriteTask = YKHttpEngine.getInstance().deleteFavoritesFile(new HttpEngine.DataListener() {
                @Override
                public void onReceivedData(int requestId, Object obj, int errorCode) {
                    switch (requestId) {
                        case YKHttpEngine.API_ID_FAVORITES_DEL_FILE:
                            if (obj == null) {
                                UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                                return;
                            }

                            if (errorCode == 1) {
                                UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
                                return;
                            }
                            BaseData baseData = (BaseData) obj;
                            if (baseData.getCode() == 200) {
                                ArrayList<Integer> list = mFileData.getFavorites();
                                // Integer.valueOf makes this remove the value -1; list.remove(-1)
                                // with a primitive int would be treated as an index.
                                list.remove(Integer.valueOf(-1));
                                // The updated list is serialised back as JSON, for example [3,-1]
                                // becomes "[3]". The same string goes to the FileData and to the
                                // database row keyed by mount id and full path.
                                String listJson = new Gson().toJson(list);
                                mFileData.setFavoritesJson(listJson);
                                FileDataBaseManager.getInstance().updateFileFavouritesFromDataBase(mFileData.getMountId(), mFileData.getFullpath(), listJson);
                                if (isCollectionFragment) {
                                    // The cached smart folder -1 is updated in place and written
                                    // back, so the offline copy matches the server after the
                                    // removal.
                                    FileListData data = YKUtilOffline.getSmartFolder(-1);
                                    ArrayList<FileData> listData = data.getFileList();
                                    listData.remove(mFileData);
                                    FileListData saveData = new FileListData();
                                    saveData.setFileList(listData);
                                    YKUtilOffline.setSmartFolder(saveData, -1);
                                    ArrayList<FileData> displayList = FileFragment.this.fileListAdapter.getList();
                                    // When favourite folder -1 itself is on screen, the display
                                    // list is replaced with the updated cache. For any other
                                    // folder the display list is kept and saved as that folder's
                                    // smart-folder cache.
                                    if (collectionFolderId == -1) {
                                        displayList.clear();
                                        displayList.addAll(listData);
                                    } else {
                                        FileListData displayData = new FileListData();
                                        displayData.setFileList(displayList);
                                        YKUtilOffline.setSmartFolder(displayData, collectionFolderId);
                                    }
                                    // The adapter is reloaded and redrawn, then the flag is reset
                                    // so the next call detects the hosting fragment again.
                                    fileListAdapter.clearList();
                                    fileListAdapter.setList(displayList);
                                    fileListAdapter.notifyDataSetChanged();
                                    isCollectionFragment = false;
                                } else {
                                    fileListAdapter.notifyDataSetChanged();
                                }


                            } else {
                                UtilDialog.showNormalToast(baseData.getErrorMsg());
                            }
                            break;
                    }
                }
            }, mFileData.getMountId() + "", mFileData.getFullpath(), -1);

        } else {
            favoriteTask = YKHttpEngine.getInstance().addFavoritesFile(new HttpEngine.DataListener() {
                @Override
                public void onReceivedData(int requestId, Object obj, int errorCode) {
                    if (errorCode == 1) {
                        UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
                        return;
                    }
                    switch (requestId) {
                        case YKHttpEngine.API_ID_FAVORITES_ADD_FILE:
                            if (obj == null) {
                                return;
                            }

                            BaseData baseData = (BaseData) obj;
                            if (baseData.getCode() == 200) {
                                ArrayList<Integer> list = mFileData.getFavorites();
                                // A file with no favourites yet gets a fresh list, so null becomes
                                // [-1] and is stored as "[-1]".
                                if (list == null) {
                                    list = new ArrayList<Integer>();
                                }
                                list.add(-1);
                                String listJson = new Gson().toJson(list);
                                mFileData.setFavoritesJson(listJson);
                                FileDataBaseManager.getInstance().updateFileFavouritesFromDataBase(mFileData.getMountId(), mFileData.getFullpath(), listJson);

                                // The same collection update as the delete branch, except that the
                                // file is appended to smart folder -1 instead of removed.
                                if (isCollectionFragment) {
                                    FileListData data = YKUtilOffline.getSmartFolder(-1);
                                    ArrayList<FileData> listData = data.getFileList();
                                    listData.add(mFileData);

                                    FileListData saveData = new FileListData();
                                    saveData.setFileList(listData);
                                    YKUtilOffline.setSmartFolder(saveData, -1);
                                    ArrayList<FileData> displayList = FileFragment.this.fileListAdapter.getList();
                                    if (collectionFolderId == -1) {
                                        displayList.clear();
                                        displayList.addAll(listData);
                                    } else {
                                        FileListData displayData = new FileListData();
                                        displayData.setFileList(displayList);
                                        YKUtilOffline.setSmartFolder(displayData, collectionFolderId);
                                    }
                                    fileListAdapter.clearList();
                                    fileListAdapter.setList(displayList);
                                    fileListAdapter.notifyDataSetChanged();
                                    isCollectionFragment = false;
                                } else {
                                    fileListAdapter.notifyDataSetChanged();
                                }

                            } else {
                                UtilDialog.showNormalToast(baseData.getErrorMsg());

                            }
                            break;
                    }
                }
            }, mFileData.getMountId() + "", mFileData.getFullpath(), -1);
        }

    }

    /**
     * Refreshes the file's data from the server before showing the favourite chooser, so the
     * selected favourites reflect the server state. The request runs in the background behind a
     * loading dialog tied to the task; with no network it stops at a toast.
     */
    private void favoriteFileInfo(final FileData mFileData) {

        if (!YKUtil.isNetworkAvailableEx()) {
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
            return;
        }
        mFileInfoTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                return YKHttpEngine.getInstance().getFileInfoSync(mFileData.getFullpath(), mFileData.getMountId(), "");
            }

            @Override
            protected void onPostExecute(Object obj) {
                super.onPostExecute(obj);
                UtilDialog.dismissLoadingDialog(getActivity());
                if (obj != null) {
                    FileData fileData = (FileData) obj;
                    setFileFavorites(fileData);
                } else {
                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                }
            }
        }.execute();
        // The loading dialog is shown after execute and is given the task; onPostExecute dismisses
        // it whatever the result.
        UtilDialog.showDialogLoading(getActivity(), getString(R.string.favorite_dialog), mFileInfoTask);
    }


    /**
     * Lists the favourite colours as rows. The tapped position becomes the colour index for
     * createNewFavorites, which uses it both for the swatch drawable and for colorList, so the
     * lists must share the same order.
     */
    private void favoritesColorPickDialog(final String name) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_list, null);
        ListView listView = (ListView) view.findViewById(R.id.dialog_list);
        ArrayList<Integer> list = FavoritesManager.getFavoritesNormalDrawableList();
        ArrayList<String> normalList = FavoritesManager.getColorNameList(getActivity());
        FavoriteColorChooseAdapter adapter = new FavoriteColorChooseAdapter(getActivity(), list, normalList);
        listView.setAdapter(adapter);

        final DialogHelper helper = DialogHelper.build(getActivity()).setTitle(R.string.lib_menu_favorite).setView(view);
        helper.create().show();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                helper.getDialog().dismiss();
                createNewFavorites(position, name);
            }
        });
    }


    /**
     * Request id 23 opens through openCollectFile with the favourite data, and 24 through
     * openFile. Any other id opens nothing.
     */
    private void openFile(FileData fileData, boolean canRead, int requestId, FavoritesItemData collectionData) {
        if (requestId == 23) {

            FileHelper.getInstance().openCollectFile(getActivity(), fileData, canRead, 3, 0, true, collectionData);
        } else if (requestId == 24) {
            FileHelper.getInstance().openFile(getActivity(), fileData, canRead, 1, 0, true);
        }
    }

    /**
     * Listens for refresh-by-mount, file-style refresh and upload-complete broadcasts. The
     * receiver is registered with a broadcast permission, so only senders holding it are
     * delivered. unregisterScreenReceiver undoes this in onDestroy.
     */
    private void registerScreenReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(UIConstant.ACTION_REFRESH_LIBRARY_BY_MOUNTID);
        mFilter.addAction(UIConstant.ACTION_REFRESH_LIBRARY_FILE_STYLE);
        mFilter.addAction(UIConstant.ACTION_UPLOAD_COMPLETE);
        mNetReceiver = new NetReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                super.onReceive(context, intent);
                // A missing mount_id extra arrives as 0 and is still passed to the subclass's
                // refreshByMountId.
                if (intent.getAction().equals(UIConstant.ACTION_REFRESH_LIBRARY_BY_MOUNTID)) {

                    int mountId = intent.getIntExtra("mount_id", 0);
                    refreshByMountId(mountId);
                } else if (intent.getAction().equals(UIConstant.ACTION_REFRESH_LIBRARY_FILE_STYLE)) {
                    // The redraw is posted to the list's thread and is skipped when views or the
                    // adapter do not exist yet.
                    if (listView != null && null != fileListAdapter) {
                        listView.post(new Runnable() {

                            @Override
                            public void run() {
                                fileListAdapter.notifyDataSetChanged();
                                DebugFlag.logInfo("FileFragment", "FileFragment FileAdapter refresh");
                            }
                        });
                    }
                }
            }

            @Override
            public void onReceiverUploadComplete(Intent intent) {
                super.onReceiverUploadComplete(intent);
                long uploadItemId = intent.getLongExtra("extra.id", -1L);
                Cursor cursor = NetManager.getInstance().getItemCursor(uploadItemId);

                if (cursor.moveToFirst()) {
                    // A parent of "" becomes "/", which has length 1 and maps to "" for the root.
                    String path = Util.getParentPath(cursor.getString(NetManager.COLUMNS_SERVERPATH)) + "/";
                    refreshCloudTargetPath(path.length() == 1 ? "" : path);
                }
                // moveToFirst is false when no row matches the id, and then nothing is refreshed;
                // the cursor is still closed.
                if (cursor != null) {
                    cursor.close();
                }
            }
        };
        getActivity().registerReceiver(mNetReceiver, mFilter, "broadcast.permission.yunku3", null);
    }


    /**
     * Opens the favourite chooser for a file, built from the cached favourite list with this
     * file's ids marked. Tapping an entry removes the file from that favourite if its id is in the
     * file's list, otherwise adds it; the result comes back to this fragment's onReceivedData. The
     * create entry opens createNewFavorites with colour index 0 and an empty name.
     */
    private void setFileFavorites(final FileData fileData) {
        colorList = FavoritesManager.getColorHexStrList(getActivity());
        FavoritesListData listData = YKUtilOffline.getCacheFavorites();
        final ArrayList<Integer> favoritesIds = fileData.getFavorites();
        ArrayList<Integer> normalList = FavoritesManager.getFavoritesNormalDrawableList();
        ArrayList<Integer> selectedList = FavoritesManager.getFavoritesSelectedDrawableList();
        View view = getActivity().getLayoutInflater().inflate(R.layout.favorite_dialog_list, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.favorite_dialog_list_rv);
        FavoriteAddListDialogAdapter adapter = new FavoriteAddListDialogAdapter(listData, favoritesIds, normalList, selectedList, colorList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        final DialogHelper helper = DialogHelper.build(getActivity()).setTitle(R.string.lib_menu_favorite).setView(view);
        helper.create().show();

        adapter.setOnItemClickListener(new FavoriteAddListDialogAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int favId, int position) {
                // Integer id is unboxed for ==, so values are compared, not references. A null
                // favourite list means the file is in no favourite, so the add branch runs.
                boolean isFav = false;
                if (favoritesIds != null) {
                    for (Integer id : favoritesIds) {
                        if (id == favId) {
                            isFav = true;
                        }
                    }
                }
                // These two calls report back to this fragment's onReceivedData under
                // API_ID_FAVORITES_DEL_FILE and API_ID_FAVORITES_ADD_FILE.
                if (isFav) {
                    //移除
                    deleteFavoriteTask = YKHttpEngine.getInstance().deleteFavoritesFile(FileFragment.this, fileData.getMountId() + "", fileData.getFullpath(), favId);
                } else {
                    //收藏
                    addFavoriteTask = YKHttpEngine.getInstance().addFavoritesFile(FileFragment.this, fileData.getMountId() + "", fileData.getFullpath(), favId);
                }
                // The chooser closes as soon as a request is sent; success or failure is reported
                // later by toast.
                helper.getDialog().dismiss();
            }
        });

        adapter.setCreateFavListener(new FavoriteAddListDialogAdapter.OnCreateFavListener() {
            @Override
            public void onCreateFav() {
                helper.getDialog().dismiss();
                createNewFavorites(0, "");
            }
        });


    }

    /**
     * Type 1 launches FolderActivity as a move, any other type as a copy, with the target mount's
     * name, property data and enterprise id. It waits for a result under request code 1013. With
     * no network it shows the disconnect dialog and launches nothing.
     */
    protected void startFolderSelect(int type, ArrayList<FileData> files, int toMountId, String oringinPath) {
        if (!Util.isNetworkAvailableEx()) {
            YKUtilDialog.showNetDisconnectDialog();
            return;
        }

        CompareMount mount = MountDataBaseManager.getInstance().getMountByMountId(toMountId);

        Intent intent = new Intent(getActivity(), FolderActivity.class);
        intent.putExtra("folder_action", type == 1 ? "move" : "copy");
        intent.putExtra("name", mount.getOrgName());
        intent.putExtra("originPath", oringinPath);
        intent.putExtra("mount_id", toMountId);
        intent.putExtra("mount_property_data", mount.getPropertyData());
        intent.putExtra("ent_id", mount.getEntId());
        intent.putExtra("filedatas", files);

        startActivityForResult(intent, 1013);
    }

    /**
     * Rename dialog for a file or folder. OK is enabled only for a changed, valid name. A name
     * already present in the local database is rejected in the dialog; otherwise the server rename
     * runs, then the local database row is renamed and the page refreshes.
     */
    protected void showRenameDialog(final FileData fileData) {
        if (!Util.isNetworkAvailableEx()) {
            YKUtilDialog.showNetDisconnectDialog();
            return;
        }
        // A null file or filename gives an empty old name, so the selection math below still
        // works.
        final String oldName = fileData != null && fileData.getFilename() != null ? fileData.getFilename() : "";
        View view = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_edit_with_check, null);
        final EditText editText = (EditText) view.findViewById(R.id.dialog_edit);
        editText.setText(oldName);
        editText.setHint(R.string.dialog_rename_hint);


        final TextView tips = (TextView) view.findViewById(R.id.dialog_check);
        final TextView doing = (TextView) view.findViewById(R.id.dialog_doing);


        // Only the base name is preselected. For "report.pdf" the dot is at 6, so 0..6 selects
        // "report". A dot at 0 such as ".bashrc", or no dot (-1), selects the whole name.
        int dotPosition = oldName.lastIndexOf(".");
        editText.setSelection(0, dotPosition <= 0 ? oldName.length() : dotPosition);

        DialogHelper helper = DialogHelper.build(getActivity());
        helper.setTitle(getString(R.string.rename)).setView(view).
                setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                }).setAutoDismiss(false).setOnNegativeListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialog) {
                // Cancelling stops both the server call and the local database rename, so neither
                // callback can act on a closed dialog.
                if (mRenameHttpTask != null) {
                    mRenameHttpTask.cancel(true);
                    mRenameHttpTask = null;
                }
                if (mRenameLocalTask != null) {
                    mRenameLocalTask.cancel(true);
                    mRenameLocalTask = null;
                }

            }
        }).setOnPositiveListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(final DialogInterface dialog) {
                doing.setText(R.string.tip_is_renaming);
                doing.setVisibility(View.VISIBLE);
                final String newName = editText.getText().toString();
                // The target path is the parent path plus the new name, plus a trailing slash for
                // folders: "a/" plus "b" gives "a/b/" for a folder. The duplicate check looks only
                // at the local file database for that mount.
                String path = fileData.getUpFullpath() + newName + (fileData.getDir() == 1 ? "/" : "");
                boolean exists = FileDataBaseManager.getInstance().fileExist(path, fileData.getMountId());
                if (exists) {
                    doing.setVisibility(View.GONE);
                    tips.setVisibility(View.VISIBLE);
                    tips.setText(R.string.same_file_name_exist);
                    return;
                }
                // Disabled while the request runs and re-enabled by any response, so OK cannot
                // start a second rename.
                mBtn_RenameOk.setEnabled(false);
                final String newPath = fileData.getUpFullpath() + newName + (fileData.getDir() == 1 ? "/" : "");
                mRenameHttpTask = YKHttpEngine.getInstance().renameFileAsync(fileData, newName, new HttpEngine.DataListener() {
                    @Override
                    public void onReceivedData(int requestId, Object obj, int errorCode) {
                        mBtn_RenameOk.setEnabled(true);
                        if (errorCode == 1) {
                            doing.setText(R.string.tip_net_is_not_available);
                            return;
                        }
                        switch (requestId) {
                            case YKHttpEngine.API_ID_FILERENAME:
                                if (obj == null) {
                                    doing.setText(R.string.tip_connect_server_failed);
                                    return;
                                }
                                FileOperationData fileOperationData = (FileOperationData) obj;
                                if (fileOperationData.isOK()) {
                                    // The database rename runs in the background on the FileData
                                    // that still holds the old path. Only afterwards are its path
                                    // and name overwritten, so renameFile can still find the old
                                    // record.
                                    mRenameLocalTask = new AsyncTask() {
                                        @Override
                                        protected Object doInBackground(Object... params) {
                                            FileDataBaseManager.getInstance().renameFile(fileData, newPath);
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Object o) {
                                            dialog.dismiss();
                                            setRedirectPath(newPath);
                                            fileData.setFullpath(newPath);
                                            fileData.setFilename(newName);
                                            hideControl(false);
                                            refresh();

                                        }
                                    }.execute();
                                } else {
                                    doing.setText(fileOperationData.getErrorMsg());
                                }
                                break;
                        }
                    }
                });
            }
        });

        helper.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                MaterialDialog d = (MaterialDialog) dialog;
                mBtn_RenameOk = d.getActionButton(DialogAction.POSITIVE);
                // Disabled at first. The watcher is added after the name was prefilled, so OK
                // stays off until the user edits the text.
                mBtn_RenameOk.setEnabled(false);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        boolean specailChar = Util.isContainSpecail(s.toString());
                        boolean invalidName = Util.isInvalidName(s.toString());
                        // Case-insensitive match with the old name: changing "Report.pdf" to
                        // "report.PDF" keeps OK disabled.
                        boolean repeatInput = s.toString().toLowerCase().equals(oldName.toLowerCase());
                        boolean containExpression = Util.isContainExpression(s);
                        if (specailChar || containExpression) {
                            tips.setText(R.string.tip_name_contain_special_char);
                        } else if (invalidName) {
                            tips.setText(R.string.name_invalid_file_name);
                        }

                        tips.setVisibility(specailChar || invalidName || containExpression ? View.VISIBLE : View.GONE);
                        mBtn_RenameOk.setEnabled((!oldName.equals(s.toString())) && !specailChar && !containExpression && s.length() > 0 && !invalidName && !repeatInput && !TextUtils.isEmpty(s.toString().trim()));
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        });
        helper.create().show();
        Util.showSoftKeyBoard(getActivity(), editText);

    }


    /**
     * Share sheet for a file. Sharing with colleagues opens MemberSelectActivity and needs read
     * permission; the link channels open LinkSettingActivity and need link permission. Nothing
     * opens without network or without mount data.
     */
    protected void showShareDialog(FileData fileData, int mType) {
        if (!Util.isNetworkAvailableEx()) {
            YKUtilDialog.showNetDisconnectDialog();
            return;
        }
        CompareMount mountData = fileData.generateMountData();
        if (mountData == null) {
            return;
        }
        int entId = mountData.getEntId();
        PropertyData cloudPropertyData = mountData.getPropertyData();
        BottomSheet.Builder builder2 = new BottomSheet.Builder(getActivity()).title(R.string.share).sheet(R.menu.menu_sheet_share).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Per-file permission data. For colleague sharing it falls back to the mount's
                // property data when the file has none.
                PropertyData mPropertyData = fileData.getPermissionPropertyData();
                boolean hasRight = false;
                if (which == R.id.action_colleagues) {
                    if (mPropertyData == null) {
                        mPropertyData = cloudPropertyData;
                    }
                    if (mPropertyData.isFileRead()) {
                        hasRight = true;
                    }
                    if (!hasRight) {
                        YKUtilDialog.showNoRightToast(getString(R.string.share));
                        return;
                    }

                    Intent intent = new Intent(getActivity(), MemberSelectActivity.class);
                    intent.putExtra("filedata", fileData);
                    intent.putExtra("ent_id", entId);
                    intent.putExtra("send_file_type", mType);
                    intent.putExtra("check_mode", 3);
                    startActivity(intent);
                } else {
                    String[] shareitems = getResources().getStringArray(R.array.filedetail_share_items);
                    // An enterprise file with its own permission data uses that link right;
                    // otherwise the mount's right applies, and missing data means no right.
                    // Personal mounts (entId 0) get a payment toast instead of a no-right toast.
                    if (entId > 0 && mPropertyData != null) {
                        hasRight = mPropertyData.isFileLink();
                    } else {
                        hasRight = cloudPropertyData != null && cloudPropertyData.isFileLink();
                    }
                    if (!hasRight) {
                        if (entId == 0) {
                            UtilDialog.showNormalToast(getString(R.string.need_pay_for_sharing_function));
                        } else {
                            YKUtilDialog.showNoRightToast(getString(R.string.share));
                        }
                        return;
                    }
                    // The menu item maps to a share type, and its title is read at index shareType
                    // - 1: action_sms gives 2, so shareitems[1] is used, and action_qq gives 8, so
                    // shareitems[7].
                    int shareType = 0;
                    switch (which) {
                        case R.id.action_link:
                            shareType = 1;
                            break;
                        case R.id.action_sms:
                            shareType = 2;
                            break;
                        case R.id.action_email:
                            shareType = 3;
                            break;
                        case R.id.action_wechat:
                            shareType = 4;
                            break;
                        case R.id.action_friend:
                            shareType = 5;
                            break;
                        case R.id.action_qq:
                            shareType = 8;
                            break;
                    }
                    String shareTitle = shareitems[shareType - 1];
                    Intent intent = new Intent(getActivity(), LinkSettingActivity.class);
                    intent.putExtra("shareAction", shareType);
                    intent.putExtra("shareTitle", shareTitle);
                    intent.putExtra("filedata", fileData);
                    intent.putExtra("mount_property_data", mountData.getPropertyData());
                    intent.putExtra("org_id", mountData.getOrgId());
                    intent.putExtra("ent_id", mountData.getEntId());
                    startActivity(intent);
                }
            }
        }).grid();
        BottomSheet dialog = builder2.build();
        Menu menu = dialog.getMenu();
        // A personal mount hides the colleague entry first. When property data exists, its
        // hide-member flag then sets that entry's visibility on its own.
        if (mountData.getEntId() == 0) {
            menu.findItem(R.id.action_colleagues).setVisible(false);
        }

        if (cloudPropertyData != null) {
            menu.findItem(R.id.action_colleagues).setVisible(cloudPropertyData.isHideMember() ? false : true);
            // A maximum link lifetime of 0 hides all six link channels, leaving at most the
            // colleague entry.
            if (cloudPropertyData.getLinkMaxDay() == 0) {
                menu.findItem(R.id.action_link).setVisible(false);
                menu.findItem(R.id.action_sms).setVisible(false);
                menu.findItem(R.id.action_email).setVisible(false);
                menu.findItem(R.id.action_wechat).setVisible(false);
                menu.findItem(R.id.action_friend).setVisible(false);
                menu.findItem(R.id.action_qq).setVisible(false);
            }

        }
        dialog.show();
    }


    /**
     * Delegates to showShareDialog, which takes property data and enterprise id from the file's
     * own mount.
     */
    protected void showShareDialogWithPermission(FileData fileData, int mType, PropertyData cloudPropertyData, int entId) {
        showShareDialog(fileData, mType);
    }

    /**
     * Builds the per-file action sheet and hides entries by folder or file, enterprise id, list
     * type, organisation type, lock state and collaborative-edit support. It then shows the sheet
     * and handles the chosen action with the permission checks each action needs.
     */
    protected void showFileMenu(final FileData fileData, final int entId, final int mType, final int folderId) {
        BottomSheet.Builder builder = new BottomSheet.Builder(getActivity())
                .sheet(R.menu.menu_sheet_file);
        Menu menu = builder.build().getMenu();
        MenuColorizer.colorMenu(getActivity(), menu, R.color.theme_main_color);
        // For folders the permission entry depends on enterprise id, hide-member, list type -1 and
        // organisation type 20, and the file-only actions (send, history, lock, cache,
        // collaborative edit) are hidden.
        if (fileData.getDir() == 1) {
            builder.title(R.string.popupmenu_new_folder);
            if (entId == 0) {
                menu.findItem(R.id.action_permissions).setVisible(false);
            } else {
                final PropertyData mProperty = fileData.generateMountData().getPropertyData();
                if (mProperty != null) {
                    menu.findItem(R.id.action_permissions).setVisible(mProperty.isHideMember() ? false : true);
                }
            }
            if (mType == -1) {
                menu.findItem(R.id.action_permissions).setVisible(false);
            }
            if (fileData.generateMountData().getOrgType() == 20) {
                menu.findItem(R.id.action_permissions).setVisible(false);
            }


            menu.findItem(R.id.action_send).setVisible(false);
            menu.findItem(R.id.action_history).setVisible(false);
            menu.findItem(R.id.action_lock).setVisible(false);
            menu.findItem(R.id.action_cache).setVisible(false);
            menu.findItem(R.id.action_cedit).setVisible(false);

        } else {
            // For files the permission entry is hidden and history follows the hide-member flag.
            builder.title(R.string.popupmenu_upload);
            menu.findItem(R.id.action_permissions).setVisible(false);
            final CompareMount mountData = fileData.generateMountData();
            final PropertyData mProperty = mountData.getPropertyData();
            if (mProperty != null) {
                menu.findItem(R.id.action_history).setVisible(mProperty.isHideMember() ? false : true);
            }
            // For organisation type 20 an unlocked file has no lock entry and a locked one offers
            // unlock; elsewhere the title switches between lock and unlock on lock > 0.
            if (fileData.generateMountData().getOrgType() == 20) {
                if (fileData.getLock() <= 0) {
                    menu.findItem(R.id.action_lock).setVisible(false);
                } else {
                    menu.findItem(R.id.action_lock).setTitle(R.string.unlock);
                }
            } else {
                if (fileData.getLock() <= 0) {
                    menu.findItem(R.id.action_lock).setTitle(R.string.lock);
                } else {
                    menu.findItem(R.id.action_lock).setTitle(R.string.unlock);
                }
            }
            // Collaborative edit shows only when the file's enterprise enables it and the filename
            // is of a supported type; a missing enterprise record hides it.
            EntData entData = MountDataBaseManager.getInstance().getEntDataFromEntId(mountData.getEntId());
            if (entData != null && entData.getbCEdit() && YKUtilFile.isCeditFile(fileData.getFilename())) {
                menu.findItem(R.id.action_cedit).setVisible(true);
            } else {
                menu.findItem(R.id.action_cedit).setVisible(false);
            }
        }

        // Cancel-favourite appears only in list type -1 and only for a favourite folder other than
        // -1 or -10.
        if (mType == -1 && folderId != -1 && folderId != -10) {
            menu.findItem(R.id.action_cancel_favor).setVisible(true);
        } else {
            menu.findItem(R.id.action_cancel_favor).setVisible(false);
        }


        builder.build().show();
        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Mount, property data and enterprise id are looked up again when an item is
                // tapped; this entId shadows the method parameter of the same name.
                final CompareMount mountData = fileData.generateMountData();
                final PropertyData mPropertyData = mountData.getPropertyData();
                final int entId = mountData.getEntId();
                final PropertyData permissionPropertyData = fileData.getPermissionPropertyData();
                boolean hasRight = false;
                switch (which) {
                    //收藏
                    case R.id.action_add_favor:
                        operateFileData = fileData;
                        favoriteFileInfo(fileData);
                        break;
                    //发送
                    case R.id.action_send:
                        // Same rule for send, copy, move, rename and delete: enterprise files with
                        // their own permission data use those rights; otherwise the mount's
                        // property data decides, and null means no right. Send and copy need read,
                        // move and delete need delete, and rename needs write.
                        if (entId > 0 && permissionPropertyData != null) {
                            hasRight = permissionPropertyData.isFileRead() ? true : false;
                        } else {
                            hasRight = mPropertyData != null && mPropertyData.isFileRead() ? true : false;
                        }
                        if (!hasRight) {
                            UtilDialog.showNormalToast(R.string.tip_you_need_to_have_download_permission);
                            break;
                        }

                        HandleFileDialogManger.getInstance().handle(getActivity(), fileData, 2, Constants.DOWNLOAD_TYPE_MAP.get(0));
                        break;

                    //属性
                    case R.id.action_attribute:
                        Intent intent = new Intent(getActivity(), FileAttributeActivity.class);
                        intent.putExtra("filedata", fileData);
                        startActivity(intent);
                        break;
                    //历史记录
                    case R.id.action_history:
                        // History needs the mount's history right; the file's own permission data
                        // is not consulted here.
                        hasRight = mPropertyData != null && mPropertyData.isFileHistory() ? true : false;
                        if (!hasRight) {
                            YKUtilDialog.showNoRightToast(getString(R.string.view_history));
                            break;
                        }


                        openHistory(fileData);
                        break;
                    //复制
                    case R.id.action_copy:
                        if (entId > 0 && permissionPropertyData != null) {
                            hasRight = permissionPropertyData.isFileRead() ? true : false;
                        } else {
                            hasRight = mPropertyData != null && mPropertyData.isFileRead() ? true : false;
                        }
                        if (!hasRight) {
                            YKUtilDialog.showNoRightToast(getString(R.string.copy));
                            return;
                        }

                        ArrayList<FileData> copyList = new ArrayList<FileData>();
                        copyList.add(fileData);
                        startFolderSelect(2, copyList, fileData.getMountId(), fileData.getUpFullpath());
                        break;
                    //移动
                    case R.id.action_move:
                        if (entId > 0 && permissionPropertyData != null) {
                            // A folder with a non-empty collection type cannot be moved, whatever
                            // its delete right.
                            if (!TextUtils.isEmpty(permissionPropertyData.getCollectionType())) {
                                UtilDialog.showNormalToast(R.string.tip_collection_folder_can_not_move);
                                return;
                            }
                            hasRight = permissionPropertyData.isFileDelete() ? true : false;
                        } else {
                            hasRight = mPropertyData != null && mPropertyData.isFileDelete() ? true : false;
                        }
                        if (!hasRight) {
                            YKUtilDialog.showNoRightToast(getString(R.string.move));
                            return;
                        }
                        ArrayList<FileData> moveList = new ArrayList<FileData>();
                        moveList.add(fileData);

                        startFolderSelect(1, moveList, fileData.getMountId(), fileData.getUpFullpath());
                        break;

                    //重命名
                    case R.id.action_rename:
                        if (entId > 0 && permissionPropertyData != null) {
                            hasRight = permissionPropertyData.isFileWrite() ? true : false;

                        } else {
                            hasRight = mPropertyData != null && mPropertyData.isFileWrite() ? true : false;
                        }
                        if (!hasRight) {
                            YKUtilDialog.showNoRightToast(getString(R.string.rename));
                            return;
                        }

                        showRenameDialog(fileData);
                        break;

                    //删除
                    case R.id.action_delete:
                        if (entId > 0 && permissionPropertyData != null) {
                            hasRight = permissionPropertyData.isFileDelete() ? true : false;
                        } else {
                            hasRight = mPropertyData != null && mPropertyData.isFileDelete() ? true : false;
                        }
                        if (!hasRight) {
                            YKUtilDialog.showNoRightToast(getString(R.string.delete));
                            return;
                        }

                        ArrayList<FileData> list = new ArrayList<>();
                        list.add(fileData);
                        deleteFiles(list, mountData.getMountId());
                        break;

                    //加锁
                    case R.id.action_lock:

                        if (entId > 0 && permissionPropertyData != null) {
                            // A file with a non-zero lock state may always be toggled (unlocked);
                            // only locking an unlocked file needs write permission. A file at lock
                            // 2 passes even without write.
                            hasRight = fileData.getLock() != 0 ? true : permissionPropertyData.isFileWrite() ? true : false;
                        } else {
                            hasRight = fileData.getLock() != 0 ? true : (mPropertyData != null && mPropertyData.isFileWrite() ? true : false);
                        }
                        if (!hasRight) {
                            YKUtilDialog.showNoRightToast(getString(R.string.lock));
                            return;
                        }
                        // onReceivedData's API_ID_LOCK branch dismisses this loading dialog and
                        // flips the lock state.
                        mLockTask = YKHttpEngine.getInstance().lock(fileData.getFullpath(), fileData.getMountId(), fileData,
                                FileFragment.this);
                        // The loading dialog appears only when a task was started, so a null
                        // return leaves no dialog to dismiss.
                        if (mLockTask != null) {
                            UtilDialog.showDialogLoading(getActivity(), getString(R.string.sending), mLockTask);
                        }
                        break;
                    //取消收藏
                    case R.id.action_cancel_favor:
                        // Removes the file from the favourite folder on screen. On success the
                        // file is dropped from that folder's smart-folder cache, the cache is
                        // written back and the adapter shows the shortened list.
                        deleteFavoriteTask = YKHttpEngine.getInstance().deleteFavoritesFile(new HttpEngine.DataListener() {
                            @Override
                            public void onReceivedData(int requestId, Object obj, int errorCode) {
                                if (errorCode == 1) {
                                    // On error code 1 a loading dialog is dismissed and a toast
                                    // shown only for request ids 118 and 120; other ids return
                                    // silently.
                                    if (requestId == 118 || requestId == 120) {
                                        UtilDialog.dismissLoadingDialog(getActivity());
                                        UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
                                    }
                                    return;
                                }
                                if (obj == null) {
                                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                                    return;
                                }

                                BaseData baseData = (BaseData) obj;
                                if (baseData.getCode() == 200) {
                                    FileListData data = YKUtilOffline.getSmartFolder(folderId);
                                    ArrayList<FileData> listData = data.getFileList();
                                    listData.remove(fileData);
                                    FileListData saveData = new FileListData();
                                    saveData.setFileList(listData);
                                    YKUtilOffline.setSmartFolder(saveData, folderId);
                                    fileListAdapter.setList(listData);
                                    fileListAdapter.notifyDataSetChanged();
                                } else {
                                    UtilDialog.showNormalToast(baseData.getErrorMsg());
                                }
                            }
                        }, fileData.getMountId() + "", fileData.getFullpath(), folderId);

                        break;
                    //离线
                    case R.id.action_cache:
                        // The size is checked against mobile data before caching; only the proceed
                        // callback calls cacheFile. The item control is hidden straight away,
                        // whichever choice follows.
                        DownloadNetTransformHelper.getInstance().checkDataFlowMobileNetwork(getActivity(), fileData.getFilesize(), new DownloadNetTransformHelper.DownloadProceedListener() {
                            @Override
                            public void onDownloadProceed() {
                                cacheFile(fileData, entId, mPropertyData);
                            }

                            @Override
                            public void onDownloadCancel() {
                            }
                        });

                        hideControl(false);
                        break;

                    //设置权限
                    case R.id.action_permissions:
                        Intent permissionIntent = new Intent(getActivity(), PermissionSelectActivity.class);
                        permissionIntent.putExtra("mount_id", mountData.getMountId());
                        permissionIntent.putExtra("filedata", fileData);
                        startActivity(permissionIntent);
                        break;

                    case R.id.action_cedit:

                        // Requests an editor URL for the file. A successful response opens it in
                        // the in-app web view; a null response is ignored.
                        cEditTask = YKHttpEngine.getInstance().getCEditUrl(new HttpEngine.DataListener() {
                            @Override
                            public void onReceivedData(int requestId, Object obj, int errorCode) {
                                if (errorCode == 1) {
                                    UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
                                    return;
                                }
                                switch (requestId) {
                                    case YKHttpEngine.API_ID_FILE_CEDIT:
                                        if (obj != null) {
                                            CEditData data = (CEditData) obj;
                                            if (data.isOK()) {
                                                FunctionExtendWebViewActivity.actionInnerWebView(getActivity(), true, data.getUrl());
                                            } else {
                                                UtilDialog.showNormalToast(data.getErrorMsg());
                                            }
                                        }
                                        break;
                                }
                            }
                        }, fileData.getMountId(), fileData.getFullpath(), 1);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Downloads a file for offline use once the read right is confirmed. When a cached copy with
     * this hash, size and name already exists, a sheet offers re-caching (delete and download
     * again) or cancelling (delete, toast and mark the database row SYNCED).
     */
    protected void cacheFile(final FileData fileData, final int entId, final PropertyData cloudPropertyData) {
        PropertyData mPropertyData = fileData.getPermissionPropertyData();
        boolean hasRight = true;
        // Inside an enterprise with file permission data, the file's read right decides; otherwise
        // cloudPropertyData decides, and a null value means no right.
        if (entId > 0 && mPropertyData != null) {
            hasRight = mPropertyData.isFileRead() ? true : false;

        } else {
            hasRight = cloudPropertyData != null && cloudPropertyData.isFileRead() ? true : false;
        }
        if (!hasRight) {
            YKUtilDialog.showNoRightToast(getString(R.string.view_this_file));
            return;
        }
        if (YKUtil.isCacheFileExist(fileData.getFilehash(), fileData.getFilesize(), fileData.getFilename())) {
            new BottomSheet.Builder(getActivity()).title(R.string.cache).sheet(R.menu.menu_sheet_cache).listener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case R.id.cache_refresh:
                            Util.deleteFile(YKUtil.getFileCachePath(fileData.getFilehash(), fileData.getFilename()));
                            FileHelper.getInstance().cacheLibraryFile(getActivity(), fileData);
                            break;
                        case R.id.cache_cancel:
                            Util.deleteFile(YKUtil.getFileCachePath(fileData.getFilehash(), fileData.getFilename()));
                            UtilDialog.showNormalToast(R.string.sheet_cache_cancel);
                            FileDataBaseManager.getInstance().updateFileState(fileData, DatabaseColumns.SyncStatus.SYNCED);
                            if (fileListAdapter != null) {
                                fileListAdapter.notifyDataSetChanged();

                            }
                            break;
                        default:
                            break;
                    }
                }
            }).show();
        } else {
            FileHelper.getInstance().cacheLibraryFile(getActivity(), fileData);
        }
        // Redrawn straight away so the row state updates; the cache-sheet choices redraw again
        // after they act.
        if (fileListAdapter != null) {
            fileListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Decides how a file may be opened. Read permission opens it normally; without read, the
     * preview right still opens it with canRead false. With neither, a no-right toast is shown.
     */
    protected void openFileWithPermission(FileData fileData, int entId, PropertyData collectionPropertyData, int requestId, FavoritesItemData collectionData) {
        boolean canRead = true;
        boolean hasRight = true;
        PropertyData mPropertyData = fileData.getPermissionPropertyData();

        if (entId > 0 && mPropertyData != null) {
            canRead = mPropertyData.isFileRead() ? true : false;
            if (!canRead) {
                hasRight = mPropertyData.isFilePreview() ? true : false;
            }
        } else {
            // A null collectionPropertyData counts as readable. For example, a personal file with
            // no property data opens with canRead true.
            canRead = collectionPropertyData == null || collectionPropertyData.isFileRead() ? true : false;
            if (!canRead) {
                hasRight = collectionPropertyData.isFilePreview() ? true : false;
            }
        }

        // hasRight stays true whenever canRead is true, so this only blocks a file that can
        // neither be read nor previewed.
        if (!hasRight && !canRead) {
            YKUtilDialog.showNoRightToast(getString(R.string.view_this_file));
            return;
        }
        openFile(fileData, canRead, requestId, collectionData);
    }


    /**
     * Single-action entry point; passes no action mode, so only edit mode is closed after the
     * dialog.
     */
    protected void deleteFiles(ArrayList<FileData> files, int mountId) {
        confirmDeleteFiles(files, null, mountId);
    }

    /**
     * Asks for confirmation, then batch-deletes the given paths on one mount. On success the local
     * database rows are removed in the background, then edit mode is closed and the page
     * refreshed.
     */
    protected void confirmDeleteFiles(final ArrayList<FileData> list, final ActionMode mode, final int mountId) {
        if (!Util.isNetworkAvailableEx()) {
            YKUtilDialog.showNetDisconnectDialog();
            return;
        }
        DialogHelper helper = DialogHelper.build(getActivity());
        // Runs on every dismissal, confirmed or not, so the action mode ends and edit mode closes
        // either way.
        helper.setTitle(getString(R.string.app_name)).setMessage(getString(R.string.tip_confirm_to_delete_selected)).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mode != null) {
                    mode.finish();
                }
                setEditMode(EDIT_MODE_CLOSE);
            }
        }).setOnNegativeListener(null).setOnPositiveListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(final DialogInterface dialog) {
                // Paths are joined with "|" and the last separator is cut off: "a/x" and "a/y/"
                // become "a/x|a/y/|", then "a/x|a/y/".
                String paths = "";
                for (FileData file : list) {
                    paths += file.getFullpath() + "|";
                }
                mDeleteHttpTask = YKHttpEngine.getInstance().batchDeleteFileAsync(mountId, paths.substring(0, paths.length() - 1), new HttpEngine.DataListener() {
                    @Override
                    public void onReceivedData(int requestId, Object obj, int errorCode) {
                        // The loading dialog is dismissed before the response is examined, so it
                        // closes on success, error and network failure alike.
                        UtilDialog.dismissLoadingDialog(getActivity());
                        if (errorCode == 1) {
                            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
                            return;
                        }
                        switch (requestId) {
                            case YKHttpEngine.API_ID_BATCH_DELETE:
                                if (obj == null) {
                                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                                    return;
                                }

                                BaseData baseData = (BaseData) obj;
                                if (baseData.getCode() == 200) {
                                    // Local rows are deleted off the main thread; only after that
                                    // does onPostExecute close the dialog and refresh, so the
                                    // refresh reads the updated database.
                                    new AsyncTask() {

                                        @Override
                                        protected Object doInBackground(Object... params) {
                                            int size = list.size();
                                            for (int i = 0; i < size; i++) {
                                                FileData file = list.get(i);
                                                FileDataBaseManager.getInstance().deleteFile(file);
                                            }
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Object o) {
                                            dialog.dismiss();
                                            hideControl(false);
                                            setEditMode(EDIT_MODE_CLOSE);
                                            refresh();
                                        }
                                    }.execute();
                                } else {
                                    UtilDialog.showNormalToast(baseData.getErrorMsg());
                                }

                                break;
                        }
                    }
                });
                if (mDeleteHttpTask != null) {
                    UtilDialog.showDialogLoading(getActivity(), getString(R.string.tip_is_deleting), mDeleteHttpTask);
                }


            }
        });
        helper.create().show();
    }


    /**
     * Does nothing while the fragment is detached. Otherwise it builds a new adapter with this
     * fragment as item listener and registers the scroll listener that pauses thumbnail loading.
     */
    protected void initListAdapter(ArrayList<FileData> listData, boolean isEdit) {
        if (isAdded()) {
            fileListAdapter = new FileListAdapter(getActivity(), listData, listView, imageFetcher, this, isEdit);
            listView.setAdapter(fileListAdapter);
            listView.setOnScrollListener(this);
        }
    }


    protected void openHistory(FileData fileData) {
        Intent intent = new Intent(getActivity(), HistoryActivity.class);
        intent.putExtra("filedata", fileData);
        startActivity(intent);
    }


    protected void setPageTitle(String path) {
        if (path != null && isAdded()) {
            getActivity().setTitle(path);
        }
    }


    /**
     * forceHide is passed to the adapter, which hides any open item control.
     */
    public void hideControl(boolean forceHide) {
        if (fileListAdapter != null) {
            fileListAdapter.hidePreShowView(forceHide);
        }
    }

    /**
     * Reports false while there is no adapter.
     */
    public boolean isControlShow() {
        if (fileListAdapter != null) {
            return fileListAdapter.hasShowed();
        }
        return false;
    }


    /************************************************************
     * 功能描述：设置编辑模式
     ************************************************************/
    protected void setEditMode(int editMode) {

    }

    /**
     * Hook called by the upload-complete receiver with the parent folder of the uploaded file (""
     * for the root); the base class ignores it.
     */
    protected void refreshCloudTargetPath(String path) {
    }

    /**
     * Posted from onActivityCreated 100 ms after initViews, so subclasses can rely on the views
     * being in place.
     */
    public abstract void bindView();

    /**
     * Slashes are removed before the empty test: "" and "/" are root, "a/" becomes "a" and is not.
     */
    public boolean isRootPath() {
        return TextUtils.isEmpty(currentPath.replace("/", ""));
    }

    /**
     * Called by the broadcast receiver with the mount id from the intent, or 0 when it is missing.
     */
    protected abstract void refreshByMountId(int mountId);

    protected void openRemarkActivity(FileData fileData) {
        Intent intent = new Intent(getActivity(), FileRemarkActivity.class);
        intent.putExtra("filedata", fileData);
        startActivity(intent);
    }

    /**
     * initViews runs first because it needs the view from onCreateView. bindView is posted 100 ms
     * later on a handler for the current thread. The receiver registered last is removed again in
     * onDestroy.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bindView();
            }
        }, 100);
        registerScreenReceiver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != Constants.REQUESTCODE_REFRESH_FILE_LIST) {
            return;
        }
        // -1 is Activity.RESULT_OK. Only REQUESTCODE_REFRESH_FILE_LIST with an OK result refreshes
        // the page.
        if (resultCode == -1) {
            refreshCurrentPage();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // While the resource is marked invalid the menu is not inflated. The mount id comes from
        // the host activity's intent, defaulting to 0, and the library setting follows the mount's
        // hide-member flag.
        if (!resourceInvalid) {
            inflater.inflate(R.menu.menu_file_list, menu);
            final MenuItem librarySetting = menu.findItem(R.id.btn_menu_library_setting);
            int mountId = getActivity().getIntent().getIntExtra("mount_id", 0);
            PropertyData mPropertyData = MountDataBaseManager.getInstance().getMountByMountId(mountId).getPropertyData();
            if (mPropertyData != null) {
                librarySetting.setVisible(mPropertyData.isHideMember() ? false : true);
            }

        }
        // Captured after the optional inflate so subclasses can reach the search item.
        searchMenuItem = menu.findItem(R.id.btn_menu_search);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.filelist_fragment, container, false);
    }


    /**
     * The receiver is removed before super.onDestroy while the activity is still reachable. Delete
     * and favourite tasks are cancelled and the thumbnail cache is closed.
     */
    @Override
    public void onDestroy() {
        unregisterScreenReceiver();
        super.onDestroy();
        if (mDeleteHttpTask != null) {
            mDeleteHttpTask.cancel(true);
            mDeleteHttpTask = null;
        }

        if (imageFetcher != null) {
            imageFetcher.closeCache();
            imageFetcher = null;
        }
        if (favoriteTask != null) {
            favoriteTask.cancel(true);
            favoriteTask = null;
        }
        if (deleteFavoriteTask != null) {
            deleteFavoriteTask.cancel(true);
            deleteFavoriteTask = null;
        }
        if (addFavoriteTask != null) {
            addFavoriteTask.cancel(true);
            addFavoriteTask = null;
        }

        if (cEditTask != null) {
            cEditTask.cancel(true);
            cEditTask = null;
        }

    }

    @Override
    public void onError(final int errorCode, final String result) {
        // Posted to the main thread because it stops the refresh spinner and updates views.
        mainHandler.post(new Runnable() {
            public void run() {
                onRefreshComplete();
                // Error codes in RESOURCE_INVALID_CODES also clear the list, hide the add button
                // and drop the menu. The message is shown as empty-view text and as a toast in
                // every case.
                if (Constants.RESOURCE_INVALID_CODES.contains(errorCode)) {
                    setInvalidResourceErrorView();
                }
                emptyTextView.setText(result);
                UtilDialog.showNormalToast(result);
            }
        });
    }


    @Override
    public void onItemClick(FileListAdapter fileListAdapter, View view, int position) {
        FileData fileData = (FileData) fileListAdapter.getItem(position);
        // Only the remark and star controls react; taps on any other view are ignored.
        if (view.getId() == R.id.file_item_drop_down_control_remark) {
            openRemarkActivity(fileData);
        } else if (view.getId() == R.id.file_item_drop_down_control_star) {
            doStarFile(fileData, fileListAdapter);
        }
    }

    /**
     * Empties the visible list while a slow request runs; a subclass's data callback refills it.
     */
    @Override
    public void onLongTimeRequest() {
        if (null != fileListAdapter) {
            fileListAdapter.clearList();
        }
    }

    @Override
    public void onNetUnable() {

        // The toast appears only if the user was pulling to refresh. The spinner stops and the
        // no-internet empty view is set every time.
        mainHandler.post(new Runnable() {
            public void run() {
                if (null != pullRefreshLayout) {
                    if (pullRefreshLayout.isRefreshing()) {
                        UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
                    }
                }
                onRefreshComplete();
                emptyTextView.setText(getString(R.string.tip_net_is_not_available));
                emptyViewHelper.setUpEmptyView(EmptyViewHelper.EmptyViewType.NO_INTERNET);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // An open item control is closed before the menu action is handled.
        if (isControlShow()) {
            hideControl(true);
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Thumbnail tasks are told to stop early while paused; onResume turns this off again.
        if (imageFetcher != null) {
            imageFetcher.setExitTasksEarly(true);
        }
    }

    @Override
    public abstract void onReceiveCacheData(ArrayList<FileData> listData);

    @Override
    public abstract void onReceiveHttpData(ArrayList<FileData> listData, String path, int count);

    /**
     * Shared callback for add-favourite, remove-favourite and lock requests.
     */
    @Override
    public void onReceivedData(int requestId, Object obj, int errorCode) {

        // Error code 1 dismisses the loading dialog and shows a toast only for request id 118 and
        // the lock request; every request with this code stops here.
        if (errorCode == 1) {
            switch (requestId) {
                case 118:
                case YKHttpEngine.API_ID_LOCK:
                    UtilDialog.dismissLoadingDialog(getActivity());
                    UtilDialog.showNormalToast(R.string.tip_net_is_not_available);

                    break;
            }
            return;
        }
        BaseData baseData = null;
        switch (requestId) {
            case YKHttpEngine.API_ID_FAVORITES_ADD_FILE:
                if (obj == null) {
                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                    return;
                }

                baseData = (BaseData) obj;
                if (baseData.getCode() == 200) {

                    UtilDialog.showNormalToast(R.string.successfully_collected);

                } else {
                    UtilDialog.showNormalToast(baseData.getErrorMsg());

                }
                break;


            // After a removal, the page is refreshed only when a CollectionFileFragment is hosted,
            // since only there the list is made of favourites.
            case YKHttpEngine.API_ID_FAVORITES_DEL_FILE:
                if (obj == null) {
                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                    return;
                }
                baseData = (BaseData) obj;
                if (baseData.getCode() == 200) {
                    Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
                    if (fragment instanceof CollectionFileFragment) {
                        isCollectionFragment = true;
                    }
                    if (isCollectionFragment) {
                        refreshCurrentPage();
                        isCollectionFragment = false;
                    }
                    UtilDialog.showNormalToast(R.string.successfully_canceled);
                } else {
                    UtilDialog.showNormalToast(baseData.getErrorMsg());
                }
                break;
            case YKHttpEngine.API_ID_LOCK:
                UtilDialog.dismissLoadingDialog(getActivity());
                if (obj == null) {
                    return;
                }
                baseData = (BaseData) obj;
                if (baseData.getCode() == 200) {
                    // The message is chosen from the state before the toggle: a file at lock 2
                    // reports unlock and becomes 0, and a file at 0 reports lock and becomes 2.
                    // The new state is then saved to the database.
                    FileData fileData = (FileData) baseData.getObj();
                    UtilDialog.showNormalToast(String.format(getString(R.string.action_succuss), getString(fileData.getLock() > 0 ? R.string.unlock : R.string.lock)));
                    fileData.setLock(fileData.getLock() > 0 ? 0 : 2);
                    FileDataBaseManager.getInstance().updateLockState(fileData.getMountId(), fileData.getFullpath(), fileData.getLock());
                    if (null != fileListAdapter) {
                        fileListAdapter.notifyDataSetChanged();

                    }
                } else {
                    UtilDialog.showNormalToast(baseData.getErrorMsg());
                }
                break;
        }

    }

    @Override
    public void onRefresh() {
        refresh();
    }

    public void onRefreshComplete() {
        if (null != pullRefreshLayout) {
            if (pullRefreshLayout.isRefreshing()) {
                pullRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * The wake-up flag is used once: the list is redrawn if needRefresh is set and an adapter
     * exists, and the flag is cleared either way.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (imageFetcher != null) {
            imageFetcher.setExitTasksEarly(false);
        }
        if (YKConfig.getNeedRefreshWhenWakeUp(getActivity())) {
            if (needRefresh && null != fileListAdapter) {
                fileListAdapter.notifyDataSetChanged();
                DebugFlag.logBugTracer("notifyDataSetChanged when wake up");

            }
            YKConfig.setNeedRefreshWhenWakeUp(getActivity(), false);
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the index is tracked; the visible and total counts are not used.
        if (this.firstVisibleItem != firstVisibleItem) {
            this.firstVisibleItem = firstVisibleItem;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Thumbnail loading pauses while the list is flung or dragged on Honeycomb or later and
        // resumes when scrolling stops.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            if (!Utils.hasHoneycomb()) {
                return;
            }
            imageFetcher.setPauseWork(true);
        } else {
            imageFetcher.setPauseWork(false);
        }
    }

    public abstract void refresh();

    /**
     * Overridable entry used by onActivityResult, the favourite callback and others; the base
     * version just reloads through refresh.
     */
    public void refreshCurrentPage() {
        refresh();
    }


    /**
     * Must run after onCreateView because it reads getView. It creates the thumbnail fetcher with
     * a ".thumbnail/" cache, sets up the empty view with loading text and the return control
     * hidden, and wires pull-to-refresh to onRefresh.
     */
    protected void initViews() {
        imageFetcher = new ImageFetcher(getActivity(), getResources().getDimensionPixelSize(R.dimen.list_item_image_size));
        imageFetcher.addImageCache(getActivity(), ".thumbnail/");


        View rootView = getView();
        View emptyView = rootView.findViewById(R.id.empty_rl);
        emptyReturnView = emptyView.findViewById(R.id.file_list_return);
        emptyReturnView.setVisibility(View.GONE);
        emptyViewHelper.initEmptyViewContent(emptyView, getActivity());
        emptyTextView = (TextView) emptyView.findViewById(R.id.empty);
        emptyTextView.setText(R.string.tip_is_loading);
        addButton = (FloatingActionButton) rootView.findViewById(R.id.filelist_add_btn);

        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setEmptyView(emptyView);
        pullRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
        pullRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Guarded by null so a second call, or one before registration, does nothing.
     */
    private void unregisterScreenReceiver() {
        if (mNetReceiver != null) {
            getActivity().unregisterReceiver(mNetReceiver);
            mNetReceiver = null;
        }
    }

    /**
     * Acts only when an adapter exists. It clears the list, hides the add button, sets
     * resourceInvalid and invalidates the menu so it is rebuilt without the file list menu.
     */
    private void setInvalidResourceErrorView() {
        if (null != fileListAdapter) {
            fileListAdapter.clearList();
            addButton.setVisibility(View.GONE);
            resourceInvalid = true;
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Reverses setInvalidResourceErrorView: shows the add button again and rebuilds the menu with
     * the file list entries.
     */
    public void resumeViewFromErrorStat() {
        addButton.setVisibility(View.VISIBLE);
        resourceInvalid = false;
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Called with the new full path after a successful rename, before the list is refreshed.
     */
    protected abstract void setRedirectPath(String fullPath);

}
