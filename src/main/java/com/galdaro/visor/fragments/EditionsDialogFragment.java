/*
 * Shows a single-choice dialog of the current publication's edition names, ordered by
 * SingleViewFragment.sortEditions, with the current edition preselected. Picking an item passes
 * its name to the listener and dismisses the dialog, and every dismissal also calls the listener's
 * onDismiss. The instance is retained, so the list and the listener survive a configuration
 * change; onDestroyView keeps the retained dialog from being dismissed when its view is torn down.
 */
package com.galdaro.visor.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.FlowContext;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.xml.objects.DummyType;

import java.util.List;

/**
 * Dialog to choose an edition of the current publication
 *
 */
public class EditionsDialogFragment extends DialogFragment {

	private static final String EDITIONS_DIALOG_TAG = "loadingDialog";
	/**
	 * Set by show(), and kept by the retained instance across rotation. A dialog that the
	 * fragment manager restores in a new process has none.
	 */
	private EditionsDialogListener mListener;
	private String[] editions;
	private int selectedEdition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        FlowContext context = VisorApp.getContext();
        List<DummyType> listEditions = context.getCurrentPublication().getDummiesList();
        List<DummyType> sortedEditions = com.galdaro.visor.fragments.SingleViewFragment.sortEditions(listEditions, context.getCurrentTPU().getEditions());
		// The array is sized from the publication's own list, and each slot is filled from the
		// sorted list at the same index.
		editions = new String[context.getCurrentPublication().getDummiesList().size()];
		String edcCode = VisorApp.getContext().getCurrentEdc();

		// With no current edition code, item 0 is preselected.
		for (int i = 0; i < editions.length; i++) {
			editions[i] = sortedEditions.get(i).getName();
			// compareTo == 0 means exact, case-sensitive equality; with code "B" and names
			// ["A","B"], item 1 is preselected, and if several names match, the last one wins.
			if (edcCode != null && edcCode.compareTo(editions[i]) == 0) {
				selectedEdition = i;
			}
		}

		setRetainInstance(true);
	}

	public static EditionsDialogFragment show(FragmentManager fm, final EditionsDialogListener listener) {

		// Show a EditionsDialogFragment
		EditionsDialogFragment editionsDialogFragment = new EditionsDialogFragment();
		// show only commits a transaction that runs later, so the listener assigned on the next
		// line is in place before the dialog can report anything.
		editionsDialogFragment.show(fm, EDITIONS_DIALOG_TAG);

		editionsDialogFragment.mListener = listener;

		return editionsDialogFragment;
	}

	public static DialogFragment getDialogFragment(FragmentManager fm) {
		// Returns null when no fragment has that tag.
		return (DialogFragment) fm.findFragmentByTag(EDITIONS_DIALOG_TAG);
	}

	public static void dismissDialogFragment(FragmentManager fm) {
		DialogFragment editionsDialog = (DialogFragment) fm.findFragmentByTag(EDITIONS_DIALOG_TAG);
		if (editionsDialog != null) {
			// Allowing state loss lets the dialog be dismissed even after the activity has saved
			// its state; with no dialog present this does nothing.
			editionsDialog.dismissAllowingStateLoss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(getActivity(), android.R.style.Theme_Dialog));
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.edition_dialog_title, null);
		((TextView) layout.findViewById(R.id.edition_dialog_titlelbl)).setText(ResourceResolver.getTextByLevel("selecciona_edicion"));
		builder.setCustomTitle(layout).setSingleChoiceItems(editions, selectedEdition, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null) {
					// The chosen name is reported before dismiss(), so the listener gets
					// onEditionSelected first and onDismiss second.
					mListener.onEditionSelected(editions[which]);
				}
				EditionsDialogFragment.this.dismiss();
			}
		});
		return builder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (mListener != null) {
			mListener.onDismiss();
		}
	}

	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance()) {
			// Clearing the dismiss message stops the retained dialog from being dismissed as its
			// view is destroyed during a configuration change.
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	public interface EditionsDialogListener {
		public void onEditionSelected(String edition);
		public void onDismiss();
	}
}
