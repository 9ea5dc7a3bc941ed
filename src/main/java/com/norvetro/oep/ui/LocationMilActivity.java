package com.norvetro.oep.ui;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.norvetro.oep.model.Person;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The location screen for the "recinto" of the person's militancy data; the map type follows the
 * person's enclosure, as in LocationActivity.
 */
public class LocationMilActivity extends LocationActivity {

    /**
     * The "recinto" value is itself a JSON string inside militante. If either level is malformed,
     * or the key is missing, an empty object comes back, so the getters below read "".
     */
    private JSONObject getRecinto(Person p) {
        try {
            return new JSONObject(new JSONObject(p.militante).getString("recinto"));
        } catch (JSONException e) {
            Log.e("LocationMilActivity", "Could not parse malformed JSON");
            return new JSONObject();
        }
    }

    @Override
    protected LatLng getPosition(Person p) {
        return p.parseLocation(getRecinto(p).optString("posicion"));
    }

    @Override
    protected String getPlaceName(Person p) {
        return getRecinto(p).optString("nombre");
    }
}
