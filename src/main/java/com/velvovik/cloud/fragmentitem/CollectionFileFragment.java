/*
 * Lists the files of one favorites collection chosen by bindCollectData. bindView and refresh ask
 * FileListManager to load the list for the stored id; cached and network results are posted to the
 * main thread and pushed into the inherited adapter without sorting. Item taps open folders, open
 * files, show the more menu or share, each gated by read or preview permission. The options menu
 * opens the collection settings or a search limited to this collection.
 */
package com.velvovik.cloud.fragmentitem;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.CollectSettingActivity;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.activitys.SearchActivity;
import com.velvovik.cloud.adapter.FileListAdapter;
import com.velvovik.cloud.callhelper.EmptyViewHelper;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FavoritesItemData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.file.FileListManager;
import com.velvovik.cloud.tansinterface.YKUtilDialog;

import java.util.ArrayList;

public class CollectionFileFragment extends FileFragment {

	private FavoritesItemData mFavData;
	private int mFavId;
	/**
	 * Assigned only here, so showFileMenu always receives -1 from this class.
	 */
	private int mCollectType = -1;

	/**
	 * Hides the add button and shows a loading hint until data arrives, then requests the list for
	 * mFavId with this fragment passed as the receiver.
	 */
	private void getFavouriteData()
    {
        addButton.setVisibility(View.GONE);
        emptyTextView.setText(R.string.tip_is_loading);
        FileListManager.getInstance().getCollectListData(getActivity(), this, mFavId);
    }

    public static synchronized CollectionFileFragment newInstance()
    {
        return new CollectionFileFragment();
    }

	/**
	 * 绑定收藏夹数据
	 */
    public void bindCollectData(FavoritesItemData data){
    	mFavData = data;
    	mFavId = data.getId();
    }

    @Override
    public void bindView() {
    	// Skips loading while detached, when getActivity would return null.
    	if(isAdded()){
    		getFavouriteData();
    	}
    }

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_collect_setting, menu);
	}

	@Override
	public void onItemClick(FileListAdapter adapter, View view, int position) {
		FileData data = (FileData) adapter.getItem(position);
		CompareMount cm = data.generateMountData();
        int entId = cm.getEntId();
		PropertyData pd = cm.getPropertyData();
		if (view.getId() == R.id.file_item_rl || view.getId() == R.id.file_list_return) {
			PropertyData innerPermission = data.getPermissionPropertyData();
			if(data.getDir() == 1) {//文件夹
				if(resourceInvalid){
					//重连可用
					resumeViewFromErrorStat();
				}
				// If entId > 0 and the item carries its own permission data, that data decides;
				// otherwise the mount's data decides. Example: entId 5 with inner data that allows
				// neither read nor preview shows the no-right toast and returns.
				if ((entId > 0 && innerPermission != null) ? !(innerPermission.isFileRead() || innerPermission.isFilePreview()) : !(pd.isFileRead() || pd.isFilePreview())) {
					YKUtilDialog.showNoRightToast(getString(R.string.view_this_folder));
					return;
				}
				Intent intentFileList = new Intent(getActivity(), FileListActivity.class);
				intentFileList.putExtra("fullpath", data.getFullpath());
				intentFileList.putExtra("mount_id", data.getMountId());
				intentFileList.putExtra("dir", data.getDir());
				intentFileList.putExtra("is_redirect", true);
				startActivity(intentFileList);
				
			} else {
				openFileWithPermission(data, entId, pd, 23, mFavData);
			}
		} else if(view.getId() == R.id.file_item_drop_down_control_more){//更多菜单
			showFileMenu(data, entId, mCollectType, mFavId);
		} else if(view.getId() == R.id.file_item_drop_down_control_share){
			showShareDialogWithPermission(data, entId, pd, 1);
		} else {
			super.onItemClick(adapter, view, position);
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Settings is started through the activity, so the result for request code 1 goes back to
		// the activity, not to this fragment.
		switch (item.getItemId()){
			case R.id.btn_collect_menu_setting:
				Intent intent = new Intent(getActivity(), CollectSettingActivity.class);
				intent.putExtra("favorites_item", mFavData);
				getActivity().startActivityForResult(intent, 1);
				break;
			case R.id.btn_collect_menu_search:
				intent = new Intent(getActivity(), SearchActivity.class);
				intent.putExtra("favorites_item", mFavData);
				intent.putExtra("search_limits", 4);
				startActivity(intent);
				break;
		}
		return false;
	}

	@Override
    public void onReceiveCacheData(final ArrayList<FileData> list) {
    	// Posted to mainHandler so the adapter and list view are touched on the UI thread. The
    	// first delivery creates the adapter, and later ones replace its contents. loadingFlag,
    	// set by refresh, keeps the scroll position once and is then cleared; otherwise the list
    	// jumps to the top.
    	mainHandler.post(new Runnable() {
            @Override
            public void run() {
            	if(fileListAdapter == null){
					initListAdapter(list, false);
				}else{
					fileListAdapter.setListWithoutSort(list);
					fileListAdapter.notifyDataSetChanged();
				}
                needRefresh = true;
                if (!loadingFlag) {
                	listView.setSelection(0);
                } else {
                	loadingFlag = false;
                }
            }
        });
    }


	@Override
	protected void setRedirectPath(String s) {

	}

	@Override
	protected void refreshByMountId(int mountId) {

	}

	@Override
    public void onReceiveHttpData(final ArrayList<FileData> list, String fullpath, int mountId) {
    	mainHandler.post(new Runnable() {
            @Override
            public void run() {
            	// Uses fileListAdapter without a null check, so the adapter must already exist
            	// when network data arrives.
            	fileListAdapter.setListWithoutSort(list);
                fileListAdapter.notifyDataSetChanged();
                emptyTextView.setText(R.string.empty_folder);
                if(mFavId == -10){//云库最近访问
                	emptyViewHelper.setUpEmptyView(EmptyViewHelper.EmptyViewType.FILE_LAST_VISIT);
                } else {
                	emptyViewHelper.setUpEmptyView(EmptyViewHelper.EmptyViewType.FILE_FAVOR);
                }
                onRefreshComplete();
            }
        });
    }

	@Override
	public void refresh()
    {
        // Does nothing until an adapter exists; sets loadingFlag first so the next cache delivery
        // keeps the current scroll position.
        if(fileListAdapter != null)
        {
			loadingFlag = true;
			hideControl(false);
			getFavouriteData();
		}
    }

	protected int getFavId(){
		return mFavId;
	}
}
