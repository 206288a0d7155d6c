/*
 * Same shape as Categorization under the element name KeyWord: an item and a group returned as
 * parameters, each omitted when null.
 */
package com.galdaro.mas.android.library.v3.model.metadata;

import java.util.HashMap;

public class KeyWord implements MASMetadataItem{

    private static final String NAME = "KeyWord";

    String item;
    String group;

    /**
     * Takes group first and item second, the reverse of Categorization's constructor.
     */
    public KeyWord(String group, String item){
        this.item = item;
        this.group = group;
    }

    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String,String> map = new HashMap<String, String>();
        if(item != null)
            map.put("item", item);
        if(group != null)
            map.put("group", group);

        return map;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
