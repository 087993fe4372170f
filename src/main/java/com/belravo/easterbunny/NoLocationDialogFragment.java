/*
 * Shows an alert that cannot be cancelled; its only button opens MainMenu in a new task and
 * finishes the hosting activity. The factory attaches an empty argument bundle, and onCreateDialog
 * builds the alert from string resources.
 */
package com.belravo.easterbunny;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class NoLocationDialogFragment extends DialogFragment
{
	public static NoLocationDialogFragment newInstance()
    {
		NoLocationDialogFragment frag = new NoLocationDialogFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
        .setMessage(R.string.no_location_dialog).setNegativeButton(R.string.alert_okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            	//go back to the main menu
            	Intent mainMenuIntent = new Intent(getActivity(), MainMenu.class);
				mainMenuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mainMenuIntent);
				// Ends the hosting activity so that only MainMenu stays on screen.
				getActivity().finish();
            }
        }).setCancelable(false);            	
        return alertDialogBuilder.create();
    }
}
