package com.galdaro.mas.android.library.v3.model.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to build json string with section synchronized data updated
 *
 */
public class MASSyncDataBuilder {

    private static final String DATEFORMAT = "yyyyMMdd";

    ArrayList<String> channels;
    long syncDate;
    boolean isManualSync;
    HashMap<String,ArrayList<String>> channelSections; //Channel -> Sections
    HashMap<String,Integer> sectionsUpdatedItems; //Section, UpdatedItems
    String idSys;
    

    /**
     * Constructor
     * 
     * @param syncDate - The date of the synchronize
     * @param isManual - If the synchronize is manual
     */
    public MASSyncDataBuilder(long syncDate, boolean isManual){
        channels = new ArrayList<String>();
        this.syncDate = syncDate;
        this.isManualSync = isManual;
        channelSections = new HashMap<String,ArrayList<String>>();
        sectionsUpdatedItems = new HashMap<String, Integer>();
    }

    /**
     * Constructor with date=today
     * 
     * @param isManual - If the synchronize is manual
     */
    public MASSyncDataBuilder(boolean isManual){
        this(System.currentTimeMillis(),isManual);
    }

    /**
     * Method to addChannel 
     * 
     * @param channel - The name of the channel
     * @return
     */
    public MASSyncDataBuilder addChannel(String channel){
        channels.add(channel);
        return this;
    }

    /**
     * Method to set the idsys if exists
     * @param idsys
     * @return
     */
    public MASSyncDataBuilder withIdSys(String idsys){
    	this.idSys = idsys;
    	return this;
    }
    
    /**
     * Method to add a section to the channel
     * @param channel - The channel of the section
     * @param section - The name of the section
     * @param newItems - The updated items to send
     * @return
     */
    public MASSyncDataBuilder addSection(String channel, String section, int newItems){
        ArrayList<String> sections = null;
        if(channelSections.containsKey(channel)){
            sections = channelSections.get(channel);
        }else{
            sections = new ArrayList<String>();
            channelSections.put(channel, sections);
        }

        sections.add(section);
        // Counts are keyed by section name alone, so a name reused in two channels shares one
        // count and the last addSection wins.
        sectionsUpdatedItems.put(section,newItems);
        return this;
    }

    /**
     * Method to build the json String
     * @return - The json String
     */
    public String build(){
        // Output shape: {"f": date as yyyyMMdd in the default locale, "s": 1 manual or 0
        // automatic, "is": idSys, "c": {channel: [{section: count}, ...]}}. Only channels passed
        // to addChannel are written, and each needs at least one addSection call because its
        // section list is iterated directly.
        JSONObject jo = new JSONObject();
        // withIdSys must have been called with a non-empty value first. An empty idSys makes
        // build() throw IllegalStateException.
        checkData();
        try{
            jo.put("f",new SimpleDateFormat(DATEFORMAT,Locale.getDefault()).format(syncDate));
            jo.put("s", isManualSync ? 1 : 0);
            jo.put("is",idSys);
            JSONObject co = new JSONObject();
            for(String channel : channels){
                JSONArray channelSections = new JSONArray();
                for(String section : this.channelSections.get(channel)){
                    JSONObject sectionItems = new JSONObject();
                    sectionItems.put(section,sectionsUpdatedItems.get(section));
                    channelSections.put(sectionItems);
                }
                co.put(channel,channelSections);
            }
            jo.put("c",co);
        }catch(JSONException ex){
            ex.printStackTrace();
        }
        return jo.toString();
    }

    public void checkData(){
        if(idSys.isEmpty())
            throw new IllegalStateException("El idSys en evento Synchronize no puede ser vacío");
    }
}
