/*
 * Collects a document number and birth date, checks that both are non-blank and that the network
 * is up, and submits them through a Requester built with this fragment as its listener, so the
 * server's reply comes back to onSuccess, onFailure or onServerError. On success the JSON response
 * is stored as a Person and the result screen is opened with the stored id. On failure the status
 * code chooses between the debug screen, an error message and the not-found screen, and a server
 * error opens the debug screen. The click handler shows the progress bar, and the offline path or
 * a callback hides it. onCreate must build the requester, messenger and date picker before
 * onCreateView wires the listeners that use them.
 */
package com.norvetro.oep.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.norvetro.oep.Constants;
import com.norvetro.oep.R;
import com.norvetro.oep.callback.ResponseCallbacks;
import com.norvetro.oep.callback.StatusCallbacks;
import com.norvetro.oep.request.Requester;
import com.norvetro.oep.model.Person;
import com.norvetro.oep.ui.DebugActivity;
import com.norvetro.oep.ui.NotFoundActivity;
import com.norvetro.oep.ui.ResultActivity;
import com.norvetro.oep.ui.helper.Messenger;
import com.norvetro.oep.util.NetworkUtils;
import com.norvetro.oep.util.PreferenceStore;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * Fragment that presents the query form: document number, birth date and a submit button.
 */
public class QueryFragment extends Fragment implements ResponseCallbacks.PerformListener,
        StatusCallbacks.ErrorListener {
    private static final String TAG = QueryFragment.class.getSimpleName();
    /**
     * Built in onCreate with this fragment as both response and error listener, which is how
     * replies reach the callback methods below.
     */
    private Requester queryService;
    private TextView ciText;
    private TextView dateText;
    private Messenger messenger;
    private SmoothProgressBar progressBar;
    private FragmentManager fragmentManager;
    /**
     * A single birth-date picker is created once in onCreate and shown again on every tap of the
     * date block.
     */
    private DialogFragment newFragment;

    /**
     * Hands the raw text to DebugActivity under DEBUG_HTML_KEY; onFailure uses it for a 403 reply.
     */
    public void openDebug(String data) {
        Intent debugIntent = new Intent(getActivity(), DebugActivity.class);

        debugIntent.putExtra(Constants.DEBUG_HTML_KEY, data);

        startActivity(debugIntent);
    }

    /**
     * Stores the response and displays the result.
     */

    @Override
    public void onSuccess(String response, int statusCode) {
        // Analytics events are logged before the progress bar is hidden, so each reply is counted
        // even if a later step throws.
        FlurryAgent.logEvent("CONSULTA EXITOSA");

        progressBar.setVisibility(View.GONE);

        // Returns the database id of the stored record. ResultActivity reloads the person by that
        // id instead of receiving the response text. Requires the fragment to be attached, since
        // getActivity() supplies the context.
        int personId = Person.saveFromJson(getActivity().getBaseContext(), response);

        // Set up an intent to display the stored person.
        Intent intent = new Intent(getActivity().getApplicationContext(), ResultActivity.class);

        // Uses the database id to load the person
        intent.putExtra(Constants.PERSON_ID_KEY, personId);

        startActivity(intent);
    }

    /**
     * Submits the document number and birth date to the server.
     *
     * @param ci   the document number
     * @param date the birth date
     */
    public void consult(final String ci, final String date) {
        // Consultas debe mostrar un mensaje cuando no hay red
        Context context = getActivity().getBaseContext();

        // When offline nothing is sent. The progress bar, which the click handler has already
        // shown, is hidden here because no callback will come.
        if (NetworkUtils.isNetworkAvailable(context)) {
            queryService.submitPerson(ci, date);
        } else {
            messenger.showInfo("DEBE CONECTARSE A INTERNET PARA CONSULTAR");

            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(String error, int statusCode) {
        FlurryAgent.logEvent("CONSULTA FALLIDA");

        progressBar.setVisibility(View.GONE);

        // Only 403, 400 and 404 get a reaction; any other code just hides the progress bar and
        // logs the failure event.
        switch (statusCode) {
            case 403:
                openDebug(error);
                break;
            case 400:
                messenger.showError(getResources().getString(R.string.info_bad_resquest));
                break;
            case 404:
                Intent i = new Intent(getActivity().getApplicationContext(), NotFoundActivity.class);
                startActivity(i);
                break;
        }

    }

    /**
     * Does the same as openDebug, passing the error body to DebugActivity under the same key.
     */
    @Override
    public void onServerError(String response, int statusCode) {

        // A server error opens the debug screen with the error body as its data.
        progressBar.setVisibility(View.GONE);

        Intent debugIntent = new Intent(getActivity(), DebugActivity.class);

        debugIntent.putExtra(Constants.DEBUG_HTML_KEY, response);

        startActivity(debugIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);

        // Taken from the host activity and used only to show the date picker dialog.
        fragmentManager = getActivity().getSupportFragmentManager();

        // Set up services and helpers
        queryService = new Requester(this);
        messenger = new Messenger(getActivity());
        newFragment = new BirthDatePickerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {
        // Inflate the view.
        View view = inflater.inflate(R.layout.fragment_query, null);

        // Tapping anywhere in this block opens the birth-date picker.
        LinearLayout blockDate = (LinearLayout) view.findViewById(R.id.blockFechaNac);

        dateText = (TextView) view.findViewById(R.id.txtDateComplete);
        ciText = (TextView) view.findViewById(R.id.txtCI);

        progressBar = (SmoothProgressBar) view.findViewById(R.id.progressBar);

        Button btnSignIn = (Button) view.findViewById(R.id.btnSignin);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String ci = ciText.getText().toString();
                final String date = dateText.getText().toString();

                // Both fields must hold at least one non-whitespace character, so "  " is
                // rejected. The values are passed to consult untrimmed.
                if (ci.trim().length() > 0 && date.trim().length() > 0) {
                    // record a query event
                    FlurryAgent.logEvent("CONSULTA");

                    // Shown before consult runs; consult or one of the callbacks hides it again.
                    progressBar.setVisibility(View.VISIBLE);
                    consult(ci, date);
                } else {
                    messenger.showError(getResources().getString(R.string.need_ci_date));
                }
            }
        });

        blockDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newFragment.show(fragmentManager, "datepicker");
            }
        });

        PreferenceStore storage = new PreferenceStore(getActivity().getBaseContext());

        // The stored country "BO" shows the logo and hides the external block; any other value
        // does the reverse.
        if (storage.getString("country").equals("BO")) {
            View imgLogo = view.findViewById(R.id.imgLogo);
            imgLogo.setVisibility(View.VISIBLE);
            view.findViewById(R.id.blockExternal).setVisibility(View.GONE);
        } else {
            View imgLogo = view.findViewById(R.id.imgLogo);
            imgLogo.setVisibility(View.GONE);
            view.findViewById(R.id.blockExternal).setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * The analytics session is tied to the fragment's start and stop, so events logged between
     * them fall inside one session.
     */
    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(getActivity().getBaseContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity().getBaseContext());
    }

}
