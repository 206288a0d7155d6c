/*
 * Plain holder pairing an item id with a vertical page number.
 */
package com.galdaro.visor.database;

public class BookmarkInfo {

    public int item_id;
    public int vertical_page;
}
