/*
 * Draws the ImageView's picture as usual and then paints a sash bitmap over one corner of the area
 * the picture actually covers. onDraw works out how far the scaled picture is inset from the view
 * edges when its aspect ratio differs from the view's. getFinalX and getFinalY then turn that
 * inset and the chosen corner into the sash's top-left point. The sash, its corner and whether it
 * shows are plain fields set through setters and read on the next draw.
 */
package com.galdaro.visor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.galdaro.R;

/**
 * Displays an Image and shows a sash on one of the corners of the
 * image.
 * 
 */
public class ImageSashView extends AppCompatImageView {

	/**
	 * Null means no sash is drawn; each constructor fills it with the default resource.
	 */
	Bitmap sashBitmap;
	Paint paint = new Paint();

	CORNER_POSITION position = CORNER_POSITION.TOP_RIGHT;

	public enum CORNER_POSITION {
		TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT
	}

	private boolean showBand;

	public ImageSashView(Context context) {
		super(context);
        this.sashBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.kiosk_sash_free);
        this.showBand = true;
	}

	public ImageSashView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.sashBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.kiosk_sash_free);
        this.showBand = true;
	}

	public ImageSashView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        this.sashBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.kiosk_sash_free);
        this.showBand = true;
	}

	public void setShowBand(boolean showBand) {
		this.showBand = showBand;
	}
	
	public boolean isShowingBand(){
		return showBand;
	}

	public void setSashBitmap(Bitmap bitmap) {
		sashBitmap = bitmap;
	}

	public void setSashPosition(CORNER_POSITION position) {
		this.position = position;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Drawable originalImage = getDrawable();

		// The drawable check matters because its bounds feed the ratios below.
		if (showBand && sashBitmap != null && originalImage != null) {

			// If the images top corner does not start in the top of the
			// scalled bitmap, take the offset into account.
			int bitmapWidth = originalImage.getBounds().width();
			int bitmapHeight = originalImage.getBounds().height();

			float xOffset = 0;
			float yOffset = 0;

			// The smaller ratio is the one the picture was fitted by; e.g. a 400x400 view and
			// 800x400 bounds give widthRatio 0.5 and heightRatio 1, so the wide branch sets
			// yOffset to (400 - 0.5*400)/2 = 100. Equal ratios leave both offsets at 0.
			float heightRatio = ((float) getHeight()) / ((float) bitmapHeight);
			float widthRatio = ((float) getWidth()) / ((float) bitmapWidth);

			if (widthRatio < heightRatio) {// Wide image
				yOffset = (getHeight() - (widthRatio * bitmapHeight)) / 2;
			} else if (heightRatio < widthRatio) {// Tall image
				xOffset = (getWidth() - (heightRatio * bitmapWidth)) / 2;
			}

			// Now use the offset to expand the position of the sash bitmap
			float finalX = getFinalX(xOffset);
			float finalY = getFinalY(yOffset);

			canvas.drawBitmap(sashBitmap, finalX, finalY, paint);
		}
	}

	float getFinalY(float yOffset) {
		float finalY;
		switch (position) {
		case BOTTOM_LEFT:
		case BOTTOM_RIGHT:
			// Bottom corners place the sash its own height above the lower inset edge; Math.abs
			// keeps the result non-negative.
			finalY = Math.abs(getHeight() - yOffset - sashBitmap.getHeight());
			break;
		case TOP_LEFT:
		case TOP_RIGHT:
			finalY = yOffset;
			break;
		default:
			finalY = 0;
			break;
		}
		return finalY;
	}

	float getFinalX(float xOffset) {
		float finalX;
		switch (position) {
		case BOTTOM_LEFT:
		case TOP_LEFT:
			finalX = xOffset;
			break;
		case TOP_RIGHT:
		case BOTTOM_RIGHT:
			// e.g. width 400, xOffset 0 and a sash 80 wide give 320, so the sash's right edge
			// meets the picture's right edge.
			finalX = Math.abs(getWidth() - xOffset - sashBitmap.getWidth());
			break;
		default:
			finalX = 0;
			break;
		}
		return finalX;
	}

}
