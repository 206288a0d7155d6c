/*
 * A placeholder page: a white layout with an indeterminate spinner in the centre and a text line
 * centred horizontally just above it, which setInfoText changes.
 */
package com.galdaro.visor.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewPagerPageEmpty extends RelativeLayout {


	private TextView mInfoText;
	
    public ViewPagerPageEmpty(Context context)
    {
        this(context, null);
    }

    public ViewPagerPageEmpty(Context context, AttributeSet attrs)
    {
        // Passes -1 as the default style to the three-argument constructor.
        this(context, attrs, -1);
    }
    public ViewPagerPageEmpty(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        bindToViews();
    }

    private void bindToViews()
    {
		this.setBackgroundColor(Color.WHITE);

		final ProgressBar progress = new ProgressBar(getContext());
		progress.setIndeterminate(true);
		// The spinner needs an id so the text's ABOVE rule can refer to it.
		progress.setId(Integer.MAX_VALUE);
        LayoutParams progressLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressLP.addRule(CENTER_IN_PARENT);
        progress.setLayoutParams(progressLP);
		addView(progress);
		
		mInfoText = new TextView(getContext());
        LayoutParams infoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        infoParams.addRule(CENTER_HORIZONTAL);
        infoParams.addRule(ABOVE, Integer.MAX_VALUE);
        // Leaves 20 px between the text and the spinner.
        infoParams.setMargins(0, 0, 0, 20);
        mInfoText.setLayoutParams(infoParams);
		mInfoText.setTextSize(20.0f);
		mInfoText.setTextColor(Color.parseColor("#090909"));
        addView(mInfoText);
    }

    public void setInfoText(String text){
    	mInfoText.setText(text);

    }
	
}
