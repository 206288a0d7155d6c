/*
 * Holds the URIs, MIME types, table names and column names that DBContentProvider and DBHelper
 * share. Each table has a Columns interface with its name and columns. Each Entry class adds the
 * table's content URI, its two MIME types and helpers that build or read the id segment of an item
 * URI.
 */
package com.galdaro.visor.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class DBContract {

    /**
     * Computed once, when DBContract initializes, from whatever CONTENT_AUTHORITY holds then. The
     * provider's onCreate has to run first, or the authority part is "null".
     */
    private static final Uri BASE_URI = Uri.parse("content://" + DBContentProvider.CONTENT_AUTHORITY);

    /**
     * Path segments registered with the UriMatcher and appended to BASE_URI below; they must match
     * on both sides.
     */
    public static final String PATH_DOWNLOAD = "download";
    public static final String PATH_PUBDESCRIPTORS = "pubdescriptors";
    public static final String PATH_PUBDESCRIPTORSFORDOWNLOAD = "pubdescriptorsfordownload";
    public static final String PATH_METRIC = "metric";
    public static final String PATH_BILLING = "billing";

    /**
     * BaseColumns contributes the _id column, which the provider uses for item URIs.
     */
    public interface DownloadColumns extends BaseColumns {

        public static final String TABLE_NAME = "Descargas";

        public static final String COLUMN_NAME_PUBNAME = "publicationname";
        public static final String COLUMN_NAME_EDITIONNAME = "editionname";
        public static final String COLUMN_NAME_ID = "internalId";
        public static final String COLUMN_NAME_PUBDATE = "publicationdate";
        public static final String COLUMN_NAME_ISSUEPATH = "issuepath";
        public static final String COLUMN_NAME_COVERPATH = "coverpath";
        public static final String COLUMN_NAME_DOWNLOADDATE = "downloaddate";
        public static final String COLUMN_NAME_READ = "read";
        public static final String COLUMN_NAME_LOCKED = "locked";
        public static final String COLUMN_NAME_PDFSECURITYVERSION = "pdfsecurityversion";
        public static final String COLUMN_NAME_PUBCTX = "pubctx";
        public static final String COLUMN_NAME_CHECK_DATE = "checkdate";
        public static final String COLUMN_NAME_ABSOLUTE_ISSUE_URL = "absoluteissueurl";
        public static final String COLUMN_NAME_HAS_UPDATE = "hasupdate";
    }

    public interface PubDescriptorsColumns extends BaseColumns {

        public static final String TABLE_NAME = "PubDescriptors";

        /**
         * Text column holding a download's internalId; DBHelper declares it a foreign key to that
         * column.
         */
        public static final String COLUMN_NAME_DOWNID = "downloadId";
        public static final String COLUMN_NAME_FILEURL = "fileurl";
        public static final String COLUMN_NAME_DOWNL = "downloaded";
        public static final String COLUMN_NAME_FILETYPE = "fileType";
        public static final String COLUMN_NAME_PRECSIZE = "precalculatedsize";
        public static final String COLUMN_NAME_CHECK_DATE = "checkdate";
        public static final String COLUMN_NAME_HAS_UPDATE = "hasupdate";
    }

    public interface MetricColumns extends BaseColumns {

        public static final String TABLE_NAME = "Metric";

        public static final String COLUMN_NAME_JSON = "json";
        public static final String COLUMN_NAME_INSERT_DATE = "insert_date";
        /**
         * Integer flag in the Metric table.
         */
        public static final String COLUMN_NAME_DELIVERED = "delivered";
        public static final String COLUMN_NAME_POSITION = "position";
    }

    public interface BillingColumns extends BaseColumns {

        public static final String TABLE_NAME = "Billing";

        public static final String COLUMN_NAME_DATE_BILLING = "date";
        public static final String COLUMN_NAME_SKU_BILLING = "sku";
        public static final String COLUMN_NAME_PUBDATE_BILLING = "pubdate";
        public static final String COLUMN_NAME_CONSUMED_BILLING = "consumed";
        public static final String COLUMN_NAME_JSON_BILLING = "json";
        public static final String COLUMN_NAME_SIGNATURE_BILLING = "signature";
        public static final String COLUMN_NAME_TYPE_BILLING = "type";
        public static final String COLUMN_NAME_VERIFIED_BILLING = "verified";
    }

    public static class DownloadEntry implements DownloadColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_DOWNLOAD).build();

        /**
         * Returned by the provider's getType: dir for the whole table, item for a single row.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.galdaro.download";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.galdaro.download";

        public static String getDownloadId(Uri uri) {
            return uri.getLastPathSegment();
        }

        public static Uri buildDownloadUri(String itemId) {
            return CONTENT_URI.buildUpon().appendPath(itemId).build();
        }
    }

    public static class PubDescriptorsEntry implements PubDescriptorsColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_PUBDESCRIPTORS).build();
        /**
         * Query URI for the PubDescriptors and Descargas cross join; there is no item variant.
         */
        public static final Uri CONTENT_URI_PUBDESCRIPTORS_FOR_DOWNLOAD =
                BASE_URI.buildUpon().appendPath(PATH_PUBDESCRIPTORSFORDOWNLOAD).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.galdaro.pubdescriptors";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.galdaro.pubdescriptors";

        public static String getPubDescriptorsId(Uri uri) {
            return uri.getLastPathSegment();
        }

        public static Uri buildPubDescriptorsUri(String itemId) {
            return CONTENT_URI.buildUpon().appendPath(itemId).build();
        }
    }

    /**
     * Maps the metric path and Metric table to event URIs and MIME types.
     */
    public static class EventEntry implements MetricColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_METRIC).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.galdaro.event";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.galdaro.event";

        public static String getEventId(Uri uri) {
            return uri.getLastPathSegment();
        }

        public static Uri buildEventUri(String itemId) {
            return CONTENT_URI.buildUpon().appendPath(itemId).build();
        }
    }

    public static class BillingEntry implements BillingColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_BILLING).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.galdaro.billing";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.galdaro.billing";

        /**
         * Reads the row id that the provider turns into an _id condition for billing item URIs.
         */
        public static String getBillingId(Uri uri) {
            return uri.getLastPathSegment();
        }

        public static Uri buildEventUri(String itemId) {
            return CONTENT_URI.buildUpon().appendPath(itemId).build();
        }
    }
}
