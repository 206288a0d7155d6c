/*
 * Turns a notification's URL into an Intent. It either opens the main screen with the URL as data,
 * or opens the matching stored article through the splash screen. The detail path needs the
 * article and its channel already in the local database. If no article matches, callers get null
 * and must choose another screen, for example through createMainIntent.
 */
package com.galdaro.visor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galdaro.rsslibrary.classes.Article;
import com.galdaro.rsslibrary.classes.Channel;
import com.galdaro.rsslibrary.classes.dao.ArticleDAO;
import com.galdaro.rsslibrary.classes.dao.ChannelDBDAO;
import com.galdaro.visor.activities.SplashActivity;
import com.galdaro.visor.activities.ViewerPlusActivity;

public class NotificationHandlerManager {
	private final static String LOG_TAG = "NotificationHandlerManager";

	public final static String NOTIFICATION_URL = "notificationUrl";

	public final static String QUERY_PARAMETER_CAMPAIGN = "pk_campaign";

	public final static String QUERY_PARAMETER_KWD = "pk_kwd";

	/**
	 * SINGLE_TOP with CLEAR_TOP reuses a ViewerPlusActivity already in the task and closes the
	 * activities above it, instead of stacking a new copy.
	 */
	public static Intent createMainIntent(final Context activity, final String notificationUrl) {
		// A notification without a URL just opens the main screen.
		return new Intent(activity, ViewerPlusActivity.class).setData(notificationUrl == null ? null : Uri.parse(notificationUrl)).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	public static Intent createNewsDetailIntent(final Activity activity, String notificationUrl) {
		//- Filtramos la url
		String filteredUrl = notificationUrl;
		if (notificationUrl != null && !notificationUrl.isEmpty()) {
			Uri uri = Uri.parse(notificationUrl);

			String scheme = uri.getScheme();
			// The authority keeps the port, which is part of the article's link.
			String host = uri.getAuthority();
			String path = uri.getPath();

			filteredUrl = scheme.concat("://").concat(host).concat(path);
		}

		//- Buscamos el id del articulo
		ArticleDAO articleDAO = new ArticleDAO();
		Article article = articleDAO.findByUrl(activity.getContentResolver(), filteredUrl);
		if (article == null) {
			return null;
		}
		int index = 0;
		// The detail screen takes an array of ids; here it holds only this one article, opened at
		// position 0.
		final int[] articleIds = new int[1];
		articleIds[index++] = article.getId();

		//- Buscamos el canal
		ChannelDBDAO channelDAO = new ChannelDBDAO(activity.getContentResolver());
		Channel channel = channelDAO.findById(article.getChannelId());

		// The unfiltered URL is passed on, so the receiver still sees the original query
		// parameters.
		return new Intent(activity, SplashActivity.class).putExtra("Notificacion", true).putExtra("itemsID", articleIds)
				.putExtra("position", 0).putExtra("channelName", channel.getName())
				.putExtra("channelProperties", channel.getChannelProperties()).putExtra(NOTIFICATION_URL, notificationUrl);
	}
}
