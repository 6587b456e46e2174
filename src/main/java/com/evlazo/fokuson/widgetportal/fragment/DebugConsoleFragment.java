package com.evlazo.fokuson.widgetportal.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evlazo.fokusonlibrary.android.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Debug console fragment
 * Shows Debug message in a text view, and you can send debug text through email.
 * Has option for minimize and maximize the console.
 * Use the {@link DebugConsoleFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DebugConsoleFragment extends Fragment {

    public static final String DB_SHARED_PF_NAME = "DEBUG_CONSOLE_SP"; // Shared preference file name for debug console
    public static final String DB_SHARED_KEY_MINIMISE = "DEBUG_MINIMISE"; // Shared preference key for minimising the debug console
    // Intent key for showing minimise button. If false minimise button is hidden
    public static final String INTENT_KEY_SHOW_MINIMISE_BUTTON = "SHOW_MINIMISE_BUTTON";
    // Intent key for showing email button. if true show email button
    public static String INTENT_KEY_SHOW_EMAIL_BUTTON = "SHOW_EMAIL_BUTTON";
    private OnDebugConsoleFragmentInterface mListener;
    private Map<String, String> mStaticMap;
    private TextView mConsoleTv;
    private ScrollView mScrollView;
    private Button mEmailButton;
    private Button mShowHideButton;
    private TextView mStaticTextView;
    private TimeZone mTz;

    public DebugConsoleFragment() {
        // Required empty public constructor
    }



    /**
     * Use this factory method to create a new instance of
     * this fragment
     *
     * @return A new instance of fragment DebugConsoleFragment.
     */
    public static DebugConsoleFragment newInstance() {
        // The bundle is empty, so both buttons take their default of true in onCreateView.
        DebugConsoleFragment fragment = new DebugConsoleFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment
     *
     * @param showEmailButton   true to show email button. false to hide it.
     * @param showMinimiseButton true to show minimise button. false to hide it.
     * @return A new instance of fragment DebugConsoleFragment.
     */
    public static DebugConsoleFragment newInstance(boolean showEmailButton, boolean showMinimiseButton) {
        DebugConsoleFragment fragment = new DebugConsoleFragment();
        Bundle args = new Bundle();
        args.putBoolean(INTENT_KEY_SHOW_EMAIL_BUTTON, showEmailButton);
        args.putBoolean(INTENT_KEY_SHOW_MINIMISE_BUTTON, showMinimiseButton);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host may not implement the interface, which leaves mListener null; any use must
        // check for that.
        if (activity instanceof OnDebugConsoleFragmentInterface) {
            mListener = (OnDebugConsoleFragmentInterface) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_debug_console_fragment_container, container, false);

        // The zone is captured once, so timestamps keep the zone that applied when the view was
        // created.
        mTz = Calendar.getInstance().getTimeZone();

        // getArguments must be non-null here. Both factory methods set a bundle, so create the
        // fragment through them rather than the public constructor.
        Bundle b = getArguments();
        mStaticMap = new LinkedHashMap<>();

        // Checking if email and minimise should show
        boolean showEmail = b.getBoolean(INTENT_KEY_SHOW_EMAIL_BUTTON, true);
        // Missing keys default to true, so the no-argument factory shows both buttons.
        boolean showMinimise = b.getBoolean(INTENT_KEY_SHOW_MINIMISE_BUTTON, true);

        // Initialize console layout
        mConsoleTv = (TextView) root.findViewById(R.id.fragmentDebugTextView);
        // Placeholder text. addDebug appends after it, starting each entry on a new line.
        mConsoleTv.setText("Init console...");
        mStaticTextView = (TextView) root.findViewById(R.id.fragmentStaticTextView);
        mEmailButton = (Button) root.findViewById(R.id.fragmentDebugEmailButton);

        if (showEmail) {
            // Setting up email button.
            mEmailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{"console-log@mail.example"});
                    i.putExtra(Intent.EXTRA_SUBJECT, "Android console log");
                    // Sends the console text as it stands at click time, including the placeholder
                    // line.
                    i.putExtra(Intent.EXTRA_TEXT, mConsoleTv.getText());
                    startActivity(Intent.createChooser(i, ""));
                }
            });
        } else {
            // Hiding email button
            mEmailButton.setVisibility(View.GONE);
        }
        mScrollView = (ScrollView) root.findViewById(R.id.fragmentDebugScrollView);
        mShowHideButton = (Button) root.findViewById(R.id.showHideButton);
        // The saved minimise state is applied only when the button is shown. When it is hidden,
        // the console keeps the layout's own visibility.
        if (showMinimise) {
            // Setting up minimise button.
            mShowHideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mScrollView.getVisibility() == View.VISIBLE) {
                        minimise();
                        saveValue(DB_SHARED_KEY_MINIMISE, true); // Saving state
                    } else {
                        maximise();
                        saveValue(DB_SHARED_KEY_MINIMISE, false); // saving state
                    }
                }
            });

            // getting minimise state
            boolean min = getValue(DB_SHARED_KEY_MINIMISE, false);

            if (min) {
                minimise();
            } else {
                maximise();
            }
        } else {
            // hiding button
            mShowHideButton.setVisibility(View.GONE);
        }


        return root;
    }

    /**
     * Minimise console. minimise and hide the console.
     *
     */
    private void minimise() {
        // Setting invisible
        mScrollView.setVisibility(View.GONE);
        // The email button is hidden along with the log while minimised.
        mEmailButton.setVisibility(View.GONE);
        // "+" and "-" show what the next click will do.
        mShowHideButton.setText("+");
    }

    /**
     * Maximise console. maximise and show console.
     *
     */
    private void maximise() {
        mScrollView.setVisibility(View.VISIBLE);
        // The email button comes back only when it is shown at all.
        if (getArguments().getBoolean(INTENT_KEY_SHOW_EMAIL_BUTTON, true)) mEmailButton.setVisibility(View.VISIBLE);
        mShowHideButton.setText("-");
    }

    /**
     * Creates time stamp string for debug text
     *
     * @return time stamp for console
     */
    private String getTime() {
        // Seconds and milliseconds are separated by a colon: a time of 09:05:03.042 prints as
        // "...T09:05:03:042". A new formatter on each call means no SimpleDateFormat instance is
        // shared between threads.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss:SSS");
        dateFormat.setTimeZone(mTz);
        Date curDate = new Date();
        return dateFormat.format(curDate);
    }

    /**
     * Saves a boolean value to shared preference file {@link DebugConsoleFragment#DB_SHARED_PF_NAME}
     *
     * @param key : the key to store value.
     * @param value : value to be stored.
     */
    private void saveValue(String key, boolean value) {
        // Needs the fragment attached, because getActivity() returns null otherwise.
        SharedPreferences preferences = getActivity().getSharedPreferences(DB_SHARED_PF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously and returns only after the value is stored.
        editor.commit();
    }

    /**
     * Gets a boolean value from shared preference file {@link DebugConsoleFragment#DB_SHARED_PF_NAME}.
     *
     * @param key : The key belong to the value.
     * @param defaultValue : value to return if no value was found
     * @return The boolean value under the key. If missing return default value
     */
    private boolean getValue(String key, boolean defaultValue) {
        SharedPreferences preferences = getActivity().getSharedPreferences(DB_SHARED_PF_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(key,defaultValue);
    }

    /**
     * Add debug text to console. add time stamp before debug text.
     *
     * @param text to add to debug console
     */
    public void addDebug(final String text) {

        if (text != null) {
            // "#S#" marks a static entry of the form id#S#message. "fps#S#25" gives id "fps" and
            // message "25". "a#S#b#S#c" splits into 3 parts and is dropped. "x#S#" splits into 1
            // part, because trailing empties are removed, and is also dropped.
            if (text.contains("#S#")) {
                String[] splits = text.split("#S#");
                if (splits.length == 2) {
                    // Posted like the plain entries below, since callers may use any thread.
                    mScrollView.post(new Runnable() {
                        public void run() {
                            addStaticDebug(splits[0], splits[1]);
                        }
                    });
                }
            } else {

                // post runs the append on the UI thread, so callers may use any thread. It must
                // not run before onCreateView, since mScrollView is assigned there.
                mScrollView.post(new Runnable() {
                    public void run() {
                        mConsoleTv.append("\n" + getTime()+ ": " + text);
                    }
                });
                // Delayed 150 ms so that the scroll runs after the new text is laid out; scrolling
                // at once could stop short of the last line.
                mScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }, 150);
            }
        }

    }

    /**
     * Add debug that replace the previous static debug with the same id.
     * Shown in the static text view.
     *
     * @param id : the id that differentiates the messages.
     * @param message : text to show for the id
     */
    public synchronized void addStaticDebug(String id, String message) {
        // In the LinkedHashMap, a repeated id replaces its message but keeps its first position,
        // so lines stay in first-seen order.
        mStaticMap.put(id, message);
        mStaticTextView.setText("");
        String sum = "";
        Set<Map.Entry<String, String>> entrySet = mStaticMap.entrySet();
        for (Map.Entry<String, String> e : entrySet) {
            // Ids "fps" then "res" give "fps:25\nres:720\n", with a trailing newline.
            sum += e.getKey() + ":" + e.getValue() + "\n";
        }
        mStaticTextView.setText(sum);
    }


    /**
     * Optional interface for the activity hosting this fragment.
     */
    public interface OnDebugConsoleFragmentInterface {
        void OnDebugConsoleFragmentShowHide(boolean state);
    }
}
