/*
 * Tests QueryFragment's form inside MainActivity. The form is filled with a document number, a
 * birth date set through the real date picker, and a sign-in press; each test then checks which
 * screen starts or which toast appears. All four Constants URLs point at a local ElectoralServer.
 * One test points PERSON_URL at a bare HttpServer instead, to get 403, 503 and body-less 404
 * answers. settle waits for queued AsyncTasks on the serial executor and then idles the main
 * looper, so each step's result is applied before asserting.
 */
package com.norvetro.oep;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvetro.oep.http.GetRequestTask;
import com.norvetro.oep.model.Person;
import com.norvetro.oep.stubs.ElectoralServer;
import com.norvetro.oep.ui.DebugActivity;
import com.norvetro.oep.ui.MainActivity;
import com.norvetro.oep.ui.NotFoundActivity;
import com.norvetro.oep.ui.ResultActivity;
import com.norvetro.oep.ui.fragments.QueryFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class QueryTest {

    private ElectoralServer server;
    private MainActivity main;
    private ShadowApplication app;

    @Before
    public void setUp() throws Exception {
        server = new ElectoralServer().start();
        Constants.CONFIG_URL = server.url("/config");
        Constants.SIGNATURE_URL = server.url("/signature");
        Constants.PERSON_URL = server.url("/person");
        Constants.NOTIFICATIONS_URL = server.url("/notifications");
        // Building MainActivity sends its start-up requests; settle lets them finish before the
        // intents and toasts they cause are cleared.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = shadowOf(RuntimeEnvironment.getApplication());
        settle();
        // After this, getNextStartedActivity returns only screens started by the test itself.
        app.clearNextStartedActivities();
        ShadowToast.reset();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void queriesPersonAndOpensResult() throws Exception {
        ((TextView) view(R.id.txtCI)).setText("4567891");
        pickDate(1985, 2, 14);
        view(R.id.btnSignin).performClick();
        // The progress bar is checked before settle, while the request is still pending.
        assertEquals(View.VISIBLE, view(R.id.progressBar).getVisibility());
        settle();

        // 1001 is the id the answer is stored under; the intent extra below must carry the same
        // id.
        Person person = Person.findById(main, 1001);
        assertNotNull(person.enclosure);
        assertEquals("UNIDAD EDUCATIVA VILLA SERRANA", person.enclosure.nombre);
        Intent next = app.getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1001, next.getIntExtra(Constants.PERSON_ID_KEY, -1));

        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, next).setup().get();
        FragmentTabHost tabs = (FragmentTabHost) result.findViewById(android.R.id.tabhost);
        // The Militancia tab is present only if the person's answer supports it.
        assertNotNull(shadowOf(tabs).getSpecByTag("Militancia"));
        assertEquals("JUAN CARLOS QUISPE MAMANI",
                ((TextView) result.findViewById(R.id.txtFullName)).getText().toString());
        // Selecting the tab creates its fragment; idling the looper commits it so getView is not
        // null.
        tabs.setCurrentTabByTag("Militancia");
        shadowOf(Looper.getMainLooper()).idle();
        View militant = result.getSupportFragmentManager().findFragmentByTag("Militancia").getView();
        assertEquals("USTED ES MILITANTE", ((TextView) militant.findViewById(R.id.txtState)).getText().toString());
    }

    @Test
    public void datePickerFillsForm() {
        pickDate(2001, 1, 5);
        assertEquals("5", text(R.id.lblDay));
        assertEquals("Febrero", text(R.id.lblMonth));
        assertEquals("2001", text(R.id.lblYear));
        assertEquals("2001-02-05", text(R.id.txtDateComplete));
    }

    @Test
    public void standInRejections() throws Exception {
        ((TextView) view(R.id.txtCI)).setText("4567891");
        view(R.id.btnSignin).performClick();
        // With no date picked, pressing sign-in only shows need_ci_date.
        assertEquals(main.getString(R.string.need_ci_date), ShadowToast.getTextOfLatestToast());

        // Calling consult directly with an empty date skips the form check, so the server itself
        // rejects the request and the progress bar is hidden again.
        query().consult("4567891", "");
        settle();
        assertEquals(main.getString(R.string.info_bad_resquest), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.progressBar).getVisibility());

        ((TextView) view(R.id.txtCI)).setText("1111111");
        pickDate(1985, 2, 14);
        view(R.id.btnSignin).performClick();
        settle();
        assertEquals(NotFoundActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void otherAnswers() throws Exception {
        String html = "<html><body><h1>Forbidden</h1></body></html>";
        AtomicInteger hits = new AtomicInteger();
        // A one-element array lets the handler lambda, which can only capture effectively final
        // variables, see the status the test changes later.
        int[] status = {403};
        // Port 0 asks for any free port, which is read back from getAddress for PERSON_URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            hits.incrementAndGet();
            // 403 gives the HTML page, 404 an empty body, and any other status the text "down".
            byte[] body = (status[0] == 403 ? html : status[0] == 404 ? "" : "down").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/html");
            // For HttpServer a length of -1 means no body at all, while 0 would mean chunked
            // output of unknown length.
            ex.sendResponseHeaders(status[0], body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        Constants.PERSON_URL = "http://127.0.0.1:" + http.getAddress().getPort() + "/person";
        try {
            ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Kept so the online state can be restored after the offline attempt.
            NetworkInfo online = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
            ((TextView) view(R.id.txtCI)).setText("4567891");
            pickDate(1985, 2, 14);
            view(R.id.btnSignin).performClick();
            settle();
            // Offline, the query never reaches the server; the later hit count of 1 shows this.
            assertEquals("DEBE CONECTARSE A INTERNET PARA CONSULTAR", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
            shadowOf(cm).setActiveNetworkInfo(online);

            view(R.id.btnSignin).performClick();
            settle();
            assertEquals(1, hits.get());
            Intent debug = app.getNextStartedActivity();
            assertEquals(DebugActivity.class.getName(), debug.getComponent().getClassName());
            // On a 403 the HTML body is passed to DebugActivity; trim allows whitespace around it.
            assertEquals(html, debug.getStringExtra(Constants.DEBUG_HTML_KEY).trim());
            DebugActivity shown = Robolectric.buildActivity(DebugActivity.class, debug).setup().get();
            // DebugActivity loads that HTML into its WebView.
            assertTrue(shadowOf((WebView) shown.findViewById(R.id.webView)).getLastLoadData().data.contains(html));

            status[0] = 503;
            // Counted before the 503 attempt to show that the failure opens DebugActivity without
            // any new toast.
            int toasts = ShadowToast.shownToastCount();
            view(R.id.btnSignin).performClick();
            settle();
            assertEquals(2, hits.get());
            assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
            debug = app.getNextStartedActivity();
            assertEquals(DebugActivity.class.getName(), debug.getComponent().getClassName());
            assertEquals("down", debug.getStringExtra(Constants.DEBUG_HTML_KEY).trim());
            assertEquals(toasts, ShadowToast.shownToastCount());

            // an answer without a body: POST and GET still report the status
            status[0] = 404;
            view(R.id.btnSignin).performClick();
            settle();
            assertEquals(NotFoundActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
            // Array so the anonymous task can hand its result back to the test.
            String[] got = new String[1];
            // GetRequestTask against the same URL: onFailure stores code plus body, so 404 with an
            // empty body gives "404".
            new GetRequestTask(Constants.PERSON_URL) {
                public void onSuccess(String response, int code) {}
                public void onFailure(String response, int code) { got[0] = code + response; }
            }.execute();
            settle();
            assertEquals("404", got[0]);
        } finally {
            // stop(0) closes at once, and the finally block releases the port even when an
            // assertion fails.
            http.stop(0);
        }
    }

    private QueryFragment query() {
        // The form is whichever fragment occupies R.id.container, which is QueryFragment after
        // start-up.
        return (QueryFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View view(int id) {
        return query().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    // Opens the real picker from the form, sets the date and presses its positive button.
    private void pickDate(int year, int month, int day) {
        view(R.id.blockFechaNac).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "datepicker" is the tag under which the form shows its picker.
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("datepicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // DatePicker months start at zero, so pickDate(2001, 1, 5) shows Febrero and 2001-02-05.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // AsyncTasks run one after another: once a marker behind them has run, their results are posted.
    private static void settle() throws Exception {
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        // SERIAL_EXECUTOR runs one task at a time in submission order, so the marker finishes only
        // after every task queued before it. get waits up to 20 seconds and then throws
        // TimeoutException. Idling afterwards runs the onPostExecute calls those tasks posted.
        marker.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
