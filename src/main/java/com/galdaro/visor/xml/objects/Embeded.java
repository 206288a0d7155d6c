/*
 * Embedded page item with an x/y offset and a width/height, all starting at 0. Its view is built
 * by EmbededViewCompat, and it can load an image lazily. The image is read from the output folder
 * path followed by the item's src and cached as a BitmapDrawable.
 */
package com.galdaro.visor.xml.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.embeded.EmbededViewCompat;

public class Embeded extends PageItem {
	private static final long serialVersionUID = 4244838984857522420L;
	private static final double IMAGE_MAX_SIZE = 1048576; // 1MG

	private int mTransparency = 0;
	private Integer id;
	private Integer offx;
	private Integer offy;
	private Integer embededh;
	private Integer embededw;
	private BitmapDrawable mImage;

	/**
	 * These fields start at 0 because the int getters unbox them; passing null to a setter makes
	 * the matching getter throw NullPointerException.
	 */
	public Embeded() {
		this.setOffx(0);
		this.setOffy(0);
		this.setEmbededh(0);
		this.setEmbededw(0);
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public Integer getId() {
		return (id == null) ? 0 : id;
	}

	@Override
	public PageItemView<?> getItemView(Context pContext,ViewPagerPage.ParentInfo parentInfo,IndexPath t_indexPath) {
		return EmbededViewCompat.newInstance(pContext, this,parentInfo, t_indexPath);
	}	

	public int getOffx() {
		return offx;
	}

	public void setOffx(Integer offx) {
		this.offx = offx;
	}

	public int getOffy() {
		return offy;
	}

	public void setOffy(Integer offy) {
		this.offy = offy;
	}

	public int getEmbededh() {
		return embededh;
	}

	public void setEmbededh(Integer embededh) {
		this.embededh = embededh;
	}

	public int getEmbededw() {
		return embededw;
	}

	public void setEmbededw(Integer embededw) {
		this.embededw = embededw;
	}

	public BitmapDrawable getImage() {

		// Decodes and wraps the file only on the first call; later calls return the cached
		// drawable. The src is appended to the folder path without adding a separator.
		if (mImage == null) {
			Bitmap image = getBitmap(VisorApp.getContext().getFullPathOutputFolder() + getSrc());
			mImage = new BitmapDrawable(VisorApp.getInstance().getResources(),image);
		}
		return mImage;
	}

	public String getIconName(){
		return null;
	}	
	
	
	public Bitmap getBitmap(String src){
		// Null options means default decoding at full size; BitmapFactory returns null when the
		// file cannot be decoded.
		return BitmapFactory.decodeFile(src, null);
	}

	@Override
	public boolean hasView() {
		return true;
	}
}
