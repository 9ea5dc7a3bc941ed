/*
 * Loads a Person by the id in its arguments and fills the fragment_militante layout from it.
 * bindPerson parses person.militante as JSON and picks a badge and text from the
 * estadoregistromilitante code. Further string fields then show or hide the delegate address, the
 * participation message and the map button. An error while parsing stops the rest of the try and
 * keeps the views set so far. The map button and the full name are bound afterwards either way.
 */
package com.norvetro.oep.ui.fragments;

import android.content.Intent;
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
import com.norvetro.oep.ui.LocationMilActivity;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.json.JSONObject;

/**
 * Shows a person's militancy state, decoded from the JSON stored in person.militante.
 */
public class MilitantFragment extends Fragment {
	
	public final String tag=MilitantFragment.class.getSimpleName();
	SmoothProgressBar progressBar;

	public void bindPerson(View view, final Person person) {
		TextView nombreCompleto, documento, militate, nombreOp, signOp, messageOne,regDate;
		View mostrarBoton, mostrarRegDate, participation, delLocal, delegateDir;
		TextView delDep, delProv, delMun, delLoc, delRec, delMesa;
		Button mapView;
		// These start empty and are replaced only once the matching field is parsed.
		JSONObject user = new JSONObject();
		JSONObject recinto = new JSONObject();
		JSONObject delegado = new JSONObject();
		// time is compared with participaciontime to hide the message view; task_delegate is the
		// timedelegate value that allows the delegate address.
		String time = "OFF_PARTICIPATION";
		String task_delegate = "ON_DELEGATE";
		
		nombreCompleto = (TextView) view.findViewById(R.id.nombrefull);
		documento = (TextView) view.findViewById(R.id.txtDocument);
		militate = (TextView) view.findViewById(R.id.txtState);
		nombreOp = (TextView) view.findViewById(R.id.partidoPolitico);
		signOp= (TextView) view.findViewById(R.id.txtSign);
		messageOne= (TextView) view.findViewById(R.id.txtMessage);		
		regDate= (TextView) view.findViewById(R.id.fecharegistro);
		// mostrarBoton is the same txtMessage view as messageOne, so hiding it hides the message
		// text; participation and mapView are both the btnViewmap view.
		mostrarBoton = view.findViewById(R.id.txtMessage);
		mostrarRegDate = view.findViewById(R.id.militancia);	
		participation= view.findViewById(R.id.btnViewmap);
		delLocal= view.findViewById(R.id.unidadmensaje);
		delegateDir= view.findViewById(R.id.delegado_dir);
		
		delDep = (TextView) view.findViewById(R.id.del_dep);
		delProv = (TextView) view.findViewById(R.id.del_prov);
		delMun = (TextView) view.findViewById(R.id.del_mun);
		delLoc = (TextView) view.findViewById(R.id.del_loc);
		delRec = (TextView) view.findViewById(R.id.del_rec);
		delMesa = (TextView) view.findViewById(R.id.del_mesa);
		
		mapView = (Button) view.findViewById(R.id.btnViewmap);
		
		// OBTENEMOS LOS ESTADOS DE REGISTRO DE MILITANTE
		
		try{
			// The state code is read as a string and parsed with Integer.parseInt. A non-numeric
			// value throws and lands in the catch, and codes other than 0, 1 and 2 leave the badge
			// unchanged.
			user=new JSONObject(person.militante);
			
			//SI NO ENCUENTRA NADA
			if (Integer.parseInt(user.getString("estadoregistromilitante")) == 0){
				militate.setBackgroundResource(R.drawable.badge_info);
				militate.setText("USTED NO ES MILITANTE");
				mostrarRegDate.setVisibility(View.GONE);				
			}
			//SI SE ENCUENTRA INAHILITADO
			if (Integer.parseInt(user.getString("estadoregistromilitante")) == 2){
				militate.setBackgroundResource(R.drawable.badge_failed);
				militate.setText("USTED SE ENCUENTRA INHABILITADO ART. 25 - REGLAMENTO DE ELECCIONES PRIMARIAS");
				mostrarRegDate.setVisibility(View.GONE);
				mostrarBoton.setVisibility(View.GONE);
			}
			//SI ES MILITANTE
			if (Integer.parseInt(user.getString("estadoregistromilitante")) == 1){
				militate.setBackgroundResource(R.drawable.badge_warning);
				militate.setText("USTED ES MILITANTE");				
				// getString throws when a key is absent, so a missing nombreop, siglaop or
				// fecharegistro skips the rest of the try, the participation checks included.
				nombreOp.setText(user.getString("nombreop"));
				signOp.setText(user.getString("siglaop"));
				regDate.setText(user.getString("fecharegistro"));
				
				// Boolean.parseBoolean is true only for the text true, ignoring case. So for
				// siglaop UN with participacion not true, the local message shows and the message
				// view hides.
				if(user.getString("siglaop").equals("UN") && !Boolean.parseBoolean(user.getString("participacion")))
				{
					delLocal.setVisibility(View.VISIBLE);
					mostrarBoton.setVisibility(View.GONE);
				}
				// The delegate block is considered only when timedelegate is neither OFF_DELEGATE
				// nor OFF_MESSAGE. It is filled only when timedelegate equals ON_DELEGATE and
				// delegado is true.
				if (!user.getString("timedelegate").equals("OFF_DELEGATE") && !user.getString("timedelegate").equals("OFF_MESSAGE")){
					
					if (user.getString("timedelegate").equals(task_delegate) && Boolean.parseBoolean(user.getString("delegado"))){
						// datosdelegado and recinto hold nested JSON as strings, so each is parsed
						// again.
						delegado=new JSONObject(user.getString("datosdelegado"));
						recinto=new JSONObject(user.getString("recinto"));
						String id_delegado=delegado.getString("codigo");
						String id_recinto=recinto.getString("codigo");						
						// The delegate address shows only when the delegate's codigo differs from
						// the venue's, compared as strings; equal codes hide it.
						if(!id_delegado.equals(id_recinto)){
							Log.d("entra","Si entra");
							delDep.setText(delegado.getString("nomdepdelegado"));
							delProv.setText(delegado.getString("nomprovdelegado"));
							delMun.setText(delegado.getString("nomsecdelegado"));
							delLoc.setText(delegado.getString("nomlocdelegado"));
							delRec.setText(delegado.getString("recidelegado"));
							delMesa.setText(delegado.getString("mesa"));
							delegateDir.setVisibility(View.VISIBLE);
						} else {
							Log.d("entra","No entra");
							delegateDir.setVisibility(View.GONE);
						}
					}
				}	
			}
			// These checks run for every state code, not only for militants; participaciontime
			// equal to OFF_PARTICIPATION hides the message view.
			if(time.equals(user.getString("participaciontime"))){
				mostrarBoton.setVisibility(View.GONE);
			}
			// The participation message and map button show only when participaciontime is
			// ON_PARTICIPATION and participacion is true.
			if(user.getString("participaciontime").equals("ON_PARTICIPATION")&& Boolean.parseBoolean(user.getString("participacion"))){	// SI EL SERVICIO TIENE ACTIVO LA PARTICIPACON DENTRO DEL RANGO
				String data= "USTED ESTA HABILITADO PARA PARTICIPAR EN LAS ELECCIONES PRIMARIAS DE CANDIDATURAS DE LOS BINOMIOS PRESIDENCIALES PARA LAS ELECCIONES GENERALES 2019: \r \n" +
						" \r \n " + 
						user.getString("participacionombreop");
				messageOne.setText(data);
				participation.setVisibility(View.VISIBLE);
				recinto=new JSONObject(user.getString("recinto"));
			}
						
			
		}catch (Throwable t) {
	        // Catching Throwable also takes in the NumberFormatException and missing-key errors
	        // above, leaving the views at their layout defaults or partly set.
	        Log.e("My App", "Could not parse malformed JSON");
	    }		
		// Bound after the try, so the button responds even when parsing failed; it passes only
		// person.id.
		mapView.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), LocationMilActivity.class);
				
	            i.putExtra(Constants.PERSON_ID_KEY, person.id);
	            
	            startActivity(i);	
			}
			
		});		
		// Set last, so the name appears even when the JSON was malformed.
		nombreCompleto.setText(person.getFullName());
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View view = inflater.inflate(R.layout.fragment_militante, container, false);

		Bundle args = getArguments();
		// -1 marks a missing id, in which case nothing is bound and the layout keeps its defaults;
		// getArguments must not be null.
		int personId = args.getInt(Constants.PERSON_ID_KEY, -1);		
		
		if(personId != -1){
			progressBar = (SmoothProgressBar) view.findViewById(R.id.progressBar);
			// The lookup runs before the view is returned; a null result leaves the layout
			// unbound.
			Person person = Person.findById(getActivity().getBaseContext(), personId);
			if(person != null){
				bindPerson(view, person);
			}else{
				Log.e("no agarra el dato","Person is NULL object");
			}
		}	
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, using the host activity's base context.
		FlurryAgent.onStartSession(getActivity().getBaseContext());
	}	
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity().getBaseContext());
	}

}
