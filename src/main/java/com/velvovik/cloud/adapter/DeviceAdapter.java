/*
 * Lists the user's devices, each row showing a name, an OS version and a status mark. Rows for
 * other devices also get a "more" button. The current device's row is styled as in use and has no
 * "more" button. Other rows look normal when their state is 1 and disabled otherwise. Taps on
 * "more" reach DeviceListItemListener with this adapter, the tapped view and the row position.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.DeviceData;

import java.util.ArrayList;

/**
 * The adapter is itself the click listener for every row's "more" area, and reads the row position
 * from the view's tag.
 */
public class DeviceAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<DeviceData> mDeviceDatas;
    private DeviceListItemListener mListener;

    public DeviceAdapter(Context context, ArrayList<DeviceData> deviceList, DeviceListItemListener listener) {
        mInflater = LayoutInflater.from(context);
        mDeviceDatas = deviceList;
        mContext = context;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mDeviceDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDeviceDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.yk_user_device_manage_item, null);
            holder = new ViewHolder();

            holder.nameView = convertView.findViewById(R.id.yk_device_name_tv);
            holder.versionView = convertView.findViewById(R.id.yk_device_version_tv);
            holder.stateView = convertView.findViewById(R.id.yk_device_state_tv);
            holder.markView = convertView.findViewById(R.id.yk_device_mark_iv);
            holder.moreLayout = convertView.findViewById(R.id.yk_device_more_ll);
            holder.moreLayout.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind because recycled views are reused at other positions, so onClick reads
        // the position the row currently shows.
        holder.moreLayout.setTag(position);
        DeviceData data = (DeviceData) getItem(position);

        // Both branches set visibility, mark, name, version and colors, so nothing from a device
        // bound earlier carries over in a recycled row.
        if (data.isCurrentDevice()) {
            holder.stateView.setVisibility(View.VISIBLE);
            holder.moreLayout.setVisibility(View.GONE);
            holder.stateView.setText(R.string.device_using_text);
            holder.markView.setImageResource(R.drawable.yk_user_device_mark_bg_blue);
            holder.nameView.setText(data.getDeviceName());
            holder.nameView.setTextColor(ContextCompat.getColor(mContext, R.color.yk_user_device_manage_using_color));
            // A null or empty OS version shows a dash placeholder instead of blank text.
            holder.versionView.setText(TextUtils.isEmpty(data.getOsVersion()) ? "——" : data.getOsVersion());
            holder.versionView.setTextColor(ContextCompat.getColor(mContext, R.color.yk_user_device_manage_using_color));
        } else {
            holder.stateView.setVisibility(View.GONE);
            holder.moreLayout.setVisibility(View.VISIBLE);
            holder.nameView.setText(data.getDeviceName());
            holder.versionView.setText(TextUtils.isEmpty(data.getOsVersion()) ? "——" : data.getOsVersion());

            // 1: usable device
            if (data.getState() == 1) {
                holder.markView.setImageResource(R.drawable.yk_user_device_mark_bg_gray);
                holder.nameView.setTextColor(ContextCompat.getColor(mContext, R.color.color_2));
                holder.versionView.setTextColor(ContextCompat.getColor(mContext, R.color.color_6));
            } else {
                holder.markView.setImageResource(R.drawable.yk_ic_user_device_disable);
                holder.nameView.setTextColor(ContextCompat.getColor(mContext, R.color.color_9));
                holder.versionView.setTextColor(ContextCompat.getColor(mContext, R.color.color_9));
            }


        }


        return convertView;
    }

    @Override
    public void onClick(View v) {
        // With no listener, taps on the "more" area are ignored.
        if (mListener != null) {
            int position = (int) v.getTag();
            mListener.onItemClick(this, v, position);
        }
    }

    private static class ViewHolder {
        TextView nameView;
        TextView versionView;
        TextView stateView;
        ImageView markView;
        View moreLayout;

    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged, so rows update only after
     * a later notify.
     */
    public void setList(ArrayList<DeviceData> objects) {
        mDeviceDatas = objects;
    }

    public interface DeviceListItemListener {
        void onItemClick(DeviceAdapter adapter, View view, int position);
    }

}
