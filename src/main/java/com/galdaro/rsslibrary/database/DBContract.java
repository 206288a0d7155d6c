/*
 * Defines the names shared by the provider and its clients: the URI path of each table, the table
 * and column names, and, per table, a content URI, the two MIME types, and helpers that add or
 * read a row id. Each table has a Columns interface, which inherits _ID ("_id") from BaseColumns,
 * and an Entry class implementing it that adds the URI members. Every URI hangs off BASE_URI,
 * which is computed from DBContentProvider.CONTENT_AUTHORITY when this class initializes, so the
 * provider's onCreate must have run before any Entry class is first used.
 */
package com.galdaro.rsslibrary.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds only constants and static helpers; nothing here opens or touches the database.
 */
public class DBContract
{
    /**
     * Package-private, so only code in this package reads them; the provider registers these
     * paths, and each Entry's CONTENT_URI appends the same constant, so built URIs and the matcher
     * agree.
     */
    static final String PATH_MULTIMEDIA = "multimedia";
    static final String PATH_ARTICLE = "article";
    static final String PATH_CHANNEL = "channel";
    static final String PATH_CHANNEL_TREE_PATH = "channeltreepath";
    static final String PATH_SECTION = "section";
    static final String PATH_SYNCHRONIZATION = "synchronization";
    static final String PATH_NEWS_CATEGORY = "newscategory";
    static final String PATH_CATEGORY_ARTICLES = "categoryarticles";

    /**
     * Base URI of the provider; every entity's CONTENT_URI is derived from it.
     */
    private static final Uri BASE_URI = Uri.parse("content://" + DBContentProvider.CONTENT_AUTHORITY);

    /*CATEGORYARTICLES*/
    /**
     * Columns supported by "categoryarticles" records.
     */
    public interface CategoryArticlesColumns extends BaseColumns
    {
        /**
         * SQLite table the provider uses for the categoryarticles path; each row pairs an
         * articleId with a categoryId.
         */
        public static final String TABLE_NAME = "CategoryArticles";
        public static final String COLUMN_NAME_ARTICLEID = "articleId";
        public static final String COLUMN_NAME_CATEGORYID = "categoryId";
    }

    public static class CategoryArticlesEntry implements CategoryArticlesColumns
    {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_CATEGORY_ARTICLES).build();

        /**
         * The dir type is returned by getType for the collection URI, and the item type below is
         * returned for categoryarticles/<id>.
         */
        public static final String CONTENT_TYPE
                = "vnd.android.cursor.dir/vnd.galdaro.categoryarticles";

        public static final String CONTENT_ITEM_TYPE
                = "vnd.android.cursor.item/vnd.galdaro.categoryarticles";

        /**
         * Returns the last segment as text without checking it is numeric; on the collection URI
         * itself it returns "categoryarticles".
         */
        public static String getCategoryArticlesId(Uri uri) {
            return uri.getLastPathSegment();
        }

        /**
         * Appends the id as a new path segment: "5" gives .../categoryarticles/5, and the "-1"
         * that insert passes after a failed write gives .../categoryarticles/-1.
         */
        public static Uri buildCategoryArtclesUri(String catArtId) {
            return CONTENT_URI.buildUpon().appendPath(catArtId).build();
        }
    }

    /*NEWSCATEGORY*/
    /**
     * Columns supported by "newscategory" records.
     */
    public interface NewsCategoryColumns extends BaseColumns
    {
        /**
         * Table for the newscategory path, with keyword and categoryGroup columns beside _id.
         */
        public static final String TABLE_NAME = "NewsCategory";
        public static final String COLUMN_NAME_KEYWORD = "keyword";
        public static final String COLUMN_NAME_CATEGORYGROUP = "categoryGroup";
    }

    public static class NewsCategoryEntry implements NewsCategoryColumns
    {
        /**
         * Matched by NEWSCATEGORY; with a numeric segment appended it becomes NEWSCATEGORY_ID.
         */
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_NEWS_CATEGORY).build();

        public static final String CONTENT_TYPE
                = "vnd.android.cursor.dir/vnd.galdaro.newscategory";

        public static final String CONTENT_ITEM_TYPE
                = "vnd.android.cursor.item/vnd.galdaro.newscategory";

        /**
         * The provider passes this result as the only selection argument for "_id=?".
         */
        public static String getNewsCategoryId(Uri uri) {
            return uri.getLastPathSegment();
        }

        /**
         * Unlike the other builders this one has no Uri suffix; insert calls it for the
         * newscategory path with the new row id.
         */
        public static Uri buildNewsCategory(String newsCategId) {
            return CONTENT_URI.buildUpon().appendPath(newsCategId).build();
        }
    }

    /*SYNCHRONIZATION*/
    /**
     * Columns supported by "synchronization" records.
     */
    public interface SynchronizationColumns extends BaseColumns
    {
        /**
         * Table for the synchronization path, storing syncDate and lastModifiedDate values per
         * row.
         */
        public static final String TABLE_NAME = "Synchronization";
        public static final String COLUMN_NAME_SYNCDATE = "syncDate";
        public static final String COLUMN_NAME_LASTMODIFIEDDATE = "lastModifiedDate";
    }

    public static class SynchronizationEntry implements SynchronizationColumns
    {
        /**
         * Collection URI; insert through it returns buildSynchronizationUri of the new row id.
         */
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_SYNCHRONIZATION).build();

        public static final String CONTENT_TYPE
                = "vnd.android.cursor.dir/vnd.galdaro.synchronization";

        public static final String CONTENT_ITEM_TYPE
                = "vnd.android.cursor.item/vnd.galdaro.synchronization";

        /**
         * Reads the id back from a URI such as .../synchronization/12, returning "12".
         */
        public static String getSynchronizationId(Uri uri) {
            return uri.getLastPathSegment();
        }

        public static Uri buildSynchronizationUri(String syncId) {
            return CONTENT_URI.buildUpon().appendPath(syncId).build();
        }
    }

    /*SECTION*/
    /**
     * Columns supported by "section" records.
     */
    public interface SectionColumns extends BaseColumns
    {
        /**
         * Table for the section path, holding a name and an ordering column.
         */
        public static final String TABLE_NAME = "Section";
        public static final String COLUMN_NAME_NAME= "name";
        /**
         * The constant is named ORDER but the column is orderNum, the same column name Channel and
         * Article use.
         */
        public static final String COLUMN_NAME_ORDER = "orderNum";
    }

    public static class SectionEntry implements SectionColumns
    {
        /**
         * Collection URI for sections; section/<n> targets the row whose _id is n.
         */
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_SECTION).build();

        public static final String CONTENT_TYPE
                = "vnd.android.cursor.dir/vnd.galdaro.section";

        public static final String CONTENT_ITEM_TYPE
                = "vnd.android.cursor.item/vnd.galdaro.section";

        /**
         * Returns the raw last segment; the provider relies on the matcher having already required
         * it to be numeric.
         */
        public static String getSectionId(Uri uri) {
            return uri.getLastPathSegment();
        }

        public static Uri buildSectionUri(String sectionId) {
            return CONTENT_URI.buildUpon().appendPath(sectionId).build();
        }
    }

    /*CHANNELTREEPATH*/
    /**
     * Columns supported by "channeltreepath" records.
     */
    public interface ChannelTreePathColumns extends BaseColumns
    {
        /**
         * Table for the channeltreepath path; its rows carry channelAncestor, depth, priority,
         * synchronizationId and channelId.
         */
        public static final String TABLE_NAME = "ChannelTreePath";
        public static final String COLUMN_NAME_CHANNELANCESTOR = "channelAncestor";
        public static final String COLUMN_NAME_DEPTH = "depth";
        public static final String COLUMN_NAME_PRIORITY = "priority";
        public static final String COLUMN_NAME_SYNCHRONIZATIONID = "synchronizationId";
        public static final String COLUMN_NAME_CHANNELID = "channelId";
    }

    public static class ChannelTreePathEntry implements ChannelTreePathColumns
    {
        /**
         * Collection URI; update or delete through it with a null selection affects every row of
         * ChannelTreePath.
         */
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_CHANNEL_TREE_PATH).build();

        public static final String CONTENT_TYPE
                = "vnd.android.cursor.dir/vnd.galdaro.channeltreepath";

        public static final String CONTENT_ITEM_TYPE
                = "vnd.android.cursor.item/vnd.galdaro.channeltreepath";

        /**
         * Used for CHANNELTREEPATH_ID, where it replaces any caller selection with the id match.
         */
        public static String getChannelTreePathId(Uri uri) {
            return uri.getLastPathSegment();
        }

        public static Uri buildChannelTreePathUri(String channeltreePathId) {
            return CONTENT_URI.buildUpon().appendPath(channeltreePathId).build();
        }
    }

    /*CHANNEL*/
    /**
     * Columns supported by "channel" records.
     */
    public interface ChannelColumns extends BaseColumns
    {
        /**
         * Table for the channel path, with a name, sectionId, feed type and source, url, four
         * image columns, flags, ordering and timestamps.
         */
        public static final String TABLE_NAME = "Channel";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_SECTIONID = "sectionId";
        public static final String COLUMN_NAME_FEEDTYPE = "feedType";
        public static final String COLUMN_NAME_FEEDSOURCETYPE = "feedSourceType";
        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_IMAGELEFTON = "imageLeftOn";
        public static final String COLUMN_NAME_IMAGERIGHTON = "imageRightOn";
        public static final String COLUMN_NAME_IMAGELEFTOFF = "imageLeftOff";
        public static final String COLUMN_NAME_IMAGERIGHTOFF = "imageRightOff";
        /**
         * locked and enabled are plain columns; the provider applies no filtering on them.
         */
        public static final String COLUMN_NAME_LOCKED = "locked";
        public static final String COLUMN_NAME_ENABLED = "enabled";
        public static final String COLUMN_NAME_ORDERNUM = "orderNum";
        public static final String COLUMN_NAME_HOMEORDER = "homeOrder";
        public static final String COLUMN_NAME_LASTMODIFIED = "lastModified";
        public static final String COLUMN_NAME_CHANNELPROPERTIES = "channelProperties";
        public static final String COLUMN_NAME_LASTSYNC = "lastSync";
    }

    public static class ChannelEntry implements ChannelColumns
    {
        /**
         * Collection URI for channels; channel/<n> matches CHANNEL_ID.
         */
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_CHANNEL).build();

        public static final String CONTENT_TYPE
                = "vnd.android.cursor.dir/vnd.galdaro.channel";

        public static final String CONTENT_ITEM_TYPE
                = "vnd.android.cursor.item/vnd.galdaro.channel";

        /**
         * The returned text becomes the single argument of "_id=?" in the provider.
         */
        public static String getChannelId(Uri uri) {
            return uri.getLastPathSegment();
        }

        /**
         * Builds .../channel/<id>; insert uses it to report where the new row lives.
         */
        public static Uri buildChannelUri(String channelId) {
            return CONTENT_URI.buildUpon().appendPath(channelId).build();
        }
    }

    /*MULTIMEDIA*/
    /**
     * Columns supported by "multimedia" records.
     */
    public interface MultimediaColumns extends BaseColumns
    {
        /**
         * Table for the multimedia path; each row refers to an article through articleId and
         * describes one media item by url, diskPath, size, mimeType and related fields.
         */
        public static final String TABLE_NAME = "Multimedia";
        public static final String COLUMN_NAME_ARTICLEID = "articleId";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_DISKPATH = "diskPath";
        public static final String COLUMN_NAME_HEIGHT = "height";
        public static final String COLUMN_NAME_WIDTH = "width";
        public static final String COLUMN_NAME_MIMETYPE = "mimeType";
        public static final String COLUMN_NAME_QUALITY = "quality";
        public static final String COLUMN_NAME_TEASER = "teaser";
        public static final String COLUMN_NAME_RESOURCETYPE = "resourceType";
        public static final String COLUMN_NAME_INDEXINXML = "indexInXML";
        public static final String COLUMN_NAME_PREVIEW = "preview";
    }

    public static class MultimediaEntry implements MultimediaColumns
    {
        /**
         * Collection URI; multimedia/<n> addresses one row by _id.
         */
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_MULTIMEDIA).build();

        public static final String CONTENT_TYPE
                = "vnd.android.cursor.dir/vnd.galdaro.multimedia";

        public static final String CONTENT_ITEM_TYPE
                = "vnd.android.cursor.item/vnd.galdaro.multimedia";

        /**
         * Returns the last segment, e.g. "3" for .../multimedia/3.
         */
        public static String getMultimediaId(Uri uri) {
            return uri.getLastPathSegment();
        }

        public static Uri buildMultimediaUri(String multimediaId) {
            return CONTENT_URI.buildUpon().appendPath(multimediaId).build();
        }
    }

    /*ARTICLE*/
    /**
     * Columns supported by "article" records.
     */
    public interface ArticleColumns extends BaseColumns
    {
        /**
         * Table behind the article path, the only table whose item URI also honours a caller's
         * selection.
         */
        public static final String TABLE_NAME = "Article";
        /**
         * articleId is a column separate from _ID; the provider's article/<n> URIs match _ID, not
         * this column.
         */
        public static final String COLUMN_NAME_ARTICLEID = "articleId";
        public static final String COLUMN_NAME_CHANNELID = "channelId";
        public static final String COLUMN_NAME_FAVORITE = "favorite";
        public static final String COLUMN_NAME_FRONTLABEL = "frontLabel";
        public static final String COLUMN_NAME_FRONTSUBTITLE = "frontSubTitle";
        public static final String COLUMN_NAME_FRONTTITLE = "frontTitle";
        public static final String COLUMN_NAME_GUID = "guid";
        public static final String COLUMN_NAME_READ = "read";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_IMAGE = "image";
        public static final String COLUMN_NAME_LASTMODIFIED = "lastModified";
        public static final String COLUMN_NAME_CONTENTTYPE = "contentType";
        public static final String COLUMN_NAME_ORDERNUM = "orderNum";
        public static final String COLUMN_NAME_AUTHOR = "author";
        public static final String COLUMN_NAME_LOCATION = "location";
        public static final String COLUMN_NAME_LINK = "link";
        public static final String COLUMN_NAME_PUBDATE = "pubDate";
        public static final String COLUMN_NAME_BODY = "body";
        public static final String COLUMN_NAME_PARSED = "parsed";
        public static final String COLUMN_NAME_XML = "xml";
        public static final String COLUMN_NAME_AUX1 = "aux1";
        public static final String COLUMN_NAME_AUX2 = "aux2";
        public static final String COLUMN_NAME_AUX3 = "aux3";
        public static final String COLUMN_NAME_AUX4 = "aux4";
        public static final String COLUMN_NAME_AUX5 = "aux5";
        public static final String COLUMN_NAME_MEDIATYPE = "mediaType";
        public static final String COLUMN_NAME_RESTRICTED = "restricted";
        public static final String COLUMN_NAME_XMLENCRYPTED = "xmlEncrypted";
        public static final String COLUMN_NAME_SEARCHFIELD = "searchfield";
    }

    public static class ArticleEntry implements ArticleColumns
    {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_ARTICLE).build();

        public static final String CONTENT_TYPE
                = "vnd.android.cursor.dir/vnd.galdaro.article";

        public static final String CONTENT_ITEM_TYPE
                = "vnd.android.cursor.item/vnd.galdaro.article";

        /**
         * The provider appends this value as the last selection argument for ARTICLE_ID, after any
         * arguments the caller supplied.
         */
        public static String getArticleId(Uri uri) {
            return uri.getLastPathSegment();
        }

        /**
         * Appends the id: "42" gives .../article/42, which the matcher then reads as ARTICLE_ID.
         */
        public static Uri buildArticleUri(String articleId) {
            return CONTENT_URI.buildUpon().appendPath(articleId).build();
        }
    }
}
