/*
 * Lets a developer edit a Setting's debug values on screen and hands the edited object back to the
 * host. onAttach takes the host activity as the listener. onCreateView fills the two URL fields
 * and the rendering-method spinner from the Setting given to newInstance. The save button writes
 * changes back into that same Setting object and then calls onUpdateDebugSetting, so the host
 * receives the mutated instance rather than a copy.
 */
package com.evlazo.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.evlazo.android.R;
import com.evlazo.android.fokusonlibrary.model.RenderingMethod;
import com.evlazo.android.fokusonlibrary.model.Setting;

/**
 * Shows the editable debug values of a Setting (portal URL, request router URL, rendering method)
 * and hands the edited Setting to the host activity when saved.
 */
public class DebugSettingFragment extends BaseFragment {

    /**
     * Set in onAttach, which throws unless the activity implements the callback, so by the time
     * the save button exists this is non-null.
     */
    private OnDebugSettingFragmentListener mListener;
    /**
     * Assigned only by newInstance and read in onCreateView; the save handler mutates this object
     * in place.
     */
    private Setting mSetting;

    private EditText mPortalUrlEt;
    private EditText mRouterUrlEt;
    private Spinner mRenderingMethodSp;

    public static DebugSettingFragment newInstance(Setting setting) {
        DebugSettingFragment fragment = new DebugSettingFragment();
        fragment.mSetting = setting;
        return fragment;
    }

    public DebugSettingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails fast during attach with IllegalArgumentException when the host lacks the callback,
        // instead of failing later on the first save.
        if (!(activity instanceof OnDebugSettingFragmentListener)) {
            throw new IllegalArgumentException(activity.toString() + " does not implement the callback interface");
        }
        mListener = (OnDebugSettingFragmentListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_debug_setting, container, false);

        mPortalUrlEt = view.findViewById(R.id.debugSettingPortalUrl);
        mRouterUrlEt = view.findViewById(R.id.debugSettingRouterUrl);
        mRenderingMethodSp = view.findViewById(R.id.debugSettingRenderingMethod);
        Button saveBtn = view.findViewById(R.id.debugSettingBtnSave);

        mPortalUrlEt.setText(mSetting.getPortalClientUrl());
        mRouterUrlEt.setText(mSetting.getRedirectRouterUrl());
        ArrayAdapter<RenderingMethod> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, RenderingMethod.values());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mRenderingMethodSp.setAdapter(adapter);
        // With no stored method the spinner stays on its first entry, position 0.
        if (mSetting.getRenderingMethod() != null) {
            // ordinal() equals the adapter position because the adapter was built from
            // RenderingMethod.values(), which is in declaration order.
            mRenderingMethodSp.setSelection(mSetting.getRenderingMethod().ordinal());
        }

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before comparing, so a stored "x" and a typed " x " count as unchanged
                // and set no modified flag.
                String portalUrl = mPortalUrlEt.getText().toString().trim();
                // A stored portal URL or rendering method is only used when it is marked as
                // modified; otherwise the app's resources win.
                if (!portalUrl.equals(mSetting.getPortalClientUrl())) {
                    mSetting.setPortalClientUrl(portalUrl);
                    mSetting.setPortalClientUrlModified(true);
                }
                RenderingMethod renderingMethod = (RenderingMethod) mRenderingMethodSp.getSelectedItem();
                // Enum constants are singletons, so != compares identity correctly; a change also
                // raises the general settings-modified flag.
                if (renderingMethod != mSetting.getRenderingMethod()) {
                    mSetting.setRenderingMethod(renderingMethod);
                    mSetting.setSettingsModified(true);
                }
                // The router URL is written on every save, changed or not, and carries no modified
                // flag.
                mSetting.setRedirectRouterUrl(mRouterUrlEt.getText().toString().trim());
                mListener.onUpdateDebugSetting(mSetting);
            }
        });

        overrideFonts(getActivity(), view);
        return view;
    }

    public interface OnDebugSettingFragmentListener {
        void onUpdateDebugSetting(Setting setting);
    }
}
