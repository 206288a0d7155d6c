/*
 * Displays one slide full-screen on a black background: its image, an optional caption that slides
 * away and back when tapped, and, on multi-core devices, PDF tiles drawn over it. The image comes
 * from the memory cache or is loaded asynchronously, with a spinner while waiting. On each draw,
 * paintTiles asks the tile factory for the visible tiles and passes renderingCallback. Each
 * rendered tile reports back through it, and once all are counted the view redraws and drops the
 * plain image so only tiles show. paintedTiles, tilesSize and finishedDrawingTiles are shared with
 * the render callbacks under the renderingCallback lock.
 */
package com.galdaro.visor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galdaro.R;
import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.pdfrender.Tile;
import com.galdaro.visor.pdfrender.TileFactory;
import com.galdaro.visor.pdfrender.threadpool.RenderTask;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.utils.SystemUtils;
import com.galdaro.visor.xml.objects.Slide;

import java.math.BigDecimal;
import java.util.Vector;

public class GalleryView extends RelativeLayout implements Animation.AnimationListener {

  private Slide mSlide;
  private ImageView mPhoto;
  private TextView mCaption;
  private Boolean isHideCaption;
  private Animation mAnimationOut, mAnimationIn;
  private boolean mIsAnimating, mIsEmbbed;
  private Bitmap mBitmap;
  private ProgressBar mSpiner;
  /**
   * Tiles are drawn only on devices with more than one core.
   */
  protected boolean drawPdf = (SystemUtils.getNumCores() > 1);
  protected int paintedTiles = 0;
  /**
   * Becomes true once every requested tile has reported success. From then on, dispatchDraw clears
   * the plain image.
   */
  protected volatile boolean finishedDrawingTiles = false;
  protected int tilesSize = 0;
  private IndexPath mIndexPath;
  private ViewPagerPage.ParentInfo mParentInfo;
  private float mMinZoom;
  private float mCurrentZoom;
  private int mParentId;
  /**
   * Called from tile rendering with each finished tile.
   */
  private RenderTask.RenderTaskCallback renderingCallback = new RenderTask.RenderTaskCallback() {

    @Override
    public void onSuccess(Tile tile) {
      // Inside the anonymous class, this is the callback object itself, the same monitor that
      // onSizeChanged and paintTiles lock.
      synchronized (this) {

        paintedTiles = paintedTiles + 1;
        // tilesSize of 0 means no tile batch is pending, so stray successes after completion do
        // not trigger again.
        if (tilesSize > 0 && paintedTiles >= tilesSize) {
          selfInvalidate();
        }
      }
    }

    private void selfInvalidate() {
      // postInvalidate is used because this can run off the UI thread. Resetting tilesSize to 0
      // ends the current batch.
      postInvalidate();
      finishedDrawingTiles = true;
      tilesSize = 0;
    }

    @Override
    public void onError(Tile tile) {
    }
  };

  public GalleryView(Context context) {
    super(context);
  }

  public GalleryView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public GalleryView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public GalleryView(Context context, Slide slide, boolean isEmbbed, IndexPath path,
      ViewPagerPage.ParentInfo parentInfo, int pageIndex) {
    super(context);
    this.mSlide = slide;
    this.mIsEmbbed = isEmbbed;
    isHideCaption = false;
    // initGalleryView runs before mIndexPath and mParentInfo are assigned and uses only mSlide and
    // mIsEmbbed. mMinZoom is fixed to the parent's zoom at construction.
    initGalleryView();
    mIndexPath = path;
    mParentInfo = parentInfo;
    mMinZoom = mParentInfo.getCurrentZoom();
    mCurrentZoom = mMinZoom;
    mParentId = pageIndex;
  }

  private void initGalleryView() {
    setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    setBackgroundColor(Color.BLACK);
    initAnimations();
    initPhoto();
    initText();
  }

  private void initAnimations() {
    mAnimationOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_bottom_out);
    mAnimationOut.setAnimationListener(this);

    mAnimationIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_bottom_in);
    mAnimationIn.setAnimationListener(this);
  }

  private void bitmapLoaded(Bitmap loadedBitmap) {
    if (mSpiner != null)
      mSpiner.setVisibility(View.GONE);
    setBackgroundColor(Color.BLACK);
    mBitmap = loadedBitmap;
    mPhoto.setImageBitmap(loadedBitmap);
  }

  private void initPhoto() {
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    mPhoto = new ImageView(getContext());
    mPhoto.setLayoutParams(params);
    mPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
    addView(mPhoto);
    String uri = (mIsEmbbed) ? mSlide.getSrc().toString() : mSlide.getFsze().toString();
    if (!URLUtil.isValidUrl(uri))
      uri = "file://" + VisorApp.getContext().getFullPathOutputFolder() + uri;
    if (uri != null) {
      Bitmap image = ImageLoaderWrapper.getInstance().getMemoryCache().get(uri);
      // A cache hit shows the image at once and never creates the spinner.
      if (image != null) {
        bitmapLoaded(image);
      } else {
        initSpiner();
        ImageLoaderWrapper.loadImage(uri, new SimpleImageLoadingListener() {
          @Override
          public void onLoadingStarted(String imageUri, View view) {
            mSpiner.setVisibility(View.VISIBLE);
            setBackgroundColor(Color.BLACK);
          }

          @Override
          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The result is cached under the same URI key that the lookup above uses.
            ImageLoaderWrapper.getInstance().getMemoryCache().put(imageUri, loadedImage);
            bitmapLoaded(loadedImage);
          }

          @Override
          public void onLoadingCancelled(String imageUri, View view) {
          }

          @Override
          public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
          }
        });
      }
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // A new size means new tiles. The zoom is refreshed and the counters are reset, so the plain
    // image shows again until the new batch completes.
    mCurrentZoom = mParentInfo.getCurrentZoom();
    synchronized (renderingCallback) {
      paintedTiles = 0;
      finishedDrawingTiles = false;
    }
  }

  private void initSpiner() {
    if (mSpiner == null) {
      mSpiner = new ProgressBar(getContext());
      LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.CENTER_IN_PARENT);
      mSpiner.setLayoutParams(params);
      addView(mSpiner);
    }
  }

  private void initText() {
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    params.addRule(ALIGN_PARENT_BOTTOM);
    mCaption = new TextView(getContext());
    mCaption.setPadding(15, 15, 15, 15);
    mCaption.setLayoutParams(params);
    mCaption.setBackgroundColor(getResources().getColor(R.color.black_30));
    mCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.caption_text_size));
    mCaption.setTextColor(Color.WHITE);
    mCaption.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Taps during an animation are ignored. Showing the caption restores its text first,
        // because onAnimationEnd cleared it after the last hide.
        if (!mIsAnimating) {
          if (isHideCaption) {
            isHideCaption = false;
            v.clearAnimation();
            ((TextView) v).setText(mSlide.getCaption());
            v.startAnimation(mAnimationIn);
          } else {
            isHideCaption = true;
            v.clearAnimation();
            v.startAnimation(mAnimationOut);
          }
        }
      }
    });
    mCaption.setText(mSlide.getCaption());
    // The caption view is added only when there is caption text.
    if (!mSlide.getCaption().equals("")) {
      addView(mCaption);
    }
  }

  @Override
  public void onAnimationStart(Animation animation) {
    mIsAnimating = true;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    // After a hide, the text is cleared so the caption strip no longer takes up space once the
    // animation ends.
    if (isHideCaption) {
      mCaption.setText("");
    }
    mIsAnimating = false;
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }

  @Override
  protected void onDetachedFromWindow() {
    mSlide = null;
    mPhoto.setImageBitmap(null);
    mCaption = null;
    super.onDetachedFromWindow();
  }

  /**
   * Compares the text after the last dot with "png", case-sensitively. For example, "a/b.png" is
   * true and "b.PNG" is false. A name with no dot is compared whole.
   */
  public boolean isTransparent() {
    String format = "";
    String[] strArray = mSlide.getSrc().toString().split("\\.");
    format = strArray[strArray.length - 1];
    return (format.equals("png")) ? true : false;
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // While the caption animates, both the image swap and tile drawing are skipped.
    if (!mIsAnimating) {
      if (!finishedDrawingTiles) {
        mPhoto.setImageBitmap(mBitmap);
      } else {
        mPhoto.setImageBitmap(null);
      }

      if (drawPdf && mSlide.hasPdf()) {
        int w = getWidth();
        int h = getHeight();
        // Combines the page index and the slide id into one key. For example, page 3 and slide id
        // 7 give 307. Integer.parseInt throws if the slide id is not a decimal integer.
        int itemId = (mParentId * 100) + Integer.parseInt(mSlide.getId());
        paintTiles(canvas, w, h, itemId);
      }
    }
    super.dispatchDraw(canvas);
  }

  private float round(float d, int decimal) {
    BigDecimal bd = BigDecimal.valueOf(d);
    bd = bd.setScale(decimal, BigDecimal.ROUND_HALF_UP);
    return bd.floatValue();
  }

  protected void paintTiles(Canvas canvas, float width, float height, int itemId) {
    TileFactory tileFactory = IPVDualPagerActivity.getTileFactory();
    Paint paint = new Paint();

    // Requests 1024x1024 tiles for the current size between the minimum and current zoom.
    Vector<Tile> currentTiles = tileFactory.getTilesWItemCopy(mSlide, itemId, width, height, 1024, 1024, mMinZoom,
        mCurrentZoom);
    synchronized (renderingCallback) {
      // Recorded under the callback lock so onSuccess compares its count against this batch's
      // size.
      tilesSize = currentTiles.size();
    }
    Matrix matrix = new Matrix();

    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);
    paint.setDither(true);
    for (Tile tile : currentTiles) {
      Bitmap bufferBitmap = tileFactory.getBitmapBuffer(tile, mIndexPath, renderingCallback, isTransparent(), false);
      // Tiles without a ready buffer are skipped for this frame. Drawn buffers are released right
      // after they are drawn at the tile's offset.
      if (bufferBitmap != null) {
        matrix.reset();
        matrix.preTranslate(tile.getTileX(), tile.getTileY());
        canvas.drawBitmap(bufferBitmap, matrix, paint);
        tileFactory.releaseBitmapBuffer(tile);
      }
    }
  }
}
