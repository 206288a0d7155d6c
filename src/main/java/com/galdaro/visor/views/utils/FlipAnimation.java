/*
 * Flips from one view to another by rotating about the vertical axis through 180 degrees, hiding
 * the first view and showing the second once the animation passes its midpoint. The constructors
 * set timing, initialize stores the pivot and creates the Camera, and applyTransformation builds
 * each frame's matrix from them. reverse swaps the two views and the rotation sign, and affects
 * frames computed after it is called.
 */
package com.galdaro.visor.views.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
	private View fromView;
	private View toView;

	private float centerX;
	private float centerY;

	private boolean forward = true;

	private Camera camera;

	public FlipAnimation(View fromView, View toView) {
		this.fromView = fromView;
		this.toView = toView;
		setDuration(500);
		setFillAfter(false);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	/**
	 * Animación de rotación
	 * @param duracion duración en milisegundos
	 */
	public FlipAnimation(View fromView, View toView, int duracion){
		this.fromView = fromView;
		this.toView = toView;
		setDuration(duracion);
		setFillAfter(false);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	/**
	 * Sets forward to false for good, so calling it twice swaps the views back but keeps the
	 * reversed direction.
	 */
	public void reverse() {
		forward = false;
		View switchView = toView;
		toView = fromView;
		fromView = switchView;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Integer division happens before the float store: width 101 gives 50.
		centerX = width / 2;
		centerY = height / 2;
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Maps interpolated time 0..1 to 0..180 degrees; the PI factors cancel, so 0.25 gives 45.
		final float degrees = (float) (180.0 * interpolatedTime*Math.PI/Math.PI);

		float yrot = degrees;

		// From the midpoint the angle is shifted by -180 so the incoming view turns from edge-on
		// to facing front (0.75 gives 135, then -45). The views swap here while edge-on.
		if (interpolatedTime >= 0.5f) {
			
			yrot =  (degrees - 180);

			fromView.setVisibility(View.INVISIBLE);
			toView.setVisibility(View.VISIBLE);
		}

		// Negating the angle makes forward and reversed flips turn opposite ways.
		if (forward) {
			yrot = -yrot;
		}

		final Matrix matrix = t.getMatrix();

		camera.save();
		camera.rotateY(yrot);
		camera.getMatrix(matrix);
		camera.restore();

		// Moving the centre to the origin before the rotation and back after makes the view turn
		// about its own centre, not its top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
