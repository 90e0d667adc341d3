/*
 * Holds one indexed text file's id, path, title and mime type and passes it between Android
 * components as a Parcelable: writeToParcel writes the four strings and CREATOR rebuilds the model
 * through the Parcel constructor. Identity rests on the path alone, so equals and hashCode agree,
 * and two models with one path but different ids or titles count as the same file.
 */
package com.meldatec.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One text file of the media index: its id there, path (data), title and mime type. Two models
 * are equal when they point at the same path.
 */
public class FileModel implements Parcelable {

	private String id;
	private String data;
	private String title;
	private String mime;

	public FileModel() {
	}

	/**
	 * Reads in the same order writeToParcel writes: id, data, title, mime. Reordering only one
	 * side would put values in the wrong fields.
	 */
	protected FileModel(Parcel in) {
		id = in.readString();
		data = in.readString();
		title = in.readString();
		mime = in.readString();
	}

	public static final Creator<FileModel> CREATOR = new Creator<FileModel>() {
		@Override
		public FileModel createFromParcel(Parcel in) {
			return new FileModel(in);
		}

		@Override
		public FileModel[] newArray(int size) {
			return new FileModel[size];
		}
	};

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FileModel)) {
			return false;
		}
		String other = ((FileModel) o).data;
		return data == null ? other == null : data.equals(other);
	}

	@Override
	public int hashCode() {
		return data == null ? 0 : data.hashCode();
	}

	@Override
	public String toString() {
		return "FileModel [id=" + id + ", data=" + data + ", title=" + title + ", mime=" + mime + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(data);
		dest.writeString(title);
		dest.writeString(mime);
	}
}
