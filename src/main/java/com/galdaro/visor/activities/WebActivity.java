/*
 * Hosts a single fragment that shows the URI passed as URI_WEB. An HTML widget gets a
 * WebVideoFragment, a URI ending in ".pdf" gets an ExternalPDFFragment, and anything else gets a
 * WebLinkFragment with options copied from the intent. Origin flags in the intent set `from`,
 * which decides both full screen and the fragment type. Every fragment is added under the tag
 * "WebLinkFragment", which recreation and back handling use to find it again. The flow context is
 * saved and restored across recreation.
 */
package com.galdaro.visor.activities;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.WindowManager;

import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.fragments.WebLinkFragment;
import com.galdaro.visor.fragments.WebLinkFragment.From;
import com.galdaro.visor.fragments.WebVideoFragment;
import com.galdaro.visor.utils.ActivityCompat;
import com.galdaro.visor.utils.UIUtils;
import com.galdaro.visor.views.pdfview.ExternalPDFFragment;
import com.galdaro.visor.xml.objects.Article;

public class WebActivity extends MetricFragmentActivity {


    public static final String URI_WEB = "uri_web";
	public static final String URI_NAME = "uri_name";
	public static final String CUSTOM_BUTTON_LABEL = "custombuttonlabel";
    public static final String AUTOSCALE = "autoscale";
	public static final String FULL_SCREEN = "fullScreen";
	public static final String PAGE_ITEM_ID = "pageItemId";
	public static final String FROM_CUSTOM_BUTTON = "fromcustombutton";
	public static final String FROM_ARTLINK = "fromartLink";
	public static final String FROM_WEBLINK = "fromwebLink";
	public static final String FROM_HTMWIDGET = "fromHtmwidget";
	public static final String ARTICLES = "artlink";
	public static final String ID_ARTLINK = "id_artlink";

    private From from;
    private static final String LOG_TAG = WebActivity.class.getSimpleName();
	private String mUri = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if(savedInstanceState!=null){
			// Restores the flow context before super.onCreate, so the fragments restored by the
			// superclass see it.
			VisorApp.getManager().restoreFlowContext(savedInstanceState);
		}

		UIUtils.changeStatusBarColor(this);
		UIUtils.setTaskBarColor(this);
		// The flags are checked in order, so an intent marked both as a web link and as an article
		// link counts as FROM_WEBLINK.
		from = From.OTHER;
		if (getIntent().getBooleanExtra(FROM_WEBLINK, false)) {
			from = From.FROM_WEBLINK;
		} else if (getIntent().getBooleanExtra(FROM_ARTLINK, false)) {
			from = From.FROM_ARTLINK;
		} else if (getIntent().getBooleanExtra(FROM_HTMWIDGET, false)) {
			from = From.FROM_HTMWIDGET;
		}

		if (from != From.OTHER) {	// oculta la barra de notificacion y hace que la vista ocupe más
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);

		ActivityCompat.overridePendingTransition(WebActivity.this, R.anim.activity_in_up, R.anim.hold);
		setContentView(R.layout.activity_weblink);

		// A missing URI only logs an error, and the activity shows its layout with an empty
		// container.
		if (getIntent().getStringExtra(URI_WEB) != null) {
			mUri = getIntent().getStringExtra(URI_WEB);
			FragmentManager fragmentManager = getSupportFragmentManager();
			// A fragment is created only on first creation. After recreation the fragment manager
			// has already restored it, so it is found by its tag.
			if (savedInstanceState == null) {
                Fragment newFragment = null;
                if (from == From.FROM_HTMWIDGET) {
                    newFragment = new WebVideoFragment();
                    ((WebVideoFragment) newFragment).mUri = mUri;
                } else {
                    // The suffix check is case-sensitive, so "guide.PDF" opens in a
                    // WebLinkFragment.
                    if (mUri.endsWith(".pdf")) {
                        newFragment = new ExternalPDFFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString(ExternalPDFFragment.URI_TAG, mUri);
                        newFragment.setArguments(bundle);
                    } else {
                        newFragment = new WebLinkFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isTablet", false);
                        bundle.putString("uri", mUri);
                        bundle.putSerializable("from", from);
                        Bundle bundleGetIntent = getIntent().getExtras();
                        // getStringExtra returned non-null above, so the extras exist and the
                        // arguments are always set in this branch.
                        if (bundleGetIntent != null) {
                            boolean autoscale = bundleGetIntent.getBoolean(AUTOSCALE, false);
                            String custombuttonlabel = bundleGetIntent.getString(CUSTOM_BUTTON_LABEL);
                            boolean fullscreen = bundleGetIntent.getBoolean(FULL_SCREEN, false);

                            bundle.putString("custombuttonlabel", custombuttonlabel);
                            bundle.putBoolean("autoscale", autoscale);
                            bundle.putBoolean(FULL_SCREEN, fullscreen);
                            bundle.putSerializable("from", from);
                            newFragment.setArguments(bundle);
                        }
                    }
                }
                // All three fragment types share this tag, which the lookups in the restore branch
                // and in onBackPressed depend on.
                fragmentManager.beginTransaction().add(R.id.activity_weblink_container, newFragment, "WebLinkFragment").commit();

            } else {
				Fragment fragment = fragmentManager.findFragmentByTag("WebLinkFragment");
				// Re-attaches the fragment restored under the shared tag.
				getSupportFragmentManager().beginTransaction().attach(fragment).commit();
			}
		} else {
			Log.e(LOG_TAG, "No se ha recibido ninguna url o path para cargar en el webView");
		}
	}

	@Override
	protected void onStart() {

		boolean fromArtLink = getIntent().getBooleanExtra(FROM_ARTLINK, false);
		boolean fromWebLink = getIntent().getBooleanExtra(FROM_WEBLINK, false);
		if (fromArtLink || fromWebLink) {
			VisorApp.getContext().getPubCtx();

			// When either link flag is set, the ARTICLES extra must be present, because its length
			// is read without a null check.
			Parcelable[] arrParcelableArticles = getIntent().getParcelableArrayExtra(ARTICLES);
			int size = arrParcelableArticles.length;
			Article[] arrArticles = new Article[size];
			// Every element must be an Article; System.arraycopy throws ArrayStoreException
			// otherwise.
			System.arraycopy(arrParcelableArticles, 0, arrArticles, 0, arrParcelableArticles.length);
			int pageItemId = -1;
			try {
				// A missing or non-numeric PAGE_ITEM_ID makes parseInt throw
				// NumberFormatException, so pageItemId stays -1.
				pageItemId = Integer.parseInt(getIntent().getStringExtra(WebActivity.PAGE_ITEM_ID));
			} catch (NumberFormatException e1) {
				e1.printStackTrace();

			}

			switch (from) {
				case FROM_WEBLINK:
					break;
				case FROM_ARTLINK:

					break;
			}
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		switch (from) {
			case FROM_WEBLINK:
				break;
			case FROM_ARTLINK:
				break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the flow context that onCreate restores.
		VisorApp.getManager().saveFlowContext(outState);
	}

	@Override
	public void onBackPressed() {
		// controla el pulsado del botón back en los controladores de páginas de vídeo embebidos
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("WebLinkFragment");
		if (fragment instanceof WebVideoFragment) {
			// Only a WebVideoFragment can consume the back press. When it returns true, the
			// activity stays open.
			boolean isFullScreen = ((WebVideoFragment) fragment).onBackPressed();
			if (isFullScreen) return;
		}
		super.onBackPressed();
	}
}
