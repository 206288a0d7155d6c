/*
 * Lets the user choose the article text size with a seek bar and previews it live in a web view
 * that renders the news detail template with sample text. On resume the stored size is read,
 * pushed to the seek bar and built into the template as defaultFontSize. After that, each seek bar
 * change saves the size and sends it to the page through the JavaScript bridge without reloading.
 * The web view is blanked on pause and rebuilt on resume. Toolbar and seek bar colours come from
 * AppConfig and fall back to app colour resources when the configured value is empty.
 */
package com.galdaro.visor.activities;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.SharedPreferencesWrapper;
import com.galdaro.visor.utils.UIUtils;

import es.galdaro.webwrapper.WebWrapper;
import es.galdaro.webwrapper.compiler.CompileListener;
import es.galdaro.webwrapper.webbridge.WebViewJavascriptBridge;

import java.util.HashMap;
import java.util.Map;

public class TextSizeActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    private static final String LOG_TAG = TextSizeActivity.class.getSimpleName();

    private Toolbar mToolbar;
    private WebView mWebView;
    private SeekBar mSeekBar;

    /**
     * Set once in onCreate; it picks portrait locking and which sample text the template receives.
     */
    private boolean isSmartphone;
    /**
     * Set by initToolbar and read again by initSeekBar to tint the seek bar in the toolbar colour.
     */
    private String mToolbarColorString;
    /**
     * Holds the same value as the seek bar progress and the stored preference, and is used both
     * for the template and for the bridge call.
     */
    private int mTextSize;

    private static final String SMARTPHONE_EXAMPLE_TEXT = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Integer molestie vestibulum urna vitae fermentum. Donec magna nisi, blandit ut risus in, molestie efficitur eros. Sed augue risus, dapibus vitae odio vel, vulputate ultricies risus. Aliquam viverra diam eget risus semper consequat. Sed porta tempus mauris et rhoncus. Sed eu turpis tellus. In ultricies tincidunt dolor eu lobortis. Fusce scelerisque nisl id accumsan luctus. In hac habitasse platea dictumst. Duis nec congue ligula, sed placerat orci. Donec id nisi ac felis mollis malesuada.";
    /**
     * The longer sample fills the bigger tablet screen.
     */
    private static final String TABLET_EXAMPLE_TEXT = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Integer molestie vestibulum urna vitae fermentum. Donec magna nisi, blandit ut risus in, molestie efficitur eros. Sed augue risus, dapibus vitae odio vel, vulputate ultricies risus. Aliquam viverra diam eget risus semper consequat. Sed porta tempus mauris et rhoncus. Sed eu turpis tellus. In ultricies tincidunt dolor eu lobortis. Fusce scelerisque nisl id accumsan luctus. In hac habitasse platea dictumst. Duis nec congue ligula, sed placerat orci. Donec id nisi ac felis mollis malesuada. Aenean sollicitudin ullamcorper massa id placerat. Sed ut convallis massa. Nunc et blandit augue. Suspendisse in lorem eget erat aliquam tristique. Etiam ultricies sollicitudin aliquam. Aenean sem enim, faucibus a varius vitae, ullamcorper ullamcorper magna. Nam augue justo, varius eu ipsum non, pulvinar consectetur felis. Morbi ultricies augue et ultricies semper. Maecenas consequat vulputate libero, sed molestie felis efficitur eu. Praesent rhoncus non urna vel egestas. Sed nec consequat ex. Praesent aliquam augue in risus cursus ullamcorper. Cras in porta justo. Phasellus tempus tincidunt sapien, sed iaculis purus consequat nec.";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text_size);

        UIUtils.changeStatusBarColor(this);
        UIUtils.setTaskBarColor(this);

        // A device counts as a smartphone when it doesn't use the large layout, or when it is a
        // tablet of seven inches or less. A seven-inch tablet therefore gets portrait locking and
        // the short sample.
        isSmartphone = !DeviceUtils.isUsingLargeLayout() || DeviceUtils.isTabletSevenInchOrLower();
        if (isSmartphone) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The "WithoutDefault" lookup can return null, which is handled below by hiding the line.
        String color = AppConfig.getInstance().getColorByLevelWithoutDefault("navigationBarBottomLine", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
        View separator = findViewById(R.id.line_separator);
        if (color != null) {
            separator.setBackgroundColor(UIUtils.getColorIdentifier(color));
        } else {
            // With no configured colour, the height is set to zero so the separator takes no
            // space.
            ViewGroup.LayoutParams layoutParams = separator.getLayoutParams();
            layoutParams.height = 0;
            separator.setLayoutParams(layoutParams);
        }

        // Set up toolbar
        mToolbar = findViewById(R.id.text_size_toolbar);
        // Must run before initSeekBar, which reads the toolbar colour string this sets.
        initToolbar();

        TextView explanationTextView = findViewById(R.id.text_size_explanation_textView);
        explanationTextView.setText(ResourceResolver.getTextByLevel("text_size_explanation"));

        mWebView = findViewById(R.id.text_size_webView);
        mSeekBar = findViewById(R.id.text_size_seekBar);
        // Tints only; progress is set later in onResume from the stored size.
        initSeekBar();
        // The listener is attached after setup, so tinting causes no callbacks.
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unloads the preview page while paused; onResume builds it again from the template.
        mWebView.loadUrl("about:blank");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read on every resume, so a size changed elsewhere is picked up before the template is
        // built.
        mTextSize = SharedPreferencesWrapper.getNewsDetailTextSize();
        // If this changes the progress, onProgressChanged also runs with fromUser false, saving
        // the same value and calling the bridge before the new page has loaded.
        mSeekBar.setProgress(mTextSize);
        initWebView();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for both user drags and programmatic changes, and saves on every step rather than
        // only when the drag ends.
        mTextSize = progress;
        SharedPreferencesWrapper.setNewsDetailTextSize(mTextSize);
        // Updates the page already loaded instead of compiling the template again.
        updateFontSize();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void initToolbar() {
        if (mToolbar == null) {
            return;
        }

        mToolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white));

        mToolbarColorString = AppConfig.getInstance().getColorByLevel("navigationBar", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
        // An empty configured colour means none is set, so the primary colour resource is used
        // instead.
        if (!mToolbarColorString.isEmpty()) {
            mToolbar.setBackgroundColor(UIUtils.getColorIdentifier(mToolbarColorString));
        } else {
            mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        // The shared toolbar layout contains a logo view that this screen doesn't show.
        hideLogo();

        // getSupportActionBar returns the toolbar only after it has been set as the support action
        // bar.
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        actionBar.setTitle(ResourceResolver.getTextByLevel("text_pref_text_size_title"));

        String color = AppConfig.getInstance().getColorByLevel("navigationBarButtons", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
        Drawable backArrow = getResources().getDrawable(R.drawable.menu_arrow_left);
        // mutate keeps the tint from spreading to other users of the same drawable resource.
        backArrow.mutate().setColorFilter(UIUtils.getColorIdentifier(color), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(backArrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void hideLogo() {
        ImageView logo = mToolbar.findViewById(R.id.toolbar_logo_imageView);
        logo.setVisibility(View.GONE);
    }

    private void initSeekBar() {
        // Thumb and progress tint lists exist only from API 21, so older devices keep the default
        // seek bar colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!mToolbarColorString.isEmpty()) {
                mSeekBar.setThumbTintList(ColorStateList.valueOf(UIUtils.getColorIdentifier(mToolbarColorString)));
                mSeekBar.setProgressTintList(ColorStateList.valueOf(UIUtils.getColorIdentifier(mToolbarColorString)));
            } else {
                mSeekBar.setThumbTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimaryDark)));
                mSeekBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary)));
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        // The page needs JavaScript for the changeFontSize handler that updateFontSize calls.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);

        loadWebView();
    }

    private void loadWebView() {
        // These keys are filled into the news_detail.mustache template; defaultFontSize gives the
        // first render the stored size.
        Map<String, Object> templateValues = new HashMap<>();
        templateValues.put("isAndroid", true);
        if (isSmartphone) {
            templateValues.put("content", SMARTPHONE_EXAMPLE_TEXT);
        } else {
            templateValues.put("content", TABLET_EXAMPLE_TEXT);
        }
        templateValues.put("defaultFontSize", mTextSize);

        // The HTML is delivered to the listener, which loads it into the web view.
        WebWrapper.getInstance().compile("news_detail.mustache", templateValues, new CompileListener() {
            @Override
            public void onCompileFinish(String html) {
                // Force refresh
                mWebView.clearCache(true);
                // Scroll bars are drawn over the content so they take no width from the text.
                mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                // The base URL points at the webapp folder in the app files directory, so relative
                // paths in the template resolve against it.
                mWebView.loadDataWithBaseURL("file://" + getFilesDir().getAbsolutePath() + "/webapp/", html, "text/html", "utf-8", null);
            }
        });
    }

    private void updateFontSize() {
        // Builds the script string that calls the page's changeFontSize handler with the size as
        // text.
        String javascript = WebViewJavascriptBridge.callHandler("changeFontSize", String.valueOf(mTextSize));

        // Change text size
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat the script runs through evaluateJavascript; older versions pass the same
            // string to loadUrl.
            mWebView.evaluateJavascript(javascript, null);
        } else {
            mWebView.loadUrl(javascript);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The toolbar up arrow acts like the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
