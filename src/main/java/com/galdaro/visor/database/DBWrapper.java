/*
 * Static helpers that read and write two content-provider tables through the app-wide
 * ContentResolver: a downloads table keyed by internalId, and a per-file descriptor table whose
 * downloadId column refers back to it. Insert helpers stamp defaults and copy FileDescriptor
 * fields into rows, while the select helpers rebuild FileDescriptor objects from those rows.
 * Update detection runs in two steps: updateDatabaseTables compares server check values with each
 * stored checkdate and sets hasupdate in one batch, and getStateForDownload then folds those flags
 * into a single DownloadStates value. No state is kept between calls; the resolver is fetched from
 * the application on each use.
 */
package com.galdaro.visor.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.resourcesmanager.FileDescriptor;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.security.PDFSecurityFactory;
import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.objects.Item;
import com.galdaro.visor.xml.objects.RsrcType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DBWrapper {

	private static final String AND = " AND ";

	private static final String LOG_TAG = DBWrapper.class.getSimpleName();

	private static ContentResolver getContentResolver() {
		return VisorApp.getInstance().getContentResolver();
	}

	/**
	 * The caller's ContentValues is changed in place before the insert. Success means the id
	 * parsed from the returned URI is not -1, which is also the fallback when no id can be parsed.
	 */
	public static boolean insertDownload(String internalId, ContentValues values) {
		values.put("internalId", internalId);
		values.put("downloaddate", LangUtils.Date.dateToStringInISO8601(new Date(System.currentTimeMillis())));
		values.put("read", 0);
		values.put("locked", 0);
		values.put("pdfsecurityversion", PDFSecurityFactory.CURRENT_PDF_SECURITY_VERSION.ordinal());

		return LangUtils.Integer.valueOfWithDefaultValue(DBContract.DownloadEntry.getDownloadId(getContentResolver().insert(DBContract.DownloadEntry.CONTENT_URI, values)), -1) != -1;
	}

	/**
	 * Returns true when at least one download row with this internalId was changed.
	 */
	public static boolean updateDownload(String internalId, ContentValues values) {
		String where = "internalId=?";
		return getContentResolver().update(DBContract.DownloadEntry.CONTENT_URI, values, where, new String[] { String.valueOf(internalId) }) > 0;
	}

	/**
	 * Each descriptor gets its new row id written back through setId, or -1 when none can be
	 * parsed. The result only reflects the last insert, and an empty list returns false because
	 * insertedUri stays null.
	 */
	public static boolean insertFileDescriptors(String downloadId, List<FileDescriptor> fileDescriptors) {
		ContentResolver contentResolver = getContentResolver();
		Uri insertedUri = null;

		for (FileDescriptor fileDescriptor : fileDescriptors) {
			ContentValues values = new ContentValues();
			values.put("downloadId", downloadId);
			values.put("downloaded", fileDescriptor.isDownloaded());
			values.put("fileurl", fileDescriptor.getIdent());
			values.put("fileType", fileDescriptor.getFileType().name());
			values.put("precalculatedsize", fileDescriptor.getPrecalculatedSize());
			values.put("checkdate", fileDescriptor.getCheckDate());
			values.put("hasupdate", fileDescriptor.getHasUpdate());

			insertedUri = contentResolver.insert(DBContract.PubDescriptorsEntry.CONTENT_URI, values);
			int id = LangUtils.Integer.valueOfWithDefaultValue(DBContract.PubDescriptorsEntry.getPubDescriptorsId(insertedUri), -1);
			fileDescriptor.setId(id);
		}

		return insertedUri != null;
	}

	/**
	 * Only descriptors whose downloadId equals downloadID are written, but rows are matched by
	 * fileurl, so every row sharing that URL is changed. hasupdate is reset to 0, and the result
	 * is true when the summed row count is above zero.
	 */
	public static boolean updateFileDescriptors(String downloadID, List<FileDescriptor> fileDescriptors) {
		ContentResolver contentResolver = getContentResolver();
		int items = 0;

		for (FileDescriptor fileDescriptor : fileDescriptors) {
			if (fileDescriptor.getDownloadId().equals(downloadID)) {
				ContentValues values = new ContentValues();
				values.put("downloaded", fileDescriptor.isDownloaded());
				values.put("fileType", fileDescriptor.getFileType().name());
				values.put("precalculatedsize", fileDescriptor.getPrecalculatedSize());
				values.put("hasupdate", 0);
				values.put("checkdate", fileDescriptor.getCheckDate());

				items += contentResolver.update(DBContract.PubDescriptorsEntry.CONTENT_URI, values, "fileurl=?", new String[] { fileDescriptor.getIdent() });
			}
		}

		return items > 0;
	}

	/**
	 * Rows are appended to the caller's list, not replacing it. With onlyPending, downloadID is
	 * not used: rows from all downloads that are not downloaded or are flagged for update are
	 * returned. False comes only from a null cursor, so an empty result still returns true.
	 */
	public static boolean selectFileDescriptors(String downloadID, List<FileDescriptor> fileDescriptors, boolean onlyPending) {
		Cursor cursor;
		if (onlyPending) {
			cursor = getContentResolver().query(DBContract.PubDescriptorsEntry.CONTENT_URI, new String[] { "_id", "downloadId", "downloaded", "fileurl", "fileType", "precalculatedsize", "checkdate", "hasupdate" }, "downloaded=0" + " OR " + "hasupdate=1", null, null);
		} else {
			cursor = getContentResolver().query(DBContract.PubDescriptorsEntry.CONTENT_URI, new String[] { "_id", "downloadId", "downloaded", "fileurl", "fileType", "precalculatedsize", "checkdate", "hasupdate" }, "downloadId=?", new String[] { downloadID }, null);
		}

		if (cursor == null) {
			return false;
		}

		if (cursor.moveToFirst()) {
			int idPos = cursor.getColumnIndex("_id");
			int dwIdPos = cursor.getColumnIndex("downloadId");
			int fileUrlPos = cursor.getColumnIndex("fileurl");
			int downloadedPos = cursor.getColumnIndex("downloaded");
			int fileTypePos = cursor.getColumnIndex("fileType");
			int precalculatedSizePos = cursor.getColumnIndex("precalculatedsize");
			int checkDatePos = cursor.getColumnIndex("checkdate");
			int hasUpdatePos = cursor.getColumnIndex("hasupdate");
			do {
				FileDescriptor fData = new FileDescriptor();

				fData.setDownloadId(cursor.getString(dwIdPos));
				// downloaded is stored as an integer and only 1 counts as true.
				fData.setDownloaded(cursor.getInt(downloadedPos) == 1);
				fData.setIdent(cursor.getString(fileUrlPos));
				// fileType holds the enum name() written by insertFileDescriptors, so valueOf maps
				// it back; any other text makes valueOf throw IllegalArgumentException.
				fData.setFileType(ProgressiveDownload.FileTypeEnum.valueOf(cursor.getString(fileTypePos)));
				fData.setPrecalculatedSize(cursor.getLong(precalculatedSizePos));
				fData.setId(cursor.getInt(idPos));
				fData.setCheckDate(cursor.getString(checkDatePos));
				fData.setHasUpdate(cursor.getInt(hasUpdatePos));

				fileDescriptors.add(fData);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return true;
	}

	/**
	 * Builds a quoted SQL list from Arrays.toString: ids {"a","b"} give "[a, b]", then "'a, b'",
	 * then "'a', 'b'". An empty array gives "''", which matches only an empty id. Download rows
	 * are deleted before their descriptors.
	 */
	public static void deletePublicationsById(String[] ids) {

		String idsList = Arrays.toString(ids);
		idsList = idsList.replace('[', '\'');
		idsList = idsList.replace(']', '\'');
		idsList = idsList.replace(", ", "', '");

		ContentResolver cr = getContentResolver();
		cr.delete(DBContract.DownloadEntry.CONTENT_URI, "internalId IN (" + idsList + ")", new String[] {});
		cr.delete(DBContract.PubDescriptorsEntry.CONTENT_URI, "downloadId IN (" + idsList + ")", new String[] {});
	}

	/**
	 * Both deletes match with LIKE, so % and _ in the id act as wildcards, and SQLite compares
	 * ASCII letters without regard to case.
	 */
	public static void deletePublicationById(String id) {

		ContentResolver cr = getContentResolver();
		cr.delete(DBContract.DownloadEntry.CONTENT_URI, "internalId LIKE ?", new String[] { String.valueOf(id) });
		cr.delete(DBContract.PubDescriptorsEntry.CONTENT_URI, "downloadId  LIKE ?", new String[] { String.valueOf(id) });
	}

	public static void deleteDownloadEntryById(String id) {
		String where = "internalId=?";
		getContentResolver().delete(DBContract.DownloadEntry.CONTENT_URI, where, new String[] { String.valueOf(id) });
	}

	public static void deletePubDescriptorsById(String id) {
		String where = "downloadId=?";
		getContentResolver().delete(DBContract.PubDescriptorsEntry.CONTENT_URI, where, new String[] { String.valueOf(id) });
	}

	/**
	 * Returns the internalIds of unlocked downloads not listed in exceptions whose colName date is
	 * more than days whole days old. exceptions is quoted the same way as in
	 * deletePublicationsById, and colName is placed into the SQL as a column expression.
	 */
	public static String[] getPublicationsIDs(String colName, int days, String[] exceptions) {
		String[] ret = null;
		ContentResolver cr = getContentResolver();
		String where;
		{
			String idsList = Arrays.toString(exceptions);
			idsList = idsList.replace('[', '\'');
			idsList = idsList.replace(']', '\'');
			idsList = idsList.replace(", ", "', '");

			String isKnown = "locked=0" + AND + "internalId NOT IN (" + idsList + ")";

			// The division is integer division of seconds, so 95 hours (342000 s) counts as 3
			// days, and with days=3 that row is not yet selected.
			String timePast = "((strftime('%s','now') - strftime('%s'," + colName + "))/ 60 /60 /24) >" + String.valueOf(days);

			where = isKnown + AND + timePast;
		}

		Cursor c = cr.query(DBContract.DownloadEntry.CONTENT_URI, new String[] { "internalId" }, where, null, null);

		// The array is sized from the row count, and each id is stored at its cursor position, so
		// the order follows the query result.
		ret = new String[c.getCount()];
		while (c.moveToNext()) {
			ret[c.getPosition()] = c.getString(0);
		}

		c.close();

		return ret;
	}

	/**
	 * Locked rows are left out by getPublicationsIDs. Matching uses LIKE, so wildcards in the id
	 * apply here too.
	 */
	public static void setPublicationLocked(String internalId, boolean locked) {
		ContentResolver cr = getContentResolver();
		ContentValues values = new ContentValues();
		values.put("locked", (locked ? 1 : 0));
		String where = "internalId LIKE ?";
		cr.update(DBContract.DownloadEntry.CONTENT_URI, values, where, new String[] { String.valueOf(internalId) });
	}

	/**
	 * Addresses a single row through the _id URI built from fd.getId(), so fd must carry the id
	 * set by insertFileDescriptors or selectFileDescriptors. Clears hasupdate and returns true
	 * only when exactly one row changed.
	 */
	public static boolean update(FileDescriptor fd) {
		ContentValues values = new ContentValues();
		values.put("downloaded", fd.isDownloaded());
		values.put("hasupdate", 0);
		values.put("checkdate", fd.getCheckDate());

		String idRowPubDescriptors = String.valueOf(fd.getId());
		Uri uri = DBContract.PubDescriptorsEntry.buildPubDescriptorsUri(idRowPubDescriptors);
		return getContentResolver().update(uri, values, null, null) == 1;
	}

	public static void markDummyAsRead(String id) {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		getContentResolver().update(DBContract.DownloadEntry.CONTENT_URI, values, "internalId=?", new String[] { id });
	}

	/**
	 * Falls back to the current PDF security version's ordinal when the cursor is null or holds no
	 * row. The projection names the column qualified by its table, and the value is read back by
	 * the bare column name.
	 */
	public static int getSecurityVersionFor(String internalID) {
		Cursor c = getContentResolver().query(DBContract.DownloadEntry.CONTENT_URI, new String[] { "Descargas.pdfsecurityversion" }, "internalId=?", new String[] { internalID }, null);
		int ret = PDFSecurityFactory.CURRENT_PDF_SECURITY_VERSION.ordinal();
		if (c != null && c.moveToFirst() && c.getCount() > 0) {
			ret = c.getInt(c.getColumnIndex("pdfsecurityversion"));
		} else {
			Log.d(LOG_TAG, "¿No se encontro una publicación descargada con id " + internalID);
		}
		if (c != null) {
			c.close();
		}
		return ret;
	}

	/**
	 * Combines the descriptor rows of one download into a state. With no cursor or no rows, the
	 * result is NONE and the download row is never read. Otherwise the state starts at READ. Rows
	 * with downloaded=0 and hasupdate=0 point to NEED_RESUME, 1/1 point to CAN_UPDATE, 0/1 point
	 * to MUST_UPDATE, and 1/0 change nothing.
	 */
	public static ProgressiveDownload.DownloadStates getStateForDownload(String downloadID) {
		String[] columns = { "checkdate", "downloaded", "hasupdate", "fileurl" };
		boolean needResumeSet = false;
		ProgressiveDownload.DownloadStates state = ProgressiveDownload.DownloadStates.NONE;

		Cursor cursor = getContentResolver().query(DBContract.PubDescriptorsEntry.CONTENT_URI, columns, "downloadId=?", new String[] { downloadID }, null);

		if (cursor == null) {
			state = ProgressiveDownload.DownloadStates.NONE;
		} else {
			if (!cursor.moveToFirst() || cursor.getCount() <= 0) {
				state = ProgressiveDownload.DownloadStates.NONE;
			} else {
				int downloadedPos = cursor.getColumnIndex("downloaded");
				int hasUpdatePos = cursor.getColumnIndex("hasupdate");
				state = ProgressiveDownload.DownloadStates.READ;

				do {
					// Every check only moves to a state with a higher ordinal than the current
					// one, so the order of rows does not change the outcome. needResumeSet
					// remembers an unfinished row even after a later row lifts the state past
					// NEED_RESUME.
					if ((cursor.getInt(downloadedPos) == 0 && cursor.getInt(hasUpdatePos) == 0) && state.ordinal() < ProgressiveDownload.DownloadStates.NEED_RESUME.ordinal()) {
						state = ProgressiveDownload.DownloadStates.NEED_RESUME;
						needResumeSet = true;
					}

					if ((cursor.getInt(downloadedPos) == 1 && cursor.getInt(hasUpdatePos) == 1) && state.ordinal() < ProgressiveDownload.DownloadStates.CAN_UPDATE.ordinal()) {
						state = ProgressiveDownload.DownloadStates.CAN_UPDATE;
					}

					if ((cursor.getInt(downloadedPos) == 0 && cursor.getInt(hasUpdatePos) == 1) && state.ordinal() < ProgressiveDownload.DownloadStates.MUST_UPDATE.ordinal()) {
						state = ProgressiveDownload.DownloadStates.MUST_UPDATE;
					}
				} while (cursor.moveToNext());
			}

			cursor.close();

			// The download row's own hasupdate flag is also checked: if it is set, an earlier
			// unfinished row forces MUST_UPDATE; otherwise the state is raised to CAN_UPDATE when
			// it is below it.
			Cursor cursorPubs = DBWrapper.getDownloadedPubs(downloadID);
			if (cursorPubs.getCount() > 0) {
				cursorPubs.moveToFirst();
				boolean hasUpdate = cursorPubs.getInt(cursorPubs.getColumnIndex("hasupdate")) != 0;
				
				if (hasUpdate) {
					if (needResumeSet) {
						state = ProgressiveDownload.DownloadStates.MUST_UPDATE;
					} else if (state.ordinal() < ProgressiveDownload.DownloadStates.CAN_UPDATE.ordinal()) {
						state = ProgressiveDownload.DownloadStates.CAN_UPDATE;
					}
				}
			}
			cursorPubs.close();

		}

		return state;
	}

	public static Cursor getDownloadedPubs() {
		return getDownloadedPubs(null);
	}

	/**
	 * A null internalId returns every download row. The caller owns the cursor and must close it.
	 */
	public static Cursor getDownloadedPubs(String internalId) {
		String[] columns = { "internalId", "publicationname", "publicationdate", "checkdate", "issuepath", "absoluteissueurl", "hasupdate" };

		String selection = null;
		String[] selectionArgs = null;

		if (internalId != null) {
			selection = "internalId=?";
			selectionArgs = new String[] { internalId };
		}

		return getContentResolver().query(DBContract.DownloadEntry.CONTENT_URI, columns, selection, selectionArgs, null);
	}

	/**
	 * True only when exactly one download row was flagged.
	 */
	public static boolean setDownloadHasUpdate(String internalID) {
		ContentValues values = new ContentValues();
		values.put("hasupdate", 1);

		return (1 == getContentResolver().update(DBContract.DownloadEntry.CONTENT_URI, values, "internalId=?", new String[] { internalID }));
	}

	/**
	 * Clears descriptor rows first, then downloads, then events.
	 */
	public static void reset() {
		getContentResolver().delete(DBContract.PubDescriptorsEntry.CONTENT_URI, null, null);
		getContentResolver().delete(DBContract.DownloadEntry.CONTENT_URI, null, null);
		getContentResolver().delete(DBContract.EventEntry.CONTENT_URI, null, null);
	}

	public static Cursor getPubDescriptors(String downloadId) {
		return getPubDescriptors(downloadId, false);
	}

	/**
	 * needCheck limits the result to descriptors already downloaded. The caller closes the cursor.
	 */
	public static Cursor getPubDescriptors(String downloadId, boolean needCheck) {
		String[] columns = { "_id", "checkdate", "hasupdate", "fileurl", "fileType" };
		String selection = "downloadId=?";
		if (needCheck) {
			selection += " AND " + "downloaded=1";
		}
		return getContentResolver().query(DBContract.PubDescriptorsEntry.CONTENT_URI, columns, selection, new String[] { String.valueOf(downloadId) }, null);
	}

	/**
	 * Flags a single descriptor by its _id and returns true only when exactly one row changed.
	 */
	public static boolean setPublicationHasUpdate(int idRecord) {
		ContentValues values = new ContentValues();
		values.put("hasupdate", 1);
		return 1 == getContentResolver().update(DBContract.PubDescriptorsEntry.CONTENT_URI, values, "_id=?", new String[] { Integer.toString(idRecord) });
	}

	/**
	 * Rows are compared one by one only when the stored count equals the server's resources plus
	 * items. For example, 2 resources and 5 items need exactly 7 rows. With any other count, such
	 * as 6, every descriptor of the download is flagged with hasupdate=1.
	 */
	public static void updateDatabaseTables(String downloadId, IssueItems issueItem) {
		Cursor descriptorsCursor = DBWrapper.getPubDescriptors(downloadId);

		int numRsrcFromServer = issueItem.getListRsrc().size();
		int numRsrcFromDb = descriptorsCursor.getCount();

		String fileUrl;
		String dbCheckDate;
		Item itemFromServer;

		ArrayList<ContentProviderOperation> inserts = new ArrayList<ContentProviderOperation>();

		if (numRsrcFromDb == (numRsrcFromServer + issueItem.getItems().size())) {
			// The new cursor sits before the first row, so moveToNext visits every row.
			while (descriptorsCursor.moveToNext()) {
				fileUrl = descriptorsCursor.getString(descriptorsCursor.getColumnIndex("fileurl"));
				dbCheckDate = descriptorsCursor.getString(descriptorsCursor.getColumnIndex("checkdate"));
				String fileType = descriptorsCursor.getString(descriptorsCursor.getColumnIndex("fileType"));

				// A row matched to a server item by file name is flagged when its check value
				// differs from the stored checkdate.
				if ((itemFromServer = findItem(issueItem, fileUrl)) != null) {
					if (!itemFromServer.getCheck().equals(dbCheckDate)) {
						inserts.add(ContentProviderOperation.newUpdate(DBContract.PubDescriptorsEntry.CONTENT_URI).withSelection("fileurl=?", new String[] { fileUrl }).withValue("hasupdate", 1).build());
					}
				}

				// Rows of type OTHERS are also matched against the server's resources and flagged
				// the same way.
				if (fileType.equals(ProgressiveDownload.FileTypeEnum.OTHERS.name())) {
					RsrcType rsrcFromServer;
					if ((rsrcFromServer = findRsrcType(issueItem, fileUrl)) != null) {
						if (!rsrcFromServer.getCheck().equals(dbCheckDate)) {

							inserts.add(ContentProviderOperation.newUpdate(DBContract.PubDescriptorsEntry.CONTENT_URI).withSelection("fileurl=?", new String[] { fileUrl }).withValue("hasupdate", 1).build());
						}
					}
				}
			}
		} else {
			inserts.add(ContentProviderOperation.newUpdate(DBContract.PubDescriptorsEntry.CONTENT_URI).withSelection("downloadId=?", new String[] { downloadId }).withValue("hasupdate", 1).build());
		}

		descriptorsCursor.close();

		// All collected updates go through in one batch, even when the list is empty; failures are
		// printed and not rethrown.
		try {
			VisorApp.getInstance().getContentResolver().applyBatch(DBContentProvider.CONTENT_AUTHORITY, inserts);
		} catch (RemoteException | OperationApplicationException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Takes the last path segment of the URL, cuts it at the first dot and compares the result
	 * with each item id in decimal form. For example, ".../17.pdf" gives "17", which matches the
	 * item with id 17. The first match wins. A segment without a dot makes substring throw.
	 */
	private static Item findItem(IssueItems i, String fileUrl) {

		String fechaFile = Uri.parse(fileUrl).getLastPathSegment();
		int indexPunto = fechaFile.indexOf(".");
		fechaFile = fechaFile.substring(0, indexPunto);

		for (Item item : i.getItems())
			if (Integer.toString(item.getId()).equals(fechaFile))
				return item;

		return null;
	}

	/**
	 * Uses the same trimming as findItem but compares with string resource ids, and keeps the last
	 * match rather than the first.
	 */
	private static RsrcType findRsrcType(IssueItems i, String fileUrl) {

		RsrcType foundRsrc = null;

		for (RsrcType rsrc : i.getListRsrc()) {
			String urlCompleta = Uri.parse(fileUrl).getLastPathSegment();
			String urlRecortada = urlCompleta.substring(0, urlCompleta.indexOf("."));
			if (rsrc.getId().equals(urlRecortada)) {
				foundRsrc = rsrc;
			}
		}

		return foundRsrc;
	}

	/**
	 * True when any descriptor of the current dummy, keyed by the application's unique key, has a
	 * nonzero hasupdate. A null cursor gives false.
	 */
	public static boolean checkUpdatablePubDescriptors() {
		Cursor cursorPubDescriptors;
		String where;

		where = "downloadId=?";
		where += " AND " + "hasupdate!=0";

		cursorPubDescriptors = VisorApp.getInstance().getContentResolver().query(DBContract.PubDescriptorsEntry.CONTENT_URI, null, where, new String[] { String.valueOf(VisorApp.getContext().getUniqueKeyOfCurrentDummy()) }, null);

		boolean ret = false;
		if (cursorPubDescriptors != null && cursorPubDescriptors.moveToFirst()) {
			ret = true;
		}
		if (cursorPubDescriptors != null) {
			cursorPubDescriptors.close();
		}

		return ret;

	}

}
