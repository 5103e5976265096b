/*
 * Holds one popup entry's title and icon, as a Drawable, a drawable resource id, or both.
 * TitlePopup's rows read mTitle and, for the library layout, mDrawableId.
 */
package com.velvovik.library.mypopwindow;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class TopActionItem {
	 public Drawable mDrawable;
	 
	 public CharSequence mTitle;
	 
	 /**
	  * Set only by the context, title and drawable id constructor; every other constructor leaves
	  * it 0.
	  */
	 public int mDrawableId;
	 
	 public int favId;
	 
	 public TopActionItem(Context context, int titleId, int drawableId)
	    {
	        this.mTitle = context.getResources().getText(titleId);
	        this.mDrawable = context.getResources().getDrawable(drawableId);
	    }

	 public TopActionItem(Context context, CharSequence title)
	 {
		 this.mTitle = title;
		 this.mDrawable = null;
	 }
	 
	 public TopActionItem(Context context, CharSequence title, int drawableId)
	    {
	        this.mTitle = title;
	        this.mDrawable = context.getResources().getDrawable(drawableId);
	        this.mDrawableId = drawableId;
	    }
	 
	 public TopActionItem(Drawable icon, CharSequence title)
	    {
	        this.mDrawable = icon;
	        this.mTitle = title;
	    }
}
