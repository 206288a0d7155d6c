/*
 * Tablet variant of the single-view fragment. After the parent builds the view, it sets up an
 * editions button that opens a dialog, and in portrait it gives the addons panel a horizontal
 * background. Picking an edition in the dialog stores it as the default for the current
 * publication type unit, sets it on the context, and refreshes the pager adapter and the addons.
 * Every updateAddons call also re-checks whether the edition button should show. On a
 * configuration change the layout is inflated again, the button and views are wired again, and the
 * pager returns to its previous page.
 */
package com.galdaro.visor.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.SharedPreferencesWrapper;
import com.galdaro.visor.utils.ViewCompat;
import com.galdaro.visor.xml.objects.Publication;
import com.galdaro.visor.xml.objects.PublicationType;

public class SingleViewFragmentTablet extends SingleViewFragment {

	private static final String LOG_TAG = "SingleViewFragmentTablet";
	private ImageView mEditionButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		initEditionButton(rootView);

		// Confgiuracion tablets para los complementos e hijos horizontales
		if (DeviceUtils.getDeviceOrientation() == DeviceUtils.Orientation.PORTRAIT) {
			ViewCompat.setBackground(mAddonsPanel, ResourceResolver.getDrawableByLevel(getContext(),
					"suplementos_horiz.9.png", ResourceResolver.Level.PUBLICATION_TYPE));
		}
		return rootView;
	}

	/**
	 * Inicializa y configura el boton de ediciones
	 * 
	 * @param view
	 *            : El view en el cual esta contenido el boton de ediciones
	 */
	private void initEditionButton(View view) {
		mEditionButton = (ImageView) view.findViewById(R.id.single_edition_button);
		mEditionButton.setImageBitmap(ResourceResolver.getImageByLevel(getActivity(),
				"publicacion_boton_ediciones_tablet.png", ResourceResolver.Level.PUBLICATION_TYPE));

		mEditionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blocks further taps while the dialog is up; onDismiss turns the button back on.
				mEditionButton.setEnabled(false);
				EditionsDialogFragment.show(getActivity().getSupportFragmentManager(),
						new EditionsDialogFragment.EditionsDialogListener() {

							@Override
							public void onEditionSelected(String edition) {
								PublicationType pubTypeUnit = VisorApp.getInstance().manager.getCurrentContext()
										.getCurrentTPU();
								// The key is getIdsys followed directly by getId, so for example
								// "A" and "7" give "A7".
								SharedPreferencesWrapper.saveEditionByDefault(pubTypeUnit.getIdsys().concat(
										pubTypeUnit.getId()), edition);
								VisorApp.getInstance().manager.getCurrentContext().setEdition(edition);
								mSingleViewAdapter.notifyDataSetChanged();
								updateAddons();
							}

							@Override
							public void onDismiss() {
								mEditionButton.setEnabled(true);
							}
						});
			}

		});

		updateEditionButton();
	}

	/**
	 * Actualiza el boton de ediciones
	 */
	private void updateEditionButton() {
		Publication currentPub = VisorApp.getContext().getCurrentPublication();
		if (currentPub != null) {
			// The button shows only when there is more than one dummy; with zero or one entries it
			// is GONE, and it is also GONE when there is no current publication.
			boolean showEditionButton = (currentPub.getDummiesList().size() > 1);
			mEditionButton.setVisibility(showEditionButton ? View.VISIBLE : View.GONE);
		} else {
			Log.e(LOG_TAG, "No se encontro la publicacion actual");
			mEditionButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void updateAddons() {
		super.updateAddons();
		updateEditionButton();
	}

	@Override
	protected void updateVisibilityAddonsView() {
		// One addon hides the circle indicator, more than one shows it, and zero hides the whole
		// addons panel.
		int addonsCount = getAddonsAdapterCount();
		if (addonsCount > 0) {
			if (addonsCount == 1) {
                mCircleIndicator.setVisibility(View.GONE);
            } else {
                mCircleIndicator.setVisibility(View.VISIBLE);
            }
			mAddonsPanel.setVisibility(View.VISIBLE);
		} else {
			mAddonsPanel.setVisibility(View.GONE);
		}		
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ViewGroup container = (ViewGroup) getView();
		View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.single,
				container, false);
		// Read before the views are rebuilt so the pager can be put back on the same page after
		// initViews.
		int currentPos = mViewPager.getCurrentItem();
		// Actualiza el rootView donde tambien se ha parseado el xml de la
		// configuracion nueva
		if (container != null) {
			container.removeAllViews();
			container.addView(rootView);
		}
		initEditionButton(rootView);
		initViews(container);
		mViewPager.setCurrentItem(currentPos);
		// Brings the addons and the edition button visibility up to date for the newly built
		// layout.
		updateAddons();
	}
}
