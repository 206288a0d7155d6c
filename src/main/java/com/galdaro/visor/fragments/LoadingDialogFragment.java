package com.galdaro.visor.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.widget.ImageView;

import com.galdaro.R;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.wrappers.UIWrapper;

/**
 * Single, non-cancelable loading dialog found by its tag. A static flag covers a dismiss request
 * that arrives before the dialog is findable.
 */
public class LoadingDialogFragment extends DialogFragment {

	public static final String LOADING_DIALOG_TAG = "loadingDialog";

	/**
	 * Static, so shared by all instances. Set when a dismiss finds no dialog, and cleared by every
	 * show.
	 */
	private static boolean dismissWithDelay;

	private boolean mShowTitle = true;

	/**
	 * DialogFragment.show commits its transaction asynchronously, so a dismiss right after it may
	 * not find the tag yet. The flag handles that case.
	 */
	public static LoadingDialogFragment show(FragmentManager fragmentManager) {

		//create dialogFragment
		LoadingDialogFragment dialog = new LoadingDialogFragment();

		//cancelable
		dialog.setCancelable(false);

		//show dialogFragment
		dialog.show(fragmentManager, LOADING_DIALOG_TAG);

		//reset condition
		dismissWithDelay = false;

		return dialog;
	}

	public static DialogFragment getDialogFragment(FragmentManager fragmentManager) {
		return (DialogFragment) fragmentManager.findFragmentByTag(LOADING_DIALOG_TAG);
	}

	public static void dismissDialogFragment(FragmentManager fragmentManager) {

		DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(LOADING_DIALOG_TAG);

		if(dialogFragment != null){
			dialogFragment.dismissAllowingStateLoss();
		}else{
			// Deferred: the dialog closes itself in onShow once it appears.
			dismissWithDelay = true;
		}


	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//this retain the fragment even if the configuration changes
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		//create dialogFragment
		Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogLoading);

		// mShowTitle must be set before the dialog is created. The static show never changes it,
		// so the title is shown by default.
		if (!mShowTitle) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			//set background to title bar
			UIWrapper.setBackground(dialog.findViewById(android.R.id.title), "dialog_loading_header_bg.png", ResourceResolver.Level.GLOBAL_PAYLOAD);

			//set title text
			dialog.setTitle(ResourceResolver.getTextByLevel("text_dialog_loading"));
		}

		//set layout
		dialog.setContentView(R.layout.dialog_loading);

		//set not cancelable
		dialog.setCancelable(false);
		// With the fragment also non-cancelable, neither Back nor an outside touch closes it. Only
		// dismissDialogFragment or the deferred flag does.
		dialog.setCanceledOnTouchOutside(false);

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// A dismiss requested before the dialog existed is applied here, right after it
				// appears. The login and billing dialogs built on this class are not loading
				// dialogs, so a flag left by an earlier loading dialog does not close them.
				if (dismissWithDelay && LoadingDialogFragment.this.getClass() == LoadingDialogFragment.class) {
					dialog.dismiss();
				}
			}
		});

		//apply background
		UIWrapper.setRepeatedBackgroundByLevel(dialog.findViewById(R.id.dialog_loading_main_layout), "dialog_loading_bg.png", ResourceResolver.Level.GLOBAL_PAYLOAD);

		//set logo
		ImageView logoImg = (ImageView) dialog.findViewById(R.id.dialog_loading_logo);
		logoImg.setImageBitmap(ResourceResolver.getImageByLevel(getActivity(), "dialog_loading_logo.png", ResourceResolver.Level.GLOBAL_PAYLOAD));

		return dialog;
	}

	public void setShowTitle(boolean showTitle) {
		mShowTitle = showTitle;
	}

	/*
     *  Clearing the dismiss message keeps the retained dialog from being
     *  dismissed when its view is destroyed.
     */
	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}

}
