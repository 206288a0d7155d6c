/*
 * Plays an overlay layer's show and hide effects as property animations and lets the user drag it
 * through a MovableWorker11. Animation starts are queued as handler messages. startAutoplay queues
 * a show. touchedFreeSpace, reached from free-space touches or a confirmed tap, queues a hide, or
 * restarts the layer and shows it again after a finished hide. The listeners keep mIsAnimating and
 * mHideAnimationDone current, chain an automatic hide when hide is 2, and send SHOW and HIDE layer
 * events. The off-screen start offset mFrom is measured once, on the first pre-draw.
 */
package com.galdaro.visor.views.pageitems.layer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.galdaro.visor.metric.xml.eventdata.EventDataLayer;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.utils.ViewCompat;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.utils.MovableWorker;
import com.galdaro.visor.views.utils.MovableWorker11;
import com.galdaro.visor.xml.objects.ObjectOverlay;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ObjectView11 extends ObjectView {

	private static final int SHOW_ANIM = 1;

	private static final int HIDE_ANIM = 2;

	private MovableWorker11 mMoveWorker;

	private ObjectAnimator mShowAnimation;

	private ObjectAnimator mHideAnimation;

	/**
	 * Set as soon as a show or hide message is handled, before the animator reports running. The
	 * listeners' end and cancel callbacks and onRestart clear it.
	 */
	protected boolean mIsAnimating = false;

	private Animator.AnimatorListener mShowAnimationListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) {
			if (mPageItem == null) {
				return;
			}
			// Slide effects need the view visible from the start; a dissolve is revealed by its
			// alpha animation instead.
			if (mPageItem.getShowfx() != ObjectOverlay.ShowFxType.DISSOLVE) {
				setVisibility(View.VISIBLE);
			}
			mIsAnimating = true;
			invalidate();
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			//Nothing
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			mIsAnimating = false;
			startAutoplayChilds();
			createLayerEvent(true, mPageItemId, EventDataLayer.EventDataLayerWhat.SHOW);
			// With hide value 2 the layer hides right after showing, and the pause comes from the
			// hide animator's own start delay.
			if (mPageItem != null && hasHideAnimation() && mPageItem.getHide() == 2) {
				Message msg = mAnimationHandler.obtainMessage(HIDE_ANIM);
				mAnimationHandler.sendMessage(msg);
			}
			invalidate();
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			mIsAnimating = false;
			invalidate();
		}
	};

	private Animator.AnimatorListener mHideAnimationListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) {
			mIsAnimating = true;
			invalidate();
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			//Nothing
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			mIsAnimating = false;
			// Marks the hide as finished, so the next free-space touch restarts and shows the
			// layer instead of hiding it again.
			mHideAnimationDone = true;
			boolean isReverse = false;
			if (mPageItem != null) {
				isReverse = mPageItem.getHide() == 2;
				restartChilds();
				prepareInitalState();
			}
			createLayerEvent(isReverse, mPageItemId, EventDataLayer.EventDataLayerWhat.HIDE);
			invalidate();
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			mIsAnimating = false;
			mHideAnimationDone = true;
			invalidate();
		}
	};

	/**
	 * Built without a looper argument, so it runs on the constructing thread's looper. Each
	 * message prepares an animator, starts it and redraws.
	 */
	private Handler mAnimationHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_ANIM:
				mIsAnimating = true;
				prepareShowAnimation();
				if (mPageItem.getShowfx() != ObjectOverlay.ShowFxType.DISSOLVE) {
					setAlpha(1.0f);
				}
				mShowAnimation.start();
				break;
			case HIDE_ANIM:
				mIsAnimating = true;
				prepareHideAnimation();
				mHideAnimation.start();
				break;

			default:
				break;
			}
			invalidate();
			return true;
		}
	});

	private float mFrom;

	/**
	 * Removes itself after the first call, so mFrom is computed once, after width and x are laid
	 * out. Returning true lets that frame draw.
	 */
	private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

		@Override
		public boolean onPreDraw() {
			mFrom = getInitialPosition();
			prepareInitalState();
			getViewTreeObserver().removeOnPreDrawListener(this);
			return true;
		}
	};

	public ObjectView11(Context context, ObjectOverlay data, ViewPagerPage.ParentInfo parent, IndexPath indexPath) {
		super(context, data, parent, indexPath);
		mPageItemId = String.valueOf(mPageItem.getId());
		setInitialAlpha();
		if (getViewTreeObserver().isAlive()) {
			getViewTreeObserver().addOnPreDrawListener(preDrawListener);
		}
		mMoveWorker = new MovableWorker11(mPageItem.getMovable(), this, Integer.MAX_VALUE, Integer.MAX_VALUE,
				-Integer.MAX_VALUE, -Integer.MAX_VALUE);
		mMoveWorker.setOnViewMoveLisnter(new MovableWorker.SimpleOnViewMotionListener() {

			@Override
			public void onStopMotion() {
				// A drag that comes to rest is reported as a MOVE layer event.
				createLayerEvent(false, mPageItemId, EventDataLayer.EventDataLayerWhat.MOVE);
			}

			@Override
			public void onFling(float velocityX, float velocityY) {
				mMoveWorker.setIsMoving(false);
			}
		});
	}

	/**
	 * The move worker gets the parent size and the ratio of current to previous zoom. The tile
	 * flags are reset so tiles are painted again at the new size.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mMoveWorker != null) {
			mMoveWorker.onSizeChanged(this, mParentInfo.getParentHeight(), mParentInfo.getParentWidth(), 0, 0,
					mParentInfo.getCurrentZoom() / mParentInfo.getPrevZoom());
		}
		finishedDrawingTiles = false;
		paintedTiles = 0;
	}

	protected void onAutoplay() {
		Message msg = mAnimationHandler.obtainMessage(SHOW_ANIM);
		mAnimationHandler.sendMessage(msg);
	}

	/**
	 * Animates the named property from its current value to the target, after forcing full
	 * opacity.
	 */
	private ObjectAnimator prepareTransitionAnimation(float to, String transPropeties, int delay, int duration) {
		setAlpha(1.0f);
		ObjectAnimator animation = ObjectAnimator.ofFloat(this, transPropeties, to);
		animation.setStartDelay(delay);
		animation.setDuration(duration);
		return animation;
	}

	private ObjectAnimator prepareDissolveAnimation(float to, int delay, int duration) {
		ObjectAnimator animation = ObjectAnimator.ofFloat(this, "alpha", getAlpha(), to);
		animation.setStartDelay(delay);
		animation.setDuration(duration);
		return animation;
	}

	/**
	 * Returns a translation that places the layer just outside the parent on the effect's side;
	 * dissolve or a null effect gives 0. Example: FROM_LEFT with x 40 and width 200 gives -240,
	 * which puts the right edge at the parent's left edge.
	 */
	private float getInitialPosition() {
		float initialPos = 0;
		if (mPageItem != null && mPageItem.getShowfx() != null) {
			switch (mPageItem.getShowfx()) {
			case DISSOLVE:
				break;
			case FROM_BOTTOM:
				initialPos = mParentInfo.getParentHeight();
				break;
			case FROM_LEFT:
				initialPos = -(getWidth() + getX());
				break;
			case FROM_RIGHT:
				initialPos = mParentInfo.getParentWidth();
				break;
			case FROM_TOP:
				initialPos = -(getHeight() + getY());
				break;
			}
		}
		return initialPos;
	}

	private void prepareInitalState() {
		if (mPageItem != null && mPageItem.getShowfx() != null) {
			switch (mPageItem.getShowfx()) {
			case DISSOLVE:
				break;
			case FROM_BOTTOM:
			case FROM_TOP:
				setTranslationY(mFrom);
				break;
			case FROM_LEFT:
			case FROM_RIGHT:
				setTranslationX(mFrom);
				break;
			}
		}
	}

	private void prepareShowAnimation() {
		if (mShowAnimation == null) {
			switch (mPageItem.getShowfx()) {
			case FROM_BOTTOM:
			case FROM_TOP:
				mShowAnimation = prepareTransitionAnimation(0f, "translationY", mPageItem.getShowdelay(),
						mPageItem.getShowfxtime());
				break;
			case FROM_LEFT:
			case FROM_RIGHT:
				mShowAnimation = prepareTransitionAnimation(0f, "translationX", mPageItem.getShowdelay(),
						mPageItem.getShowfxtime());
				break;
			case DISSOLVE:
				mShowAnimation = prepareDissolveAnimation(1f, mPageItem.getShowdelay(), mPageItem.getShowfxtime());
				break;
			// Any other effect becomes a 1 ms dissolve, so the layer appears almost at once after
			// the show delay.
			default:
				mShowAnimation = prepareDissolveAnimation(1f, mPageItem.getShowdelay(), 1);
				break;
			}
		}
		mShowAnimation.addListener(mShowAnimationListener);
	}

	private void setInitialAlpha() {
		if (mPageItem.getShowfx() == ObjectOverlay.ShowFxType.DISSOLVE) {
			setAlpha(0);
		} else if (mPageItem.getShowfx() == ObjectOverlay.ShowFxType.FROM_LEFT) {
			setX(mFrom);
		}
	}

	/**
	 * A new hide animator is built on every hide, so slide targets use the current size, position
	 * and parent size. Unknown effects fade out in 1 ms.
	 */
	private void prepareHideAnimation() {
		switch (mPageItem.getHidefx()) {
		case DISSOLVE:
			mHideAnimation = prepareDissolveAnimation(0f, mPageItem.getHidedelay(), mPageItem.getHidefxtime());
			break;
		case TO_BOTTOM:
			mHideAnimation = prepareTransitionAnimation(mParentInfo.getParentHeight(), "translationY",
					mPageItem.getHidedelay(), mPageItem.getHidefxtime());
			break;
		case TO_LEFT:
			mHideAnimation = prepareTransitionAnimation(-(getWidth() + getX()), "translationX", 
					mPageItem.getHidedelay(), mPageItem.getHidefxtime());
			break;
		case TO_RIGHT:
			mHideAnimation = prepareTransitionAnimation(mParentInfo.getParentWidth(), "translationX", 
					mPageItem.getHidedelay(), mPageItem.getHidefxtime());
			break;
		case TO_TOP:
			mHideAnimation = prepareTransitionAnimation(-(getHeight() + getY()), "translationY", 
					mPageItem.getHidedelay(), mPageItem.getHidefxtime());
			break;
		default:
			mHideAnimation = prepareDissolveAnimation(0f, mPageItem.getHidedelay(), 1);
			break;
		}
		mHideAnimation.addListener(mHideAnimationListener);
	}

	@Override
	public void startAutoplay() {
		onAutoplay();
	}

	@Override
	public int getId() {
		return super.getId();
	}

	@Override
	public float compatGetLeft() {
		return getX();
	}

	@Override
	public float compatGetRight() {
		return getX() + getWidth();
	}

	@Override
	public float compatGetTop() {
		return getY();
	}

	@Override
	public float compatGetBottom() {
		return getY() + getHeight();
	}

	/**
	 * Only full opacity counts, so a layer partway through a dissolve, or faded out, is not
	 * visible to scroll blocking or dispatchDraw.
	 */
	@Override
	public boolean isVisible() {
		return getAlpha() == 1.0f;
	}

	private boolean mHideAnimationDone = false;

	@Override
	public void touchedFreeSpace() {
		// Layers that never hide ignore the touch, as do layers with any animation pending or
		// running. Otherwise the first touch hides the layer, and once that hide has finished the
		// next touch resets the layer and plays the show again.
		if (mPageItem.getHide() == 0 || isAnimating()) {
			return;
		}

		switch (mPageItem.getHide()) {
		case 1:
		case 2:
			if (!mHideAnimationDone) {
				Message msg = mAnimationHandler.obtainMessage(HIDE_ANIM);
				mAnimationHandler.sendMessage(msg);
			} else if (mHideAnimationDone) {
				restart();
				startAutoplay();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Combines the flag with the animators' running state, which also covers the gap between a
	 * queued message and the animator starting.
	 */
	private boolean isAnimating() {
		boolean isAnimating = mIsAnimating;
		if (mShowAnimation != null) {
			isAnimating |= mShowAnimation.isRunning();
		}
		if (mHideAnimation != null) {
			isAnimating |= mHideAnimation.isRunning();
		}
		return isAnimating;
	}

	@Override
	public void onTapConfirmed() {
		touchedFreeSpace();
	}

	/**
	 * Resets dragging to the parent size, clears both flags and stops both animators. It then
	 * restores the starting alpha and translation.
	 */
	protected void onRestart() {
		if (mMoveWorker != null) {
			mMoveWorker.reset(mParentInfo.getParentWidth(), mParentInfo.getParentHeight());
		}
		mHideAnimationDone = false;
		mIsAnimating = false;
		// Animators lose their listeners here, so no cancel or end callback fires on the cancel
		// below.
		if (mShowAnimation != null) {
			mShowAnimation.removeAllListeners();
		}
		if (mHideAnimation != null) {
			mHideAnimation.removeAllListeners();
		}
		if (mShowAnimation != null) {
			mShowAnimation.cancel();
		}
		if (mHideAnimation != null) {
			mHideAnimation.cancel();
		}
		setInitialAlpha();
		prepareInitalState();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops queued show and hide messages so they cannot start animations after the view
		// leaves its window.
		mAnimationHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Immobile layers with no view-less page item refuse the touch. Movable layers call
		// sendMASStripEvent on the first touch of each page visit, then return the move worker's
		// result for every event. Other immobile layers fall back to default View handling.
		if (mPageItem.isImmobile() && !mPageItem.hasPageItemWithoutView()) {
			return false;
		}
		if (!mPageItem.isImmobile()) {
			if (!mAlreadySent) {
				mAlreadySent = true;
				sendMASStripEvent();
			}
			return mMoveWorker.moveIt(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean isMoving() {
		return mMoveWorker != null && mMoveWorker.isMoving();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// When idle and fully opaque, the bitmap background shows until tiles finish drawing and
		// is then removed, and PDF tiles are painted if enabled. During an animation, or below
		// full opacity, the bitmap background is always used.
		if (!mIsAnimating && isVisible()) {
			if (!finishedDrawingTiles) {
				ViewCompat.setBackground(this, new BitmapDrawable(getResources(), getBackgroundBitmap()));
			} else {
				ViewCompat.setBackground(this, null);
			}

			if (drawPdf && mPageItem.hasPdf()) {
				if (mPageItem.hasPdf()) {
					paintTiles(canvas, getWidth(), getHeight(), mPageItem.getId());
				}
			}
		} else {
			ViewCompat.setBackground(this, new BitmapDrawable(getResources(), getBackgroundBitmap()));
		}
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onNetworkDisconnected() {
	}

	@Override
	protected void onNetworkReEstablished() {
	}
}
