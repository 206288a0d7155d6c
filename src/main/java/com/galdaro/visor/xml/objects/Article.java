/*
 * Parcelable holder of an article id and an optional metadata string, letting articles travel in
 * Intent extras. writeToParcel writes the id and then the metadata, and the private Parcel
 * constructor reads them back in that same order; changing one side without the other garbles both
 * fields.
 */
package com.galdaro.visor.xml.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class Article implements Parcelable{
	
	private int artId;
	private String metadata;
	public int getArtId() {
		return artId;
	}
	public void setArtId(int artId) {
		this.artId = artId;
	}
	public String getMetadata() {
		return this.metadata;
	}
	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}

	public Article(int artId){
		this.artId = artId;
	}

    private Article(Parcel source){
        this.artId = source.readInt();
        this.metadata = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.artId);
        dest.writeString(this.metadata);
    }

    /**
     * Android reads this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel source) {
            return new Article(source);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
}
