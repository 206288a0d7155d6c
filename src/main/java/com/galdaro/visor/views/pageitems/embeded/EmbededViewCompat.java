/*
 * Chooses how an embedded image is shown based on its size. Only the image bounds are read, and
 * both sides are compared with a maximum bitmap size from the default shared preferences, which is
 * 2048 when unset.
 */
package com.galdaro.visor.views.pageitems.embeded;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.Embeded;

public class EmbededViewCompat {
	@SuppressWarnings("rawtypes")
	public static PageItemView newInstance(Context context, Embeded pageItem,  ViewPagerPage.ParentInfo parent, IndexPath indexPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(VisorApp.getContext().getFullPathOutputFolder() + pageItem.getSrc(), options);
		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;

		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		final int MAX_BITMAP_SIZE = preferences.getInt("KEY_MAX_BITMAP_SIZE", 2048);

		// Example: 2048x1500 gives EmbededView and 2049x100 gives EmbededAsHtmlView; both are
		// built with the pager activity instance, not the passed context.
		if ((imageHeight <= MAX_BITMAP_SIZE) && (imageWidth <= MAX_BITMAP_SIZE)) {
			return new EmbededView(IPVDualPagerActivity.getInstance(), pageItem, parent, indexPath);
		} else {
			return new EmbededAsHtmlView(IPVDualPagerActivity.getInstance(), pageItem, parent);
		}
	}
}
