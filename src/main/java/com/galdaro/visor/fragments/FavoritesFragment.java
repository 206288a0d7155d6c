/*
 * Shows the user's favourite articles in a grid and reloads them from the article store each time
 * the fragment resumes. onCreateView marks the favourites entry in the side menu and sets the
 * empty-state text. It also builds a 12-span grid whose per-item span depends on device type and
 * the orientation read at that moment. onResume fetches the favourites, shows or hides the empty
 * message, passes the list to the adapter and refreshes the toolbar logo.
 */
package com.galdaro.visor.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.rsslibrary.classes.Article;
import com.galdaro.rsslibrary.classes.dao.ArticleDAO;
import com.galdaro.visor.activities.ViewerPlusActivity;
import com.galdaro.visor.adapters.FavoritesAdapter;
import com.galdaro.visor.lateralmenu.LateralMenuItem;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class FavoritesFragment extends Fragment {

	/**
	 * Read once in onCreateView, so a change in orientation only affects the spans when the view
	 * is rebuilt.
	 */
	private boolean mIsTablet;
	private DeviceUtils.Orientation mOrientation;
	private RecyclerView mRecyclerView;
	private FavoritesAdapter mAdapter;
	/**
	 * Replaced wholesale on every resume rather than edited in place.
	 */
	private ArrayList<Article> mArticles;

	private TextView mEmptyFragmentTextView;

	public static FavoritesFragment newInstance() {
		return new FavoritesFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_favorites, container, false);

		((ViewerPlusActivity) getActivity()).setLateralMenuSelected(LateralMenuItem.LateralMenuDefault.LateralMenuFavorites.getItemOrder(),
				LateralMenuItem.LateralMenuDefault.LateralMenuFavorites.getItemLabel());

		mIsTablet = getContext().getResources().getBoolean(R.bool.is_tablet);
		mOrientation = DeviceUtils.getDeviceOrientation();

		mEmptyFragmentTextView = (TextView) v.findViewById(R.id.favorites_empty_fragment_textView);
		String emptyFragmentText = ResourceResolver.getTextByLevel("text_menu_favorites_empty");
		mEmptyFragmentTextView.setText(emptyFragmentText);

		mRecyclerView = (RecyclerView) v.findViewById(R.id.favorites_recyclerView);
		mAdapter = new FavoritesAdapter(getContext());
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setHasFixedSize(true);

		// Twelve spans divide evenly into the one, three or four cards per row that
		// getColumnsByDeviceAndScreenPosition produces.
		GridLayoutManager glm = new GridLayoutManager(getContext(), 12, GridLayoutManager.VERTICAL, false);
		glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return getColumnsByDeviceAndScreenPosition();
			}
		});
		mRecyclerView.setLayoutManager(glm);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloading here rather than in onCreateView picks up favourites that were added or
		// removed on other screens.
		mArticles = getFavoriteArticles();

		// An empty result, including a null array from the DAO, leaves the message visible over an
		// empty grid.
		if(mArticles.size() > 0) {
			mEmptyFragmentTextView.setVisibility(View.GONE);
		} else {
			mEmptyFragmentTextView.setVisibility(View.VISIBLE);
		}

		mAdapter.updateData(mArticles);

		Toolbar toolBar = (Toolbar) getActivity().findViewById(R.id.toolbar);

		if (toolBar != null) {
			ImageView ivToolbarLogo = (ImageView) toolBar.findViewById(R.id.toolbar_logo_imageView);
			// The toolbar belongs to the activity, so the logo is reapplied on each resume; a null
			// drawable keeps whatever logo is already shown.
			Drawable logo = UIUtils.getToolbarLogo(getContext(), "toolbar_logo", ResourceResolver.Level.GLOBAL_PAYLOAD);
			if (logo != null) {
				ivToolbarLogo.setImageDrawable(logo);
			}
		}
	}

	private ArrayList<Article> getFavoriteArticles() {
		ArrayList<Article> myArticlesWithoutDuplicates = new ArrayList<>();

		ArticleDAO articleDAO = new ArticleDAO();
		Article[] arrArticles = articleDAO.findByFavorites(getContext().getContentResolver());

		// A null array from the DAO becomes an empty list, so callers never receive null.
		if (arrArticles != null) {
			myArticlesWithoutDuplicates.addAll(Arrays.asList(arrArticles));
		}

		return myArticlesWithoutDuplicates;
	}

	/**
	 * Gives the span out of 12 for each item: tablet landscape returns 3, which fits four per row;
	 * tablet portrait returns 4, which fits three; phones return 12, one card per row.
	 */
	private int getColumnsByDeviceAndScreenPosition() {
		return mIsTablet ? mOrientation == DeviceUtils.Orientation.LANDSCAPE ? 3 : 4 : 12;
	}
}
