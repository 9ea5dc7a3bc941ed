/*
 * Loads a stored Person by the id in the fragment arguments and fills the result layout with
 * identity, location and polling-table data. bindPerson sets texts, badge drawables, colours and
 * visibility from proceso, estado and actividad. During elections it adds a jury sub-status taken
 * from isJurado, isEximido and isReemplazo. Buttons open a web page, a guide screen with a fixed
 * parameter, or a map screen keyed by the person id. A final check on actividad after the main
 * switch overrides the jury badge for OFF_ELECTION, whatever the estado.
 */
package com.norvetro.oep.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.norvetro.oep.Constants;
import com.norvetro.oep.R;
import com.norvetro.oep.model.Person;
import com.norvetro.oep.ui.ReferendumActivity;
import com.norvetro.oep.ui.LocationActivity;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.json.JSONObject;

/**
 * Fragment that presents the successful result of the request.
 */
public class ResultFragment extends Fragment {
    /**
     * Used as the log tag when the stored person is missing.
     */
    public final String tag = ResultFragment.class.getSimpleName();
    /**
     * Assigned only when a valid person id is present.
     */
    SmoothProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the view.
        View view = inflater.inflate(R.layout.fragment_result, container, false);

        // -1 marks a missing id. In that case no lookup happens and the layout is returned with
        // its inflated defaults. getArguments() must not be null.
        int id = getArguments().getInt(Constants.PERSON_ID_KEY, -1);

        if (id != -1) {
            progressBar = (SmoothProgressBar) view.findViewById(R.id.progressBar);

            // Any exception thrown by the lookup or by bindPerson is printed, and the view is
            // still returned, possibly only partly filled.
            try {
                Person person = Person.findById(getActivity().getBaseContext(), id);

                if (person != null) {
                    bindPerson(view, person);
                } else {
                    Log.e(tag,"Person is NULL object");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return view;
    }

    /**
     * Requires person.tipoProceso, proceso, estado and actividad to be non-null, because each is
     * dereferenced or switched on. estado and actividad are matched exactly and case-sensitively
     * against the string cases below.
     */
    public void bindPerson(View view, final Person person) {

        TextView txtFullName = (TextView) view.findViewById(R.id.txtFullName);
        TextView txtDocument = (TextView) view.findViewById(R.id.txtDocument);
        TextView txtState = (TextView) view.findViewById(R.id.txtState);
        TextView txtCountry = (TextView) view.findViewById(R.id.txtCountry);
        TextView txtCity = (TextView) view.findViewById(R.id.txtDepCity);
        TextView txtLocalidad = (TextView) view.findViewById(R.id.txtLocality);
        TextView txtBoard = (TextView) view.findViewById(R.id.txtBoard);
        TextView txtJury = (TextView) view.findViewById(R.id.txtJury);
        TextView txtEnclosure = (TextView) view.findViewById(R.id.txtEnclosure);
        TextView txtEnclosureAddress = (TextView) view.findViewById(R.id.txtEnclosureAddress);

        final View enabledBlock = view.findViewById(R.id.enabledBlock);
        final View blockState = view.findViewById(R.id.blockState);
        final View lineState = view.findViewById(R.id.lineState);

        final Button btnJurados = (Button) view.findViewById(R.id.btnJurados);
        final Button btnVotar = (Button) view.findViewById(R.id.btnVotar);
        final Button btnViewmap = (Button) view.findViewById(R.id.btnViewmap);


        // Opens a fixed web page in the browser through an ACTION_VIEW intent.
        btnJurados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.oep.org.bo/elecciones-generales-2020/jurados-electorales/"));
                startActivity(browserIntent);
            }
        });


        // Opens ReferendumActivity with GUIDE_PARAM_KEY set to 1.
        btnVotar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ReferendumActivity.class);
                i.putExtra(Constants.GUIDE_PARAM_KEY, 1);
                startActivity(i);
            }
        });

        final View juryBlock = view.findViewById(R.id.juryBlock);


        // Starts as an empty object. If militante does not parse, the empty object stays and only
        // a log line records the failure.
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(person.militante);

        } catch (Throwable t) {

            Log.e("My App", "Could not parse malformed JSON");
        }

        txtFullName.setText(person.getFullName());

        txtDocument.setText(person.documento);

        txtCountry.setText(person.pais);

        txtCity.setText(person.departamentoCiudad);

        txtLocalidad.setText(person.localidad);

        // A person whose enclosure could not be stored has none to show.
        if (person.enclosure != null) {
            txtBoard.setText(person.enclosure.mesa);

            txtEnclosure.setText(person.enclosure.nombre);

            txtEnclosureAddress.setText(person.enclosure.direccion);
        }

        // The map button gets a listener only when the person has a location; otherwise it is
        // hidden. LocationActivity receives the database id and loads the person itself.
        if (person.hasLocation()) {
            btnViewmap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent personIntent = new Intent(getActivity(), LocationActivity.class);

                    personIntent.putExtra(Constants.PERSON_ID_KEY, person.id);

                    startActivity(personIntent);
                }
            });
        } else
            btnViewmap.setVisibility(View.GONE);

        TextView txtJurydesc = (TextView) view.findViewById(R.id.txtMessage);

        // Requires a non-null tipoProceso; it is shown in upper case.
        txtJurydesc.setText(person.tipoProceso.toUpperCase());

        // A proceso of "1" shows the enabled, state and line blocks. Any other value hides them
        // and gives txtJury an info badge with dark text, which the estado and actividad branches
        // below may overwrite.
        if (person.proceso.equals("1")) {
            enabledBlock.setVisibility(View.VISIBLE);
            blockState.setVisibility(View.VISIBLE);
            lineState.setVisibility(View.VISIBLE);
        } else {

            enabledBlock.setVisibility(View.GONE);
            blockState.setVisibility(View.GONE);
            lineState.setVisibility(View.GONE);

            txtJury.setBackgroundResource(R.drawable.badge_info);

            txtJury.setTextColor(getResources().getColor(R.color.darken));
        }

        // Chooses among four outcomes: enabled, deceased, a foreigner who votes only in municipal
        // processes, and a default that appends estado to a not-enabled message. For example,
        // estado "X" shows "USTED NO ESTA HABILITADO PARA VOTAR-X".
        switch (person.estado) {
            // The enabled text is fixed, and txtState keeps the badge and colour from the layout.
            case "HABILITADO":

                txtState.setText("USTED ESTA HABILITADO PARA VOTAR");

                btnVotar.setVisibility(View.VISIBLE);

                btnVotar.setVisibility(View.GONE);

                if (person.actividad == "ON_ELECTION") {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.oep.org.bo/elecciones-generales-2020/jurados-electorales/"));
                    startActivity(browserIntent);
                }

                // A switch on a String requires actividad to be non-null, or it throws.
                switch (person.actividad) {
                    // ON_CENSUS, BEFORE_JURY and IN_JURY each show their own string resource in
                    // upper case on an info badge with dark text.
                    case "ON_CENSUS":
                        txtJury.setText(getResources().getString(R.string.state_on_census).toUpperCase());

                        txtJury.setBackgroundResource(R.drawable.badge_info);

                        txtJury.setTextColor(getResources().getColor(R.color.darken));

                        break;


                    case "BEFORE_JURY":
                        txtJury.setText(getResources().getString(R.string.state_before_jury).toUpperCase());

                        txtJury.setBackgroundResource(R.drawable.badge_info);

                        txtJury.setTextColor(getResources().getColor(R.color.darken));
                        break;

                    case "IN_JURY":
                        txtJury.setText(getResources().getString(R.string.state_in_jury).toUpperCase());

                        txtJury.setBackgroundResource(R.drawable.badge_info);

                        txtJury.setTextColor(getResources().getColor(R.color.darken));
                        break;

                    // The four checks below each test all three flags, so at most one matches. A
                    // person with two or more flags set, such as isJurado and isEximido both true,
                    // matches none, and txtJury keeps whatever was set before.
                    case "ON_ELECTION":

                        if (person.isJurado() && !person.isEximido() && !person.isReemplazo()) {
                            txtJury.setText(getResources().getString(R.string.label_es_jurado).toUpperCase());

                            txtJury.setBackgroundResource(R.drawable.badge_success);

                            txtJury.setTextColor(getResources().getColor(R.color.darken));

                            btnJurados.setVisibility(View.GONE);

                            juryBlock.setVisibility(View.VISIBLE);

                            btnJurados.setVisibility(View.VISIBLE);
                        }

                        // SOY JURADO VOTANTE
                        if (!person.isJurado() && person.isEximido() && !person.isReemplazo()) {

                            txtJury.setText(getResources().getString(R.string.label_es_jurado_V).toUpperCase());

                            txtJury.setBackgroundResource(R.drawable.badge_warning);

                            txtJury.setTextColor(getResources().getColor(R.color.darken));

                            btnJurados.setVisibility(View.GONE);

                            juryBlock.setVisibility(View.VISIBLE);

                            btnJurados.setVisibility(View.VISIBLE);
                        }

                        // SOY JURADO RESERVISTA
                        if (!person.isJurado() && !person.isEximido() && person.isReemplazo()) {

                            txtJury.setText(getResources().getString(R.string.label_es_jurado_R).toUpperCase());

                            txtJury.setBackgroundResource(R.drawable.badge_success);

                            txtJury.setTextColor(getResources().getColor(R.color.darken));

                            btnJurados.setVisibility(View.GONE);

                            juryBlock.setVisibility(View.VISIBLE);

                            btnJurados.setVisibility(View.VISIBLE);
                        }

                        // With no jury flag set, the badge turns to failed with white text and the
                        // jury block is hidden.
                        if (!person.isJurado() && !person.isEximido() && !person.isReemplazo()) {

                            txtJury.setText(getResources().getString(R.string.label_no_es_jurado).toUpperCase());

                            txtJury.setBackgroundResource(R.drawable.badge_failed);

                            txtJury.setTextColor(getResources().getColor(R.color.white));

                            juryBlock.setVisibility(View.GONE);
                        }


                        break;

                    // The same badge is set again by the check after the switch, which also hides
                    // the description.
                    case "OFF_ELECTION":
                        txtJury.setText(getResources().getString(R.string.state_off_election).toUpperCase());

                        txtJury.setBackgroundResource(R.drawable.badge_info);

                        txtJury.setTextColor(getResources().getColor(R.color.darken));
                        break;
                }
                break;

            // Marks txtState with an error badge and hides the enabled block and vote button.
            // txtJury is left alone here and is changed afterwards only by the OFF_ELECTION check.
            case "CIUDADANO DIFUNTO":

                txtState.setText(getResources().getString(R.string.label_difunto).toUpperCase());

                txtState.setBackgroundResource(R.drawable.badge_error);

                txtState.setTextColor(getResources().getColor(R.color.white));

                enabledBlock.setVisibility(View.GONE);

                btnVotar.setVisibility(View.GONE);
                break;

            // The text begins with the enabled message, followed by estado, and carries an error
            // badge. The inner switch repeats the enabled branch but has no BEFORE_JURY case, so
            // that activity leaves txtJury unchanged here.
            case "CIUDADANO EXTRANJERO SOLO VOTA EN PROCESOS MUNICIPALES":

                txtState.setText("USTED ESTA HABILITADO PARA VOTAR-" + person.estado);
                txtState.setBackgroundResource(R.drawable.badge_error);
                txtState.setTextColor(getResources().getColor(R.color.white));

                switch (person.actividad) {
                    case "ON_CENSUS":
                        txtJury.setText(getResources().getString(R.string.state_on_census).toUpperCase());

                        txtJury.setBackgroundResource(R.drawable.badge_info);

                        txtJury.setTextColor(getResources().getColor(R.color.darken));

                        break;

                    case "ON_ELECTION":

                        if (person.isJurado() && !person.isEximido() && !person.isReemplazo()) {
                            txtJury.setText(getResources().getString(R.string.label_es_jurado).toUpperCase());

                            txtJury.setBackgroundResource(R.drawable.badge_success);

                            txtJury.setTextColor(getResources().getColor(R.color.darken));

                            btnJurados.setVisibility(View.GONE);

                            juryBlock.setVisibility(View.VISIBLE);

                            btnJurados.setVisibility(View.VISIBLE);
                        }

                        // SOY JURADO VOTANTE
                        if (!person.isJurado() && person.isEximido() && !person.isReemplazo()) {

                            txtJury.setText(getResources().getString(R.string.label_es_jurado_V).toUpperCase());

                            txtJury.setBackgroundResource(R.drawable.badge_warning);

                            txtJury.setTextColor(getResources().getColor(R.color.darken));

                            btnJurados.setVisibility(View.GONE);

                            juryBlock.setVisibility(View.VISIBLE);

                            btnJurados.setVisibility(View.VISIBLE);
                        }

                        // SOY JURADO RESERVISTA
                        if (!person.isJurado() && !person.isEximido() && person.isReemplazo()) {

                            txtJury.setText(getResources().getString(R.string.label_es_jurado_R).toUpperCase());

                            txtJury.setBackgroundResource(R.drawable.badge_success);

                            txtJury.setTextColor(getResources().getColor(R.color.darken));

                            btnJurados.setVisibility(View.GONE);

                            juryBlock.setVisibility(View.VISIBLE);

                            btnJurados.setVisibility(View.VISIBLE);
                        }

                        if (!person.isJurado() && !person.isEximido() && !person.isReemplazo()) {

                            txtJury.setText(getResources().getString(R.string.label_no_es_jurado).toUpperCase());

                            txtJury.setBackgroundResource(R.drawable.badge_failed);

                            txtJury.setTextColor(getResources().getColor(R.color.white));

                            juryBlock.setVisibility(View.GONE);
                        }


                        break;

                    case "IN_JURY":
                        txtJury.setText(getResources().getString(R.string.state_in_jury).toUpperCase());

                        txtJury.setBackgroundResource(R.drawable.badge_info);

                        txtJury.setTextColor(getResources().getColor(R.color.darken));
                        break;


                    case "OFF_ELECTION":
                        txtJury.setText(getResources().getString(R.string.state_off_election).toUpperCase());

                        txtJury.setBackgroundResource(R.drawable.badge_info);

                        txtJury.setTextColor(getResources().getColor(R.color.darken));
                        break;
                }
                break;

            // Any estado not matched above is treated as not enabled, with an error badge and the
            // enabled block and vote button hidden.
            default:
                txtState.setText("USTED NO ESTA HABILITADO PARA VOTAR-" + person.estado);

                txtState.setBackgroundResource(R.drawable.badge_error);

                txtState.setTextColor(getResources().getColor(R.color.white));

                enabledBlock.setVisibility(View.GONE);

                btnVotar.setVisibility(View.GONE);
        }

        // Runs after the estado switch for every estado. For OFF_ELECTION it resets the jury badge
        // and also hides the process-type description set earlier.
        if (person.actividad.equals("OFF_ELECTION")) {
            txtJury.setText(getString(R.string.state_off_election).toUpperCase());

            txtJury.setBackgroundResource(R.drawable.badge_info);

            txtJury.setTextColor(getResources().getColor(R.color.darken));

            txtJurydesc.setVisibility(View.GONE);
        }
    }

    /**
     * Ties an analytics session to the fragment's visible lifetime, as in the query screen.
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
