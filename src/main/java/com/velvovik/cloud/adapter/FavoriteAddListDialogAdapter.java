/*
 * Backs a RecyclerView dialog that lists favorites for a file. Position 0 is a "create favorite"
 * header, and positions 1 to n show cacheFavList[0 to n-1]. Each favorite row shows its name and a
 * color icon. The icon comes from the selected set when the favorite's id is in fileFavList, and
 * from the plain set otherwise. It is indexed by where the favorite's color appears in mColorList.
 * Row clicks go through the adapter's own onClick, which reports the favorite id and its list
 * index to the item listener. The header's click goes to the create listener.
 */
package com.velvovik.cloud.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.FavoritesItemData;
import com.velvovik.cloud.data.FavoritesListData;

import java.util.ArrayList;

public class FavoriteAddListDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_NORMAL = 1;
    private ArrayList<FavoritesItemData> cacheFavList;
    private ArrayList<Integer> mIconItems;
    private ArrayList<String> mColorList;
    private FavoritesListData cacheFav;
    private ArrayList<Integer> mSelectedIconItems;
    /**
     * Ids of the favorites the file already belongs to. These rows get the selected icon.
     */
    private ArrayList<Integer> fileFavList;
    private OnItemClickListener itemClickListener;
    private OnCreateFavListener createFavListener;


    /**
     * cacheFav may be null, in which case only the header row is shown.
     */
    public FavoriteAddListDialogAdapter(FavoritesListData cacheFav, ArrayList<Integer> fileFavList, ArrayList<Integer> mIconItems, ArrayList<Integer> mSelectedIconItems, ArrayList<String> colorList) {
        this.cacheFav = cacheFav;
        this.fileFavList = fileFavList;
        this.mIconItems = mIconItems;
        this.mColorList = colorList;
        this.mSelectedIconItems = mSelectedIconItems;
        if (cacheFav != null) {
            cacheFavList = cacheFav.getList();
        }
    }

    @Override
    public int getItemCount() {
        if (cacheFavList != null) {
            // The extra 1 is the header. For example, 4 favorites give 5 items.
            return 1 + cacheFavList.size();
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEAD;
        }
        return TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CreateFavoriteViewHolder) {
            ((CreateFavoriteViewHolder) holder).textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createFavListener.onCreateFav();
                }
            });
            return;
        } else if (holder instanceof FavoriteItemViewHolder) {

            FavoriteItemViewHolder itemHolder = (FavoriteItemViewHolder) holder;
            // The position is kept as a tag because onClick, attached once per view in
            // onCreateViewHolder, needs the position the recycled view is currently bound to.
            itemHolder.itemView.setTag(position);
            if (cacheFavList != null) {
                FavoritesItemData itemData = cacheFavList.get(position - 1);
                String favName = itemData.getName();
                String favColor = itemData.getColor();
                ((FavoriteItemViewHolder) holder).textView.setText(favName);
                boolean isAdded = false;
                if (fileFavList != null) {
                    // Checks every id without stopping early, so duplicates in fileFavList do not
                    // change the result.
                    for (Integer id : fileFavList) {
                        if (id.intValue() == itemData.getId()) {
                            isAdded = true;
                        }
                    }
                }
                int i;
                if (isAdded) {
                    // Color names not in mColorList fall back to icon 0. The icon lists must be at
                    // least as long as mColorList.
                    i = mColorList.indexOf(favColor);
                    if (i == -1) {
                        ((FavoriteItemViewHolder) holder).checkBox.setImageResource(mSelectedIconItems.get(0));
                    } else {
                        ((FavoriteItemViewHolder) holder).checkBox.setImageResource(mSelectedIconItems.get(i));
                    }
                } else {
                    i = mColorList.indexOf(favColor);
                    if (i == -1) {
                        ((FavoriteItemViewHolder) holder).checkBox.setImageResource(mIconItems.get(0));
                    } else {
                        ((FavoriteItemViewHolder) holder).checkBox.setImageResource(mIconItems.get(i));
                    }
                }
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) {
            View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.create_favorite_view, parent, false);
            return new CreateFavoriteViewHolder(header);
        } else if (viewType == TYPE_NORMAL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.collect_dialog_view, parent, false);
            // One shared listener serves all favorite rows, and the row is found through the tag
            // set in onBindViewHolder.
            view.setOnClickListener(this);
            return new FavoriteItemViewHolder(view);
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        // Tag 3 reports cacheFavList[2]'s id and position 2, the index without the header.
        // itemClickListener must be set before rows are clicked.
        itemClickListener.onItemClick(cacheFavList.get(position - 1).getId(), position - 1);
    }

    private class FavoriteItemViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView checkBox;

        public FavoriteItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.collect_text);
            checkBox = (ImageView) itemView.findViewById(R.id.collect_checkbox);
        }
    }

    private class CreateFavoriteViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public CreateFavoriteViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.create_fav_tv);
        }
    }

    public void setCreateFavListener(OnCreateFavListener onCreateFavListener) {
        this.createFavListener = onCreateFavListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public interface OnCreateFavListener {
        public void onCreateFav();
    }

    public interface OnItemClickListener {
        public void onItemClick(int favId, int position);
    }
}
