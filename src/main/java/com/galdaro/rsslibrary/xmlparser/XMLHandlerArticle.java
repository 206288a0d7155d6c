/*
 * Parses the RSS feed of one channel with SAX, builds an Article for each item element and queues
 * content-provider inserts and updates that are applied in a single batch when the document ends.
 * startDocument moves the channel's stored articles to the end of the order, reads date and
 * subtitle settings from the channel properties JSON and loads the stored articles keyed by
 * articleId. characters collects text into mBuilder, startElement opens per-item state (article,
 * multimedia, categories) and endElement copies the text into fields. At each item end, endElement
 * decides between update, insert or skip. endDocument applies the batch and then stamps the
 * channel's lastSync; getNewElements reports how many articles were inserted.
 */
package com.galdaro.rsslibrary.xmlparser;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.galdaro.rsslibrary.RSSLibraryManager;
import com.galdaro.rsslibrary.classes.Article;
import com.galdaro.rsslibrary.classes.Channel;
import com.galdaro.rsslibrary.classes.Multimedia;
import com.galdaro.rsslibrary.classes.NewsCategory;
import com.galdaro.rsslibrary.classes.dao.ArticleDAO;
import com.galdaro.rsslibrary.database.DBContentProvider;
import com.galdaro.rsslibrary.database.DBContract;
import com.galdaro.rsslibrary.utils.HtmlUtils;
import com.galdaro.rsslibrary.utils.StringUtils;
import com.galdaro.rsslibrary.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Clase que se encarga de parsear los items del RSS de un canal y guardarlos en la BBDD
 */

public class XMLHandlerArticle extends DefaultHandler {

	private static final String LOG_TAG = XMLHandlerArticle.class.getSimpleName();
	private static final String MEDIUM_KEY = "medium";
	private static final String IMAGE_KEY = "image";
	private static final String VIDEO_KEY = "video";
	private static final String AUDIO_KEY = "audio";
	private static final String TYPE_KEY = "type";
	private static final String URL_KEY = "url";
	/**
	 * URLs of the current item's video media, including media:player; only their count matters, to
	 * pick the content type, and the list is cleared at each item end.
	 */
	private ArrayList<String> mVideosArrayList;
	/**
	 * URLs of the current item's image media, counted with mVideosArrayList to pick the content
	 * type, and cleared at each item end.
	 */
	private ArrayList<String> mImagesArrayList;

	/**
	 * Articles already stored for this channel, keyed by articleId; a hit on the key turns the
	 * item into an update instead of an insert.
	 */
	private HashMap<Integer, Article> mCurrentArticles;
	private HashMap<String, String> mParameters;
	private Context mContext;
	/**
	 * Raw description and content:encoded HTML of the current item with img tags removed; stored
	 * as the article's xml and emptied at each item end.
	 */
	private StringBuilder mXMLBuilder;
	private Article mCurrentArticle;
	private Channel mChannel;
	private String mChannelLink;
	/**
	 * Minimum pubDate in milliseconds for a new item to be inserted; stored articles are updated
	 * whatever their date.
	 */
	private long mTimeThreshold;
	/**
	 * Text of the element being read; it is emptied at the start of a channel link or item and
	 * after every end tag once an item has started.
	 */
	private StringBuilder mBuilder;
	/**
	 * Operations collected over the whole document and applied together in endDocument, so nothing
	 * is written before the parse finishes.
	 */
	private ArrayList<ContentProviderOperation> mItemBatch;
	/**
	 * True between an item's start and end tags; it tells the channel's link element apart from an
	 * item's link.
	 */
	private boolean inItem = false;
	private Multimedia mCurrentMultimedia;
	private ArrayList<Multimedia> mMultimediaArray;
	private ArrayList<NewsCategory> mNewsCategoryArray;
	/**
	 * Number of articles queued for insertion; updates are not counted.
	 */
	private int mNewElements = 0;
	/**
	 * One-based position of the item in the feed, used as its orderNum, so the first item gets 1.
	 */
	private int counter = 0;
	/**
	 * Parses pubDate text with English day and month names, whatever the device locale.
	 */
	private SimpleDateFormat mSimpleDateFormatter;
	/**
	 * Only created when the subtitle tag is pubDate; formats the parsed date into the article's
	 * frontLabel.
	 */
	private SimpleDateFormat mSubtitleDateFormatter;
	private JSONObject mChannelPropertiesJSON;
	/**
	 * Name of the element whose text becomes frontLabel; while empty, the description also becomes
	 * frontSubTitle.
	 */
	private String mListSubtitleTag = "";
	private JSONObject mChannelJSONUpdate = new JSONObject();
	private String mListDateFormat;

	/**
	 * The context and parameters come from the RSSLibraryManager singleton. timeThreshold is
	 * compared with pubDate in milliseconds.
	 */
	XMLHandlerArticle(long timeThreshold, Channel channel) {
		mChannel = channel;
		mTimeThreshold = timeThreshold;
		mContext = RSSLibraryManager.getInstance().getContext();
		mParameters = RSSLibraryManager.getInstance().getParameters();
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		// Runs before any new row is queued. Stored articles that are missing from this feed keep
		// orderNum MAX_VALUE, so they sort after the items that are numbered again by their feed
		// position.
		updateArticleOrderNum();

		mSimpleDateFormatter = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
		try {
			// The properties must hold list_subtitle with both tag and list_date_format. A missing
			// key lands in the catch, which keeps any tag already read and falls back to the
			// default pattern.
			mChannelPropertiesJSON = new JSONObject(mChannel.getChannelProperties());
			JSONObject jsonObject = mChannelPropertiesJSON.getJSONObject("list_subtitle");
			mListSubtitleTag = jsonObject.getString("tag");
			mListDateFormat = jsonObject.getString("list_date_format");
		} catch (JSONException e) {
			e.printStackTrace();
			mListDateFormat = "E, d MMM yyyy HH:mm:ss Z";
		}
		// The list_date_format parameter wins over the channel's format. For example, channel
		// "dd/MM" with an empty parameter gives "dd/MM". If both are empty, the RFC 822 style
		// default is used with the device locale.
		if ("pubDate".equals(mListSubtitleTag)) {
			String pubDateFormat = mParameters.get("list_date_format");
			if (mListDateFormat.isEmpty() && pubDateFormat.isEmpty()) {
				mSubtitleDateFormatter = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss Z", Locale.getDefault());
			} else if (!pubDateFormat.isEmpty()) {
				mSubtitleDateFormatter = new SimpleDateFormat(pubDateFormat, Locale.getDefault());
			} else {
				mSubtitleDateFormatter = new SimpleDateFormat(mListDateFormat, Locale.getDefault());
			}
		}

		mItemBatch = new ArrayList<>();
		mBuilder = new StringBuilder();
		mXMLBuilder = new StringBuilder();
		// Stored articles are read once per parse, so several items with the same articleId in one
		// feed all become updates of the same stored row.
		Article[] articleArray = new ArticleDAO().findByChannelId(mContext.getContentResolver(), mChannel.getId());
		mCurrentArticles = new HashMap<>();
		mImagesArrayList = new ArrayList<>();
		mVideosArrayList = new ArrayList<>();
		for (Article article : articleArray) {
			mCurrentArticles.put(article.getArticleId(), article);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// Aplicamos la lista de inserciones/actualizaciones
		try {
			// The batch is applied once, and lastSync is only written if it succeeds.
			mContext.getContentResolver().applyBatch(DBContentProvider.CONTENT_AUTHORITY, mItemBatch);
			updateChannelSyncDate();
		} catch (RemoteException | OperationApplicationException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "Error en el XML: " + e.getMessage());
		}
	}

	/**
	 * Sets orderNum to MAX_VALUE for every article of the channel whose orderNum is still below
	 * it.
	 */
	private void updateArticleOrderNum() {
		// Mandamos al final el orden de los articulos del canal que hay en la bbdd
		ContentValues values = new ContentValues();
		values.put("orderNum", Integer.MAX_VALUE);
		mContext.getContentResolver().update(DBContract.ArticleEntry.CONTENT_URI, values,
				"channelId=? AND orderNum < '" + Integer.MAX_VALUE + "'",
				new String[] {String.valueOf(mChannel.getId())});
	}

	/**
	 * Records the sync time as current epoch milliseconds on the channel row.
	 */
	private void updateChannelSyncDate() {
		// Guardamos la fecha de la ultima sincronizacion del canal
		ContentValues values = new ContentValues();
		values.put("lastSync", System.currentTimeMillis());
		mContext.getContentResolver().update(DBContract.ChannelEntry.CONTENT_URI, values,
				"_id=?", new String[] {String.valueOf(mChannel.getId())});
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// SAX can deliver one element's text in several chunks, so the chunks are appended and the
		// buffer is cleared at element boundaries instead.
		mBuilder.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Outside an item, a link start only clears the buffer; endElement reads it as the channel
		// link.
		if (!inItem && qName.equalsIgnoreCase("link")) {
			mBuilder.setLength(0);
		} else if (qName.equalsIgnoreCase("item")) {
			// Per-item multimedia and category state is reset here, so nothing leaks between
			// items. counter then gives this item its feed position.
			inItem = true;
			mCurrentArticle = new Article();
			mMultimediaArray = null;
			mCurrentMultimedia = null;
			mNewsCategoryArray = null;
			mBuilder.setLength(0);
			counter++;
			mCurrentArticle.setOrderNum(counter);
		} else if (inItem && qName.equalsIgnoreCase("enclosure")) {
			// When medium is missing, it is taken from the MIME prefix. For example, type
			// "image/jpeg" gives "image" and an image resource, while "application/pdf" gives
			// "application", which falls to -1.
			if (mMultimediaArray == null) mMultimediaArray = new ArrayList<>();
			mCurrentMultimedia = new Multimedia();
			mCurrentMultimedia.setUrl(attributes.getValue(URL_KEY));
			String attrType = attributes.getValue(TYPE_KEY);
			mCurrentMultimedia.setMimeType(attrType);
			String medium = attributes.getValue(MEDIUM_KEY);
			if (medium == null || medium.isEmpty()) {
				// Si no viene con el attributo medium, lo sacamos de atributo type
				medium = attrType != null && attrType.contains("/") ? attrType.substring(0, attrType.indexOf("/")) : "";
			}

			switch (medium) {
				case IMAGE_KEY:
					mCurrentMultimedia.setResourceType(Multimedia.MEDIA_TYPE_IMAGE);
					break;
				case VIDEO_KEY:
					mCurrentMultimedia.setResourceType(Multimedia.MEDIA_TYPE_VIDEO);
					break;
				case AUDIO_KEY:
					mCurrentMultimedia.setResourceType(Multimedia.MEDIA_TYPE_AUDIO);
					break;
				default:
					mCurrentMultimedia.setResourceType(-1);
					break;
			}

			// Forzamos el setup de que image_url del articulo sea el media:content del type=image o el mediathumbnail
			if (attrType != null && attrType.startsWith(IMAGE_KEY)) {
				String imageUrl = attributes.getValue(URL_KEY);
				if (!TextUtils.isEmpty(imageUrl) && (mCurrentArticle.getImage() == null || mCurrentArticle.getImage().isEmpty())) {
					mCurrentArticle.setImage(escapeURL(imageUrl));
				}
			}

			// Guardamos la info para aplicar el content type mas adelante
			switch (mCurrentMultimedia.getResourceType()) {
				case Multimedia.MEDIA_TYPE_IMAGE:
					mImagesArrayList.add(mCurrentMultimedia.getUrl());
					break;
				case Multimedia.MEDIA_TYPE_VIDEO:
					mVideosArrayList.add(mCurrentMultimedia.getUrl());
					break;
			}
		} else if (inItem && qName.equalsIgnoreCase("media:content")) {
			// Without a url the element is abandoned: the new Multimedia has a null URL, so the
			// end tag does not add it.
			if (mMultimediaArray == null) mMultimediaArray = new ArrayList<>();
			mCurrentMultimedia = new Multimedia();
			String url = attributes.getValue(URL_KEY);
			if (url == null) return;
			mCurrentMultimedia.setUrl(url);
			String type = attributes.getValue(TYPE_KEY);
			String medium = attributes.getValue(MEDIUM_KEY);
			if (medium == null) medium = "";

			mCurrentMultimedia.setMimeType(type);
			switch (medium) {
				case IMAGE_KEY:
					mCurrentMultimedia.setResourceType(Multimedia.MEDIA_TYPE_IMAGE);
					break;
				case VIDEO_KEY:
					mCurrentMultimedia.setResourceType(Multimedia.MEDIA_TYPE_VIDEO);
					break;
				case AUDIO_KEY:
					mCurrentMultimedia.setResourceType(Multimedia.MEDIA_TYPE_AUDIO);
					break;
				default:
					mCurrentMultimedia.setResourceType(-1);
					break;
			}

			// Neither medium nor type given, so the element is ignored.
			if (mCurrentMultimedia.getResourceType() == -1 && mCurrentMultimedia.getMimeType() == null) {
				return;
			}

			// Si no se encuentra medium pero sí mimetype, buscamos los tipos en el mime
			if (mCurrentMultimedia.getResourceType() == -1) {
				// For example, with no medium and type "video/mp4", the prefix "video" makes it a
				// video. A type without a slash returns early, but the URL is already set, so the
				// end tag still stores it with resource type -1.
				if (mCurrentMultimedia.getMimeType().contains("/")) {
					String mimeTypeWithoutLeft = mCurrentMultimedia.getMimeType().split("/")[0];
					switch (mimeTypeWithoutLeft) {
						case IMAGE_KEY:
							mCurrentMultimedia.setResourceType(Multimedia.MEDIA_TYPE_IMAGE);
							break;
						case VIDEO_KEY:
							mCurrentMultimedia.setResourceType(Multimedia.MEDIA_TYPE_VIDEO);
							break;
						case AUDIO_KEY:
							mCurrentMultimedia.setResourceType(Multimedia.MEDIA_TYPE_AUDIO);
							break;
						default:
							break;
					}
				} else {
					return;
				}
			} else if (mCurrentMultimedia.getMimeType() == null) {
				// A known medium without a type gets the bare word as its MIME type, for example
				// "image".
				switch (mCurrentMultimedia.getResourceType()) {
					case Multimedia.MEDIA_TYPE_IMAGE:
						mCurrentMultimedia.setMimeType(IMAGE_KEY);
						break;
					case Multimedia.MEDIA_TYPE_VIDEO:
						mCurrentMultimedia.setMimeType(VIDEO_KEY);
						break;
					case Multimedia.MEDIA_TYPE_AUDIO:
						mCurrentMultimedia.setMimeType(AUDIO_KEY);
						break;
					default:
						mCurrentMultimedia.setMimeType(null);
						break;
				}
			}

			// Forzamos el setup de que image_url del articulo sea el media:content del type=image o el mediathumbnail
			if (mCurrentMultimedia.getResourceType() == Multimedia.MEDIA_TYPE_IMAGE) {
				String imageUrl = attributes.getValue(URL_KEY);
				if (!TextUtils.isEmpty(imageUrl) && (mCurrentArticle.getImage() == null || mCurrentArticle.getImage().isEmpty())) {
					mCurrentArticle.setImage(escapeURL(imageUrl));
				}
			}

			// Guardamos la info para aplicar el content type mas adelante
			switch (mCurrentMultimedia.getResourceType()) {
				case Multimedia.MEDIA_TYPE_IMAGE:
					mImagesArrayList.add(mCurrentMultimedia.getUrl());
					break;
				case Multimedia.MEDIA_TYPE_VIDEO:
					mVideosArrayList.add(mCurrentMultimedia.getUrl());
					break;
			}
		} else if (inItem && qName.equalsIgnoreCase("media:player")) {
			// Reuses the Multimedia opened by the preceding media:content or enclosure, or a new one
			// when the item has none, and turns it into a video.
			if (mCurrentMultimedia == null) mCurrentMultimedia = new Multimedia();
			mCurrentMultimedia.setResourceType(Multimedia.MEDIA_TYPE_VIDEO);
			mCurrentMultimedia.setMimeType(VIDEO_KEY);
			mCurrentMultimedia.setUrl(attributes.getValue(URL_KEY));

			mVideosArrayList.add(mCurrentMultimedia.getUrl());
		} else if (inItem && qName.equalsIgnoreCase("media:thumbnail")) {
			// A thumbnail overwrites any image already set, and its URL is stored without
			// escapeURL.
			mCurrentArticle.setImage(attributes.getValue(URL_KEY));
		} else if (inItem && qName.equalsIgnoreCase("category") && mNewsCategoryArray == null) {
			mNewsCategoryArray = new ArrayList<>();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// The channel link is captured when a link ends outside an item, and it becomes the
		// fallback for items without a link.
		if (!inItem && qName.equalsIgnoreCase("link")) {
			mChannelLink = mBuilder.toString();
		}
		// Nothing below runs before the first item starts, so until then the buffer is only
		// cleared at a channel link start.
		if (mCurrentArticle != null) {
			// Si el xml viene sin link, se pone el del canal por defecto
			if (mCurrentArticle.getLink() == null ||  mCurrentArticle.getLink().isEmpty()) {
				mCurrentArticle.setLink(mChannelLink);
			}
			// Aplicamos el tipo de contenido a los artículos
			Article.MEDIA_TYPE finalContentType = Article.MEDIA_TYPE.NONE;
			if (mVideosArrayList.isEmpty()) {
				if (mImagesArrayList.size() == 1) {
					finalContentType = Article.MEDIA_TYPE.IMAGE_SINGLE;
				} else if (mImagesArrayList.size() > 1){
					finalContentType = Article.MEDIA_TYPE.IMAGE_GALLERY;
				}
			} else {
				if (mImagesArrayList.isEmpty()) {
					if (mVideosArrayList.size() == 1) {
						finalContentType = Article.MEDIA_TYPE.VIDEO_SINGLE;
					} else if (mVideosArrayList.size() > 1){
						finalContentType = Article.MEDIA_TYPE.VIDEO_GALLERY;
					}
				} else {
					finalContentType = Article.MEDIA_TYPE.MIXED;
				}
			}
			mCurrentArticle.setContentType(finalContentType.ordinal());

			mCurrentArticle.setOrderNum(counter);

			if (qName.equalsIgnoreCase("title")) {
				// Whitespace-only text yields an empty title; otherwise the text is trimmed and
				// stripped of HTML.
				if (!mBuilder.toString().isEmpty() && (mBuilder.toString().trim().length() > 0)) {
					mCurrentArticle.setTitle(StringUtils.removeInitialAndFinalSpaces(mBuilder.toString()));
					mCurrentArticle.setTitle(HtmlUtils.removeHTMLFromString(mCurrentArticle.getTitle()));
				} else {
					mCurrentArticle.setTitle("");
				}
			} else if (qName.equalsIgnoreCase("frontTitle")) {
				if (!mBuilder.toString().isEmpty() && mBuilder.toString().trim().length() > 0) {
					String title = HtmlUtils.removeHTMLFromString(StringUtils.removeInitialAndFinalSpaces(mBuilder.toString()));
					mCurrentArticle.setFrontTitle(title);
				} else {
					// An empty frontTitle falls back to the title read so far, so this depends on
					// title coming first in the item.
					mCurrentArticle.setFrontTitle(mCurrentArticle.getTitle());
				}
			} else if (qName.equalsIgnoreCase("guid")) {
				// Only the first guid counts; it forms the articleId at item end.
				if (mCurrentArticle.getGuid() == null) {
					mCurrentArticle.setGuid(StringUtils.removeInitialAndFinalSpaces(mBuilder.toString()));
				}
			} else if (qName.equalsIgnoreCase("link")) {
				// The item's own link replaces the channel link set as its default.
				mCurrentArticle.setLink(StringEscapeUtils.unescapeHtml4(StringUtils.removeInitialAndFinalSpaces(mBuilder.toString())));
			} else if (qName.equalsIgnoreCase("description")) {
				// img tags are removed from the raw HTML, which is kept in mXMLBuilder; the body
				// gets the plain text.
				String temp = StringUtils.removeInitialSpaces(mBuilder.toString()).replaceAll("<img[^>]+>", "");
				mXMLBuilder.append(temp);
				mCurrentArticle.setBody(StringUtils.removeInitialSpaces(HtmlUtils.removeHTMLFromString(temp)));

				// Guardamos listSubtitle
				if (mListSubtitleTag.isEmpty()) {
					mCurrentArticle.setFrontSubTitle(mCurrentArticle.getBody());
				}
			} else if (qName.equalsIgnoreCase("frontSubTitle")) {
				if (!mBuilder.toString().isEmpty() && (mBuilder.toString().trim().length() > 0)) {
					String frontSubTitle = HtmlUtils.removeHTMLFromString(StringUtils
							.removeInitialAndFinalSpaces(mBuilder.toString()));
					mCurrentArticle.setFrontSubTitle(frontSubTitle);
				} else {
					mCurrentArticle.setFrontSubTitle(mCurrentArticle.getBody());
				}
			} else if (qName.equalsIgnoreCase("content:encoded")) {
				String temp = StringUtils.removeInitialSpaces(mBuilder.toString());

				// Si el image_url está a null, buscamos una imagen en este tag
				if (mCurrentArticle.getImage() == null) {
					String imageUrl = HtmlUtils.extractImage(temp);
					if (!TextUtils.isEmpty(imageUrl)) {
						mCurrentArticle.setImage(escapeURL(imageUrl));
					}
				}

				// Guardamos el contenido sin imagenes ni HTML
				temp = temp.replaceAll("<img[^>]+>", "");
				mXMLBuilder.append(temp);
				mCurrentArticle.setContentEncoded(StringUtils.removeInitialSpaces(HtmlUtils.removeHTMLFromString(temp)));
			} else if (qName.equalsIgnoreCase("pubDate")) {
				// Empty text, or a parse that throws, uses the current time as pubDate.
				String temp = StringUtils.removeInitialSpaces(mBuilder.toString());
				if (!temp.isEmpty()) {
					try {
						mCurrentArticle.setPubDate(Utils.parseDateWithDefaultValue(temp, 0L, mSimpleDateFormatter));
					} catch (Exception e) {
						mCurrentArticle.setPubDate(System.currentTimeMillis());
					}
				} else {
					mCurrentArticle.setPubDate(System.currentTimeMillis());
				}
			} else if (qName.equalsIgnoreCase("author")) {
				String temp = HtmlUtils.removeHTMLFromString(mBuilder.toString());
				temp = StringUtils.removeInitialSpaces(temp);
				temp = StringUtils.removeFinalSpaces(temp);
				mCurrentArticle.setAuthor(temp);
			} else if (qName.equalsIgnoreCase("dc:creator")) {
				// dc:creator only fills the author when no author element was seen before it.
				if (mCurrentArticle.getAuthor() == null || mCurrentArticle.getAuthor().isEmpty()) {
					String temp = HtmlUtils.removeHTMLFromString(mBuilder.toString());
					temp = StringUtils.removeInitialSpaces(temp);
					temp = StringUtils.removeFinalSpaces(temp);
					mCurrentArticle.setAuthor(temp);
				}
			} else if (qName.equalsIgnoreCase("media:content")
					|| qName.equalsIgnoreCase("enclosure")) {
				// Multimedia joins the item's list only at its end tag and only with a URL, so
				// media:content without a url is dropped.
				if (mCurrentMultimedia != null && mCurrentMultimedia.getUrl() != null) mMultimediaArray.add(mCurrentMultimedia);
			} else if (qName.equalsIgnoreCase("media:title")) {
				// media:title names the most recent multimedia of the item.
				if (mCurrentMultimedia != null) mCurrentMultimedia.setTitle(mBuilder.toString());
			} else if (inItem && qName.equalsIgnoreCase("category")) {
				NewsCategory newsCategory = new NewsCategory();
				newsCategory.setKeyword(StringUtils.removeInitialAndFinalSpaces(mBuilder.toString()));
				mNewsCategoryArray.add(newsCategory);
			} else if (qName.equalsIgnoreCase("item")) {
				// A null body falls back to contentEncoded or to "", and an empty body falls back
				// to contentEncoded when there is one.
				if (mCurrentArticle.getBody() == null) {
					if (mCurrentArticle.getContentEncoded() != null) {
						mCurrentArticle.setBody(mCurrentArticle.getContentEncoded());
					} else {
						mCurrentArticle.setBody("");
					}
				} else if (mCurrentArticle.getBody().isEmpty() && mCurrentArticle.getContentEncoded() != null) {
					mCurrentArticle.setBody(mCurrentArticle.getContentEncoded());
				}
				// Si la noticia es valida la guardamos, sino la ignoramos
				if (mCurrentArticle.isValid()) {
					// Si no hay frontTitle se lo pone el título
					String frontTitle = mCurrentArticle.getFrontTitle();
					if (frontTitle == null || frontTitle.isEmpty()) {
						mCurrentArticle.setFrontTitle(mCurrentArticle.getTitle());
					}

					// Si no hay frontSubTitle se lo pone el body
					String subtitle = mCurrentArticle.getFrontSubTitle();
					if (subtitle == null || subtitle.isEmpty()) {
						mCurrentArticle.setFrontSubTitle(mCurrentArticle.getBody());
					}

					mCurrentArticle.setChannel(mChannel.getId());
					mCurrentArticle.setXml(mXMLBuilder.toString());
					// The id hashes the channel id concatenated with the guid. For example,
					// channel 7 and guid "abc" hash "7abc", while a null guid hashes "7null". The
					// same guid in the same channel therefore always maps to the same stored
					// article.
					mCurrentArticle.setArticleId((mCurrentArticle.getChannel() + mCurrentArticle.getGuid()).hashCode());
					mCurrentArticle.setImage(mCurrentArticle.getImage() != null ? mCurrentArticle.getImage() : "");

					// Sin imagen: usamos la miniatura del primer video de YouTube
					if ((mCurrentArticle.getImage() == null || mCurrentArticle.getImage().isEmpty()) && mMultimediaArray != null) {
						String thumbUrl = mParameters.get("thumbnailPattern");
						for (Multimedia media : mMultimediaArray) {
							String videoThumbnail = getYoutubeId(media.getUrl());
							if (videoThumbnail != null) {
								mCurrentArticle.setImage(thumbUrl.replaceAll("\\[videoId\\]", videoThumbnail));
								break;
							}
						}
					}

					// Builds the lower-cased, accent-free search text from author, title and body.
					mCurrentArticle.setSearchField(getNormalizedString(mCurrentArticle.getAuthor(),
							mCurrentArticle.getTitle(), mCurrentArticle.getBody()));

					// Update path: the favorite and read flags are copied from the stored row so
					// the overwrite keeps them. Multimedia and categories are not queued again.
					if (mCurrentArticles.containsKey(mCurrentArticle.getArticleId())) {
						ContentProviderOperation.Builder builder = ContentProviderOperation
								.newUpdate(DBContract.ArticleEntry
										.buildArticleUri(String.valueOf(mCurrentArticles
												.get(mCurrentArticle.getArticleId()).getId())));
						// Mantenemos favorito y leído
						mCurrentArticle.setFavorite(mCurrentArticles.get(mCurrentArticle.getArticleId())
								.isFavorite());
						mCurrentArticle.setRead(mCurrentArticles.get(mCurrentArticle.getArticleId())
								.isRead());
						// Llenamos el builder con la noticia actualizada
						fillOperationWithNewsItem(builder, mCurrentArticle);
						mItemBatch.add(builder.build());
					} else if (mCurrentArticle.getPubDate() >= mTimeThreshold) {
						ContentProviderOperation.Builder builder = ContentProviderOperation
								.newInsert(DBContract.ArticleEntry.CONTENT_URI);
						fillOperationWithNewsItem(builder, mCurrentArticle);
						mItemBatch.add(builder.build());

						if (mMultimediaArray != null) {
							for (Multimedia multimedia : mMultimediaArray) {
								// The multimedia id hashes channel id, guid and URL, so the same
								// URL in another article gets another id.
								multimedia.setId((mCurrentArticle.getChannel()
										+ mCurrentArticle.getGuid() + multimedia.getUrl())
										.hashCode());
								multimedia.setArticleId(mCurrentArticle.getArticleId());
								ContentProviderOperation.Builder builder1 = ContentProviderOperation
										.newInsert(DBContract.MultimediaEntry.CONTENT_URI);
								fillOperationWithMultimedia(builder1, multimedia);
								mItemBatch.add(builder1.build());
							}
						}

						if (mNewsCategoryArray != null) {
							for (NewsCategory category : mNewsCategoryArray) {
								// The category id is the keyword's hash, so the same keyword in
								// different items yields the same category id.
								category.setId(category.getKeyword().hashCode());
								ContentProviderOperation.Builder builder1 = ContentProviderOperation
										.newInsert(DBContract.NewsCategoryEntry.CONTENT_URI);
								fillOperationWithNewsCategory(builder1, category);
								mItemBatch.add(builder1.build());

								ContentProviderOperation.Builder builder2 = ContentProviderOperation
										.newInsert(DBContract.CategoryArticlesEntry.CONTENT_URI);
								fillOperationWithCategoryArticle(builder2, category, mCurrentArticle);
								mItemBatch.add(builder2.build());
							}
						}

						mNewElements++;
					}
				}
				// The per-item buffers and lists are reset here. Cleared lists keep one item's
				// media from changing the next item's content type.
				mXMLBuilder.setLength(0);
				inItem = false;

				/*
				Al terminar el item vaciamos los arrays de multimedia ya que si no,
				se quedarán los datos de video/imagen anteriores.
				 */
				mImagesArrayList.clear();
				mVideosArrayList.clear();
			}

			// This compares localName, while the checks above use qName. A pubDate label is parsed
			// with the feed formatter, falling back to the current time, and then reformatted with
			// mSubtitleDateFormatter; any other tag gives its text without HTML, trimmed.
			if (localName.equalsIgnoreCase(mListSubtitleTag) && mCurrentArticle != null) {
				if ("pubDate".equals(mListSubtitleTag)) {
					String pubDateString;
					try {
						pubDateString = StringUtils.removeInitialAndFinalSpaces(mBuilder.toString());
					} catch (Exception e) {
						e.printStackTrace();
						pubDateString = String.valueOf(System.currentTimeMillis());
					}
					long date = Utils.parseDateWithDefaultValue(pubDateString, System.currentTimeMillis(),
							mSimpleDateFormatter);
					Date d = new Date(date);
					mCurrentArticle.setFrontLabel(mSubtitleDateFormatter.format(d));
				} else {
					mCurrentArticle.setFrontLabel(HtmlUtils.removeHTMLFromString(mBuilder.toString()).trim());
				}
			}

			// Emptying the buffer after each end tag keeps the text of one element out of the
			// next.
			mBuilder.setLength(0);
		}
	}

	/**
	 * Strips accents, lower-cases and joins the non-null fields with "*#*#*". For example,
	 * ("José", null, "Día") gives "jose*#*#*dia", and all-null input gives "".
	 */
	private String getNormalizedString(String... searchField) {
		StringBuilder result = new StringBuilder();
		if (searchField.length > 0) {
			String merge;
			for (String field: searchField) {
				if (field != null) {
					merge= org.apache.commons.lang3.StringUtils.stripAccents(field).toLowerCase();
					if (result.length() == 0) {
						result.append(merge);
					} else {
						result.append("*#*#*").append(merge);
					}
				}
			}
		}

		return result.toString();
	}

	/**
	 * Decodes the path and query, then lets the multi-argument URI constructor encode them again.
	 * For example, path "/a%20b.jpg" decodes to "/a b.jpg" and comes back as "/a%20b.jpg", so an
	 * already encoded URL is not encoded twice. A malformed URL yields null.
	 */
	private String escapeURL(String imageUrl){
		URL url = null;
		String finalUrl = null;
		try {
			url = new URL(imageUrl);
			URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), decodeString(url.getPath()), decodeString(url.getQuery()), url.getRef());
            /*
	        Decodificamos la ruta y la query de la url y volvemos a crear un objeto URI con cada parte,
	        que se encarga de escaparlas; por último volvemos a unir todo con el metodo toString() de URI.
             */
			finalUrl = uri.toString();
		} catch (URISyntaxException | MalformedURLException e) {
			e.printStackTrace();
		}

		return finalUrl;
	}

	/**
	 * Null or empty input returns null, so URI omits that component. URLDecoder also turns '+'
	 * into a space.
	 */
	private String decodeString(String string) {
		if (TextUtils.isEmpty(string)) return null;
		String decodedString;
		try {
			decodedString = URLDecoder.decode(string, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			decodedString = null;
		}
		return decodedString;
	}

	/**
	 * Rellena una instancia de ContentProviderOperation.Builder con la nota deseada
	 *
	 * @param builder
	 *            ContentProviderOperation.Builder con el objeto
	 * @param item
	 *            Noticia que se quiere insertar en la BBDD
	 */
	private void fillOperationWithNewsItem(ContentProviderOperation.Builder builder, Article item) {
		// The articleId must already be derived from channel and guid before the builder is
		// filled.
		builder.withValue("articleId", item.getArticleId());
		builder.withValue("pubDate", item.getPubDate());
		builder.withValue("lastModified", System.currentTimeMillis());
		builder.withValue("location", item.getLocation());
		builder.withValue("title", item.getTitle());
		builder.withValue("frontTitle", item.getFrontTitle());
		builder.withValue("frontSubTitle", item.getFrontSubTitle());
		builder.withValue("frontLabel", item.getFrontLabel());
		builder.withValue("body", item.getBody());
		builder.withValue("author", item.getAuthor());
		builder.withValue("parsed", 1);
		builder.withValue("restricted", item.isRestricted());
		builder.withValue("xmlEncrypted", item.getXmlEncrypted());
		builder.withValue("guid", item.getGuid());
		builder.withValue("orderNum", item.getOrderNum());
		builder.withValue("contentType", item.getContentType());
		builder.withValue("favorite", item.isFavorite());
		builder.withValue("xml", item.getXml());
		builder.withValue("searchfield", item.getSearchField());
		builder.withValue("image", item.getImage());
		// A null link is stored as an empty string.
		builder.withValue("link", item.getLink()!= null ? item.getLink() : "");
		builder.withValue("read", item.isRead());
		builder.withValue("mediaType", item.getMediaType());
		builder.withValue("aux1", item.getAux1());
		builder.withValue("aux2", item.getAux2());
		builder.withValue("aux3", item.getAux3());
		builder.withValue("aux4", item.getAux4());
		builder.withValue("aux5", item.getAux5());
		// The channel id comes from the handler's channel, not from the article.
		builder.withValue("channelId", mChannel.getId());
	}

	/**
	 * Rellena una instancia de ContentProviderOperation.Builder con el recurso Multimedia deseado
	 *
	 * @param builder
	 *            ContentProviderOperation.Builder con el objeto
	 * @param item
	 *            Recurso multimedia que se quiere insertar en la BBDD
	 */
	private void fillOperationWithMultimedia(ContentProviderOperation.Builder builder, Multimedia item) {
		builder.withValue("mimeType", item.getMimeType());
		builder.withValue("resourceType", item.getResourceType());
		builder.withValue("url", item.getUrl());
		builder.withValue("title", item.getTitle());
		builder.withValue("diskPath", item.getDiskPath());
		builder.withValue("indexInXML", item.getIndexInXML());
		builder.withValue("teaser", item.getTeaser());
		builder.withValue("preview", item.getPreview());
		builder.withValue("width", item.getWidth());
		builder.withValue("height", item.getHeight());
		// The articleId is taken from the current article, which is always the owner while items
		// are processed.
		builder.withValue("articleId", mCurrentArticle.getArticleId());
	}

	private void fillOperationWithCategoryArticle(ContentProviderOperation.Builder builder,
			NewsCategory newsCategory, Article newsItem) {
		// Links one category to one article through their ids.
		builder.withValue("categoryId", newsCategory.getId());
		builder.withValue("articleId",
				newsItem.getArticleId());
	}

	/**
	 * Rellena una instancia de ContentProviderOperation.Builder con la categoria noticia deseada
	 *
	 * @param builder
	 *            ContentProviderOperation.Builder con el objeto
	 * @param item
	 *            Categoria de la noticia que se quiere insertar en la BBDD
	 */
	private void fillOperationWithNewsCategory(ContentProviderOperation.Builder builder,
			NewsCategory item) {
		builder.withValue("categoryGroup",
				item.getGroup());
		builder.withValue("keyword", item.getKeyword());
	}

	int getNewElements() {
		// Counts only inserts, so it is meaningful once the parse has ended.
		return mNewElements;
	}

	JSONObject getChannelUpdateJSON() {
		return mChannelJSONUpdate;
	}

	private String getYoutubeId(String videoUrl) {
		String value = null;
		// The youtubePattern parameter is compiled on every call and must contain a capture group.
		// Group 1 of the first match is returned, or null when nothing matches.
		String linkPattern = mParameters.get("youtubePattern");
		Pattern compiledPattern = Pattern.compile(linkPattern);
		Matcher matcher = compiledPattern.matcher(videoUrl);
		if (matcher.find()) value = matcher.group(1);
		return value;
	}
}
