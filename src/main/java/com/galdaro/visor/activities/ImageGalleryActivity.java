/*
 * Pages through a list of images by URL with a ViewPager, one fragment per image. Each fragment
 * also gets the caption at the same position in the cut-lines array. The URL list, captions and an
 * article id come from intent extras.
 */
package com.galdaro.visor.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.galdaro.R;
import com.galdaro.visor.fragments.ImageGalleryItemFragment;
import com.galdaro.visor.utils.UIUtils;

import java.util.ArrayList;

public class ImageGalleryActivity extends AppCompatActivity {

    public static final String ARG_ARTICLE_ID = "articleId";
    public static final String ARG_CUT_LINES = "cutLines";
    public static final String ARG_URLS = "urls";

    private int mArticleId;
    private String[] mCutLines;
    private ArrayList<String> mUrls;

    private ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_gallery);
        UIUtils.changeStatusBarColor(this);
        UIUtils.setTaskBarColor(this);

        // Without extras the fields stay null or 0, and the adapter below reads mUrls and
        // mCutLines directly.
        if(getIntent().getExtras() != null) {
            this.mArticleId = getIntent().getExtras().getInt(ARG_ARTICLE_ID);
            this.mCutLines = getIntent().getExtras().getStringArray(ARG_CUT_LINES);
            this.mUrls = getIntent().getExtras().getStringArrayList(ARG_URLS);
        }

        mViewPager = (ViewPager) findViewById(R.id.image_gallery_view_pager);
        mViewPager.setAdapter(new ImageGalleryAdapter(getSupportFragmentManager()));

    }

    private final class ImageGalleryAdapter extends FragmentStatePagerAdapter {

        /**
         * FragmentStatePagerAdapter keeps only nearby pages' fragments and rebuilds the others
         * through getItem when they come back on screen.
         */
        ImageGalleryAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Caption and URL are read at the same index, so the cut-lines array is indexed in
            // parallel with the URL list.
            return ImageGalleryItemFragment.newInstance(mCutLines[i], mUrls.get(i));
        }

        @Override
        public int getCount() {
            // The page count comes from the URL list alone.
            return mUrls.size();
        }
    }
}
