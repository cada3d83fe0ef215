/*
 * Base fragment for tuning panels: it supplies do-nothing edit hooks, ties itself to its hosting
 * activity and wraps panel content in a titled padding container. onAttach requires the activity
 * to implement FormInteractionListener and reports the attach to it. onDetach reports the detach
 * to that same host. Every lifecycle log reads the "dialog" entry of the arguments bundle, so
 * arguments must be set before the fragment goes through its lifecycle.
 */
package com.elleren.tuningui.curve;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dtadroid.R;

public abstract class ActionPanel extends SherlockFragment {
    private static final String TAG = ActionPanel.class.getName();
    /**
     * Set in onAttach and used again in onDetach, so onDetach relies on an earlier successful
     * onAttach.
     */
    private FormInteractionListener host;

    public boolean hasEditControls() {
        return false;
    }

    public View createEditView(LayoutInflater inflater) {
        return null;
    }

    public boolean onEnterEdit() {
        return false;
    }

    public void onExitEdit() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Replaces the bare cast failure with a message naming the activity and the interface it
        // lacks.
        try {
            host = (FormInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + FormInteractionListener.class.getName());
        }
        getId();
        host.onHostAttached();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause " + getArguments().getString("dialog"));
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop " + getArguments().getString("dialog"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView " + getArguments().getString("dialog"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy " + getArguments().getString("dialog"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getId();
        host.onHostDetached();
        Log.d(TAG, "onDetach " + getArguments().getString("dialog"));
    }

    public static ViewGroup wrapInPaddingContainer(ViewGroup container, LayoutInflater inflater, View view, String kind) {

        // Inflated with attachToRoot false, so the returned container is not yet added to the
        // given parent and the caller places it.
        ViewGroup containerView = (ViewGroup) inflater.inflate(R.layout.tuning_padding_container, container, false);
        // A view kept by its item (forms) still sits in the container of its previous fragment view.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // addView throws when the child already has a parent, which is why any existing parent
        // gives it up first.
        containerView.addView(view);
        // An empty kind hides the title view entirely; any other value becomes the title text.
        if ("".equals(kind)) {
            containerView.findViewById(R.id.title).setVisibility(View.GONE);
        } else {
            TextView dialogClass = (TextView) containerView.findViewById(R.id.title);
            dialogClass.setText(kind);
        }
        return containerView;
    }

    public boolean isEditEnabled() {
        return true;
    }

    public boolean isTitleHidden() {
        return false;
    }
}
