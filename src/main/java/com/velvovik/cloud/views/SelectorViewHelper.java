/*
 * Shows the current selection as a horizontal strip inside a container layout, along with a
 * confirm button and an optional role row, and passes taps on strip items to registered remove
 * listeners. initView must run first because it looks up the views the other methods use. bindList
 * returns early if it has not run, but setOnConfirmButton and setTitle rely on those views too.
 * Repeated bindList calls reuse one adapter and point it at the caller's list. A tap only notifies
 * listeners; the helper never removes the item itself.
 */
package com.velvovik.cloud.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.net.ImageLoader;
import com.velvovik.library.data.Selectable;
import com.velvovik.library.views.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SelectorViewHelper<T extends Selectable> implements AdapterView.OnItemClickListener {
    private Context mContext;
    private LinearLayout mLl_container;
    private HorizontalListView mListView;
    private SelectAdapter<T> mSelectAdapter;
    /**
     * Listeners are keyed by tag, so adding a listener under an existing tag replaces the earlier
     * one.
     */
    private HashMap<String, RemoveListener<T>> mMap = new HashMap<String, RemoveListener<T>>();
    private Button mBtn_confirm;
    private TextView mTv_tilte;
    private RoleAble mRoleAble;
    private LinearLayout mLL_Role;


    /**
     * Declares what a host supplies (existing members, file, org and group ids, role index,
     * current selection), and it takes refreshed selections and keyed RemoveListener registration
     * like addListener here.
     */
    public interface MultiFragmentSelectable<V extends Selectable> {
        ArrayList<MemberData> getExistedtDatas();

        FileData getFileData();

        int getOrgId();

        int getGroupId();

        int getRoleSelectedIndex();

        ArrayList<V> getSelectDatas();

        void refreshSelectedData(ArrayList<V> changeDatas);

        void addListener(RemoveListener removeListener, String key);

    }


    public interface RemoveListener<M extends Selectable> {
        void onRemove(M t);
    }

    /**
     * Draws MemberData as an avatar and GroupData as name text; any other Selectable leaves a
     * recycled row showing its previous content.
     */
    private static class SelectAdapter<E extends Selectable> extends BaseAdapter {
        private ArrayList<E> mList;
        private Context mContext;
        private LayoutInflater mInflater;

        public SelectAdapter(Context mContext, ArrayList<E> mList) {
            this.mContext = mContext;
            this.mList = mList;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList != null ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so taps are identified by position through
            // getItemAtPosition.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.select_container_item, null);
                holder = new ViewHolder();
                holder.groupName = (TextView) convertView.findViewById(R.id.select_container_item_group_tv);
                holder.memberIcon = (ImageView) convertView.findViewById(R.id.select_container_item_member_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Selectable obj = (Selectable) mList.get(position);
            if (obj instanceof MemberData) {
                MemberData memberData = (MemberData) obj;
                ImageLoader.getInstance().loadImage(mContext, memberData, holder.memberIcon);
                holder.groupName.setVisibility(View.GONE);
                holder.memberIcon.setVisibility(View.VISIBLE);
                // The selected state is the inverse of isChecked, so an unchecked member gets the
                // drawable's selected look.
                holder.memberIcon.setSelected(!memberData.isChecked());
            } else if (obj instanceof GroupData) {
                GroupData groupData = (GroupData) obj;
                holder.groupName.setText(groupData.getName());
                holder.groupName.setVisibility(View.VISIBLE);
                holder.memberIcon.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Removes by index and redraws; an index outside the list makes ArrayList throw.
         */
        public void remove(int n) {
            mList.remove(n);
            this.notifyDataSetChanged();
        }

        /**
         * Only swaps the reference; the caller must call notifyDataSetChanged, as bindList does.
         */
        public void setList(ArrayList<E> mList) {
            this.mList = mList;
        }
    }

    private static class ViewHolder {
        TextView groupName;
        ImageView memberIcon;
    }


    public SelectorViewHelper(Context context, RoleAble roleAble) {
        mContext = context;
        mRoleAble = roleAble;
    }


    public void addListener(RemoveListener listener, String tag) {
        mMap.put(tag, listener);
    }

    /**
     * With an empty list, this hides the strip and the confirm button, and also the role row when
     * roles are selectable.
     */
    public void bindList(ArrayList<T> datas) {
        if (null == mListView) {
            return;
        }
        mListView.setVisibility(datas.size() == 0 ? View.GONE : View.VISIBLE);
        // The role row changes only when roleAble allows role selection; otherwise it stays hidden
        // as initView left it.
        if (null != mLL_Role && mRoleAble.roleSelectable()) {
            mLL_Role.setVisibility(datas.size() == 0 ? View.GONE : View.VISIBLE);
        }
        // The first call creates the adapter and registers this helper as the click listener;
        // later calls swap the list and refresh.
        if (null == mSelectAdapter) {
            mSelectAdapter = new SelectAdapter<T>(mContext, datas);
            mListView.setAdapter(mSelectAdapter);
            mListView.setOnItemClickListener(this);
        } else {
            mSelectAdapter.setList(datas);
            mSelectAdapter.notifyDataSetChanged();
        }

        // scroll to the last selected item
        final int lastIndex = datas.size() - 1;
        // Scrolling happens only with two or more items: with 3 items lastIndex is 2, and with 1
        // item index 0 is already in view. Posting delays setSelection until the list has laid out
        // the new data.
        if (lastIndex > 0) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(lastIndex);
                }
            });
        }


        mBtn_confirm.setVisibility(datas.size() == 0 ? View.GONE : View.VISIBLE);
        mBtn_confirm.setEnabled(datas.size() > 0 ? true : false);
    }

    /**
     * The container must hold all four ids; the strip and role row start hidden until bindList
     * sees items.
     */
    public void initView(LinearLayout ll_container) {
        mLl_container = ll_container;
        mLL_Role = (LinearLayout) mLl_container.findViewById(R.id.select_container_role_ll);
        mListView = (HorizontalListView) mLl_container.findViewById(R.id.select_container_member_selected_hls);
        mListView.setVisibility(View.GONE);
        mTv_tilte = (TextView) mLl_container.findViewById(R.id.select_container_member_role_name_tv);
        mLL_Role.setVisibility(View.GONE);
        mBtn_confirm = (Button) mLl_container.findViewById(R.id.select_container_member_selected_confirm_btn);
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
        // The unchecked cast to T relies on the adapter holding only T items. Every listener
        // receives the item in HashMap order, which is unspecified.
        Selectable itemAtPosition = (Selectable) parent.getItemAtPosition(position);
        Iterator<Map.Entry<String, RemoveListener<T>>> iterator = mMap.entrySet().iterator();
        while (iterator.hasNext()) {
            iterator.next().getValue().onRemove((T) itemAtPosition);
        }
    }

    /**
     * 设置确认按钮的点击事件响应
     */
    public void setOnConfirmButton(View.OnClickListener listener) {
        mBtn_confirm.setOnClickListener(listener);
    }


    /**
     * 设置头部标题文字
     */
    public void setTitle(String title) {
        if (null != mTv_tilte) {
            mTv_tilte.setText(title);
        }
    }


    /**
     * roleSelectable decides whether bindList toggles the role row.
     */
    public interface RoleAble {
        int NO_ROLE_CONTROL_INDEX = -2;

        boolean roleSelectable();
    }
}
