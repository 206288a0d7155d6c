package com.galdaro.visor.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.views.adapters.EditionsListAdapter;
import com.galdaro.visor.wrappers.UIWrapper;

/**
 * Phone variant of the single view. The editions and addons panels slide in from the right edge,
 * and a dimmed overlay closes them when touched outside.
 */
public class SingleViewFragmentMobile extends SingleViewFragment {

	protected LinearLayout mEditionsPanel;
	protected EditionsListAdapter mEditionsAdapter;
	protected View mEmptyView;
	protected ImageView mAddonButton;
	protected ImageView mEditionButton;
	protected float mAddonsPanelWidth;
	protected boolean mIsOpenAddon = false;
	protected boolean mIsOpenEdition = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		// Read before initAddonsViews, which uses it as the hidden offset for both panels and as
		// the button's travel distance.
		mAddonsPanelWidth = getResources().getDimension(R.dimen.singleview_addon_panel_width);

		mEditionsPanel = (LinearLayout) rootView.findViewById(R.id.weekly_editions_panel);

		// Creamos el view de superposicion que cierra los paneles al pulsar fuera de ellos.
		final ViewGroup mainLayout = (ViewGroup) rootView.findViewById(R.id.single_main_layout);
		final View emptyV = new ViewClickListener(rootView.getContext());
		// ARGB black at alpha 0x99 (153 of 255, about 60%).
		emptyV.setBackgroundColor(0x99000000);
		emptyV.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Index 2 draws the overlay above the first two children and below any later ones. The
		// main layout needs at least two children, or addView throws IndexOutOfBoundsException.
		mainLayout.addView(emptyV, 2);
		mEmptyView = emptyV;

		initEditionsViews();
		initAddonsViews(rootView);
		// Runs last because it reads both buttons, which are assigned in initAddonsViews. Passing
		// false applies the alpha changes with no animation.
		setVisibilityAddonsView(false);

		return rootView;
	}

	protected void initAddonsViews(View view) {
		setPositionAddonsPanel();
		setPositionEditionsPanel();
		mAddonButton = (ImageView) view.findViewById(R.id.single_addons_button);

		if (mAddonButton != null) {
			ResourceResolver.setImageBitmapByLevel(mAddonButton, "publicacion_boton_suplementos.png",
					ResourceResolver.Level.PUBLICATION_TYPE);
			setPositionAddonsButton();

			mAddonButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The state is passed before it is toggled, so true means "close now".
					animateOpenTransition(mIsOpenAddon, mAddonButton, mAddonsPanel);
					mIsOpenAddon = !mIsOpenAddon;
				}
			});
		}

		mEditionButton = (ImageView) view.findViewById(R.id.single_edition_button);

		if (mEditionButton != null) {
			ResourceResolver.setImageBitmapByLevel(mEditionButton, "publicacion_boton_ediciones.png",
					ResourceResolver.Level.PUBLICATION_TYPE);
			mEditionButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					animateOpenTransition(mIsOpenEdition, mEditionButton, mEditionsPanel);
					mIsOpenEdition = !mIsOpenEdition;
				}
			});
		}
	}

	/**
	 * The tapped row's tag must be a String edition id. Panels close before the edition changes.
	 */
	void initEditionsViews() {
		mEditionsAdapter = new EditionsListAdapter();
		mEditionsAdapter.setEditions(sortEditions(VisorApp.getContext().getCurrentPublication()
				.getDummiesList(), VisorApp.getContext().getCurrentTPU().getEditions()));
		UIWrapper.setBackground(mEditionsPanel, "ediciones_vert.9.png", ResourceResolver.Level.PUBLICATION_TYPE);

		ListView listView = (ListView) mEditionsPanel.findViewById(R.id.editions_list_view);

		listView.setAdapter(mEditionsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				forceClosePanels();

				VisorApp.getContext().setEdition((String) view.getTag());
				mSingleViewAdapter.notifyDataSetChanged();
				updateAddons();
			}

		});
	}

	/*
	 * Establecemos la visibilidad de los botones de ediciones y de complementos en funcion de si tienen o no
	 * contenidos que deban mostrarse en cada uno. Los botones sin elementos que mostrar seran inactivos, pero
	 * no se quitaran.
	 */
	void setVisibilityAddonsView(boolean changeVisibility) {
		// An empty adapter disables and hides the addons button.
		boolean hasAddons = (mHorizAddonsAdapter.getCount() != 0);

		// Oculta al instante el fondo de superposicion.
		ObjectAnimator.ofFloat(mEmptyView, "alpha", 0.0F).setDuration(0).start();
		// Alpha is animated only when the enabled state actually changes, so repeated calls do not
		// restart the fade. A disabled button keeps its place in the layout at alpha 0.
		if (mAddonButton.isEnabled() != hasAddons) {
			mAddonButton.setEnabled(hasAddons);
			ObjectAnimator.ofFloat(mAddonButton, "alpha", (hasAddons ? 1.0F : 0.0f)).setDuration(
					changeVisibility ? ANIMATIONS_DURATION : 0).start();
		}

		// Mostrar/ocultar el boton de ediciones
		boolean hasEditions = (VisorApp.getContext().getCurrentPublication().getDummiesList().size() > 1);
		if (mEditionButton.isEnabled() != hasEditions) {
			mEditionButton.setEnabled(hasEditions);
			ObjectAnimator.ofFloat(mEditionButton, "alpha", (hasEditions ? 1.0F : 0.0f)).setDuration(
					changeVisibility ? ANIMATIONS_DURATION : 0).start();
		}
	}

	/**
	 * Cierra los paneles expandidos. Si un panel esta expandido se llama a performClick de su boton para
	 * cumplir todo el proceso de animacion y marcar el flag interno del estado del boton.
	 */
	void forceClosePanels() {
		// Si el boton de Addons esta expandido se simula un click para que salte la animacion de cierre del
		// panel.
		if (mIsOpenAddon) {
			// performClick runs the listener, which both animates the close and clears
			// mIsOpenAddon.
			mAddonButton.performClick();
		}
		if (mIsOpenEdition) {
			mEditionButton.performClick();
		}
	}

	@Override
	protected void updateVisibilityAddonsView() {
		if (mAddonButton != null) {
			setVisibilityAddonsView(true);
		}
	}

	@Override
	protected void updateAddons() {
		super.updateAddons();
		mEditionsAdapter.setEditions(sortEditions(VisorApp.getContext().getCurrentPublication()
				.getDummiesList(), VisorApp.getContext().getCurrentTPU().getEditions()));
		mEditionsAdapter.notifyDataSetChanged();
	}

	/*
	 * Coloca el boton a la derecha, alineado con la parte superior del panel de complementos.
	 */
	protected void setPositionAddonsButton() {
		// Copies the current size into RelativeLayout params, so the button's parent must be a
		// RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mAddonButton.getLayoutParams());

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.single_addons_panel);
		mAddonButton.setLayoutParams(layoutParams);
	}

	/*
	 * Coloca el panel inicialmente oculto
	 */
	protected void setPositionAddonsPanel() {
		// Shifting by the panel width puts the panel just past the right edge. The editions panel
		// uses the same offset.
		ObjectAnimator.ofFloat(mAddonsPanel, "translationX", mAddonsPanelWidth).setDuration(0).start();
	}

	/*
	 * Coloca el panel inicialmente oculto
	 */
	protected void setPositionEditionsPanel() {
		ObjectAnimator.ofFloat(mEditionsPanel, "translationX", mAddonsPanelWidth).setDuration(0).start();
	}

	/*
	 * Dependiendo del estado del panel realiza una animacion para abrirlo o cerrarlo.
	 */
	protected void animateOpenTransition(boolean isOpen, View button, View panel) {
		if (isOpen) {
			ObjectAnimator.ofFloat(button, "translationX", 0).setDuration(ANIMATIONS_DURATION).start();
			ObjectAnimator.ofFloat(panel, "translationX", mAddonsPanelWidth).setDuration(ANIMATIONS_DURATION).start();
			ObjectAnimator.ofFloat(mEmptyView, "alpha", 0.0F).setDuration(ANIMATIONS_DURATION).start();
		} else {
			// The button starts from 0 and moves left by the panel width, staying attached to the
			// panel's left edge as it opens.
			ObjectAnimator.ofFloat(button, "translationX", 0, -mAddonsPanelWidth).setDuration(ANIMATIONS_DURATION).start();
			ObjectAnimator.ofFloat(panel, "translationX", 0).setDuration(ANIMATIONS_DURATION).start();
			ObjectAnimator.ofFloat(mEmptyView, "alpha", 1.0F).setDuration(ANIMATIONS_DURATION).start();
		}
	}

	/*
	 * Clase que se encarga de cerrar los overlay de fondo al pulsar en cualquier parte del view.
	 */
	class ViewClickListener extends View {

		public ViewClickListener(Context context) {
			super(context);
		}

		Rect mAddonsRect = new Rect();
		Rect mEditionsRect = new Rect();

		/**
		 * While any panel is open, every touch is consumed so the content beneath gets none.
		 * Panels close only on ACTION_UP outside every open panel. Hit rects are in the panels'
		 * parent coordinates and are compared directly with this view's touch coordinates.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (mIsOpenAddon || mIsOpenEdition) {
				// Obtiene los rectangulos que delimitan los paneles.
				mAddonsPanel.getHitRect(mAddonsRect);
				mEditionsPanel.getHitRect(mEditionsRect);
				if ((!mIsOpenAddon || !mAddonsRect.contains((int) event.getX(), (int) event.getY()))
						&& (!mIsOpenEdition || !mEditionsRect.contains((int) event.getX(), (int) event.getY()))) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						forceClosePanels();
					}
				}
				return true;
			}
			// With both panels closed, the overlay is not clickable and touches pass through.
			return super.onTouchEvent(event);
		}
	}
}
