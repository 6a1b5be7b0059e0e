/*
 * Shows one status TextView. Its text comes from a resource id, a plain string, or a random
 * resource that GreetingProvider picks for a status code. The setters share the lock of
 * onCreateView and do nothing until the TextView exists. Informational text uses the info bottom
 * margin; showErrorMessage hides the adjust icon and uses the error margin read at creation. A
 * listener set before start is called once in onStart and then dropped.
 */
package com.motorola.audiomonitor.uis;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.GreetingProvider;

/**
 * Fragment showing the speak-now status text
 */
public class AOVSpeakNowStatusFragment extends Fragment {

    private View rootView;
    private ActionCallback listener;
    private TextView statusText;
    private int errorBottomMargin = 0;
    private ImageView adjustIcon;

    @Override
    public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.aov_speaknow_status_view, null);
        statusText = (TextView) rootView.findViewById(R.id.speak_status_information);
        // The error margin is read once here, while applyInfoMargin reads the info margin on every
        // call.
        errorBottomMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.status_error_marginBottom);
        adjustIcon = (ImageView) rootView.findViewById(R.id.adjust_moto);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // Fired before super.onStart and then cleared, so a later restart of the fragment does not
        // call it again.
        if (listener != null) {
            listener.onComplete();
            listener = null;
        }
        super.onStart();
    }

    public void setListener(ActionCallback sListener) {
        listener = sListener;
    }

    public synchronized void setStatusText(int resId) {
        if (statusText != null) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(resId);
            applyInfoMargin();
        }
    }

    /**
     * Returns the chosen id so the caller knows which random text was used. It does so even when
     * the view does not exist yet and nothing was shown.
     */
    public int showStatusCode(int code) {
        GreetingProvider greetingProvider = GreetingProvider.getInstance();
        int resId = greetingProvider.getRandomResourceId(code);
        setStatusText(resId);
        return resId;
    }

    public synchronized void setStatusMessage(String sMessage) {
        if (statusText != null) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(sMessage);
            applyInfoMargin();
        }
    }

    public synchronized void showErrorMessage(String sMessage) {
        if (statusText != null) {
            // Only the error path hides the icon, and no method here shows it again.
            adjustIcon.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(sMessage);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusText.getLayoutParams();
            params.bottomMargin = errorBottomMargin;
            statusText.setLayoutParams(params);
        }
    }

    public synchronized void setStatusTextSize(Context context) {
        if (statusText != null) {
            // The dimension is applied in pixels, so the text size follows the resource exactly,
            // without sp scaling.
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.status_text));
            applyInfoMargin();
        }
    }

    /**
     * Callers check statusText first. When the fragment is detached the margin is left as it was;
     * otherwise this overwrites any error margin set before.
     */
    private void applyInfoMargin() {
        if (getActivity() != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusText.getLayoutParams();
            params.bottomMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.status_info_marginBottom);
            statusText.setLayoutParams(params);
        }
    }
}
