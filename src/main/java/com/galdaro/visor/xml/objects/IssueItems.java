/*
 * Holds an issue's items and resources together with navigation flags per orientation. It also
 * keeps lazily built caches chosen by the current device orientation: page stacks, section lists
 * and total page counts. When the next-page flag for an orientation is 0, each item is one
 * position; otherwise each page of each item is its own position. The caches are filled on first
 * use, and neither addItem nor setItems resets them. The two ipad flags drive isFourThirds.
 */
package com.galdaro.visor.xml.objects;

import android.content.res.Configuration;
import android.text.TextUtils;

import com.galdaro.visor.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class IssueItems {
	private String check;
	private Integer navmodeh;
	private Integer navmodev;
	private Integer nextpagh;
	private Integer nextpagv;
	
	private List<Item> list = new ArrayList<Item>();
	private List<RsrcType> listRsrc = new ArrayList<RsrcType>();

    private List<Section> sectionsVertical = new ArrayList<Section>();
    private List<Section> sectionsHorizontal = new ArrayList<Section>();

    /**
     * One list per orientation; each stack holds a single page, filled by getPages.
     */
    List<List<Page>> mStackPageLandscape = new ArrayList<List<Page>>();
	List<List<Page>> mStackPagePortrait = new ArrayList<List<Page>>();

    /**
     * -1 marks a count not yet computed for that orientation.
     */
    int mTotalPagePortrait = -1;
    int mTotalPageLandscape = -1;

    /**
     * Running sum of sizes kept by addItem; setItems does not recompute it.
     */
    private Integer mTotalSize = 0;
    private Integer mIpadh;
    private Integer mIpadv;
    
    /**
     * Next-page flags default to 1, one position per page; ipad flags start at 0.
     */
    public IssueItems(){
    	setNavmodeh(1);
    	setNavmodev(1);
    	setNextpagh(1);
    	setNextpagv(1);
    	
    	setmIpadh(0);
    	setmIpadv(0);
    }
    
	public void addItem(Item pItem){
        mTotalSize += pItem.getSize();
		list.add(pItem);
	}
	public void addRsrc(RsrcType pRsrcType){
		listRsrc.add(pRsrcType);
	}

	public int getIndexItemById(int itemId){
		for(int i=0; i<getItems().size(); i++){
			if(getItems().get(i).getId() == itemId)
				return i;
		}
		return -1;
	}
	/**
	 * Returns 0 when no item holds the page, which is the same as a match on the first item.
	 */
	public int getIndexItemContainingPage(int pageId, DeviceUtils.Orientation orientation){
        int itemIndex = 0;
		for(Item item : getItems()){
			if(item.getPageWithID(pageId, orientation)!=null){
				return itemIndex;
			}
            ++itemIndex;
		}

		return 0;
	}

	public Item getItemById(int itemId){
		for(Item item : getItems()){
			if(item.getId() == itemId)
				return item;
		}
		return null;
	}
	/**
	 * Searches the pages for the current device orientation.
	 */
	public Item getItemContainPage(int pageId){
		for(Item item : getItems()){
			if(item.getPageWithID(pageId,DeviceUtils.getDeviceOrientation())!=null)
				return item;
		}
		return null;
	}
	
	public String getCheck() {
		return check;
	}
	public void setCheck(String check) {
		this.check = check;
	}
	public Integer getmIpadh() {
		return mIpadh;
	}
	public void setmIpadh(Integer mIpadh) {
		this.mIpadh = mIpadh;
	}
	public Integer getmIpadv() {
		return mIpadv;
	}
	public void setmIpadv(Integer mIpadv) {
		this.mIpadv = mIpadv;
	}
	public List<Item> getItems() {
		return list;
	}
	public List<RsrcType> getListRsrc() {
		return listRsrc;
	}
	public int getNavmodeh() {
		return navmodeh;
	}
	public int getNavmodev() {
		return navmodev;
	}
	/**
	 * Landscape reads the horizontal flag; any other orientation reads the vertical one.
	 */
	public int getNextPagByOrientation() {
		return (DeviceUtils.getDeviceOrientation()==DeviceUtils.Orientation.LANDSCAPE?getNextpagh():getNextpagv());
	}
	public Integer getNextpagh() {
		return nextpagh;
	}
	public Integer getNextpagv() {
		return nextpagv;
	}
    /**
     * With flag 0, pageNum indexes items and returns all the pages of that item. Otherwise pages
     * are flattened into one-page stacks. For example, items with 2 and 3 pages give 5 stacks, and
     * pageNum 3 returns the second page of the second item. An index out of range throws from
     * List.get.
     */
    public List<Page> getPages(int pageNum){
        if(getNextPagByOrientation()==0){
            return getItems().get(pageNum).getPagesForOrientation();
        }

        // The stacks for an orientation are built only while that list is empty, so later item
        // changes are not reflected.
        if(getStackPagesByOrientation().size()==0){
            for(Item item :getItems()){
                for(Page stackPage : item.getPagesForOrientation()){
                    List<Page> tmp = new ArrayList<>();
                    tmp.add(stackPage);
                    getStackPagesByOrientation().add(tmp);
                }
            }
        }
        return getStackPagesByOrientation().get(pageNum);
    }

	public String getSectionAtIndex(int pageIndex){
		// Always reads the portrait list by section position, whatever the device orientation.
		// That list is filled only by getSections while the device is not in landscape.
		return sectionsVertical.get(pageIndex).getSectionName();
	}

	private List<Section> getSectionsByOrientation(){
		return (DeviceUtils.getDeviceOrientation()==DeviceUtils.Orientation.LANDSCAPE?sectionsHorizontal:sectionsVertical);
	}

	public List<Section> getSections(){

		List<Section> sections = getSectionsByOrientation();
		// Built only while empty; if no item has a section name, the list stays empty and the scan
		// reruns on each call.
		if(sections.isEmpty()){
			int pageCount = 0;
			String lastSect="";
			for(Item item : getItems()){
				String sect = item.getSect();
				if(!TextUtils.isEmpty(sect)){
					// Empty names are skipped and leave lastSect unchanged. A run of items with
					// one name yields a single section at the run's first position; for example,
					// A, A, B with flag 0 gives A at 0 and B at 2. The contains check drops a
					// section that Section's equality finds already listed.
					if (lastSect.compareTo(sect) != 0){
                        Section section = new Section(pageCount, item.getSect());

                        if(!sections.contains(section))
                            sections.add(section);
						lastSect=item.getSect();
					}
				}
			
                // Advances the start position by one per item, or by the item's page count in the
                // current orientation.
                if(getNextPagByOrientation()==0)
                    pageCount++;
                else
                    pageCount+=item.getNumPageByCurrentOrientation(DeviceUtils.getDeviceOrientation());
            }
		}
		
		return sections;
	}

    private List<List<Page>> getStackPagesByOrientation(){
        return (DeviceUtils.getDeviceOrientation() == DeviceUtils.Orientation.LANDSCAPE?mStackPageLandscape:mStackPagePortrait);
    }

	/**
	 * Computed once per orientation. With flag 0, only items that have at least one page count;
	 * otherwise all pages are summed. For example, items with 2, 0 and 3 pages give 2 with flag 0
	 * and 5 otherwise.
	 */
	public int getTotalPageNumByOrientation(DeviceUtils.Orientation orientation){
        if(orientation == DeviceUtils.Orientation.LANDSCAPE){
            if(mTotalPageLandscape != -1)
                return mTotalPageLandscape;
            mTotalPageLandscape = 0;
            for(Item item : getItems()){
                if(getNextpagh()==0){
                    if(item.getLandscape().getPages().size()>0)
                        mTotalPageLandscape++;
                }else{
                    mTotalPageLandscape+= item.getLandscape().getPages().size();
                }
            }
            return mTotalPageLandscape;
        }else{
            if(mTotalPagePortrait != -1)
                return mTotalPagePortrait;
            mTotalPagePortrait = 0;
            for(Item item : getItems()){
                if(getNextpagv()==0){
                    if(item.getPortrait().getPages().size()>0)
                        mTotalPagePortrait++;
                }else{
                    mTotalPagePortrait+= item.getPortrait().getPages().size();
                }
            }
            return mTotalPagePortrait;
        }
	}
	public Integer getTotalSize() {
		return mTotalSize;
	}

	public void setItems(List<Item> list) {
		this.list = list;
	}
	public void setNavmodeh(Integer navmodeh) {
		// Null navigation modes become 0, whereas null next-page flags keep their earlier value, 1
		// from the constructor.
		if(navmodeh != null){
			this.navmodeh = navmodeh;
		}
		else{
			this.navmodeh = 0;
		}
	}
	public void setNavmodev(Integer navmodev) {
		if(navmodev != null){
			this.navmodev = navmodev;
		}
		else{
			this.navmodev = 0;
		}
	}
	public void setNextpagh(Integer nextpagh) {
		if(nextpagh != null){
			this.nextpagh = nextpagh;
		}
	}
	public void setNextpagv(Integer nextpagv) {
		if(nextpagv != null){
			this.nextpagv = nextpagv;
		}
	}
	public void setTotalSize(Integer totalSize) {
		this.mTotalSize = totalSize;
	}
	@Override
	public String toString() {
		return "IssueItems [check=" + check + ", navmodeh=" + navmodeh
				+ ", navmodev=" + navmodev + ", nextpagh=" + nextpagh
				+ ", nextpagv=" + nextpagv + ", list=" + list
				+ ", sections=" + sectionsVertical + "]";
	}
	
	public boolean isFourThirds(){
		// True only when both ipad flags equal 1.
		return (mIpadh == 1 && mIpadv == 1);
	}

	/**
	 * Takes Configuration orientation constants; any other value, such as undefined, returns
	 * false.
	 */
	public boolean isFourThirds(int orientation) {
		switch (orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				return (mIpadv == 1);
			case Configuration.ORIENTATION_LANDSCAPE:
				return (mIpadh == 1);
		}

		return false;
	}
}
