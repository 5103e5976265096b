/*
 * Adds members to a group or a library through YKHttpEngine and reacts to the server's reply on
 * the UI side. Each add method stores the context, starts an async request with this object as
 * listener, and shows a loading dialog tied to the returned task. onReceivedData closes that
 * dialog, then either shows toasts or brings the member or department screen to the front with a
 * refresh extra. The two tasks and the single shared context are fields, so a second call replaces
 * the context used by whichever reply arrives next.
 */
package com.velvovik.cloud.callhelper;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.EntDepartmentActivity;
import com.velvovik.cloud.activitys.LibMemberActivity;
import com.velvovik.cloud.data.ErrorMemberData;
import com.velvovik.cloud.data.RelativeMemberListData;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.util.UtilDialog;

/**
 * 类名：成员选择帮助<br/>
 * 功能：该类主要是给圈子和参讯添加人员使用
 * 
 *
 */
public class MemberSelectHelper implements HttpEngine.DataListener {

	/**
	 * Kept so closeRequest can cancel the pending library request; it is replaced on every
	 * addLibraryMember call.
	 */
	private AsyncTask mAddLibMembersTask;// 添加圈子成员
	private AsyncTask mAddGroupMembersTask;// 添加参讯成员
	/**
	 * Shared by both request kinds and overwritten by each add call, so a reply always uses the
	 * most recently supplied context for dialogs and navigation.
	 */
	private Context mContext;

	public void addGroupMember(Context context, int groupId, int tansId, String name) {

		mContext = context;
		
		mAddGroupMembersTask = YKHttpEngine.getInstance().addGroupMember(groupId, tansId, name, this);
		// The loading dialog is only shown when the engine returned a task, and it is given the
		// task so it can be tied to that request.
		if (mAddGroupMembersTask != null) UtilDialog.showDialogLoading(context, context.getString(R.string.tip_is_loading), mAddGroupMembersTask);
	}

	public void addLibraryMember(Context context,int groupId, int tansId, String name, int permission) {

		mContext = context;

		// groupId is not passed on here; only tansId, name and permission reach the engine.
		mAddLibMembersTask = YKHttpEngine.getInstance().addLibraryMember(tansId, name, permission, this);
		if (mAddLibMembersTask != null) UtilDialog.showDialogLoading(context, context.getString(R.string.lib_setting_dialog_loading),
				mAddLibMembersTask);
	}

	/**
	 * Cancels whichever requests were started, with interruption allowed; tasks that were never
	 * started are null and skipped.
	 */
	public void closeRequest() {
		if (mAddLibMembersTask != null) {
			mAddLibMembersTask.cancel(true);
		}

		if (mAddGroupMembersTask != null) {
			mAddGroupMembersTask.cancel(true);
		}
	}

	@Override
	public void onReceivedData(int type, Object data, int state) {

		// Dismissed before any branch, so the dialog closes for every reply, including failures.
		UtilDialog.dismissLoadingDialog(mContext);
		// State 1 is reported to the user as no network, and nothing else is processed.
		if (state == 1) {
			UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
			return;
		}
		String msg;
		Intent intent;
		switch (type) {
		case YKHttpEngine.API_ID_ADD_LIB_MEMBER:
			if (data != null) {
				RelativeMemberListData relativeMemberListData = (RelativeMemberListData) data;
				if (relativeMemberListData.isOK()) {
					// Only a non-empty success list triggers the success toast and the jump back
					// to LibMemberActivity, which is reused rather than recreated because of
					// CLEAR_TOP with SINGLE_TOP.
					if (relativeMemberListData.getList().size() > 0) {
						UtilDialog.showNormalToast(R.string.contact_add_successful_toast);
						intent = new Intent(mContext, LibMemberActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("refresh_view", 0);
						mContext.startActivity(intent);
					}

					if (relativeMemberListData.getErrList().size() > 0) {
						// Builds a comma-prefixed list of failed names; for failures named A and B
						// this gives ",A,B", and substring(1) below turns it into "A,B".
						String names = "";
						for (ErrorMemberData errorMemberData : relativeMemberListData.getErrList()) {
							names += "," + errorMemberData.getMemberName();
						}

						msg = String.format(mContext.getString(R.string.contact_add_member_fail_format),
								names.substring(1));

						UtilDialog.showNormalToast(msg);

						return;
					}

					return;
				} else {
					msg = relativeMemberListData.getErrorMsg();
					UtilDialog.showNormalToast(msg);
					return;
				}
			} else {
				UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
			}
			break;
		case YKHttpEngine.API_ID_ADD_GROUP_MEMBER:
			if (data != null) {
				BaseData baseData = (BaseData) data;
				if (baseData.getCode() == 200) {
					intent = new Intent(mContext, EntDepartmentActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// Unlike the library branch, which passes the int 0, this refresh_view extra
					// is the boolean true.
					intent.putExtra("refresh_view", true);
					mContext.startActivity(intent);
					return;
				} else {
					msg = baseData.getErrorMsg();
					UtilDialog.showNormalToast(msg);
				}
			} else {
				UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
			}
			break;
		}
	}
}
