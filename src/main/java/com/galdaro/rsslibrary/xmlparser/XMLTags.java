/*
 * Holds XML element names as string constants in two nested interfaces, whose fields are
 * implicitly public static final and are read as, for example, XMLTags.NewsItemTags.TITLE.
 */
package com.galdaro.rsslibrary.xmlparser;

public class XMLTags {

    public interface NewsItemTags{
        String ENCLOSURE = "enclosure";
        String PUB_DATE = "pubDate";
        String TITLE = "title";
        String ITEM = "item";
        String LINK = "link";
        String GUID = "guid";
        String DESCRIPTION = "description";
        String CATEGORY = "category";
        String AUTHOR = "author";
        String FRONT_TITLE= "frontTitle";
        String FRONT_SUBTITLE= "frontSubTitle";
        /**
         * Namespaced names keep their prefix as written in the tag, such as dc:creator.
         */
        String CREATOR = "dc:creator";
        String MEDIA_CONTENT = "media:content";
        String MEDIA_THUMBNAIL = "media:thumbnail";
        String MEDIA_PLAYER = "media:player";
        String MEDIA_TITLE = "media:title";
        String CONTENT_ENCODED = "content:encoded";
    }

    public interface MediaItemTags{
        /**
         * LINK holds "enclosure", the same element name as NewsItemTags.ENCLOSURE.
         */
        String LINK = "enclosure";
        String ORDER = "order";
        String ITEM = "item";
        String PUB_DATE = "pubDate";
        String IMAGE = "image";
    }
}
