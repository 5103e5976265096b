/*
 * Shows members as list rows with avatar, highlighted name, status icon and a mode-dependent
 * second line. The mode set at construction decides whether email is searchable, whether the
 * super-member badge is updated and whether member state is shown. It also decides whether the
 * second line holds roles, email or folder permissions. Lists given through the constructor,
 * setList or addList are sorted with MemberComparator, role names come from mRoleMap, and row
 * clicks reach the listener with the row index.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.Constants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.EntRoleListData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.net.ImageLoader;
import com.velvovik.cloud.net.MemberDataManager;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKUtilOffline;
import com.velvovik.library.util.Util;

import java.util.ArrayList;
import java.util.Collections;

public class MemberListAdapter extends MemberFilterWordAdapter<MemberData> implements View.OnClickListener {

    /**
     * These values pick what each row's second line shows in getView.
     */
    public static final int MODE_FILE_LIB_MEMBER_LIST = 0;
    public static final int MODE_CONTACT_LIB_MEMBER_LIST = 1;
    public static final int MODE_CONTACT_LIST = 2;
    public static final int MODE_FOLDER_PERMISSION = 3;

    private Context mContext;
    private EntData mEntData;
    private LayoutInflater mInflater;
    private int mode;
    private MemberListItemListener mListener;
    /**
     * Role id to name map used by getRoleString. In MODE_FILE_LIB_MEMBER_LIST it must be set
     * through setUpEntRole before rows are bound.
     */
    private SparseArray<String> mRoleMap;
    /**
     * A positive value selects per-role lookups; zero or less falls back to the member type.
     */
    private int mEntId;

    public MemberListAdapter(Context context, ArrayList<MemberData> list, int mode, MemberListItemListener listener, EntData entData) {
        // Email matching is turned on only for the two contact modes.
        super(mode == MODE_CONTACT_LIST || mode == MODE_CONTACT_LIB_MEMBER_LIST);
        this.mContext = context;
        try {
            mInflater = LayoutInflater.from(mContext);
        } catch (Exception ex) {
        }

        // The list is assigned directly rather than through setList, so allItems stays null until
        // the first filter pass clones the sorted list.
        this.items = list;
        this.mode = mode;
        this.mListener = listener;
        this.mEntData = entData;
        if (items != null) {
            Collections.sort(items, new MemberDataManager.MemberComparator());
        }
    }

    private String getPermissionString(ArrayList<String> list) {
        return Util.getKeyResMapString(mContext, list, Constants.PERMISSION_MAP);
    }

    private String getRoleString(MemberData memberData) {
        String roleString = "";
        SparseArray<String> roleMap = mRoleMap;
        // With an entity id, the names for every role id the member holds are joined with commas,
        // skipping ids missing from the map. Example: roles 3 and 5, where only 3 maps to
        // "Editor", give ",Editor", and the leading comma is cut to leave "Editor".
        if (mEntId > 0) {
            if (memberData.getRoleArr() != null && memberData.getRoleArr().size() > 0) {
                for (int roleId : memberData.getRoleArr()) {
                    String roleName = roleMap.get(roleId);
                    if (!TextUtils.isEmpty(roleName)) {
                        roleString = roleString + "," + roleName;
                    }
                }

                if(!TextUtils.isEmpty(roleString)){
                    roleString = roleString.substring(1);
                }
            } else if (memberData.getLibraryRoleId() == -1) {
                roleString = roleMap.get(memberData.getLibraryRoleId());
            }
        } else {
            // Without an entity id the member type itself is the lookup key.
            roleString = roleMap.get(memberData.getMemberType());
        }

        return roleString;
    }

    /**
     * Only the incoming batch is sorted before it is appended, so the combined list is ordered
     * within each batch. Nothing happens when items is null, and allItems is not updated.
     */
    public void addList(ArrayList<MemberData> list) {
        if (items != null) {
            Collections.sort(list, new MemberDataManager.MemberComparator());
            items.addAll(list);
        }
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public Object getItem(int index) {
        if (items == null) {
            return null;
        } else {
            return items.get(index);
        }
    }

    @Override
    public long getItemId(int index) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public ArrayList<MemberData> getList() {
        return items;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        // Views are found once per new row and kept in a ViewHolder tag. The click listener is
        // attached only when a listener was given at construction.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.yk_member_list_item, null);
            holder = new ViewHolder();
            holder.desc = (TextView) convertView.findViewById(R.id.yk_member_list_desc_tv);
            holder.avatar = (ImageView) convertView.findViewById(R.id.yk_member_list_avatar_iv);
            holder.name = (TextView) convertView.findViewById(R.id.yk_member_list_name_tv);
            holder.superMember = (TextView) convertView.findViewById(R.id.yk_member_list_super_member_tv);
            holder.memberStatue_iv = (ImageView) convertView.findViewById(R.id.yk_member_status_iv);
            holder.memberStatueInactivated_tv = (TextView) convertView.findViewById(R.id.yk_member_status_inactivated_tv);
            holder.item_rl = convertView.findViewById(R.id.yk_member_list_item_ll);
            if (mListener != null) {
                holder.item_rl.setOnClickListener(this);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row index is stored on the clickable view's tag for onClick.
        holder.item_rl.setTag(index);

        MemberData data = items.get(index);
        // Activation, status icon and inactivated label are reset on every bind because a recycled
        // row may carry another member's state.
        holder.item_rl.setActivated(false);
        holder.memberStatue_iv.setVisibility(View.VISIBLE);
        holder.memberStatueInactivated_tv.setVisibility(View.GONE);
        holder.memberStatue_iv.setBackgroundResource(R.drawable.ic_right_nav);

        // State 1 keeps the normal arrow; any other state activates the row, with 2 showing the
        // inactivated label and the rest a disabled icon. Folder permission mode ignores state.
        if (data.getState() != 1 &&
                mode != MODE_FOLDER_PERMISSION) {
            holder.item_rl.setActivated(true);
            if (data.getState() == 2) {
                holder.memberStatue_iv.setVisibility(View.GONE);
                holder.memberStatueInactivated_tv.setVisibility(View.VISIBLE);
            } else {
                holder.memberStatue_iv.setBackgroundResource(R.drawable.yk_member_state_ic_disable);
            }
        }

        // The super-member badge is only toggled here. In file library mode, or without entity
        // data, it keeps whatever visibility the row already had.
        if (mode != MODE_FILE_LIB_MEMBER_LIST && mEntData != null) {
            if (data.getMemberId() == mEntData.getSuperMemberId()) {
                holder.superMember.setVisibility(View.VISIBLE);
            } else {
                holder.superMember.setVisibility(View.GONE);
            }
        }

        // getHighlightString receives the member letter as its second argument, while the email
        // line passes an empty string.
        holder.name.setText(getHighlightString(mContext, data.getName(), data.getMemberLetter()));

        holder.desc.setVisibility(View.VISIBLE);

        if (mode == MODE_FILE_LIB_MEMBER_LIST) {
            holder.desc.setText(getRoleString(data));
        } else if (mode == MODE_CONTACT_LIST || mode == MODE_CONTACT_LIB_MEMBER_LIST) {
            holder.desc.setText(getHighlightString(mContext, data.getEmail(), ""));
        } else if (mode == MODE_FOLDER_PERMISSION) {
            holder.desc.setText(getPermissionString(data.getPermissions()));
        }

        ImageLoader.getInstance().loadImage(mContext, data, holder.avatar);
        return convertView;
    }

    public interface MemberListItemListener {
        void onItemClick(MemberListAdapter listAdapter, View view, int index);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // The tag set in getView is read back as an Integer position into items.
            int i = (Integer) (v.getTag());
            mListener.onItemClick(MemberListAdapter.this, v, i);
        }
    }

    @Override
    public void setList(ArrayList<MemberData> list) {
        super.setList(list);
        if (items != null) {
            Collections.sort(items, new MemberDataManager.MemberComparator());
        }

        // The role map is reloaded after each list change in file library mode with a positive
        // entity id.
        if (mode == MODE_FILE_LIB_MEMBER_LIST && mEntId > 0) {
            mRoleMap = MountDataBaseManager.getInstance().getRoleNamesFromEntWithOwner(mEntId, mContext);
        }

    }

    /**
     * A positive entity id reads role names from the mount database. Otherwise cached entity role
     * data is used, or an empty map when no cache exists, so lookups still have a map to read.
     */
    public void setUpEntRole(int entId) {
        this.mEntId = entId;

        SparseArray<String> roleNameArr;
        if (this.mEntId > 0) {
            roleNameArr = MountDataBaseManager.getInstance().getRoleNamesFromEntWithOwner(entId, mContext);
        } else {
            EntRoleListData entRoleListData = YKUtilOffline.getCacheEntRoleDataList();
            if (entRoleListData != null && entRoleListData.getList() != null) {
                roleNameArr = entRoleListData.generateRoleMapName();
            } else {
                roleNameArr = new SparseArray<String>();
            }
        }

        mRoleMap = roleNameArr;
    }

    private static class ViewHolder {
        private ImageView avatar;
        private TextView name;
        private TextView desc;
        private TextView superMember;
        private ImageView memberStatue_iv;
        private TextView memberStatueInactivated_tv;
        private View item_rl;
    }
}
