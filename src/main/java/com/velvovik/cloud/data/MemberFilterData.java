/*
 * Base for member-like list entries: it holds a display name and an index letter, and derives the
 * letter from the name when none is stored.
 */
package com.velvovik.cloud.data;

import android.text.TextUtils;

import com.velvovik.library.data.Checkable;
import com.velvovik.library.data.LetterDefaultLoadAble;
import com.velvovik.library.data.NetBaseData;
import com.velvovik.library.data.Selectable;
import com.velvovik.library.util.FirstLetterUtil;

public abstract class MemberFilterData extends NetBaseData implements MemberAbleData, Checkable,
		LetterDefaultLoadAble, Selectable
{
	protected String name;
	protected String memberLetter = "";

	public MemberFilterData()
	{
	}

	/**
	 * Computes the letter with FirstLetterUtil only when none is stored and the name is non-empty,
	 * then caches it; with an empty name it returns the stored "" or null.
	 */
	public String getMemberLetter()
	{
		if(TextUtils.isEmpty(memberLetter) && !TextUtils.isEmpty(name)){
			memberLetter=FirstLetterUtil.getFirstLetter(name);
		}
		return memberLetter;
	}

    @Override
	public String getName()
	{
		return name;
	}

	public void setName(String libraryName)
	{
		this.name = libraryName;
	}

    public void setMemberLetter(String letter)
	{
		this.memberLetter = letter;
	}
}
