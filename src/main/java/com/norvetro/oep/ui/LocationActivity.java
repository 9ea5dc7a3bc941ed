/*
 * Loads the person named by the intent's id, then sets up a MapView. When the map is ready it
 * places a marker and centres the camera. Position, title and map type come from three protected
 * hooks. LocationMilActivity overrides the first two to read the "recinto" inside the person's
 * militante JSON. The MapView's lifecycle calls are forwarded from the activity, as MapView
 * requires.
 */
package com.norvetro.oep.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norvetro.oep.Constants;
import com.norvetro.oep.R;
import com.norvetro.oep.model.Person;
import com.norvetro.oep.ui.views.SuperToolbar;

/**
 * A map centred on the person's enclosure, with a marker named after it.
 */
public class LocationActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Protected so subclasses can read it; it is set in onCreate before the map is requested, so
     * onMapReady can use it.
     */
    protected Person person;
    private MapView mapView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_location);

        SuperToolbar toolbar = (SuperToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When the intent has no PERSON_ID_KEY, the id passed is -1.
        person = Person.findById(this, getIntent().getIntExtra(Constants.PERSON_ID_KEY, -1));

        mapView = (MapView) findViewById(R.id.mapView);
        // The MapView must get onCreate with the same bundle before getMapAsync; onMapReady is
        // then called back with this activity as listener.
        mapView.onCreate(bundle);
        mapView.getMapAsync(this);
    }

    /**
     * Hooks that a subclass can override to place the marker elsewhere. The base versions read the
     * person's own location and enclosure.
     */
    protected LatLng getPosition(Person p) {
        return p.getLocation();
    }

    protected String getPlaceName(Person p) {
        return p.enclosure.nombre;
    }

    protected boolean isSatellite(Person p) {
        return p.enclosure.vistaSatelitalFlag;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        LatLng position = getPosition(person);
        // The enclosure's vistaSatelitalFlag chooses satellite tiles over the normal map, in
        // subclasses too, since they do not override isSatellite.
        map.setMapType(isSatellite(person) ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
        map.addMarker(new MarkerOptions().position(position).title(getPlaceName(person)));
        // Zoom 16 frames a few streets around the marker.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The toolbar's Up arrow closes the screen instead of navigating to a parent activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView is resumed after the activity and paused and destroyed before it, so the map
        // never runs outside the activity's active span.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
