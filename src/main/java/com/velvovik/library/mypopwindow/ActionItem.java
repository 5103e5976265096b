/*
 * Holds the title and optional icon for one popup entry. It can be built from resource ids
 * resolved through a Context, from ready values, or from a title alone, which leaves the icon
 * null.
 */
package com.velvovik.library.mypopwindow;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItem {

	public Drawable mDrawable;

	public CharSequence mTitle;


	public ActionItem(Context context, int titleId, int drawableId)
	{
		this.mTitle = context.getResources().getText(titleId);
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}

	public ActionItem(Context context, CharSequence title)
	{
		this.mTitle = title;
		this.mDrawable = null;
	}

	public ActionItem(Context context, CharSequence title, int drawableId)
	{
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}

	public ActionItem(Drawable icon, CharSequence title)
	{
		this.mDrawable = icon;
		this.mTitle = title;
	}
}
