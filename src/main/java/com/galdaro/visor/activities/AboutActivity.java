/*
 * Shows the about screen: onCreate inflates the layout, then styles the toolbar and the status and
 * task bars. The toolbar's back arrow and background take their colors from AppConfig at the
 * GLOBAL_PAYLOAD level. Tapping the toolbar's home button acts like the back key.
 */
package com.galdaro.visor.activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.galdaro.R;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.UIUtils;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Must follow setContentView, because the toolbar is looked up in the inflated layout; if
        // it is not found, no toolbar styling is applied.
        initToolbar((Toolbar) findViewById(R.id.detail_toolbar));
        UIUtils.changeStatusBarColor(this);
        UIUtils.setTaskBarColor(this);
    }

    private void initToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            // logo
            ImageView logo = (ImageView) toolbar.findViewById(R.id.toolbar_logo_imageView);
            // setPadding takes pixels, so this leaves 100 pixels to the right of the logo.
            logo.setPadding(0, 0, 100, 0);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                // The title is hidden once the toolbar is the action bar, so the toolbar shows no
                // title text.
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            //Resetear el color del boton back
            String navButtonsColor = AppConfig.getInstance().getColorByLevel("navigationBarButtons",
                                                                             ConfigCompacter.Source.COMMON,
                                                                             ResourceResolver.Level.GLOBAL_PAYLOAD);

            final Drawable upArrow = getResources().getDrawable(R.drawable.menu_arrow_left);
            // mutate() gives this drawable its own state, so the color filter does not tint other
            // uses of the same arrow resource.
            upArrow.mutate().setColorFilter(UIUtils.getColorIdentifier(navButtonsColor), PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(upArrow);

            //Resetear el color del texto
            toolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white));


            //Resetear el color de fondo
            String navigationBarBackgroundColor = AppConfig.getInstance().getColorByLevel("navigationBar",
                                                                                          ConfigCompacter.Source.COMMON,
                                                                                          ResourceResolver.Level.GLOBAL_PAYLOAD);
            // An empty configured color falls back to the app's colorPrimary resource.
            if (!navigationBarBackgroundColor.isEmpty()) {
                toolbar.setBackgroundColor(UIUtils.getColorIdentifier(navigationBarBackgroundColor));
            } else {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // With the toolbar set as the support action bar, its navigation icon click arrives as
            // android.R.id.home; returning true marks the event handled.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
