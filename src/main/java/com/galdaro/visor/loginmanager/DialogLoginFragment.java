/*
 * Shows a login screen inside a dialog, but only when the app configuration defines an
 * entitlements service URL. newInstance checks for that URL and returns null when it is absent;
 * otherwise it stores the callback and the new instance in static fields. onCreateView inflates a
 * container layout, lets an outside touch cancel the dialog, and makes the window resize for the
 * soft keyboard. It then adds either the standard or the custom login fragment as a child,
 * according to the "customLogin" option, and marks it with dialog flags.
 */
package com.galdaro.visor.loginmanager;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.galdaro.R;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.fragments.CustomLoginFragment;
import com.galdaro.visor.fragments.LoadingDialogFragment;
import com.galdaro.visor.fragments.LoginFragment;
import com.galdaro.visor.resourcesmanager.ResourceResolver;

public class DialogLoginFragment extends LoadingDialogFragment {

	private Activity mActivity;

	/**
	 * The title is turned off through the parent's setter at construction, before any view is
	 * built.
	 */
	public DialogLoginFragment() {
		setShowTitle(false);
	}

	/**
	 * Callers must check for null before showing. The callback and the current dialog are static,
	 * so each successful call replaces the ones stored by the previous call.
	 */
	public static DialogLoginFragment newInstance(Activity activity,
			DialogLoginFragmentCallback callback) {
		if (!isThereLoginTab()) {
			return null;
		} else {
			mCallback = callback;
			DialogLoginFragment frag = new DialogLoginFragment();
			mCurrentDialog = frag;
			// The activity is assigned directly on the instance, not passed through fragment
			// arguments.
			frag.mActivity = activity;
			return frag;
		}
	}

	private static DialogFragment mCurrentDialog;

	private static DialogLoginFragmentCallback mCallback;

	/**
	 * TextUtils.isEmpty treats null and "" alike. A whitespace-only URL still counts as present
	 * here, while LoginManager trims the value before its check.
	 */
	private static boolean isThereLoginTab() {
		String service = AppConfig.getInstance().getURLService(
				"entitlementsService", ConfigCompacter.Source.PDF);
		return !TextUtils.isEmpty(service);
	}

	/** The system calls this to get the DialogFragment's layout, regardless
    of whether it's being displayed as a dialog or an embedded fragment. */
 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
     // Inflate the layout to use as dialog or embedded fragment
     View v = inflater.inflate(R.layout.dialog_fragment, container, false);

     v.findViewById(R.id.dialogContainer);

     getDialog().setCanceledOnTouchOutside(true);

     // ADJUST_RESIZE shrinks the dialog window when the soft keyboard opens, so the login fields
     // are not covered.
     getDialog().getWindow().setSoftInputMode(
             WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
  
     // The child fragment manager is used only once this fragment is attached to an activity;
     // otherwise the empty container view is returned.
     if (this.isAdded()) {

	     // Add fragment in @+id/dialogContainer
		     FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			 Fragment frag = null;
			 // The flag is read from the COMMON source at GLOBAL_PAYLOAD level. When it is false
			 // or unset, the standard LoginFragment is used.
			 if (!AppConfig.getInstance().getOptionValueBoolean(
						"customLogin", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD)) {
            	 frag = new LoginFragment();
             } else {
            	 // The window background is cleared only for the custom fragment, so that
            	 // fragment's own layout supplies the visible background.
            	 getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                 frag = new CustomLoginFragment();
             }
            // Both flags are set to true whichever fragment type was chosen.
            Bundle params = new Bundle();
            params.putBoolean("AUTO_DIALOG",
                    true);
            params.putBoolean("IS_DIALOG",
                    true);
          
            frag.setArguments(params);
          
            ft.add(R.id.dialogContainer, frag);
          
            // commitAllowingStateLoss lets the transaction run even after the activity has saved
            // its state, at the cost of losing it if that state is restored.
            ft.commitAllowingStateLoss();
     }
     return v;
 }

	/**
	 * Its single method is what newInstance stores in the static mCallback field.
	 */
	public interface DialogLoginFragmentCallback {
		public void onLogin();
	}

}
