package com.galdaro.visor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galdaro.R;

/**
 * This class extends ImageView to change its layout params automatically in order to
 * adjust the ImageView to the size of the drawable and preserve the image ratio.
 */
public class AutoAdjustImageView  extends AppCompatImageView {

    /**
     *  Original Width of the collapsed view/layout/image to preserve aspect ratio
     */
    private int originalWidth = 0;
    /**
     * Original Height of the collapsed view/layout/image to preserve aspect ratio
     */
    private int originalHeight = 0;


    public AutoAdjustImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
    }

    public AutoAdjustImageView(Context context){
        super(context);
        initView(context);
    }

    public void initView(Context context){
        originalHeight = getResources().getDimensionPixelSize(R.dimen.single_cover_height);
        originalWidth = getResources().getDimensionPixelSize(R.dimen.single_cover_width);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        //If no drawable return
        if(drawable == null){
            return;
        }

        // The params are assumed to be RelativeLayout params, so any other parent's params fail
        // this cast. Before attachment they are null, and nothing changes.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();

        //If no params or sizes return
        if(params == null || originalWidth <= 0 || originalHeight <= 0){
            return;
        }

        //Get drawable dimensions
        float drawableWidth = (float) drawable.getIntrinsicWidth();
        float drawableHeight = (float) drawable.getIntrinsicHeight();

        //Ratios between the drawable dimensions and the original ones
        float widthRatio = drawableWidth / originalWidth;
        float heightRatio = drawableHeight / originalHeight;

        //Image is bigger than the original box in both dimensions
        if(widthRatio >= 1f && heightRatio >= 1f){
            //Images that need to adjust both
            if(widthRatio >= heightRatio){
                params.width = originalWidth;
                params.height = (int) (drawableHeight / widthRatio);
            } else {
                params.width = (int) (drawableWidth / heightRatio);
                params.height = originalHeight;
            }
            setLayoutParams(params);
        } else {
            //Images that only need to adjust one (or none)
            if(widthRatio >= 1f || heightRatio >= 1f){
                //If image width needs adjustment
                if(widthRatio >= 1f){
                    params.width = originalWidth;
                    params.height = (int) (drawableHeight / widthRatio);
                }
                //else image height needs adjustment
                else {
                    params.width = (int) (drawableWidth / heightRatio);
                    params.height = originalHeight;
                }
            } else {
                //Images that do not need to adjust
                params.height = originalHeight;
                params.width = originalWidth;
            }
            setLayoutParams(params);
        }
    }
}
