package com.galdaro.mas.android.library.v3.model.metadata;

import java.util.HashMap;

/**
 * Supplies an element name and attribute map for metadata XML.
 */
public interface MASMetadataItem {
    HashMap<String,String> getParameters();
    String getName();
}
