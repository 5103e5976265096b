/*
 * Models a member's account information parsed from a server JSON reply: id, account, email, name,
 * a favorites list, a password-editable flag and a list of oauth entries. create builds an
 * instance and runs the inherited parseFromBundle, which goes through parsejson to fill the fields
 * from the JSON object's keys. String getters turn null into an empty string, while the favorites
 * and oauth lists stay null when their arrays are absent.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountInfoData extends NetBaseData{

	private static final String KEY_MEMBER_ID = "member_id";
	private static final String KEY_MEMBER_ACCOUNT = "member_account";
	private static final String KEY_EMAIL = "member_email";
	private static final String KEY_MEMBER_NAME = "member_name";
	private static final String KEY_FAVORITES="favorites";
	private static final String KEY_PROPERTY = "property";
	private static final String KEY_EDIT_PASSWORD = "edit_password";
	private static final String KEY_OAUTHS="oauths";
	
	/**
	 * Starts at -1, but parsejson replaces it with optInt's 0 when member_id is missing.
	 */
	private int memberId = -1;
	private String memberAccount;
	private String email;
	private String memberName;
	private FavoritesListData favourites;
	private boolean isEditPassword = false;
	private ArrayList<String> oauthList;
	
	public static AccountInfoData create(Bundle bundle){
		
		AccountInfoData fileData = new AccountInfoData();
		fileData.parseFromBundle(bundle);
		return fileData;
	}
	
	public String getEmail() {
		
		// Returns an empty string rather than null so callers can use the value directly.
		return email == null ? "" : email;
	}
	
	public FavoritesListData getFavourites(){

		return favourites;
	}
	
	public String getMemberAccount() {
		
		return memberAccount == null ? "" : memberAccount;
	}
	
	public int getMemberId() {
		
		return memberId;
	}
	
	public String getMemberName() {
		
		return memberName == null ? "" : memberName;
	}

	public ArrayList<String> getOauthList() {
		return oauthList;
	}

	public boolean isEditPassword() {
		return isEditPassword;
	}

	@Override
	public boolean parsejson(JSONObject jsonObject) {
		
		// The opt getters never throw on missing keys: numbers become 0 and strings become empty.
		setMemberId(jsonObject.optInt(KEY_MEMBER_ID));
		setMemberAccount(jsonObject.optString(KEY_MEMBER_ACCOUNT));
		setEmail(jsonObject.optString(KEY_EMAIL));
		setMemberName(jsonObject.optString(KEY_MEMBER_NAME));
		
		JSONArray jsonArray = jsonObject.optJSONArray(KEY_FAVORITES);
		// favourites is only set when the favorites array exists; if it is absent, a previously
		// set value is kept.
		if(jsonArray!=null){
			int length = jsonArray.length();
			ArrayList<FavoritesItemData> favoritesList=new ArrayList<FavoritesItemData>();
			for(int i=0;i<length;i++){

				FavoritesItemData item = new FavoritesItemData();
				
				// optJSONObject returns null for a non-object entry, and json is dereferenced
				// immediately.
				JSONObject json=jsonArray.optJSONObject(i);
				String name=json.optString("name");
				int id=json.optInt("id");
				int type=json.optInt("type");
				String color=json.optString("color");
				
				item.setId(id);
				item.setName(name);
				item.setType(type);
				item.setColor(color);
				
				// Each favorite is copied field by field into a FavoritesItemData, keeping the
				// array's order.
				favoritesList.add(item);
			}
			
			FavoritesListData list=new FavoritesListData();
			list.setList(favoritesList);
			setFavourites(list);
		}

		JSONObject jsonProperty = jsonObject.optJSONObject(KEY_PROPERTY);
		if(jsonProperty!=null){
			// Only the value 1 grants password editing; 0, a missing key or any other number gives
			// false, and a missing property object leaves the flag unchanged.
			setEditPassword(jsonProperty.optInt(KEY_EDIT_PASSWORD)==1);
		}
		
		JSONArray oauthsArr = jsonObject.optJSONArray(KEY_OAUTHS);
		if (oauthsArr != null) {
			int len = oauthsArr.length();
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < len; i++) {
				// optString turns non-string entries into their string form and missing ones into
				// an empty string.
				list.add(oauthsArr.optString(i));
			}
			setOauthList(list);
		}
		return true;
	}
	
	public void setEditPassword(boolean isEditPassword) {
		this.isEditPassword = isEditPassword;
	}

	public void setEmail(String email) {
		
		this.email = email;
	}
	
	public void setFavourites(FavoritesListData favourites){
		
		this.favourites=favourites;
	}
	
	public void setMemberAccount(String memberAccount) {
		
		this.memberAccount = memberAccount;
	}
	
	public void setMemberId(int memberId) {
		
		this.memberId = memberId;
	}
	
	public void setMemberName(String memberName) {
		
		this.memberName = memberName;
	}

	public void setOauthList(ArrayList<String> oauthList) {
		this.oauthList = oauthList;
	}
}
