/*
 * A non-cancelable dialog fragment that explains why permissions are needed before they are
 * requested. newInstance stores the title, text, button label, theme, request code and permissions
 * in the arguments bundle. onCreateDialog rebuilds them and builds the dialog with a
 * RationaleClickListener. onAttach collects callbacks from the parent fragment or the host
 * context, and showSafely refuses to show once state has been saved.
 */
package com.dalterio.module.easypermissions;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.dalterio.module.easypermissions.annotation.NonNull;
import com.dalterio.module.easypermissions.annotation.RestrictTo;
import com.dalterio.module.easypermissions.annotation.StyleRes;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class RationaleDialogFragment extends DialogFragment {

	/**
	 * Name of {@link RationaleDialogFragment}.
	 */
	public static final String TAG = "RationaleDialogFragment";

	/**
	 * Set in onAttach and cleared in onDetach; rationaleCallbacks is set the same way but is not
	 * cleared.
	 */
	private EasyPermissions.PermissionCallbacks permissionCallbacks;
	private EasyPermissions.RationaleCallbacks rationaleCallbacks;
	/**
	 * Set in onSaveInstanceState and never reset in this class, so after the first save showSafely
	 * does nothing.
	 */
	private boolean stateSaved = false;

	/**
	 * Creates a new instance of this dialog fragment.
	 */
	public static RationaleDialogFragment newInstance(
			@NonNull String title,
            @NonNull String rationale,
            @NonNull String positiveButton,
			@StyleRes int theme,
			int requestCode,
			@NonNull String[] permissions) {

		RationaleDialogFragment dialog = new RationaleDialogFragment();
		// Keeping everything in the arguments bundle lets a recreated fragment rebuild the same
		// dialog.
		dialog.setArguments(new RationaleDialogArgs(title, rationale, positiveButton, theme, requestCode, permissions).toBundle());
		return dialog;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
        // The parent fragment is checked first and the context second, so when both implement an
        // interface the context wins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getParentFragment() != null) {
                if (getParentFragment() instanceof EasyPermissions.PermissionCallbacks) {
                    permissionCallbacks = (EasyPermissions.PermissionCallbacks) getParentFragment();
                }
                if (getParentFragment() instanceof EasyPermissions.RationaleCallbacks) {
                    rationaleCallbacks = (EasyPermissions.RationaleCallbacks) getParentFragment();
                }
            }
        }

		if (context instanceof EasyPermissions.PermissionCallbacks) {
			permissionCallbacks = (EasyPermissions.PermissionCallbacks) context;
		}
		if (context instanceof EasyPermissions.RationaleCallbacks) {
			rationaleCallbacks = (EasyPermissions.RationaleCallbacks) context;
		}
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        stateSaved = true;
        super.onSaveInstanceState(outState);
    }

    /**
     * Display the dialog safely in fragment managers that mind if state has already
     * been saved.
     */
    public void showSafely(FragmentManager fragmentManager, String tag) {
        // isStateSaved exists only from API 26; committing the show transaction after state is
        // saved would throw IllegalStateException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && fragmentManager.isStateSaved()) {
            return;
        }

        // onSaveInstanceState was called
        if (stateSaved) {
            return;
        }

        show(fragmentManager, tag);
    }

	@Override
	public void onDetach() {
		super.onDetach();
		permissionCallbacks = null;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Back or outside touches cannot dismiss the dialog, so the user has to press a button and
		// the listener always runs.
		setCancelable(false);
		RationaleDialogArgs args = new RationaleDialogArgs(getArguments());
		// The listener captures the callbacks as they are now; onAttach has already run by the
		// time onCreateDialog is called.
		RationaleClickListener listener =
                new RationaleClickListener(this, args, permissionCallbacks, rationaleCallbacks);
		return args.buildDialog(getActivity(), listener);
	}
}
