/*
 * Tests the map screens reached from the result tabs. A person record is POSTed for from a local
 * ElectoralServer, stored with Person.saveFromJson and opened in ResultActivity. The chosen tab's
 * map button is then pressed. The started location activity gets onMapReady with a GoogleMap whose
 * delegate is a dynamic proxy. That proxy records each call's arguments by method name in the
 * shared calls map, which assertMap reads to check the marker, the camera target and zoom, and the
 * map type. The server is started before and stopped after every test.
 */
package com.norvetro.oep;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import com.google.android.gms.dynamic.*;
import com.google.android.gms.maps.*;
import com.google.android.gms.maps.internal.*;
import com.google.android.gms.maps.model.*;
import com.norvetro.oep.model.Person;
import com.norvetro.oep.stubs.ElectoralServer;
import com.norvetro.oep.ui.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Proxy;
import java.net.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * Form body sent to /person in the first two tests; the same document and birth date pair is
     * used as JUAN in ResultTest.
     */
    private static final String A = "documento=4567891&nacimiento=1985-03-14";
    private ElectoralServer server;
    /**
     * Keyed by method name, so a repeated call overwrites the earlier arguments and assertMap sees
     * only the last addMarker, moveCamera and setMapType.
     */
    private final Map<String, Object[]> calls = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = new ElectoralServer().start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    // Stores the stand-in's answer as QueryFragment does; the map button of ResultActivity's tab.
    private View mapButton(String form, int tab) throws Exception {
        // Writing to the output stream makes this a POST; reading the input stream sends it and
        // returns the JSON text that saveFromJson parses.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url("/person")).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // The returned id is what ResultActivity reads from the PERSON_ID_KEY extra to load the
        // stored person.
        int id = Person.saveFromJson(RuntimeEnvironment.getApplication(),
                new String(c.getInputStream().readAllBytes(), "UTF-8"));
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class,
                new Intent().putExtra(Constants.PERSON_ID_KEY, id)).setup().get();
        ((FragmentTabHost) result.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        // Switching tabs commits the tab's fragment through the main looper; idling runs that
        // commit so the map button exists before findViewById.
        shadowOf(Looper.getMainLooper()).idle();
        return result.findViewById(R.id.btnViewmap);
    }

    // Presses the button, opens the map screen it started and hands its onMapReady a GoogleMap
    // (and a CameraUpdateFactory) whose delegate records each call's arguments.
    private Activity openMap(View button, Class<? extends Activity> screen) {
        // performClick works on a hidden button too, so visibility is checked before pressing.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity map = Robolectric.buildActivity(screen, next).setup().get();
        // One proxy serves both delegate interfaces and shares the calls map. Any method returning
        // IObjectWrapper gets its own argument array wrapped back, so the update later passed to
        // moveCamera unwraps to the factory call's arguments; all other methods return null.
        Object delegate = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IGoogleMapDelegate.class, ICameraUpdateFactoryDelegate.class},
                (proxy, method, args) -> {
                    calls.put(method.getName(), args);
                    return method.getReturnType() == IObjectWrapper.class ? ObjectWrapper.wrap(args) : null;
                });
        // Handing the proxy to CameraUpdateFactory before onMapReady makes the camera update that
        // the activity builds come from the recording proxy.
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) delegate);
        ((LocationActivity) map).onMapReady(new GoogleMap((IGoogleMapDelegate) delegate));
        return map;
    }

    private void assertMap(double lat, double lng, String name, int mapType) {
        LatLng position = new LatLng(lat, lng);
        MarkerOptions marker = (MarkerOptions) calls.get("addMarker")[0];
        assertEquals(position, marker.getPosition());
        assertEquals(name, marker.getTitle());
        // The wrapped value is the factory call's argument array: index 0 is the target position
        // and index 1 the zoom, expected to be exactly 16.
        Object[] camera = ObjectWrapper.unwrap((IObjectWrapper) calls.get("moveCamera")[0]);
        assertEquals(position, camera[0]);
        assertEquals(16f, camera[1]);
        assertEquals(mapType, calls.get("setMapType")[0]);
    }

    @Test
    public void resultMapButtonShowsTheEnclosureInSatelliteViewAndUpCloses() throws Exception {
        Activity map = openMap(mapButton(A, 0), LocationActivity.class);
        assertMap(-16.5004, -68.1499, "UNIDAD EDUCATIVA VILLA SERRANA", GoogleMap.MAP_TYPE_SATELLITE);
        // The Up item finishes the map screen.
        map.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(map.isFinishing());
    }

    @Test
    public void militancyMapButtonShowsTheMilitancyRecinto() throws Exception {
        // The militancy tab's button starts LocationMilActivity, which places the marker at a
        // different position but with the same title.
        openMap(mapButton(A, 1), LocationMilActivity.class);
        assertMap(-17.3935, -66.1570, "UNIDAD EDUCATIVA VILLA SERRANA", GoogleMap.MAP_TYPE_SATELLITE);
    }

    @Test
    public void noSatelliteFlagGivesANormalMapAndNoPositionNoButton() throws Exception {
        openMap(mapButton("documento=3344556&nacimiento=1972-12-25", 0), LocationActivity.class);
        assertMap(-17.7833, -63.1821, "COLEGIO TECNICO LOMAS DEL PIRAI", GoogleMap.MAP_TYPE_NORMAL);
        // For this third record the result tab's map button is GONE, so no map screen can be
        // opened.
        assertEquals(View.GONE, mapButton("documento=7654321&nacimiento=1950-07-02", 0).getVisibility());
    }
}
