/*
 * A parcelable slide that holds a caption, src and fsze URIs, article ids and articles, plus an
 * optional high-resolution PDF path (srchr). writeToParcel and readFromParcel must handle fields
 * in the same order. getPdf joins srchr to the current output folder and unlocks the file through
 * a PDFSecurity instance that is created lazily. id and srchr are not written to the parcel.
 */
package com.galdaro.visor.xml.objects;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;
import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.security.PDFSecurity;
import com.galdaro.visor.security.PDFSecurityFactory;

import java.io.IOException;
import java.util.Arrays;

public class Slide implements Parcelable {

	private int[] articlesId;
	protected Article[] articles;
	private String caption;
	private Uri fsze;
	private Uri src;
	private String srchr;
	private String id;
	
	protected PDFSecurity pdfSecurity = null;
	/**
	 * Holds the most recently unlocked document; a later successful unlock overwrites it.
	 */
	private PDFDoc pdfDoc = null;

	public int[] getArticlesId() {
		return articlesId;
	}

	public void setArticlesId(int[] articlesId) {
		this.articlesId = articlesId;
	}

	public Article[] getArticles() {
		return articles;
	}

	public void setArticles(Article[] articles) {
		this.articles = articles;
	}

    /**
     * Empty defaults keep src, fsze and caption non-null, which writeToParcel relies on when it
     * calls toString on the URIs.
     */
    public Slide() {
        caption = "";
        src = Uri.parse("");
        fsze = Uri.parse("");
    }

	public Slide(Parcel in) {
		super();
		readFromParcel(in);
	}

	public String getCaption() {
		return caption;
	}

	public Uri getFsze() {
		return fsze;
	}

	public Uri getSrc() {
		return src;
	}
	
	public String getSrchr() {
		return srchr;
	}
	public void setSrchr(String srchr) {
		this.srchr = srchr;
	}

	/**
	 * A null argument is ignored and the previous value kept; setFsze and setSrc do the same.
	 */
	public void setCaption(String caption) {
		if (caption != null)
			this.caption = caption;
	}

	public void setFsze(String fsze) {
		if (fsze != null)
			this.fsze = Uri.parse(fsze);
	}

	public void setSrc(String src) {
		if (src != null)
			this.src = Uri.parse(src);
	}



	@Override
	public String toString() {
		return "Slide [artIds=" + articlesId + " src=" + src + ", fsze=" + fsze
				+ ", caption=" + caption + "]";
	}

	/**
	 * @return the fszeFullPath
	 */
	public String getFszeFullPath() {
        // The path is formed by appending the fsze text to the current context's output folder
        // path.
        return VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder() + getFsze().toString();
	}

    @Override
    public int describeContents() {
        return 0;
    }

	/**
	 * Read the object
	 * 
	 * @param in
	 */
	private void readFromParcel(Parcel in) {
		// Reads fields in the exact order writeToParcel writes them. A slide rebuilt from a parcel
		// therefore has a null srchr and a null id.
		src = Uri.parse(in.readString());
		fsze = Uri.parse(in.readString());
		caption = in.readString();
		articlesId = in.createIntArray();
		Object[] arts = in.readArray(Article.class.getClassLoader());
		if (arts != null) {
			// readArray returns Object[], so the elements are copied into a typed Article[]. A
			// null array leaves articles unset.
			articles = Arrays.copyOf(arts, arts.length, Article[].class);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(src.toString());
		dest.writeString(fsze.toString());
		dest.writeString(caption);
		dest.writeIntArray(articlesId);
		dest.writeArray(articles);
	}

	public static final Parcelable.Creator<Slide> CREATOR = new Parcelable.Creator<Slide>() {
		public Slide createFromParcel(Parcel in) {
			return new Slide(in);
		}

		public Slide[] newArray(int size) {

			return new Slide[size];
		}
	};
	
	/**
	 * When srchr is non-empty, the PDF is unlocked again on every call. Otherwise the method
	 * returns whatever pdfDoc already holds, which is null if nothing was unlocked before.
	 */
	public PDFDoc getPdf() {
		if (getSrchr()!= null && !getSrchr().isEmpty()) {
			getPdf(VisorApp.getContext().getFullPathOutputFolder()+getSrchr());
		}
		return pdfDoc;
		
	}
	
	/**
	 * Has the side effect of attempting an unlock through getPdf.
	 */
	public boolean hasPdf() {
		getPdf();
		return (pdfDoc != null);
	}
	
	protected void getPdf(String srcPath) {
		if (pdfSecurity == null){
			// Created once per slide, on first use, with the security type taken from the running
			// activity instance.
			pdfSecurity = PDFSecurityFactory.createInstance(IPVDualPagerActivity.getInstance().getPDSecurityType());
		}
		
		try {
			// Both exception types are swallowed, so a failed unlock leaves pdfDoc at its previous
			// value.
			pdfDoc=pdfSecurity.unlock(srcPath);
		}
		catch (PDFNetException e) {
		}
		catch (IOException e) {
		}
	}
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
