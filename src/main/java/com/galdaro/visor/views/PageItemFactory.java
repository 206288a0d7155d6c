package com.galdaro.visor.views;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.views.pageitems.ResourceNotFoundException;
import com.galdaro.visor.xml.objects.PageItem;
import com.galdaro.visor.xml.objects.PageLink;
import com.galdaro.visor.xml.objects.Video;
import com.galdaro.visor.xml.objects.WebLink;

import java.util.List;

/**
 * Simple factory to support building page items whether they be attached to a {@link ViewPagerPage} or to a single {@link PageItemView}
 * object.
 */
public class PageItemFactory {

	/**
	 * Constructor for the PageItemFactory
	 */
	public PageItemFactory() {
	}

	/**
	 * Adds page items to the given ViewPagerPage.
	 * @see PageItemFactory#addPageItems(PageItemView, List, ViewPagerPage.ParentInfo, IndexPath)
	 */
	public static void addPageItems(ViewPagerPage page, List<PageItem> pageItems, ViewPagerPage.ParentInfo parentInfo, IndexPath indexPath){

    	//Holds the rect that will be added to the document
    	//iteratively so that we do not continously allocate new rect
    	//objects.
    	Rect frameRect = new Rect();

    	//Iterate over the page items and add each one to the parent.
        for(PageItem pi:pageItems){
        	//Check to see if the PageItem wants to return an explicit view.
        	PageItemView itemView = null;

			// An item whose resource cannot be found is skipped entirely, so neither a view nor an
			// icon is added for it.
			try{
				itemView = pi.getItemView(page.getContext(), parentInfo, indexPath);
			}
			catch(ResourceNotFoundException ex){
				continue;
			}
        	// An explicit view takes precedence. The icon rectangle is only built when getItemView
        	// returns null and the item asks to show its icon.
        	if(itemView!=null){
        		page.addViewWithScale(itemView);

        	} else if( pi.getShowIcon() ){
        		// frameRect is shared across iterations, so all four edges are rewritten each
        		// time. For example, x 100, y 50, width 200 and height 80 give right 300 and
        		// bottom 130.
        		frameRect.left = pi.getCoordinateX();
        		frameRect.top = pi.getCoordinateY();
        		frameRect.right = frameRect.left + pi.getWidth().intValue();
        		frameRect.bottom = frameRect.top + pi.getHeight().intValue();

        		// Without an icon name, nothing is added for this item.
        		if(pi.getIconName()!=null){
        			if( pi instanceof PageLink | pi instanceof WebLink | pi instanceof Video){
        				float density = page.getResources().getDisplayMetrics().density;
        				// Links and videos get a square icon of 30 dp per side, which is 60 px at
        				// density 2.0.
        				int hWidth = (int)(density * 15 * 2);
        				page.addRectWithScaleIconAndSize(frameRect, pi.getIconpos(), hWidth, hWidth, pi.getIconName());
        			} else {
        				page.addRectWithScaleAndIcon(frameRect, pi.getIconpos(), pi.getIconName());
        			}
        		}
        	}
        }
	}

	/**
	 * Adds page items to the given PageItemView.
	 * @param page
	 * @param pageItems
	 * @param parentInfo
	 * @param indexPath
	 */
	public static void addPageItems(PageItemView<?> page, List<PageItem> pageItems, ViewPagerPage.ParentInfo parentInfo, IndexPath indexPath){

    	//Holds the rect that will be added to the document
    	//iteratively so that we do not continously allocate new rect
    	//objects.
    	Rect frameRect = new Rect();

    	//Iterate over the page items and add each one to the parent.
        for(PageItem pi:pageItems){
        	//Check to see if the PageItem wants to return an explicit view.
        	PageItemView itemView = null;

			try{
				itemView = pi.getItemView(page.getContext(), parentInfo, indexPath);
			}
			catch(ResourceNotFoundException ex){
				continue;
			}
        	if(itemView!=null){
        		page.addView(itemView);
        	} else if( pi.getShowIcon() ){
        		frameRect.left = pi.getCoordinateX();
        		frameRect.top = pi.getCoordinateY();
        		frameRect.right = frameRect.left + pi.getWidth().intValue();
        		frameRect.bottom = frameRect.top + pi.getHeight().intValue();

        	    // Every icon-only item here gets a 10 by 10 icon, whatever its type, and the icon
        	    // name is passed through without a check.
        	    page.addRectWithScaleIconAndSize(frameRect, pi.getIconpos(), 10, 10,pi.getIconName());
        	}
        }
	}
	
	/**
	 * Clears all instances of views in the container that were identified as an PageItem.
	 * This is currently identified by the views tag being 'PageItem'.
	 * @param container
	 */
	public static void clearPageItems(ViewGroup container){
		
		//Iterate over the container and continue to remove any views that have the tag 'PageItem'
		View pageItemView = null;
		// Each lookup yields one tagged view, so the loop repeats until no view with the tag
		// remains.
		while((pageItemView = container.findViewWithTag("PageItem"))!= null){
			container.removeView(pageItemView);
		}
	}
}
