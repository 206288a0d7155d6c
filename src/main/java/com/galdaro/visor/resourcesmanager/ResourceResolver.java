/*
 * Looks up images, fonts, texts and config plists across four resource levels and applies them to
 * views. Image and font lookups start at the requested Level and fall through issue, publication
 * type, global payload and application resource until one gives a non-null result. Config lookup
 * reads only the requested level. Drawables are built from the resolved bitmap. When the
 * downloaded copy lacks nine-patch metadata, that metadata is borrowed from the application copy.
 * Text styling reads the font name and colour from AppConfig, then resolves the typeface through
 * the same level chain.
 */
package com.galdaro.visor.resourcesmanager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.exceptions.Invalid9PatchFileException;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.utils.NinePatchChunk;
import com.galdaro.visor.utils.PListUtils;
import com.galdaro.visor.utils.ResourceUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ResourceResolver {
	
	public static enum Level {
		APPLICATION_RESOURCE,
		GLOBAL_PAYLOAD,
		PUBLICATION_TYPE,
		ISSUE
	}
	
	public static Drawable getDrawableByLevel(final Context context, final String fileName, final Level level) {
		final Bitmap bitmap = ResourceResolver.getImageByLevel(context, fileName, level);
        
        byte[] nines;
        if (ResourceUtils.isNinePatch(fileName)) {
        	nines = bitmap.getNinePatchChunk();
            // If the resolved image has no compiled nine-patch chunk, the chunk of the same-named
            // application resource is used instead, while the bitmap drawn stays the resolved one;
            // with no valid chunk in either place the call throws Invalid9PatchFileException.
            if (!NinePatch.isNinePatchChunk(nines)) {
            	final Bitmap appBitmap = ResourceResolver.getImageByLevel(context, fileName, ResourceResolver.Level.APPLICATION_RESOURCE);
            	nines = appBitmap != null ? appBitmap.getNinePatchChunk() : null;
            	if (!NinePatch.isNinePatchChunk(nines)) {
            		throw Invalid9PatchFileException.forImage(fileName);
            	}
            }
            // The chunk's padding rectangle becomes the drawable's padding.
            final Rect paddings = NinePatchChunk.deserialize(nines).mPaddings;
            return new NinePatchDrawable(VisorApp.getInstance().getResources(), bitmap, nines, paddings, null);
        } else {
        	return new BitmapDrawable(context.getResources(), bitmap);
        }
	}
	
	public static void setImageBitmapByLevel(final ImageView iv, final String fileName, final Level level) {
		iv.setImageBitmap(ResourceResolver.getImageByLevel(iv.getContext(), fileName, level));
	}
	
	/**
	 * Cases fall through whenever a lookup returns null: starting at PUBLICATION_TYPE, for
	 * example, tries publication type, then global payload, then application resources, and
	 * returns whatever the last level tried gives, which may be null.
	 */
	public static Bitmap getImageByLevel(final Context context, final String fileName, final Level level) {
		Bitmap bitmap = null;
		switch (level) {
			case ISSUE:
				bitmap = ImageResolver.getImageInIssueByName(context, fileName);
				if (bitmap != null) break;
			case PUBLICATION_TYPE:
				bitmap = ImageResolver.getImageInPublicationTypeByName(context, fileName);
				if (bitmap != null) break;
			case GLOBAL_PAYLOAD:
				bitmap = ImageResolver.getImageInGlobalPayloadByName(context, fileName);
				if (bitmap != null) break;
			case APPLICATION_RESOURCE:
			default:
				bitmap = ImageResolver.getImageInApplicationResourceByName(context, fileName);
		}
		return bitmap;
	}

	public static String getTextByLevel(final String key) {
		// The application string, not the key, is used as the lookup key in the current flow
		// context; when the context has no entry for it, the string comes back unchanged.
		final String value = TextResolver.getTextInApplicationResourceByName(key);
		final String globalValue = TextResolver.getTextInGlobalpayloadResourceByName(value);
		if (globalValue == null) return value;
		return globalValue;
	}

	/**
	 * Reads the text plist both from the downloaded global payload and from the APK assets,
	 * keeping from each root dict its dict-typed value (the last met in iteration if there are
	 * several). Both are then joined through PListUtils.junction with the payload dict first. If
	 * only one side exists it is used alone, and an empty Dict is returned when neither exists.
	 */
	public static Dict loadTextTranslated() {
		final InputStream plist = ResourcesManager.getInstance().getFileInAssetsFromGlobalpayload("MCM_U_VISUAL_ANDROID.plist");
		Dict iTexts = null;
		if (plist != null) {
			final PList p = PListUtils.parsePlist(plist);
			final Dict d = (Dict)p.getRootElement();
			for (PListObject o: d.getConfigMap().values()) {
				if (o.getType() == PListObjectType.DICT) {
					iTexts = (Dict)o;
				}
			}
		}
		Dict aTexts = null;
		final InputStream assets = ResourcesManager.getInstance().getFileInAssets("MCM_U_VISUAL_ANDROID.plist");
		if (assets != null) {
			final PList plistTexts = PListUtils.parsePlist(assets);
			final Dict d = (Dict)plistTexts.getRootElement();
			for (PListObject o: d.getConfigMap().values()) {
				if (o.getType() == PListObjectType.DICT) {
					aTexts = (Dict)o;
				}
			}
		}
		
		Dict dict;
		if (iTexts != null && aTexts != null) {
			dict = PListUtils.junction(iTexts, aTexts);	
		} else if (iTexts != null) {
			dict = iTexts;
		} else if (aTexts != null) {
			dict = aTexts;
		} else {
			dict = new Dict();
		}
		
		return dict;
	}

	public static TextView setStyleToTextViewByLevel(final TextView tv, final String nid, final Level level) {
		return ResourceResolver.setStyleToTextViewByLevel(tv, nid, level, true);		
	}

	public static TextView setStyleToTextViewByLevel(final TextView tv, final String nid, final Level level, boolean fallbackToDefault) {
		final AppConfig appConfig = AppConfig.getInstance();
		
		final String fontName = appConfig.getFontValueById(nid, "fontName", fallbackToDefault, ConfigCompacter.Source.PDF, level);
		final String color = appConfig.getFontValueById(nid, "color", fallbackToDefault, ConfigCompacter.Source.PDF, level);

		final Typeface typeface = getTypeFaceByLevel(tv.getContext(), fontName, level);
		if (typeface != null) tv.setTypeface(typeface);
		
		// The length test admits only "#RRGGBB" and "#AARRGGBB" forms, so colour names are ignored
		// and leave the current text colour in place.
		if (color != null && (color.length() == 7 || color.length() == 9)) tv.setTextColor(Color.parseColor(color));
		
		return tv;
	}
	
	/**
	 * Same fall-through chain as getImageByLevel, but a miss at every level yields
	 * Typeface.DEFAULT instead of null.
	 */
	private static Typeface getTypeFaceByLevel(final Context context, final String fontName, final Level level) {
		Typeface typeface = null;
		switch (level) {
			case ISSUE:
				typeface = FontResolver.getFontInIssueByName(context, fontName);
				if (typeface != null) break;
			case PUBLICATION_TYPE:
				typeface = FontResolver.getFontInPublicationTypeByName(context, fontName);
				if (typeface != null) break;
			case GLOBAL_PAYLOAD:
				typeface = FontResolver.getFontInGlobalPayloadByName(context, fontName);
				if (typeface != null) break;
			case APPLICATION_RESOURCE:
			default:
				typeface = FontResolver.getFontInApplicationResourceByName(context, fontName);
		}
		
		if (typeface == null) {
			typeface = Typeface.DEFAULT;
		}
		
		return typeface;
	}
	
	/**
	 * Unlike the image and font lookups, each level reads only its own config file, with no
	 * fallback to broader levels.
	 */
	public static PList getConfigFileByLevel(final Context context, final Level level) {
		PList pList = null;
		switch (level) {
			case ISSUE:
				pList = ConfigResolver.getConfigInIssueByName();
				break;
			case PUBLICATION_TYPE:
				pList = ConfigResolver.getConfigInPublicationTypeByName();
				break;
			case GLOBAL_PAYLOAD:
				pList = ConfigResolver.getConfigInGlobalPayloadByName();
				break;
			case APPLICATION_RESOURCE:
			default:
				// A missing application config is only printed, leaving null as the result.
				try {
					pList = ConfigResolver.getConfigInApplicationResourceByName(context);
				} catch (final FileNotFoundException e) {
					e.printStackTrace();
				}
		}
		
		return pList;
	}

	public static InputStream getFileByLevel(final Context context, final String plistName, final String extension) throws IOException, PackageManager.NameNotFoundException {
		// The extension is joined with exactly one dot: ("config", "plist") and ("config",
		// ".plist") both give "config.plist".
		final String fileName = plistName + (extension.startsWith(".") ? extension : "." + extension);
		InputStream is = FileResolver.getFilePathInGlobalPayloadByName(fileName);
		// The raw-resource fallback is looked up by the bare name without extension.
		if (is == null) {
			is = FileResolver.getFileInputInRawResourceByName(context, plistName);
		}
		return is;
	}
}
