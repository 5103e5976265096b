/*
 * Lists department groups. Each row shows a fixed department icon, the group name passed with the
 * group's letter through the parent's getHighlightString, and a description chosen by mode. The
 * mode set at construction picks one of three descriptions: the role name looked up by role id, a
 * permission text built from the group's permission keys, or a formatted member count. setList
 * swaps the groups and the role lookup together, since role mode reads both.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.Constants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.library.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DepartmentListAdapter extends GroupFilterWordAdapter {

    public static final int MODE_LIB_GROUP_LIST = 0;
    public static final int MODE_LIB_GROUP_PERMISSION = 1;
    public static final int MODE_CONTACT_GROUP_SEARCH = 2;
    private LayoutInflater mInflater;
    private int mMode;
    private SparseArray<String> mRoleArray;
    private Context mContext;

    public DepartmentListAdapter(Context context, ArrayList<GroupData> list, SparseArray<String> array, int mode) {
        // With a null context the inflater stays null, so getView needs the adapter to be built
        // with a real context.
        if (context != null) {
            this.mInflater = LayoutInflater.from(context);
        }

        this.groups = list;
        mRoleArray = array;
        mMode = mode;
        mContext = context;
    }

    @Override
    public int getCount() {
        if (groups == null) {
            return 0;
        }

        return groups.size();
    }


    public void setList(ArrayList<GroupData> objects, SparseArray<String> mRoleArray) {
        // Also replaces the role lookup, so role-mode rows read names from the new map.
        super.setList(objects);
        this.mRoleArray = mRoleArray;
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.yk_department_list_item, null);
            holder = new ViewHolder();
            holder.avatarView = convertView.findViewById(R.id.yk_department_list_avatar_iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.yk_department_list_name_tv);
            holder.descView = (TextView) convertView.findViewById(R.id.yk_department_list_desc_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GroupData group = groups.get(position);

        // Every row gets the same bundled drawable, loaded through Picasso into the recycled
        // ImageView.
        Picasso.get().load(R.drawable.department_head_icon).into(holder.avatarView);

        holder.nameView.setText(getHighlightString(mContext, group.getName(), group.getLetter()));

        if (mMode == MODE_LIB_GROUP_LIST) {
            // A role id missing from mRoleArray yields null from the SparseArray, which the
            // TextView shows as empty text.
            holder.descView.setText(mRoleArray.get(group.getRoleId()));
        } else if (mMode == MODE_LIB_GROUP_PERMISSION) {
            holder.descView.setText(getPermissionString(group.getPermissions()));
        } else if (mMode == MODE_CONTACT_GROUP_SEARCH) {
            holder.descView.setText(String.format(mContext.getResources().getString(R.string.yk_contact_search_group_item_desc), group.getCount()));
        } else {
            return convertView;
        }

        return convertView;
    }

    private String getPermissionString(ArrayList<String> permissions) {
        return Util.getKeyResMapString(mContext, permissions, Constants.PERMISSION_MAP);
    }

    private static class ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView descView;
    }

}
