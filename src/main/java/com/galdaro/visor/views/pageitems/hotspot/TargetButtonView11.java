/*
 * Target view for Honeycomb and later that slides or fades in and out with ObjectAnimator,
 * according to the button's showfx and hidefx settings and their durations. drawBackground loads
 * the image asynchronously and starts the show animation once it arrives. It also records the PDF
 * path that allows tile painting. dispatchDraw paints PDF tiles only while mIsAnimating is false
 * and mPdfPath is set. The animator listeners clear mIsAnimating at the end and reset the view
 * after a hide.
 */
package com.galdaro.visor.views.pageitems.hotspot;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.utils.ViewCompat;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.TargetButton;
import com.galdaro.visor.xml.objects.Button;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TargetButtonView11 extends TargetButtonView {

	
	/**
	 * A non-null value enables tile painting in dispatchDraw. It is set by drawBackground and
	 * cleared only by a hide without an effect.
	 */
	private String mPdfPath = null;
	private ObjectAnimator mShowAnimation, mHideAnimation;
	/**
	 * Start and end translation of the last sliding show animation.
	 */
	private float mFrom, mTo;
	public boolean mIsAnimating = false;

	public TargetButtonView11(Context context, TargetButton target, ViewPagerPage.ParentInfo parentInfo, IndexPath indexPath) {
		super(context, target, parentInfo, indexPath);

		// Si tiene que hacer FX prepara el objeto para que se pueda animar
		if(mPageItem.getShowfx() != Button.ShowFxType.NONE) 
			setAlpha(0.0f);
	}


	@Override
	public boolean drawBackground(String image, final String pdf) {
		if(TextUtils.isEmpty(image))
			return false;


		// On load, the order is: set the background, start the children, prepare the animation,
		// make the view visible, then animate. Without a show animation, the view is simply made
		// opaque.
		ImageLoaderWrapper.loadImage("file://" + VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder() + image, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
			{
				ViewCompat.setBackground(TargetButtonView11.this, new BitmapDrawable(getResources(), loadedImage));
				// comenzar a autoplay de los hijos
				startAutoplayChilds();
				// se prepara la animación de Show
				prepareShowAnimation();
				setVisibility(View.VISIBLE);
				if(mShowAnimation != null)
					mShowAnimation.start();
				else
					setAlpha(1.0f);
			}



			@Override
			public void onLoadingCancelled(String imageUri, View view) { }
			@Override
			public void onLoadingFailed(String imageUri, View view,	FailReason failReason) { }
			@Override
			public void onLoadingStarted(String imageUri, View view) { }
		});
		// The PDF path is recorded right away, before the image has finished loading.
		if(pdf != null)
			mPdfPath = "file://" + VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder() + pdf;
		return true;
	}
	
	
	@Override
	public void hide() {
		if(mPageItem.getHidefx() != Button.HideFxType.NONE)
		{
			// prepara la animacion por si no se ha hecho
			prepareHideAnimation();
			mHideAnimation.start();
			mIsAnimating = true;
		}
		else// Sin efecto: vuelve al estado inicial
		{
			// Without an effect, the view is reset at once and tile painting is disabled.
			initialState();
			mPdfPath = null;
		}
	}
	
	
	@Override
	protected void onRestart() {
		// Replaces the empty base behaviour by restarting the child views.
		restartChilds();
	}
	
	
	@Override
	protected void onAutoplay() {
		// Unlike the base class, autoplay here plays the show animation instead of starting the
		// children.
		prepareShowAnimation();
		if(mShowAnimation != null)
		{
			mShowAnimation.start();
			mIsAnimating = true;
		}
	}
	
	
	@Override
	public void startAutoplay() {
		// para arrancar es mas simple si no hay efectos
		if(mPageItem.getShowfx() == Button.ShowFxType.NONE)
			setAlpha(1.0f);
		else // normal
			onAutoplay();
	}


	/**
	 * The hidden rest state: no offset, transparent and invisible.
	 */
	private void initialState() {
		setTranslationX(0);
		setTranslationY(0);
		setAlpha(0F);
		setVisibility(View.INVISIBLE);
	}

	/**
	 * Preparara el objeto listo para ser usado para hacer la animacion de SHOW
	 */
	private void prepareShowAnimation() {
		switch (mPageItem.getShowfx()) {
		case FROM_TOP:
			// The view jumps to an off-screen start, then animates back to the translation it had
			// before. For example, with height 200, y 50 and translation 0, the start is -250.
			// That puts the view at y -200, with its bottom edge at the parent's top.
			mFrom = -(getHeight() + getY());
			mTo = getTranslationY();
			mShowAnimation = prepareTransitionYAnimation(mFrom, mTo, "translationY", mPageItem.getShowfxtime());		
			break;
		case FROM_BOTTOM:
			// A translation equal to the parent height pushes the view below the parent's bottom
			// edge.
			mFrom = mParentInfo.getParentHeight();
			mTo = getTranslationY();
			mShowAnimation = prepareTransitionYAnimation(mFrom, mTo, "translationY", mPageItem.getShowfxtime());		
			break;
		case FROM_LEFT:
			mFrom = -(getWidth() + getX());
			mTo = getTranslationX();
			mShowAnimation = prepareTransitionXAnimation(mFrom, mTo, "translationX", mPageItem.getShowfxtime());		
			break;
		case FROM_RIGHT:
			mFrom = mParentInfo.getParentWidth();
			mTo = getTranslationX();
			mShowAnimation = prepareTransitionXAnimation(mFrom, mTo, "translationX", mPageItem.getShowfxtime());		
			break;
		case DISSOLVE:
			// A fade animates alpha from its current value to 1.
			mShowAnimation = prepareDissolveAnimation(1, mPageItem.getShowfxtime());
			break;
		}
		// The listener is attached on every prepare. Both listeners detach themselves on end or
		// cancel, so they do not pile up.
		if(mShowAnimation != null)
			mShowAnimation.addListener(mShowAnimationListener);
	}

	/**
	 * Preparara el objeto listo para ser usado para hacer la animacion de HIDE
	 */
	private void prepareHideAnimation() {
		switch (mPageItem.getHidefx()) {
		case TO_TOP:
			mHideAnimation = prepareTransitionYAnimation(getTranslationY(), -(getHeight() + getY()), "translationY", mPageItem.getHidefxtime());		
			break;
		case TO_BOTTOM:
			// This case uses prepareTransitionAnimation directly, so it slides from the current
			// translation without first moving the view.
			mHideAnimation = prepareTransitionAnimation(mParentInfo.getParentHeight(), "translationY", mPageItem.getHidefxtime());		
			break;
		case TO_LEFT:
			mHideAnimation = prepareTransitionXAnimation(getTranslationX(), -(getWidth() + getX()), "translationX", mPageItem.getHidefxtime());		
			break;
		case TO_RIGHT:
			mHideAnimation = prepareTransitionXAnimation(getTranslationX(), mParentInfo.getParentWidth(), "translationX", mPageItem.getHidefxtime());		
			break;
		case DISSOLVE:
			mHideAnimation = prepareDissolveAnimation(0, mPageItem.getHidefxtime());
			break;
		}
		if(mHideAnimation != null)
			mHideAnimation.addListener(mHideAnimationListener);
		else
			initialState();
	}


	private ObjectAnimator prepareDissolveAnimation(float alpha, int time) {
		// With only an end value given, the fade starts from the current alpha. The time is the
		// duration in milliseconds.
		ObjectAnimator disolveAnimation =  ObjectAnimator.ofFloat(this, "alpha", alpha);
		disolveAnimation.setInterpolator(new AccelerateInterpolator());
		disolveAnimation.setStartDelay(0);
		disolveAnimation.setDuration(time);
		return disolveAnimation;
	}


	private ObjectAnimator prepareTransitionXAnimation(float from, float to, String translation, int time) {
		setTranslationX(from);
		return prepareTransitionAnimation(to, translation, time);
	}


	private ObjectAnimator prepareTransitionYAnimation(float from, float to, String translation, int time) {
		setTranslationY(from);
		return prepareTransitionAnimation(to, translation, time);
	}


	/**
	 * 	Prepara una animacion pero no la arranca, se debe llamar a start() sobre el animador devuelto
	 */
	private ObjectAnimator prepareTransitionAnimation(float to, String translation, int time) {
		// Sliding animations force full opacity, so a view that began transparent is visible while
		// it moves.
		setAlpha(1);
		ObjectAnimator animTo =	ObjectAnimator.ofFloat(this, translation, to);
		animTo.setStartDelay(0);
		animTo.setDuration(time);
		animTo.setInterpolator(new AccelerateDecelerateInterpolator());
		return animTo;
	}

	/*
	Resetea la variable paintedTiles al cambiar el tamaño de la vista
	 */
	@Override
	protected void onSizeChanged(int w,	int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		paintedTiles=0;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Tiles are drawn only when the view is not animating and a PDF path is set. If PDF
		// drawing is off, the background is made transparent once tile drawing has finished.
		// Otherwise the tiles for this item id are painted at the full view size. The children are
		// always drawn last, on top.
		if(!mIsAnimating && mPdfPath != null) {
			if (!drawTargetPdf || !mPageItem.getButton().hasTargetPdf()) {
				if (finishedDrawingTiles)
					setBackgroundColor(Color.TRANSPARENT);
			}
			if (drawTargetPdf && mPageItem.getButton().hasTargetPdf())
				paintTiles(canvas, getWidth(), getHeight(), mPageItem.getId());
		}
		super.dispatchDraw(canvas);
	}

	private Animator.AnimatorListener mShowAnimationListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) { }

		@Override
		public void onAnimationRepeat(Animator animation) { }

		@Override
		public void onAnimationEnd(Animator animation) {
			mShowAnimation.removeAllListeners();
			// invalidate forces a redraw so that, with mIsAnimating now false, dispatchDraw can
			// paint the PDF tiles.
			invalidate();
			mIsAnimating = false;
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			// Cancel only detaches the listener.
			mShowAnimation.removeAllListeners();
		}
	};


	private Animator.AnimatorListener mHideAnimationListener = new Animator.AnimatorListener() {
		
		@Override
		public void onAnimationStart(Animator animation) {	}
		
		@Override
		public void onAnimationRepeat(Animator animation) {	}
		
		@Override
		public void onAnimationEnd(Animator animation) {
			// After sliding or fading out, the view returns to its hidden rest state, ready for
			// the next show.
			initialState();
			mHideAnimation.removeAllListeners();
			mIsAnimating = false;
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			mHideAnimation.removeAllListeners();
		}
	};


}
