/*
 * Models a horizontally or vertically scrolling strip image placed on a page. The image is loaded
 * lazily the first time a coordinate, width or height is asked for; that load also records the
 * file's pixel size in realWidth and realHeight. Width and height are those recorded sizes, and
 * the coordinates are worked out from them, the dist offsets and the container size, with a
 * fallback size when no container size is set. getItemView hands the item to StripView11.
 */
package com.galdaro.visor.xml.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.ResourceNotFoundException;
import com.galdaro.visor.views.pageitems.strip.StripView11;

public class Strip extends PageItem {

	private static final long serialVersionUID = -1618506120111704483L;
	
	public static enum DispositionType {
		HORZ, VERT
	}
	public static enum DirectionType {
		UP, DOWN, RIGHT, LEFT
	}
	
	/**
	 * Pixel size of the source file as read from its header, not the size of the possibly
	 * downscaled bitmap kept in mImage.
	 */
	private int realWidth, realHeight;
	private DispositionType disposition;
	private DirectionType direction;
	private Integer dimension;
	private Integer distX;
	private Integer distY;
	private Integer delayms;
	private Integer step;
	Context context;
	private BitmapDrawable mImage;
	private Integer mContainerHeight, mContainerWidth;
	private final static int IPAD_WIDTH = 768;
	private final static int IPAD_HEIGHT = 1024;
	
	public void setId(int id) {
		this.id = id;
	}
	
	public DispositionType getDisposition() {
		return disposition;
	}
	
	public void setDisposition(String disposition){
		// Case-sensitive: any value other than exactly "HORZ" becomes VERT.
		if (disposition.compareTo("HORZ") == 0) {
			this.disposition = DispositionType.HORZ;
		} else {
			this.disposition = DispositionType.VERT;
		}	
	}
	
	public DirectionType getDirection() {
		return direction;
	}
	
	public void setDirection(String direction){
		// Case-sensitive, and any unmatched value falls through to RIGHT.
		if (direction.compareTo("UP") == 0) {
			this.direction = DirectionType.UP;
		} else if (direction.compareTo("DOWN") == 0) {
			this.direction = DirectionType.DOWN;
		} else if (direction.compareTo("LEFT") == 0) {
			this.direction = DirectionType.LEFT;
		} else {
			this.direction = DirectionType.RIGHT;
		}	
	}
	
	public int getDimension() {
		return dimension;
	}
	
	public void setDimension(Integer dimension){
		this.dimension = dimension;
	}
	
	public int getDistX() {
		return distX;
	}
	
	public void setDistX(Integer distX){
		this.distX = distX;
	}
	
	public int getDistY() {
		return distY;
	}
	
	public void setDistY(Integer distY){
		this.distY = distY;
	}
	
	public int getDelayms() {
		return delayms;
	}
	
	public void setDelayms(Integer delayms){
		this.delayms = delayms;
	}
	
	public int getStep() {
		// Moving RIGHT or DOWN negates the step, e.g. step 5 with RIGHT gives -5; UP and LEFT keep
		// it positive.
		if ((getDirection() == DirectionType.RIGHT) || (getDirection() == DirectionType.DOWN)) {
			return -step;
		}
		return step;
	}
	
	public void setStep(Integer step){
		this.step = step;
	}
	
	public void setContainerWidth(Integer width) {
		this.mContainerWidth = width;
	}

	public int getContainerWidth() {
		// A null or zero width falls back to 1024 in landscape and 768 otherwise.
		if ( (mContainerWidth == null) || (mContainerWidth == 0)) {
			if (DeviceUtils.getDeviceOrientation() == DeviceUtils.Orientation.LANDSCAPE) {
				return IPAD_HEIGHT;
			} else {
				return IPAD_WIDTH;
			}
		}
		return mContainerWidth;
	}

	public void setContainerHeight(Integer height) {
		this.mContainerHeight = height;
	}

	public int getContainerHeight() {
		// Unlike the width, the fallback height is 1024 whatever the orientation.
		if ( (mContainerHeight == null) || (mContainerHeight == 0)) {
			return IPAD_HEIGHT;
		}
		return mContainerHeight;
	}
	
	@Override
	public Integer getCoordinateX() {
		// Loading here makes sure realWidth is set before getWidth feeds the formula below.
		if (mImage == null) {
			loadImage();
		}
		if (disposition == DispositionType.VERT) {
			return getDistX();
		}
		if (getDirection() == DirectionType.RIGHT) {
			// Starts the strip just inside the right edge, e.g. 768 - 100 = 668.
			return getContainerWidth() - getDistX(); 
		}
		// Places the strip left of the container so that only distX pixels show, e.g. width 2000
		// and distX 100 give -1900. A null direction also lands here.
		return -(getWidth() - getDistX()); 
	}
	
	@Override
	public Integer getCoordinateY() {
		if (mImage == null) {
			loadImage();
		}
		if (disposition == DispositionType.HORZ) {
			return getDistY();
		}
		if (getDirection() == DirectionType.DOWN) {
			return getContainerHeight() - getDistY(); 
		}
		// Same as the horizontal case: height 1500 and distY 200 give -1300.
		return -(getHeight() - getDistY()); 
	}
	
	private void loadImage() {
		// The stored src is appended directly to the output folder path.
		Bitmap bitmap = getBitmap(VisorApp.getContext().getFullPathOutputFolder() + getSrc());
		mImage = new BitmapDrawable(VisorApp.getInstance().getResources(), bitmap);
	}
	
	private Bitmap getBitmap(String uri) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
	    // The first decode reads only the header, so the full size is known without allocating
	    // pixels.
	    options.inJustDecodeBounds = true;

	    BitmapFactory.decodeFile(uri, options);

	    realHeight = options.outHeight;
	    realWidth = options.outWidth;
	    
	    int sampleSize = 1;
	    double pixels = 1024*1024;
	    double factor = 1/Math.pow(sampleSize, 2);
	    double realPixels = options.outWidth*options.outHeight*factor;

	    if (realPixels > pixels) {
	        
	        // Finds the smallest sample size that brings the image to 1024*1024 pixels or fewer,
	        // then steps back one so that the sampled bitmap keeps at least that many pixels. For
	        // example, 4000x3000 (12M pixels) stops at 4 (0.75M) and decodes at 3.
	        while (realPixels > pixels) {
	            sampleSize++;
	            factor = 1/Math.pow(sampleSize, 2);
	            realPixels = options.outWidth*options.outHeight*factor;
	        }
	        sampleSize--;
	        
	        BitmapFactory.Options opts = new BitmapFactory.Options();
	        opts.inSampleSize = sampleSize;

	        Bitmap sampled = BitmapFactory.decodeFile(uri, opts);
	        
	        int height = sampled.getHeight();
	        int width = sampled.getWidth();
	        double radio = width/(double)height;

	        // scale down to about 1024*1024 pixels keeping the aspect ratio
	        double ordenadas = 1024*1024f;
	        // Target height for about 1048576 pixels at the same aspect ratio. For 4:3 this is
	        // sqrt(1048576 / 1.333), about 886, and the width becomes 886 * 1.333, about 1182.
	        double abcisas = Math.sqrt(ordenadas/radio);

	        double scaleFactor = abcisas/(double)height;

	        bitmap = Bitmap.createScaledBitmap(sampled, (int)(scaleFactor*width), (int)abcisas, true);
	        // The intermediate bitmap is released once the scaled copy exists.
	        sampled.recycle();

	    } else {
	        bitmap = BitmapFactory.decodeFile(uri);
	    }
	    return bitmap;
	}

	@Override
	public Integer getWidth() {
		if (mImage == null) {
			loadImage();
		}
		// A failed decode leaves the drawable with a null bitmap. That case is reported as a
		// missing resource instead of returning the header size.
		if (mImage.getBitmap() != null) {
			return realWidth;
		} else {
			throw new ResourceNotFoundException("Strip - getWidth() - image not found");
		}
	}

	@Override
	public Integer getHeight() {
		if (mImage == null) {
			loadImage();
		}
		if (mImage.getBitmap() != null) {
			return realHeight;
		} else {
			throw new ResourceNotFoundException("Strip - getHeight() - image not found");
		}
	}

	@Override
	public String getIconName() {
		return null;
	}
	
	@Override
	public boolean hasView() {
		return true;
	}

	@Override
	public PageItemView<?> getItemView(Context context, ViewPagerPage.ParentInfo parentInfo,
			IndexPath indexPath) {
		// Built on the pager activity instance rather than on the context passed in.
		return new StripView11(IPVDualPagerActivity.getInstance(), this, parentInfo, indexPath);
	}
	
	/**
	 * Stays null until a coordinate, width or height getter has triggered the load.
	 */
	public BitmapDrawable getImage() {
		return mImage;
	}
	
	@Override
	public String toString() {
		return "Strip [id=" + id + ", src=" + src + ", srchr=" + srchr
				+ ",disposition=" + disposition + ", direction="
				+ direction + ", dimension=" + dimension + ", distX="
				+ distX + ", distY=" + distY + ", delayms=" + delayms
				+ ", step=" + step + ", mImage=" + mImage
				+ ", autoplay=" + autoplay + ", startafter=" + startafter + "]";
	}
}
