/*
 * HTML page item whose content is either a local file under the output folder or a URL. When its
 * view is built, the content is checked against the app config's video regex. For a local item the
 * file's text is tested; otherwise the URL string itself is tested. A match supplies a script and
 * a video flag to HtmWidgetCompat. It can also produce YouTube HTML from a template by putting a
 * video id in place of a placeholder key.
 */
package com.galdaro.visor.xml.objects;

import android.content.Context;

import com.galdaro.mas.android.library.utils.IOUtils;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.ResourceNotFoundException;
import com.galdaro.visor.views.pageitems.htmwidget.HtmWidgetCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Htmwidget extends PageItem {
	private static final long serialVersionUID = 198759405013911752L;
	/**
	 * The template file name is built from these two constants joined by a dot.
	 */
	private static final String YOUTUBE_HTML_FILE_NAME = "youtubeVideo";
	private static final String YOUTUBE_HTML_FILE_EXTENSION = "html";
	/**
	 * Replaced literally, at every occurrence, by the video id in getYouTubeHtml.
	 */
	private static final String YOUTUBE_REPLACE_KEY = "${youTubeVideoId}";

	private Integer id;
	private boolean local;
	private String url;
	private boolean transparent;

	/**
	 * Items start as remote and not transparent.
	 */
	public Htmwidget() {
		setLocal(false);
		setTransparent(false);
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public Integer getId() {
		return (id == null) ? 0 : id;
	}

	public boolean getLocal() {
		return local;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isTransparent() {
		return transparent;
	}

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

	@Override
	public PageItemView<?> getItemView(Context pContext, ViewPagerPage.ParentInfo parentInfo,	IndexPath t_indexPath) {
		AppConfig.VideoRegex videoRegex = isVideo();
		if (videoRegex != null) {
			// A match passes its script and video flag; with no match the view gets no script and
			// is not treated as video.
			return HtmWidgetCompat.newInstance(this, parentInfo,videoRegex.getJavascript(), videoRegex.isVideo());
		} else {
			return HtmWidgetCompat.newInstance(this, parentInfo, null, false);
		}
	}

	/**
	 * Returns the config's match for this item, which the caller treats as absent when null.
	 */
	private AppConfig.VideoRegex isVideo() {
		AppConfig.VideoRegex videoRegex;
		if (local) {
			String filePath = VisorApp.getContext().getFullPathOutputFolder() + getUrl();
			File f = new File(filePath);
			// A missing local file, or one that cannot be opened, throws
			// ResourceNotFoundException, so building the view fails instead of falling back to a
			// plain widget.
			if (f.exists()) {
				String stringToSearchVideoTag = null;
				FileInputStream in;
				try {
					in = new FileInputStream(f);
					stringToSearchVideoTag = IOUtils.streamToString(in);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					throw new ResourceNotFoundException("HtmlWidget - isVideo() - File couldn't be open.");
				}

				videoRegex = VisorApp.getInstance().config
						.videoRegex(stringToSearchVideoTag);
			} else {
				throw new ResourceNotFoundException("HtmlWidget - isVideo() - File not found.");
			}
		} else {
			// For remote items only the URL text is matched; nothing is fetched.
			videoRegex = VisorApp.getInstance().config.videoRegex(url);
		}

		return videoRegex;
	}

	@Override
	public String toString() {
		// Also prints the inherited region and icon/playback fields.
		return "HtmlWidget [id=" + id + ", local=" + local + ", url=" + url
				+ ", transparent=" + transparent + ", region=" + region
				+ ", showIcon=" + showIcon + ", autoplay=" + autoplay
				+ ", startafter=" + startafter + ", iconpos=" + iconpos + "]";
	}

	/**
	 * Looks for the template in the global payload first and falls back to the app's assets.
	 * Assets open throws IOException when the file is absent, and that is caught, so the method
	 * returns null on any read failure.
	 */
	public String getYouTubeHtml(Context ctx,String idYouTubeVideo){
		InputStream inputStream = null;
		try {
			inputStream = ResourcesManager.getInstance().getFileInAssetsFromGlobalpayload(YOUTUBE_HTML_FILE_NAME+ "." + YOUTUBE_HTML_FILE_EXTENSION);
			if (inputStream == null)
				inputStream = ctx.getAssets().open(YOUTUBE_HTML_FILE_NAME+ "." + YOUTUBE_HTML_FILE_EXTENSION);
			
			if (inputStream != null){
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder sb = new StringBuilder();
			String line = null;
			// readLine strips line endings, so each line is re-terminated with '\n' and the result
			// ends with a newline.
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
			String html = sb.toString();
			html = html.replace(YOUTUBE_REPLACE_KEY, idYouTubeVideo);
			return html;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed in every path, including after the early return.
			if (inputStream != null)
				IOUtils.silentClose(inputStream);
		}
		return null;
	}

	@Override
	public String getIconName() {
		return null;
	}
	
	@Override
	public boolean hasView() {
		return true;
	}
}
