/*
 * Tests ResultActivity's two tabs, "Consulta" and "Militancia", using person records fetched as
 * JSON from a local ElectoralServer. Records are often edited, then stored with
 * Person.saveFromJson and shown. Helpers read a tab back as compact strings: texts joins TextView
 * contents with '|', vis gives one V or G per view, and badge gives the drawable resource behind a
 * background. Table-driven tests loop over rows of edited records and expected values, and put the
 * row itself into the assertion message so a failing row can be identified.
 */
package com.norvetro.oep;

import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDebug;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.norvetro.oep.model.Person;
import com.norvetro.oep.stubs.ElectoralServer;
import com.norvetro.oep.ui.LocationActivity;
import com.norvetro.oep.ui.LocationMilActivity;
import com.norvetro.oep.ui.ReferendumActivity;
import com.norvetro.oep.ui.ResultActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {

    /**
     * Document and birth date pairs; fetch splits each at '/' into the two form fields.
     */
    static final String JUAN = "4567891/1985-03-14", MARIA = "7654321/1950-07-02", ROSA = "3344556/1972-12-25";
    private ElectoralServer server;

    @Before
    public void setUp() throws Exception {
        server = new ElectoralServer().start();
        Constants.PERSON_URL = server.url("/person");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static JSONObject fetch(String who) throws Exception {
        String[] d = who.split("/");
        // PERSON_URL is set to the running server in setUp.
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.PERSON_URL).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("documento=" + d[0] + "&nacimiento=" + d[1]).getBytes());
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    private static View show(JSONObject person, int tab) {
        int id = Person.saveFromJson(getApplication(), person.toString());
        Intent i = new Intent(getApplication(), ResultActivity.class).putExtra(Constants.PERSON_ID_KEY, id);
        ResultActivity a = Robolectric.buildActivity(ResultActivity.class, i).setup().get();
        ((FragmentTabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        shadowOf(Looper.getMainLooper()).idle();
        // Tab 0 is looked up by the tag "Consulta" and any other tab by "Militancia".
        return a.getSupportFragmentManager().findFragmentByTag(tab == 0 ? "Consulta" : "Militancia").getView();
    }

    private static String texts(View v, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append('|').append(((TextView) v.findViewById(id)).getText());
        // substring(1) drops the leading separator; it needs at least one id, since an empty
        // builder would throw.
        return b.substring(1);
    }

    // V shown, G not
    private static String vis(View v, int... ids) {
        StringBuilder b = new StringBuilder();
        // Both INVISIBLE and GONE count as G.
        for (int id : ids) b.append(v.findViewById(id).getVisibility() == View.VISIBLE ? 'V' : 'G');
        return b.toString();
    }

    private static int badge(View v, int id) {
        // getCreatedFromResId gives the resource the background was inflated from, so badges
        // compare directly with R.drawable ids.
        return shadowOf(v.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static String upper(int res) {
        // 0 means no text is expected and gives ""; other strings are upper-cased to match how the
        // views show them.
        return res == 0 ? "" : getApplication().getString(res).toUpperCase();
    }

    private static Intent click(View v, int id) {
        v.findViewById(id).performClick();
        // Returns null when the click started nothing, which fails the callers' getComponent call.
        return shadowOf(getApplication()).getNextStartedActivity();
    }

    private static void opens(View v, int button, Class<?> screen, String key, int value) {
        Intent i = click(v, button);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        // -1 is the default, so a missing extra fails the comparison.
        assertEquals(value, i.getIntExtra(key, -1));
    }

    @Test
    public void resultTabShowsTheStoredPerson() throws Exception {
        View v = show(fetch(JUAN), 0);
        assertEquals("JUAN CARLOS QUISPE MAMANI|4567891|BOLIVIA|LA PAZ|VILLA SERRANA|3|UNIDAD EDUCATIVA VILLA SERRANA"
                + "|CALLE LAS ACACIAS 120|USTED ESTA HABILITADO PARA VOTAR|" + upper(R.string.label_es_jurado)
                + "|USTED FUE SORTEADO COMO JURADO ELECTORAL DE SU MESA, ASISTA A LA CAPACITACION.",
                texts(v, R.id.txtFullName, R.id.txtDocument, R.id.txtCountry, R.id.txtDepCity, R.id.txtLocality,
                        R.id.txtBoard, R.id.txtEnclosure, R.id.txtEnclosureAddress, R.id.txtState, R.id.txtJury, R.id.txtMessage));
        assertEquals(R.drawable.badge_success, badge(v, R.id.txtState));
        assertEquals(R.drawable.badge_success, badge(v, R.id.txtJury));
        // For this record the jury block is shown and the vote button is hidden.
        assertEquals("VG", vis(v, R.id.juryBlock, R.id.btnVotar));

        Intent web = click(v, R.id.btnJurados);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.oep.org.bo/elecciones-generales-2020/jurados-electorales/", web.getDataString());
        opens(v, R.id.btnViewmap, LocationActivity.class, Constants.PERSON_ID_KEY, 1001);
    }

    @Test
    public void lookupsCloseTheirDatabaseAndAMissingEnclosureShowsNoMap() throws Exception {
        JSONObject p = fetch(JUAN);
        // Without posicion the enclosure name is empty and the map button is hidden.
        p.getJSONObject("recinto").remove("posicion");
        View v = show(p, 0);
        assertEquals("4567891|", texts(v, R.id.txtDocument, R.id.txtEnclosure));
        assertEquals("G", vis(v, R.id.btnViewmap));

        // dbStats lists the open databases, so repeated findById calls must not increase the
        // count.
        int open = SQLiteDebug.getDatabaseInfo().dbStats.size();
        for (int i = 0; i < 3; i++) Person.findById(getApplication(), 1001);
        assertEquals(open, SQLiteDebug.getDatabaseInfo().dbStats.size());
    }

    @Test
    public void militancyTabShowsTheMember() throws Exception {
        View v = show(fetch(JUAN), 1);
        assertEquals("JUAN CARLOS QUISPE MAMANI|USTED ES MILITANTE|MOVIMIENTO CIVICO AURORA|MCA|2018-11-20"
                + "|COCHABAMBA|CERCADO|VALLE ESCONDIDO|LOS CEIBOS|COLEGIO NACIONAL LOS CEIBOS|2",
                texts(v, R.id.nombrefull, R.id.txtState, R.id.partidoPolitico, R.id.txtSign, R.id.fecharegistro,
                        R.id.del_dep, R.id.del_prov, R.id.del_mun, R.id.del_loc, R.id.del_rec, R.id.del_mesa));
        assertEquals(R.drawable.badge_warning, badge(v, R.id.txtState));
        assertEquals("VVV", vis(v, R.id.delegado_dir, R.id.txtMessage, R.id.btnViewmap));
        // (?s) lets the dot match line breaks inside the message.
        assertEquals(true, texts(v, R.id.txtMessage).matches("(?s)USTED ESTA HABILITADO PARA PARTICIPAR.*AURORA - MCA"));

        opens(v, R.id.btnViewmap, LocationMilActivity.class, Constants.PERSON_ID_KEY, 1001);
    }

    @Test
    public void stateSetsStateBadgeVoteAndMapButtons() throws Exception {
        JSONObject rosa = fetch(ROSA);
        // state text; shown: blockState, enabledBlock, btnVotar, btnViewmap
        Object[][] rows = {
                {fetch(MARIA), upper(R.string.label_difunto), "GGGG"},
                {fetch(JUAN).put("estado", "SUSPENDIDO"), "USTED NO ESTA HABILITADO PARA VOTAR-SUSPENDIDO", "VGGV"},
                {rosa, "USTED ESTA HABILITADO PARA VOTAR-" + rosa.getString("estado"), "VVVV"}};
        // Kept after the loop: the last row's view is used to test the vote button.
        View v = null;
        for (Object[] r : rows) {
            v = show((JSONObject) r[0], 0);
            assertEquals(r[1], texts(v, R.id.txtState));
            // All three states use the error badge; only the text and the visible blocks differ.
            assertEquals(R.drawable.badge_error, badge(v, R.id.txtState));
            assertEquals((String) r[1], r[2], vis(v, R.id.blockState, R.id.enabledBlock, R.id.btnVotar, R.id.btnViewmap));
        }
        // The vote button opens ReferendumActivity with guide parameter 1.
        opens(v, R.id.btnVotar, ReferendumActivity.class, Constants.GUIDE_PARAM_KEY, 1);
    }

    @Test
    public void electionStateAndJuryRoleSetJuryBadge() throws Exception {
        JSONObject p = fetch(JUAN);
        String h = "HABILITADO", e = "ON_ELECTION", f = "CIUDADANO EXTRANJERO SOLO VOTA EN PROCESOS MUNICIPALES";
        int info = R.drawable.badge_info, ok = R.drawable.badge_success, bad = R.drawable.badge_failed;
        // estado, actividad, jury roles, txtJury text (0: none), badge; shown: juryBlock, txtMessage
        Object[][] rows = {
                {h, "ON_CENSUS", "", R.string.state_on_census, info, "GV"},
                {h, "BEFORE_JURY", "", R.string.state_before_jury, info, "GV"},
                {h, "IN_JURY", "", R.string.state_in_jury, info, "GV"},
                {h, e, "E", R.string.label_es_jurado_V, R.drawable.badge_warning, "VV"},
                {h, e, "R", R.string.label_es_jurado_R, ok, "VV"},
                {h, e, "", R.string.label_no_es_jurado, bad, "GV"},
                {h, "OFF_ELECTION", "", R.string.state_off_election, info, "GG"},
                {f, "ON_CENSUS", "", R.string.state_on_census, info, "GV"},
                {f, "BEFORE_JURY", "", 0, info, "GV"},
                {f, "IN_JURY", "", R.string.state_in_jury, info, "GV"},
                {f, e, "J", R.string.label_es_jurado, ok, "VV"},
                {f, e, "", R.string.label_no_es_jurado, bad, "GV"}};
        for (Object[] r : rows) {
            String roles = (String) r[2], what = Arrays.toString(r);
            // Each row edits a fresh copy of the record so that edits never carry over between
            // rows. The role letters map to booleans: for the row with "E", eximido is true while
            // jurado and reemplazo are false, giving label_es_jurado_V with the warning badge.
            View v = show(new JSONObject(p.toString()).put("estado", r[0]).put("actividad", r[1])
                    .put("jurado", roles.contains("J")).put("eximido", roles.contains("E")).put("reemplazo", roles.contains("R")), 0);
            // A 0 in the text column expects an empty jury text, as for the foreign-citizen
            // BEFORE_JURY row.
            assertEquals(what, upper((int) r[3]), texts(v, R.id.txtJury));
            assertEquals(what, r[4], badge(v, R.id.txtJury));
            assertEquals(what, r[5], vis(v, R.id.juryBlock, R.id.txtMessage));
        }
    }

    @Test
    public void militancyStateSetsTextAndBadge() throws Exception {
        Object[][] rows = {
                {fetch(MARIA), "USTED NO ES MILITANTE", R.drawable.badge_info},
                {fetch(ROSA), "USTED SE ENCUENTRA INHABILITADO ART. 25 - REGLAMENTO DE ELECCIONES PRIMARIAS", R.drawable.badge_failed}};
        for (Object[] r : rows) {
            View v = show((JSONObject) r[0], 1);
            assertEquals(r[1], texts(v, R.id.txtState));
            assertEquals(r[2], badge(v, R.id.txtState));
            // For both a non-member and an ineligible member, the militancia block is hidden.
            assertEquals("G", vis(v, R.id.militancia));
        }
    }

    @Test
    public void delegateAndParticipationWindow() throws Exception {
        JSONObject p = fetch(JUAN);
        // shown: delegado_dir, txtMessage, btnViewmap, unidadmensaje; then changed militante keys
        String[][] rows = {
                {"GVVG", "recinto", "{\"codigo\":\"7012\"}"},
                {"GVVG", "timedelegate", "OFF_DELEGATE"},
                {"GVVG", "delegado", "false"},
                {"VGGG", "participaciontime", "OFF_PARTICIPATION"},
                {"VVGG", "participacion", "false"},
                {"VGGV", "siglaop", "UN", "participacion", "false"}};
        for (String[] r : rows) {
            // militante is stored as a JSON string inside the record, so it is parsed, edited and
            // written back as a string.
            JSONObject m = new JSONObject(p.getString("militante"));
            // Key and value pairs start at index 1. Values go in as strings, so "false" is the
            // text, not a boolean. The last row changes two keys.
            for (int i = 1; i < r.length; i += 2) m.put(r[i], r[i + 1]);
            View v = show(new JSONObject(p.toString()).put("militante", m.toString()), 1);
            assertEquals(Arrays.toString(r), r[0], vis(v, R.id.delegado_dir, R.id.txtMessage, R.id.btnViewmap, R.id.unidadmensaje));
        }
    }
}
