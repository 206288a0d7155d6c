/*
 * Holds an item and a group for one Categorization metadata entry and hands them to
 * MASMetadataBuilder as XML attributes.
 */
package com.galdaro.mas.android.library.v3.model.metadata;

import java.util.HashMap;

public class Categorization implements MASMetadataItem{

    private static final String NAME = "Categorization";

    String item;
    String group;

    public Categorization(String item, String group){
        this.item = item;
        this.group = group;
    }

    @Override
    public HashMap<String, String> getParameters() {
        // Null fields are left out, so an entry with both fields null gives an element with no
        // attributes.
        HashMap<String,String> map = new HashMap<String, String>();
        if(item != null)
            map.put("item", item);
        if(group != null)
            map.put("group",group);

        return map;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
