/*
 * A focusable popup list shown relative to an anchor view, in one of two layouts chosen by popup
 * type at construction. addAction and cleanAction change the entries and mark the list dirty. show
 * rebuilds the list adapter only while it is dirty, then places the popup. Tapping an entry
 * dismisses the popup first, then hands the entry, its position and the popup type to the
 * registered listener.
 */
package com.velvovik.library.mypopwindow;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvovik.library.R;

import java.util.ArrayList;

public class TitlePopup extends PopupWindow implements View.OnClickListener{
	
	public static final int POPUPWINDOW_LIBRARY_TITLE = 2;
	
	public static final int POPUPWINDOW_CONTACT_TITLE = 3;
	
	private OnItemOnClickListener mItemOnClickListener;
    private int mPopupType;
    private ArrayList<TopActionItem> mActionItems;
    /**
     * True after the entry list changed, until the next populate call rebuilds the adapter; show
     * checks it so the adapter is not rebuilt on every display.
     */
    private boolean mIsDirty;
    private ListView mListView;
    private Context mContext;
    private int popupGravity;
    private int mScreenWidth;
	private int mScreenHeight;
	protected final int mSpacing = 10;
    /**
     * Filled by show with the anchor view's on-screen bounds.
     */
    private Rect mRect;
    private final int[] mLocation;

	public TitlePopup(Context context, int width, int height,int popupType) {
		mRect = new Rect();
        mLocation = new int[2];
        popupGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        mActionItems = new ArrayList<TopActionItem>();
        mContext = context;
        this.mPopupType = popupType;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        WindowManager manager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        mScreenWidth = manager.getDefaultDisplay().getWidth();
        mScreenHeight = manager.getDefaultDisplay().getHeight();
        setWidth(width);
        setHeight(height);
        // A non-null background, together with setOutsideTouchable, lets a touch outside the popup
        // dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        // Only the two known types get a content view and list; for any other type mListView stays
        // null and show never populates it.
        if(popupType == POPUPWINDOW_LIBRARY_TITLE){
        	setContentView(LayoutInflater.from(mContext).inflate(R.layout.title_popup, null));
        	initLibraryTitleUI();
        }else if (popupType == POPUPWINDOW_CONTACT_TITLE) {
        	setContentView(LayoutInflater.from(mContext).inflate(R.layout.yk_contact_popup, null));
        	initContactTitleUI();
		}
        this.setAnimationStyle(R.style.AnimHead);
	}
	
	
	private void initContactTitleUI() {
		mListView = (ListView) getContentView().findViewById(R.id.contact_ent_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The popup is dismissed before the listener runs; position indexes mActionItems
				// directly because the adapter maps row i to entry i.
				dismiss();
				if(mItemOnClickListener!= null)
					mItemOnClickListener.onItemClick(mActionItems.get(position),position,mPopupType);
			}
		});
	}

	private void initLibraryTitleUI() {
		mListView = (ListView) getContentView().findViewById(R.id.title_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
       {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
           	 	dismiss();
            	if(mItemOnClickListener!= null)
            		mItemOnClickListener.onItemClick(mActionItems.get(position),position,mPopupType);
            }

       }
        );
	}

	private void populateCollectActions() {
		mIsDirty = false;
        // The adapter reads mActionItems live for its count and rows; convertView is reused when
        // given, and ViewHolder caches each row's child lookups.
        mListView.setAdapter(new BaseAdapter() {    	
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View view = convertView;
				if (view == null) {
					view = LayoutInflater.from(mContext).inflate(
							R.layout.layout_item_pop, parent, false);
				}
				TextView titleView = ViewHolder.get(view,
						R.id.collect_text);
				ImageView iconView = ViewHolder.get(view, 
						R.id.collect_checkbox);
				TopActionItem item = mActionItems.get(position);
				titleView.setText(item.mTitle);
				// mDrawableId is set only by TopActionItem's context, title and drawable id
				// constructor; entries made any other way keep 0 here.
				iconView.setImageResource(item.mDrawableId);
				return view;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return mActionItems.get(position);
			}
			
			@Override
			public int getCount() {
				return mActionItems.size();
			}
		});
	}
	
	private void populateContactActions() {
		mIsDirty = false;
		// Contact rows show the title only and ignore the item's icon fields.
		mListView.setAdapter(new BaseAdapter() {    	
					
					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						View view = convertView;
						if (view == null) {
							view = LayoutInflater.from(mContext).inflate(
									R.layout.yk_contact_popup_item, parent, false);
						}
						TextView titleView = ViewHolder.get(view,
								R.id.ent_text);
						TopActionItem item = mActionItems.get(position);
						titleView.setText(item.mTitle);
						return view;
					}

					@Override
					public long getItemId(int position) {
						return position;
					}
					
					@Override
					public Object getItem(int position) {
						return mActionItems.get(position);
					}
					
					@Override
					public int getCount() {
						return mActionItems.size();
					}
				});
	}


    public void addAction(TopActionItem action)
    {
        // Null entries are ignored, so positions passed to the listener always match non-null
        // items.
        if (action != null)
        {
            mActionItems.add(action);
            mIsDirty = true;
        }
    }

    public void cleanAction()
    {
        // Clearing an already empty list leaves the dirty flag untouched, so no rebuild follows.
        if (!mActionItems.isEmpty())
        {
            mActionItems.clear();
            mIsDirty = true;
        }
    }

    public TopActionItem getAction(int position)
    {
        // Out-of-range positions, including negatives, return null rather than throwing.
        if (position < 0 || position >= mActionItems.size()) return null;
        return mActionItems.get(position);
    }

    @Override
    public void onClick(View paramView) 
    {
    	/**
    	 * 暂时未定义
    	 */
    }

    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener)
    {
        this.mItemOnClickListener = onItemOnClickListener;
    }

    public void show(View view)
    {
        view.getLocationOnScreen(this.mLocation);
        this.mRect.set(this.mLocation[0], this.mLocation[1], this.mLocation[0]
                + view.getWidth(), this.mLocation[1] + view.getHeight());
        // Rebuilding here rather than in addAction means several additions cost one adapter build.
        if (this.mIsDirty)
        {
            if(mPopupType == POPUPWINDOW_LIBRARY_TITLE){
            	populateCollectActions();
            }
            else if(mPopupType == POPUPWINDOW_CONTACT_TITLE){
            	populateContactActions();
            }
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Gravity is top and horizontally centred, so x is 0 and y is an offset from the top. An
        // anchor at window y 200 that is 48 pixels tall puts the popup top at 224, halfway down
        // the anchor.
        showAtLocation(view, this.popupGravity, 0, location[1] + view.getHeight()/2);
    }
    
    /**
     * Receives the tapped entry with its position and the popup type, so one listener can serve
     * both layouts.
     */
    public interface OnItemOnClickListener
    {
        public abstract void onItemClick(TopActionItem item,
                int position,int popupType);
    }

}
