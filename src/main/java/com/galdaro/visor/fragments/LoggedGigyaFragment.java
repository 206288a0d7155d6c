/*
 * Profile card for a signed-in Gigya user. onCreate reads the stored photo URL and username from
 * shared preferences once, and onCreateView binds them to the view. The photo is loaded with
 * Glide, center-cropped and shown as a circular drawable, and the name is made visible only when
 * present. Both buttons share one click handler that either logs out through the Gigya API or
 * pushes the Gigya profile plugin fragment onto the back stack.
 */
package com.galdaro.visor.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSPluginFragment;
import com.galdaro.R;
import com.galdaro.visor.loginmanager.gigya.GigyaFragmentChooser;
import com.galdaro.visor.utils.SharedPreferencesWrapper;

public class LoggedGigyaFragment extends Fragment implements View.OnClickListener {

	private String photoURL;
	private String username;
	/**
	 * Kept from onCreate so the Glide target can reach resources when the bitmap arrives.
	 */
	private Context mActivity;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		// Values are read only here, so later changes to the stored profile appear only when the
		// fragment is created again.
		getUserInfo();
	}

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View retValue = inflater.inflate(R.layout.fragment_logged_gigya_profile, container, false);

		setViewData(retValue);

		return retValue;
	}

	private void setViewData(View view){
		final ImageView profileImageView = (ImageView) view.findViewById(R.id.logged_gigya_profile_imageView);
		TextView username_TextView = (TextView) view.findViewById(R.id.logged_gigya_profile_username_textView);

		// No image request is made for a null or empty URL, so the image view keeps whatever its
		// layout sets.
		if(photoURL != null && !photoURL.isEmpty()){
			Glide.with(getContext())
					.load(photoURL)
					.asBitmap()
					.centerCrop()
					.into(new BitmapImageViewTarget(profileImageView) {
						@Override
						protected void setResource(Bitmap resource) {
							// Wraps the decoded bitmap in a RoundedBitmapDrawable marked circular,
							// so the square center crop is shown clipped to a circle.
							RoundedBitmapDrawable circularBitmapDrawable =
									RoundedBitmapDrawableFactory.create(mActivity.getResources(), resource);
							circularBitmapDrawable.setCircular(true);
							profileImageView.setImageDrawable(circularBitmapDrawable);
						}
					});
		}

		// Visibility is changed only here, so a missing name leaves the view as the layout defines
		// it.
		if(username != null && !username.isEmpty()){
			username_TextView.setText(username);
			username_TextView.setVisibility(View.VISIBLE);
		}

		Button goToProfile_Button = (Button) view.findViewById(R.id.logged_gigya_profile_button);
		Button logout_Button = (Button) view.findViewById(R.id.logged_gigya_logout_button);

		goToProfile_Button.setOnClickListener(this);
		logout_Button.setOnClickListener(this);

	}

	private void getUserInfo(){
		photoURL = SharedPreferencesWrapper.getGigyaPhotoURL();
		username = SharedPreferencesWrapper.getGigyaUsername();
	}

	@Override
	public void onClick(View view) {

		// Dispatches on the clicked view's id; any other id falls through and does nothing.
		switch (view.getId()){
			case R.id.logged_gigya_logout_button:

				GSAPI.getInstance().logout();

				break;
			case R.id.logged_gigya_profile_button:
				GSObject gsObject = new GSObject();

				GSPluginFragment profileFragment = GigyaFragmentChooser.getGigyaProfileFragment();

				// Added over content_frame rather than replacing it, with an unnamed back stack
				// entry, so back returns to this profile card.
				getActivity().getSupportFragmentManager().beginTransaction()
						.add(R.id.content_frame, profileFragment)
						.addToBackStack(null)
						.commit();

				break;
		}

	}
}
