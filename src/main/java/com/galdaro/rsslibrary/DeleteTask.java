package com.galdaro.rsslibrary;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.galdaro.rsslibrary.database.DBContract.ArticleEntry;
import com.galdaro.rsslibrary.database.DBContract.ChannelEntry;
import com.galdaro.rsslibrary.database.DBContract.MultimediaEntry;

/**
 * AsyncTask encargada de borrar un número de artículos que cumplan un criterio tanto por canal.
 */
public class DeleteTask extends AsyncTask<Void, Integer, Void> {
    private static final String LOG_TAG = "DeleteTask";

    // Este valor contemplará el número mínimo de noticias que no se borrarán por canal
    // incluso contando el filtrado por fecha
    private static final int MIN_NUMBER_OF_NEWS = 10;

    private Context mContext;

    /**
     * This flag is true from onPreExecute until onPostExecute. Both run on the main thread.
     */
    private boolean mIsRunning = false;
    private long mTimeThreshold;
    private SyncListener mSyncListener;

    /**
     * timeThreshold is compared with pubDate, so it must use the same units as the stored dates.
     */
    public DeleteTask(Context context, long timeThreshold, SyncListener syncListener) {
        this.mContext = context;
        this.mTimeThreshold = timeThreshold;
        this.mSyncListener = syncListener;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    @Override
    protected void onPreExecute() {
        this.mIsRunning = true;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Se realiza una consulta para extraer todos los canales
        ContentResolver resolver = this.mContext.getContentResolver();
        Cursor cursorChannels = resolver.query(
                ChannelEntry.CONTENT_URI,
                null,
                null,
                null,
                null);

        if (null != cursorChannels && cursorChannels.moveToFirst()) {
            // Filtrado de la fecha a aplicar para el borrado, este filtrado se almacena
            // en un String y será usado para todos los canales
            String whereTimeFiltered = "pubDate < " + "'"
                    + this.mTimeThreshold + "'";
            String whereArtFiltered = "channelId=? AND "
                    + whereTimeFiltered;

            do {
                int channelId = cursorChannels.getInt(cursorChannels.getColumnIndex("_id"));
                deleteArticlesFromChannel(channelId, whereArtFiltered);
            } while (cursorChannels.moveToNext());
        }
        if (null != cursorChannels) {
            cursorChannels.close();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        this.mIsRunning = false;

        // The listener may be null. When set, it is called even if nothing was deleted.
        if (null != this.mSyncListener) {
            this.mSyncListener.onFinishSyncing();
        }
        Log.d(LOG_TAG, "Borrado finalizado");
    }

    /**
     * Borra los artículos que cumplan con el criterio establecido tanto por canal como por el
     * filtrado de fecha pasado.
     *
     * @param channelId     id del canal.
     * @param whereArtEntry filtros por fecha para el borrado
     */
    private void deleteArticlesFromChannel(int channelId, String whereArtEntry) {
        ContentResolver resolver = this.mContext.getContentResolver();

        // Primero comprobamos que existen noticias en el canal y que su número sea mayor a
        // MIN_NUMBER_OF_NEWS, porque si no lo son no entra ni a comprobarlas.
        Cursor cursorArticlesChannel = resolver.query(
                ArticleEntry.CONTENT_URI,
                null,
                "channelId=?",
                new String[]{String.valueOf(channelId)},
                null);

        if (null == cursorArticlesChannel) {
            return;
        }

        int articlesCount = cursorArticlesChannel.getCount();
        cursorArticlesChannel.close();

        // Channels with MIN_NUMBER_OF_NEWS or fewer articles are never trimmed.
        if (articlesCount <= MIN_NUMBER_OF_NEWS) {
            return;
        }

        // Se realiza la consulta de todos los artículos del canal (filtrado por fecha y ordenados)
        Cursor cursorArticles = resolver.query(
                ArticleEntry.CONTENT_URI,
                null,
                whereArtEntry,
                new String[]{String.valueOf(channelId)},
                "pubDate ASC");

        if (null != cursorArticles && cursorArticles.moveToFirst()) {
            do {
                int articleId, rowId;
                rowId = cursorArticles.getInt(cursorArticles.getColumnIndex("_id"));
                // Multimedia is matched by the articleId column, not by the row _id used to delete
                // the article.
                articleId = cursorArticles.getInt(cursorArticles.getColumnIndex("articleId"));
                // Se borra la multimedia asociada al artículo
                deleteMultimediaFromArticle(articleId);
                // Se borra el artículo de la base de datos local
                resolver.delete(
                        ArticleEntry.CONTENT_URI,
                        "_id=?",
                        new String[]{String.valueOf(rowId)});

            } while ((cursorArticles.moveToNext()) && (articlesCount - cursorArticles.getPosition() > MIN_NUMBER_OF_NEWS));
        }
        if (null != cursorArticles) {
            cursorArticles.close();
        }
    }

    /**
     * Borra toda la multimedia asociada a un artículo en la base de datos local.
     *
     * @param articleId id del artículo.
     */
    private void deleteMultimediaFromArticle(int articleId) {
        ContentResolver resolver = this.mContext.getContentResolver();

        resolver.delete(
                MultimediaEntry.CONTENT_URI,
                "articleId=?",
                new String[]{String.valueOf(articleId)});
    }
}
