package com.galdaro.visor.lateralmenu;

import android.content.Context;

import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;

import java.util.ArrayList;

/**
 * Ordered list of lateral menu items for one group. A section header or top divider is always
 * inserted at index 0.
 */
public class LateralMenuList {

    // List identifier
    public enum LIST_TAG {
        DEFAULT,
        CUSTOM_BUTTONS,
        RSS
    }

    private Context mContext;

    // List Items
    private ArrayList<LateralMenuItem> mItems;
    // List Identifier
    private LIST_TAG mListTag;
    // List Section Header
    private SectionDrawerItem mSectionHeaderItem;
    private LateralMenuItem mSectionHeaderMenuItem;
    private boolean mShowTopDivider = false;

	/**
	 * Contructor with a list Identifier
	 */
	public LateralMenuList(Context context, LIST_TAG tag) {
        mContext = context;
		mItems = new ArrayList<>();
		mListTag = tag;
	}

    /**
     * Method to adds a section title to the lateral menu items list
     * @param title
     *              Title to print out
     * @param showTopDivider
     *              Add a top divider line width the section title
     */
	public void setSectionTitle(String title, boolean showTopDivider){
        // Also updated by setShowTopDivider(), so getShowTopDivider() reflects the latest call.
        mShowTopDivider = showTopDivider;
        setSectionHeaderItem(new SectionDrawerItem()
                .withName(title)
                .withDivider(mShowTopDivider)
                .withTag(3));
	}
    //private methods...
    private void setSectionHeaderItem(SectionDrawerItem item) {
        if (mSectionHeaderMenuItem != null) {
            mItems.remove(mSectionHeaderMenuItem);
        }
        mSectionHeaderItem = item;
        // Add it to the items list
        LateralMenuItem lmi = new LateralMenuItem(mContext, LateralMenuItem.ITEM_TYPE.SECTION_HEADER, mSectionHeaderItem);

        // The header goes to the front. A second call replaces the earlier header.
        mSectionHeaderMenuItem = lmi;
        mItems.add(0, lmi);
    }

    public SectionDrawerItem getSectionHeaderItem() {
        return mSectionHeaderItem;
    }

    /**
     * Method to obtain the current menu lateral items
     * @return ArrayList<LateralMenuItem>
     */
	public ArrayList<LateralMenuItem> getItems() {
		return mItems;
	}

    /**
     * Method to obtain the menu list identifier
     * @return LIST_TAG
     */
	public LIST_TAG getListTag() {
		return mListTag;
	}

    /**
     * Method to display a top divider line in the lateral menu list
     * (if there is a top header divider, it will be display it over the list header)
     * @param show
     */
    public void setShowTopDivider(boolean show) {
        mShowTopDivider = show;
        // With a header, only the header's divider line is toggled. Without one, every call with
        // show true puts a new divider item at the front, so two calls give two dividers. Hiding
        // removes just the first item, and only when it is a divider.
        if(mSectionHeaderItem != null) {
            mSectionHeaderItem.withDivider(show);
        } else {
            if(show) {
                LateralMenuItem divider = new LateralMenuItem(mContext, LateralMenuItem.ITEM_TYPE.DIVIDER,
                        new DividerDrawerItem());
                divider.setTag(LateralMenuItem.ITEM_TAG.DIVIDER);
                mItems.add(0, divider);
            } else if (!mItems.isEmpty()) {
                if(mItems.get(0).getItem() instanceof DividerDrawerItem) {
                    mItems.remove(0);
                }
            }
        }
    }
    public boolean getShowTopDivider() {
        return mShowTopDivider;
    }

    public int size() {
        // Dividers are not counted but section headers are. For example, a header, a divider and
        // three items give 5 - 1 = 4.
        int numberOfDividers = 0;
        for(LateralMenuItem item : mItems) {
            if(item.getItem() instanceof DividerDrawerItem) {
                numberOfDividers++;
            }
        }
        return mItems.size() - numberOfDividers;
    }

    public void add(LateralMenuItem item) {
        mItems.add(item);
    }
}
