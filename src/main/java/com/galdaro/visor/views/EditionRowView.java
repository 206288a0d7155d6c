/*
 * A row with a styled title and a cover image. The cover is sized once at construction and filled
 * later through updateRow.
 */
package com.galdaro.visor.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.fragments.SingleViewFragment;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.ImageLoaderWrapper;

public class EditionRowView extends RelativeLayout {

  TextView mTitle;
  AutoCropImageView mCover;

  public EditionRowView(Context context) {
    super(context);
    initView();
  }

  /**
   * The layout is attached to this view, so findViewById works right after inflating.
   */
  void initView() {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    inflater.inflate(R.layout.edition_row, this, true);
    setPadding(5, 0, 0, 5);
    mTitle = (TextView) findViewById(R.id.edition_row_title);
    ResourceResolver.setStyleToTextViewByLevel(mTitle, "single_edition_page_title",
        ResourceResolver.Level.PUBLICATION_TYPE);
    mCover = (AutoCropImageView) findViewById(R.id.edition_row_cover);
    // The cover size depends on SingleViewFragment.isWeekly as it stands when the row is built.
    // Changing the flag later does not resize rows that already exist. getDimension returns pixels
    // as a float, which is truncated here.
    int w = (int) getResources().getDimension(
        (SingleViewFragment.isWeekly) ? R.dimen.weekly_addon_cover_width
            : R.dimen.single_addon_cover_width);
    int h = (int) getResources().getDimension(
        (SingleViewFragment.isWeekly) ? R.dimen.weekly_addon_cover_height
            : R.dimen.single_addon_cover_height);
    LayoutParams params = (LayoutParams) mCover.getLayoutParams();
    params.width = w;
    params.height = h;
    mCover.setLayoutParams(params);
  }

  public void updateRow(String title, String cover) {
    mTitle.setText(title);
    // A null or empty cover starts no load, so the image view keeps whatever it already showed.
    if (cover != null && cover.length() > 0)
      ImageLoaderWrapper.displayImage(cover, mCover);
  }

  @Override
  protected void onDetachedFromWindow() {
    // Cancels any pending image load, so the loader does not write into a view that has left the
    // window.
    if (mCover != null)
      ImageLoaderWrapper.cancelDisplayTask(mCover);
    super.onDetachedFromWindow();
  }
}
