/*
 * Gate for debug settings: shows a password field and an OK button, and notifies the host activity
 * through OnDebugPasswordFragmentListener when the entry matches either of two fixed strings.
 */
package com.evlazo.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evlazo.android.R;
import com.evlazo.android.service.ToastService;

public class DebugPasswordFragment extends BaseFragment {

    private static final String PASSWORD = "DEBUG_PASSWORD_1";
    private static final String PASSWORD2 = "DEBUG_PASSWORD_2";

    private OnDebugPasswordFragmentListener mListener;

    private Button mOkBtn;
    private EditText mPasswordEt;
    private ToastService mToastService;

    public static DebugPasswordFragment newInstance() {
        DebugPasswordFragment fragment = new DebugPasswordFragment();
        return fragment;
    }

    public DebugPasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Attaching to an activity without the listener fails at once with
        // IllegalArgumentException, so mListener is non-null after attach.
        if (!(activity instanceof OnDebugPasswordFragmentListener)) {
            throw new IllegalArgumentException(activity.toString() + " does not implement the callback interface");
        }
        mListener = (OnDebugPasswordFragmentListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_debug_password, container, false);

        mOkBtn = view.findViewById(R.id.debugSettingBtnOk);
        mPasswordEt = view.findViewById(R.id.debugSettingPassword);

        mToastService = new ToastService();

        mOkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The comparison ignores case, and the text is not trimmed. A match
                        // reports true; a mismatch only shows a short toast, so the listener never
                        // receives false.
                        if (mPasswordEt.getText().toString().equalsIgnoreCase(PASSWORD) ||
                                mPasswordEt.getText().toString().equalsIgnoreCase(PASSWORD2)) {
                            mListener.onDebugPasswordEntered(true);
                        } else {
                            mToastService.showToast(getActivity(), "Wrong password", Toast.LENGTH_SHORT);
                        }
                    }
                });

        return view;
    }

    /**
     * Implemented by the host activity; every call from this fragment passes true.
     */
    public interface OnDebugPasswordFragmentListener {
        void onDebugPasswordEntered(boolean correctPassword);
    }

}
