/*
 * Reads a response's "list" of mount objects and keeps two views of it: the raw array text, and
 * the org_id of each entry in array order. Both views, together with entId, travel through a
 * Parcel. getOrgIdSortList holds an empty list, not null, after create or after parsing a response
 * without "list".
 */
package com.velvovik.cloud.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.velvovik.library.data.NetBaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MountSortData extends NetBaseData implements Parcelable
{
    private final static String KEY_ORG_ID = "org_id";
    private final static String KEY_LIST = "list";


    private int entId;
    private ArrayList<Integer> orgIdSortList;
    private  String listInfo;

    /**
     * The empty list is set before parsing, so the getter returns a list rather than null even if
     * parsing never fills it.
     */
    public static MountSortData create(Bundle bundle){
        MountSortData data=new MountSortData();

        data.setOrgIdSortList(new ArrayList<Integer>());
        data.parseFromBundle(bundle);

        return data;
    }

    public String getListInfo(){
        return listInfo;
    }

    public void setListInfo(String listInfo){
        this.listInfo = listInfo;
    }

    public int getEntId(){
        return entId;
    }

    public void setEntId(int entId){
        this.entId = entId;
    }

    public ArrayList<Integer> getOrgIdSortList(){
        return orgIdSortList;
    }

    public void setOrgIdSortList(ArrayList<Integer> orgIdSortList){
        this.orgIdSortList = orgIdSortList;
    }

    @Override
    public boolean parsejson(JSONObject jsonObject)
    {
        JSONArray list=jsonObject.optJSONArray(KEY_LIST);
        if(list!=null){
            // Keeps the whole array as JSON text, including entries that yield no org id below.
            setListInfo(list.toString());
            ArrayList<Integer> sortList=new ArrayList<Integer>();
            JSONObject mount;
            // Entries that are not objects are skipped, and an object without org_id adds 0, e.g.
            // [{"org_id":5},{"name":"x"},3] gives [5, 0].
            for(int i=0;i<list.length();i++){
                try
                {
                    mount=list.getJSONObject(i);
                    sortList.add(mount.optInt(KEY_ORG_ID));
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            setOrgIdSortList(sortList);
        }else{
            setOrgIdSortList(new ArrayList<Integer>());
        }
        return true;
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeInt(this.entId);
        dest.writeString(this.listInfo);
        dest.writeList(orgIdSortList);
    }

    public MountSortData(){
    }

    /**
     * Reads the ids into a new list with the Integer class loader, in the order they were written.
     */
    protected MountSortData(Parcel in){
        this.entId = in.readInt();
        this.listInfo = in.readString();
        this.orgIdSortList=new ArrayList<Integer>();
        in.readList(this.orgIdSortList, Integer.class.getClassLoader());
    }

    public static final Creator<MountSortData> CREATOR=new Creator<MountSortData>(){
        @Override
        public MountSortData createFromParcel(Parcel source){
            return new MountSortData(source);
        }

        @Override
        public MountSortData[] newArray(int size){
            return new MountSortData[size];
        }
    };
}
