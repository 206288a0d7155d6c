/*
 * Collects metadata items in insertion order and serializes them into one XML document whose root
 * element is Metadata, with one child element per item named by getName and carrying its
 * parameters as attributes.
 */
package com.galdaro.mas.android.library.v3.model.metadata;

import android.util.Xml;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * Class to build the MASMetadata
 */
public class MASMetadataBuilder {

    ArrayList<MASMetadataItem> metadataItems;

    public MASMetadataBuilder(){
        metadataItems = new ArrayList<MASMetadataItem>();
    }

    public MASMetadataBuilder addItem(MASMetadataItem metadataItem){
        metadataItems.add(metadataItem);
        return this;
    }

    public MASMetadataBuilder addItems(ArrayList<MASMetadataItem> metadataItems){
        this.metadataItems.addAll(metadataItems);
        return this;
    }

    public MASMetadata build(){
        // The built MASMetadata keeps this same list, so items added to the builder afterwards
        // also appear in its XML.
        return new MASMetadata(metadataItems);
    }

    public static class MASMetadata{

        ArrayList<MASMetadataItem> mItems;

        private MASMetadata(ArrayList<MASMetadataItem> items){

            this.mItems = items;
        }

        public String getXMLString(){
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();

            try {
                serializer.setOutput(writer);
                serializer.startTag("", "Metadata");

                for(MASMetadataItem item : mItems){
                    serializer.startTag("", item.getName());

                    // Attributes come out in HashMap iteration order, not the order in which the
                    // item put them in its map.
                    for(Map.Entry<String,String> parameter : item.getParameters().entrySet()){
                        serializer.attribute("",parameter.getKey(),parameter.getValue());
                    }

                    serializer.endTag("", item.getName());
                }

                serializer.endTag("", "Metadata");
                serializer.endDocument();

                return writer.toString();
            }catch (Exception e){
                // Any serializer failure is printed and getXMLString falls through to an empty
                // string.
                e.printStackTrace();
            }

            return "";
        }

    }
}
