/*
 * Reads articles through a ContentResolver from the article content URI and turns each row into an
 * Article. Two static writes clear the whole table or flag one row as read. Every finder queries,
 * walks the cursor from the first row, maps each row with cursorToArticle and then closes the
 * cursor. Single-result finders return null when nothing matches or no cursor comes back. Array
 * finders return null only when no cursor comes back, and a zero-length array for an empty result.
 */
package com.galdaro.rsslibrary.classes.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.galdaro.rsslibrary.classes.Article;
import com.galdaro.rsslibrary.database.DBContract;

import java.util.ArrayList;

public class ArticleDAO {


    /**
     * Null selection and arguments delete every article row, not a subset.
     */
    public static void removeAll(ContentResolver resolver) {
        resolver.delete(DBContract.ArticleEntry.CONTENT_URI, null, null);
    }

    /**
     * Sets read to 1 on the row whose _id equals id and returns the number of rows the provider
     * reports as updated, so 0 means no such article exists.
     */
    public static int markItemAsRead(ContentResolver resolver, int id){
        ContentValues values = new ContentValues();
        values.put("read", 1);
        return resolver.update(DBContract.ArticleEntry.CONTENT_URI, values, "_id = ?", new String[]{""+id});
    }

    /**
     * Find item by id
     */
    public Article findByItemId(ContentResolver resolver, int id) {
        Article article = null;
        Cursor cursor = resolver.query(
                DBContract.ArticleEntry.CONTENT_URI, //URI
                null, //ALL COLUMNS
                "_id = ?", //WHERE
                new String[]{String.valueOf(id)}, //WHERE VALUES
                null); //ORDER
        if (cursor!=null){
            // Each matching row is mapped in turn and overwrites the previous one, so the result
            // is the last row the cursor returns; with a unique _id that is the only row.
            if(cursor.moveToFirst()){
                do{
                    article = cursorToArticle(cursor);
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        return article;
    }

    /**
     * Returns every row in provider order; the list is empty, never null, when the table is empty
     * or no cursor comes back.
     */
    public ArrayList<Article> findAll(ContentResolver resolver){
        ArrayList<Article> items = new ArrayList<>();
        Cursor cursor = resolver.query(
                DBContract.ArticleEntry.CONTENT_URI, //URI
                null, //ALL COLUMNS
                null, //WHERE
                null, //WHERE VALUES
                null); //ORDER
        if (cursor!=null){
            if(cursor.moveToFirst()){
                do{
                    items.add(cursorToArticle(cursor));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        return items;
    }

    /**
     * Find news given an url
     */
    public Article findByUrl(ContentResolver resolver, String url) {
        Article article = null;
        Cursor cursor = resolver.query(
                DBContract.ArticleEntry.CONTENT_URI, //URI
                null, //ALL COLUMNS
                "link=?", //WHERE
                new String[]{url}, //WHERE VALUES
                null); //ORDER
        if (cursor != null) {
            // Only the first row is mapped, so when several articles share a link, the provider's
            // default ordering decides which one is returned.
            if (cursor.moveToFirst()) {
                article = cursorToArticle(cursor);
            }
            cursor.close();
        }
        return article;
    }

    public Article[] findByFavorites(ContentResolver resolver) {
        Article[] articles = null;
        Cursor cursor = resolver.query(
                DBContract.ArticleEntry.CONTENT_URI, //URI
                null, //ALL COLUMNS
                "favorite=?", //WHERE
                new String[]{String.valueOf(1)}, //WHERE VALUES
                "pubDate DESC");
        if (cursor!=null){
            // The array is sized from getCount before iterating, so each row fills one slot in
            // order, newest pubDate first; with no favourites its length is 0.
            articles = new Article[cursor.getCount()];
            int i=0;
            if(cursor.moveToFirst()){
                do{
                    Article item = cursorToArticle(cursor);
                    articles[i++] = item;
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        return articles;
    }

    public Article[] findByChannelId(ContentResolver resolver, int channelId) {
        Article[] articles = null;
        // Rows are sorted by pubDate descending, then by orderNum and title ascending, so articles
        // published at the same moment fall back to their stored order and then to alphabetical
        // order.
        Cursor cursor = resolver.query(
                DBContract.ArticleEntry.CONTENT_URI, //URI
                null, //ALL COLUMNS
                "channelId=?", //WHERE
                new String[]{String.valueOf(channelId)}, //WHERE VALUES
                "pubDate desc, orderNum asc, title asc");
        if (cursor!=null){
            articles = new Article[cursor.getCount()];
            int i=0;
            if(cursor.moveToFirst()){
                do{
                    Article item = cursorToArticle(cursor);
                    articles[i++] = item;
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        return articles;
    }


    /**
     * Same as findByChannelId, except the caller supplies the ORDER BY text, which reaches the
     * provider unchanged; null leaves the ordering to the provider.
     */
    public Article[] findByChannelIdWithOrder(ContentResolver resolver, int channelId, String order) {
        Article[] articles = null;
        Cursor cursor = resolver.query(
                DBContract.ArticleEntry.CONTENT_URI, //URI
                null, //ALL COLUMNS
                "channelId=?", //WHERE
                new String[]{String.valueOf(channelId)}, //WHERE VALUES
                order);
        if (cursor!=null){
            articles = new Article[cursor.getCount()];
            int i=0;
            if(cursor.moveToFirst()){
                do{
                    Article item = cursorToArticle(cursor);
                    articles[i++] = item;
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        return articles;
    }

    /**
     * Looks up each column index by name on every call and copies the current row into a new
     * Article; integer flag columns become true only when they hold exactly 1, so 0 and 2 both
     * read as false.
     */
    private Article cursorToArticle(Cursor cursor){
        Article article = new Article();
        article.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        article.setArticleId(cursor.getInt(cursor.getColumnIndex("articleId")));
        article.setPubDate(cursor.getLong(cursor.getColumnIndex("pubDate")));
        article.setLastModified(cursor.getLong(cursor.getColumnIndex("lastModified")));
        article.setLocation(cursor.getString(cursor.getColumnIndex("location")));
        article.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        article.setFrontTitle(cursor.getString(cursor.getColumnIndex("frontTitle")));
        article.setFrontSubTitle(cursor.getString(cursor.getColumnIndex("frontSubTitle")));
        article.setFrontLabel(cursor.getString(cursor.getColumnIndex("frontLabel")));
        article.setBody(cursor.getString(cursor.getColumnIndex("body")));
        article.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
        article.setParsed(cursor.getInt(cursor.getColumnIndex("parsed")) == 1);
        article.setRestricted(cursor.getInt(cursor.getColumnIndex("restricted")) == 1);
        article.setXmlEncrypted(cursor.getString(cursor.getColumnIndex("xmlEncrypted")));
        article.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
        article.setOrderNum(cursor.getInt(cursor.getColumnIndex("orderNum")));
        article.setContentType(cursor.getInt(cursor.getColumnIndex("contentType")));
        article.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")) == 1);
        article.setXml(cursor.getString(cursor.getColumnIndex("xml")));
        article.setSearchField(cursor.getString(cursor.getColumnIndex("searchfield")));
        article.setImage(cursor.getString(cursor.getColumnIndex("image")));
        article.setLink(cursor.getString(cursor.getColumnIndex("link")));
        article.setRead(cursor.getInt(cursor.getColumnIndex("read")) == 1);
        article.setMediaType(cursor.getInt(cursor.getColumnIndex("mediaType")));
        // The channelId column feeds both setChannel and setChannelId, so the two fields always
        // start out with the same value.
        article.setChannel(cursor.getInt(cursor.getColumnIndex("channelId")));
        article.setChannelId(cursor.getInt(cursor.getColumnIndex("channelId")));

        return article;
    }

}
