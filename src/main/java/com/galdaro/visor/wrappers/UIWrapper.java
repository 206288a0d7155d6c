/*
 * Applies drawables and bitmaps, looked up through ResourceResolver by name and level, onto
 * Android views. The three lookup helpers do nothing for a null view. setRepeatedBackgroundByLevel
 * resolves a drawable and passes it to setRepeatedBackground, which tiles it across the view.
 */
package com.galdaro.visor.wrappers;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;

import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.ViewCompat;

public class UIWrapper {

	public static void setBackground(View view, String drawableName, ResourceResolver.Level level) {
		if (view == null)
			return;

		ViewCompat.setBackground(view,
				ResourceResolver.getDrawableByLevel(view.getContext(), drawableName, level));
	}

	public static void setImageBitmap(ImageButton imageButton, String source, ResourceResolver.Level level) {
		if (imageButton == null)
			return;

		imageButton.setImageBitmap(
				ResourceResolver.getImageByLevel(imageButton.getContext(), source, level));
	}

	/**
	 * The resolved drawable is cast to BitmapDrawable, so the name must resolve to a bitmap
	 * drawable or the cast throws.
	 */
	public static void setRepeatedBackgroundByLevel(View view, String drawableName, ResourceResolver.Level level) {
		if (view == null)
			return;

		setRepeatedBackground(view, (BitmapDrawable) ResourceResolver.getDrawableByLevel(
				view.getContext(), drawableName, level));
	}

	/**
	 * Changes the given drawable itself, setting repeat tiling on both axes and anti-aliasing
	 * before it becomes the background; neither argument is checked for null.
	 */
	public static void setRepeatedBackground(View view, BitmapDrawable background) {
		background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		background.setAntiAlias(true);
		ViewCompat.setBackground(view, background);
	}

}
