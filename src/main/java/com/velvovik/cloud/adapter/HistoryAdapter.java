/*
 * Shows a file's change history as a list of rows, or a single placeholder row when the list given
 * at construction is empty. Each row is built in getView from one HistoryData: an action phrase
 * with a bold, colored span, a version number counted down from the top, the size, the time and an
 * avatar. Every row is returned through the AnimationItemAdapter base, and a row's dropdown button
 * toggles that row's AnimationFrameLayout. Only when a listener was supplied do the look and
 * revert controls report to HistoryListItemListener, with the row position read from each view's
 * tag.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.animation.AnimationFrameLayout;
import com.velvovik.cloud.animation.AnimationItemAdapter;
import com.velvovik.cloud.data.HistoryData;
import com.velvovik.cloud.net.ImageLoader;
import com.velvovik.library.util.Util;

import java.util.ArrayList;

public class HistoryAdapter extends AnimationItemAdapter implements
		View.OnClickListener {
	/**
	 * Row count reported while the list is empty, so the ListView shows exactly one placeholder
	 * row.
	 */
	private static final int EMPTY_COUNT = 1;

	private LayoutInflater mInflater;
	private ArrayList<HistoryData> mList;
	private Context mContext;
	private HistoryListItemListener mListener;
	private boolean isEmpty;
	private boolean isShowItemFooter;

	public HistoryAdapter(Context context, ArrayList<HistoryData> list,
			HistoryListItemListener listener, ListView view,
			boolean isShowListFooter) {
		super(view);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mList = list;
		// Decided once here from the list's size; getCount, getItem and getView all branch on this
		// flag rather than on the list's current size.
		isEmpty = list.size() == 0;
		mContext = context;
		this.mListener = listener;
		this.isShowItemFooter = isShowListFooter;
	}

	@Override
	public int getCount() {
		if (isEmpty) {
			return EMPTY_COUNT;
		} else {
			return mList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (isEmpty) {
			// The placeholder row has no data item behind it.
			return null;
		}
		if (mList != null) {
			return mList.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The placeholder is inflated afresh on every call and ignores convertView.
		if (isEmpty) {
			convertView = mInflater.inflate(R.layout.empty_for_history_remark,
					null);
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.color_f));
			TextView emptyTextView = (TextView) convertView
					.findViewById(R.id.empty);
			emptyTextView.setText(R.string.tip_no_history);
		} else {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.history_file_item, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.file_history_avatar_iv);
				holder.act = (TextView) convertView
						.findViewById(R.id.file_history_title_tv);
				holder.version = (TextView) convertView
						.findViewById(R.id.file_history_version_tv);
				holder.size = (TextView) convertView
						.findViewById(R.id.file_history_size_tv);
				holder.dateline = (TextView) convertView
						.findViewById(R.id.file_history_dateline_tv);
				holder.mBtn_Info = (Button) convertView
						.findViewById(R.id.file_item_dropdown_btn);
				holder.mLook = convertView
						.findViewById(R.id.file_item_drop_down_control_look);
				holder.mRevert = convertView
						.findViewById(R.id.file_item_drop_down_control_revert);
				holder.mAnimationFrameLayout = (AnimationFrameLayout) convertView
						.findViewById(R.id.animation_frame_layout);
				holder.mFootOffset = convertView
						.findViewById(R.id.file_item_foot_offset_view);
				holder.mDivider = convertView.findViewById(R.id.item_divider);
				// Without a listener, no click handlers are attached and the whole drop control is
				// hidden.
				if (mListener != null) {
					holder.mAnimationFrameLayout.setListener(this);
					holder.mLook.setOnClickListener(this);
					holder.mRevert.setOnClickListener(this);
					holder.mBtn_Info.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Reads the position from the tag instead of a captured value, because
							// this listener is made once per inflated row and the row is later
							// recycled for other positions.
							int position = (Integer) view.getTag();
							toggleLayout(holder.mAnimationFrameLayout, position);
						}
					});
				} else {
					convertView.findViewById(R.id.file_item_drop_control)
							.setVisibility(View.GONE);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Tags are rewritten on every bind so that clicks on a recycled row report its current
			// position.
			holder.mBtn_Info.setTag(position);
			holder.mLook.setTag(position);
			holder.mRevert.setTag(position);
			holder.mAnimationFrameLayout.setTag(position);

			HistoryData data = mList.get(position);

			// With footers on, the last row hides its divider (INVISIBLE keeps its space) and
			// shows the foot offset, and the other rows do the opposite; with footers off, both
			// views keep whatever visibility the layout or an earlier bind left.
			if(this.isShowItemFooter){
				if(mList.size() - 1 == position){
					holder.mDivider.setVisibility(View.INVISIBLE);
					holder.mFootOffset.setVisibility(View.VISIBLE);
				}else{
					holder.mDivider.setVisibility(View.VISIBLE);
					holder.mFootOffset.setVisibility(View.GONE);
				}
			}

			String formatRes;
			if (data.getDir() == 1) {
				formatRes = mContext
						.getString(R.string.format_act_of_folder);
			} else {
				formatRes = mContext.getString(R.string.format_act_of_file);
			}
			String format = String.format(formatRes, data.getMemberName(),
					data.getAct());
			// The styled span runs from startAct to endAct and lines up with the act only if the
			// format begins with the member name followed by one character; member "Ann" with act
			// "add" gives startAct 4 and endAct 7.
			int memberNameLength = data.getMemberName().length();
			int startAct = memberNameLength + 1;
			int endAct = startAct + data.getAct().length();

			int colorRes = R.color.color_blue;
			// Green when the act equals the localized "add" string, blue for every other act.
			if (data.getAct().equals(mContext.getString(R.string.add))) {
				colorRes = R.color.color_green;
			}
			SpannableStringBuilder specifyString = Util.getSpecifyString(format,
					mContext.getResources().getColor(colorRes),
					Typeface.BOLD, startAct, endAct);
			holder.act.setText(specifyString);
			String positionStr = position + "";
			// Counts down from the row count: with 5 items, position 0 shows version 5 and
			// position 4 shows version 1.
			int version = getCount() - Integer.valueOf(positionStr);
			holder.version.setText(String.format(
					mContext.getString(R.string.history_item_version), version
							+ ""));
			holder.size.setText(Util.formatFileSize(mContext,
					data.getFileSize()) + ",");
			// The dateline is multiplied by 1000, treating it as seconds and passing milliseconds
			// to the formatter.
			holder.dateline
					.setText(Util.formateTime(data.getDateline() * 1000,
							"yyyy-MM-dd HH:mm", mContext));

			ImageLoader.getInstance().loadImage(mContext, data, holder.avatar);
		}
		// Every row, the placeholder included, goes back through the base class's getView.
		return super.getView(position, convertView, parent);
	}

	@Override
	public void onClick(View view) {
		if (mListener != null) {
			int position = (Integer) view.getTag();
			mListener.onItemClick(this, view, position);
		}
	}

	/**
	 * Caches a row's child views in the row's tag so findViewById runs only when the row is
	 * inflated.
	 */
	private static class ViewHolder {
		private ImageView avatar;
		private TextView act;
		private TextView version;
		private TextView size;
		private TextView dateline;
		private Button mBtn_Info;
		private View mLook;
		private View mRevert;
		private AnimationFrameLayout mAnimationFrameLayout;
		private View mFootOffset;
		private View mDivider;
	}

	public interface HistoryListItemListener {
		public void onItemClick(HistoryAdapter adapter, View view, int position);

	}

}
