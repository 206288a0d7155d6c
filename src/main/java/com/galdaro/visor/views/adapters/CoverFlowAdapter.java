/*
 * Supplies one thumbnail view per page for a vertical cover-flow list, loading each page's
 * thumbnail from a file under the current context's output folder. The row count is kept apart
 * from the page list. It is set in the constructor or through setCount, so a caller can show fewer
 * rows than there are pages. getView indexes the page list by position, so the count must never
 * exceed the list size.
 */
package com.galdaro.visor.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.views.CoverFlow;
import com.galdaro.visor.xml.objects.Page;

import java.util.List;

public class CoverFlowAdapter extends BaseAdapter {

    private List<Page> mPages;
    private DisplayImageOptions mImgLoaderDisplayOpt;
    private String mOutputPath;
    private int mPageCount;

    public CoverFlowAdapter( Context context, List<Page> pages, int length) {

        mPages = pages;
		// The count is stored as given and not checked against pages.size().
		mPageCount = length;
        // The output folder is read once, here, so a later change of the current context does not
        // reach thumbnails built by this adapter.
        mOutputPath = VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder();

        // image UIL loader
        mImgLoaderDisplayOpt = new DisplayImageOptions.Builder().showStubImage(R.drawable.place_holder)
                .showImageOnFail(R.drawable.place_holder).cacheInMemory(true).build();
    }

    public void setPages( List<Page> pages) {
        mPages = pages;
    }

    @Override
    public int getCount() {
		return mPageCount;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        View v = convertView;
        Page page = mPages.get(position);

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            v = inflater.inflate(R.layout.cover_item_thumb, viewGroup, false);

            // Set static view holder to store widgets
            ViewHolder viewHolder = new ViewHolder();
            // The holder keeps the page of the position the view was first built for and is not
            // updated when the view is reused for another position.
            viewHolder.page = page;

            // Each new row gets the fixed thumbnail height from CoverFlow, whatever height the
            // layout file declares.
            v.getLayoutParams().height = CoverFlow.THUMBNAIL_IMAGE_HEIGHT;
            v.setTag(viewHolder);

        } else {
            // Clear the previous image of the reused view
            ImageView img = (ImageView) v;
            img.setImageBitmap(null);
        }

        // Load the image to display
        String imageURL = "file://" + mOutputPath + page.getThmb();
        ImageLoaderWrapper.displayImage(imageURL, (ImageView) v, mImgLoaderDisplayOpt);

        return v;
    }

    public static class ViewHolder {
        public Page page;
	}

	public void setCount(int length) {
		mPageCount = length;
	}

}
