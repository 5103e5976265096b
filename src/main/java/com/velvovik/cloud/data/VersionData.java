/*
 * Carries version, url, filename, memo, filehash, filesize and forceUpdate values. create and
 * parsejson read them from JSON text, and the class passes them between Android components as a
 * Parcelable. CREATOR rebuilds an instance through the Parcel constructor, which must read fields
 * in exactly the order writeToParcel writes them.
 */
package com.velvovik.cloud.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvovik.library.data.NetBaseData;

import org.json.JSONObject;

public class VersionData extends NetBaseData implements Parcelable {

	private static final String KeyUrl = "url";
	private static final String KeyVersion = "version";
	private static final String KeyFilename = "filename";
	private static final String KeyMemo = "memo";
	private static final String KeyFilehash = "filehash";
	private static final String KeyFilesize = "filesize";

	private String url;
	private String version;
	private String filename;
	private String memo;
	private String filehash;
	private long filesize;
	private boolean forceUpdate;

	public static final Creator<VersionData> CREATOR = new Creator<VersionData>() {
		public VersionData createFromParcel(Parcel in) {
			return new VersionData(in);
		}

		public VersionData[] newArray(int size) {
			return new VersionData[size];
		}
	};

	/**
	 * Reads in the order version, url, filename, filehash, memo, filesize, forceUpdate. Reordering
	 * either side without the other would misassign the strings and misread the long and the byte.
	 */
	protected VersionData(Parcel in) {
		version = in.readString();
		url = in.readString();
		filename = in.readString();
		filehash = in.readString();
		memo = in.readString();
		filesize = in.readLong();
		// forceUpdate travels as one byte, and any non-zero value reads back as true.
		forceUpdate = (in.readByte() != 0);
	}

	public VersionData() {

	}

	/**
	 * Returns null for text that is not a JSON object. Otherwise every field comes from parsejson,
	 * with missing keys giving empty strings and a filesize of 0.
	 */
	public static VersionData create(String res) {

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(res);
		} catch (Exception e) {

		}

		if (jsonObject == null) {
			return null;
		}

		VersionData version = new VersionData();
		version.parsejson(jsonObject);
		return version;
	}

	@Override
	public int describeContents() {
		// No special objects such as file descriptors are flattened, so 0 is returned.
		return 0;
	}

	public String getFilehash() {
		return filehash;
	}

	public String getFilename() {
		return filename;
	}

	public long getFilesize() {
		return filesize;
	}

	public String getMemo() {
		return memo;
	}

	public String getUrl() {
		return url;
	}

	public String getVersion() {
		return version;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	@Override
	public boolean parsejson(JSONObject jsonobject) {
		setUrl(jsonobject.optString(KeyUrl));
		setVersion(jsonobject.optString(KeyVersion));
		setUrl(jsonobject.optString(KeyUrl));
		setFilename(jsonobject.optString(KeyFilename));
		setMemo(jsonobject.optString(KeyMemo));
		setFilehash(jsonobject.optString(KeyFilehash));
		setFilesize(jsonobject.optLong(KeyFilesize));

		return true;
	}

	public void setFilehash(String filehash) {
		this.filehash = filehash;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.version);
		dest.writeString(this.url);
		dest.writeString(this.filename);
		dest.writeString(this.filehash);
		dest.writeString(this.memo);
		dest.writeLong(this.filesize);
		// Writes 1 for true and 0 for false, matching the non-zero test in the Parcel constructor.
		dest.writeByte((byte) (forceUpdate ? 1 : 0));
	}
}
