/*
 * Shows a list of devices, one row each with a name, an OS icon and a release button, and reports
 * button taps to the caller by row index. getView inflates a row or reuses one, then stores the
 * row's position on its release button as a tag. onClick reads that tag back and calls the
 * ItemClickListener with this adapter and the position. The adapter holds the caller's list by
 * reference, so removeItem, which drops an entry and refreshes the view, also changes the caller's
 * list.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.DeviceData;

import java.util.ArrayList;

public class ActiveDeviceAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied. setList swaps it without calling notifyDataSetChanged, so
     * whoever calls setList must refresh the view.
     */
    private ArrayList<DeviceData> mDeviceDatas;
    /**
     * May be null; onClick then ignores taps.
     */
    private ItemClickListener mItemClickListener;

    public ActiveDeviceAdapter(Context context, ArrayList<DeviceData> deviceDatas, ItemClickListener clickListener) {
        this.mInflater = LayoutInflater.from(context);
        mDeviceDatas = deviceDatas;
        mItemClickListener = clickListener;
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
        // The id is just the position, so the ids of later rows shift by one after removeItem.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.active_device_item, null);
            holder = new ViewHolder();
            holder.deviceNameText = (TextView) convertView.findViewById(R.id.active_device_item_device_name_tv);
            holder.releaseButton = (Button) convertView.findViewById(R.id.active_device_item_release_btn);
            holder.osTypeImage = (ImageView) convertView.findViewById(R.id.active_device_item_os_type_img);
            // This adapter is the single listener for every release button; which row was tapped
            // is decided only at click time, from the button's tag.
            holder.releaseButton.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DeviceData data = mDeviceDatas.get(position);

        holder.deviceNameText.setText(data.getDeviceName());
        // The tag is set on every bind because the list recycles rows. A row first built for
        // position 0 and later reused for position 7 must report 7.
        holder.releaseButton.setTag(Integer.valueOf(position));

        // A name starting with "Android" gets the Android icon. Any other non-empty name, for
        // example "iOS", gets the iPhone icon. A null or empty name gets no icon.
        if (!TextUtils.isEmpty(data.getOsName())) {
            if (data.getOsName().startsWith("Android")) {
                holder.osTypeImage.setImageResource(R.drawable.yk_ic_device_limit_device_type_android);
            } else {
                holder.osTypeImage.setImageResource(R.drawable.yk_ic_device_limit_device_type_iphone);
            }
        } else {
            // Resource 0 clears the image, so a recycled row does not keep the previous device's
            // icon.
            holder.osTypeImage.setImageResource(0);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView deviceNameText;
        Button releaseButton;
        ImageView osTypeImage;
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        // Only release buttons bound in getView carry a tag; a view without one is ignored.
        if (obj != null) {
            int position = (Integer) obj;

            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(this, position);
            }
        }
    }

    /**
     * 移除一条数据
     *
     * @param position
     */
    public void removeItem(int position) {
        // This guards only against an empty list; position must still be in range, and the removal
        // also changes the caller's list.
        if (mDeviceDatas != null && mDeviceDatas.size() > 0) {
            mDeviceDatas.remove(position);
            notifyDataSetChanged();
        }
    }

    public void setList(ArrayList<DeviceData> list) {
        this.mDeviceDatas = list;
    }

    public interface ItemClickListener {
        void onItemClick(ActiveDeviceAdapter adapter, int position);
    }
}
