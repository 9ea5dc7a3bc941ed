/*
 * Checks that SplashActivity registers one sync account with syncable, automatic and periodic
 * sync, and leaves it alone on a later start. Also checks that AppSyncAdapter stores notifications
 * from every page. The sync tests call onPerformSync directly against ElectoralServer, a
 * hand-written socket server or the JDK HttpServer. They then read the stored ids back through the
 * content resolver.
 */
package com.norvetro.oep.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;

import com.nineoldandroids.animation.ValueAnimator;
import com.norvetro.oep.Constants;
import com.norvetro.oep.dataset.Contract;
import com.norvetro.oep.stubs.ElectoralServer;
import com.norvetro.oep.ui.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class AppSyncAdapterTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private static final String AUTH = Contract.AUTHORITY;

    @Test
    public void splashAddsTheSyncAccountOnce() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Account[] accounts = AccountManager.get(ctx).getAccountsByType("com.norvetro.oep.account");
        assertEquals(1, accounts.length);
        Account a = accounts[0];
        assertEquals(1, ContentResolver.getIsSyncable(a, AUTH));
        assertTrue(ContentResolver.getSyncAutomatically(a, AUTH));
        assertEquals(1, ContentResolver.getPeriodicSyncs(a, AUTH).size());

        // the user turns sync off; the next start leaves the existing account alone
        ContentResolver.setSyncAutomatically(a, AUTH, false);
        // A second full setup must neither add an account or a periodic sync nor turn automatic
        // sync back on.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(1, AccountManager.get(ctx).getAccountsByType("com.norvetro.oep.account").length);
        assertEquals(1, ContentResolver.getPeriodicSyncs(a, AUTH).size());
        assertFalse(ContentResolver.getSyncAutomatically(a, AUTH));
        ValueAnimator.clearAllAnimations();
    }

    @Test
    public void syncStoresEveryPage() throws Exception {
        // stubs/electoral-data.json: notifications 1..10, 4 per page
        ElectoralServer server = new ElectoralServer().start();
        // With pageSize 4, the server sends 1-4 with a link to page 2 and 5-8 with a link to page
        // 3. It sends 9-10 with no link, since 8 + 4 is not below 10. All ten ids appear only if
        // the adapter follows each Page-Next.
        Constants.NOTIFICATIONS_URL = server.url("/notifications");
        sync();
        server.stop();
        assertEquals("1 2 3 4 5 6 7 8 9 10", ids());
    }

    @Test
    public void nonArrayPageAndRowMissingAKeyAreSkipped() throws Exception {
        // Loopback server on an ephemeral port that answers one connection per entry of pages,
        // then lets its thread end.
        ServerSocket socket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        String url = "http://127.0.0.1:" + socket.getLocalPort() + "/notifications";
        // Page 1 is a JSON object, not an array. Page 2 has id 8 without a date and a complete id
        // 7, so only 7 should be stored.
        String[] pages = {"{\"error\":\"busy\"}", "[{\"id\":8,\"type\":1,\"subject\":\"s\",\"message\":\"m\"},"
                + "{\"id\":7,\"type\":1,\"subject\":\"s\",\"message\":\"m\",\"date\":\"d\"}]"};
        // StringBuffer, since the server thread appends while the test thread reads.
        StringBuffer requests = new StringBuffer();
        new Thread(() -> {
            for (String page : pages) {
                try (Socket s = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    for (String h = in.readLine(); !h.isEmpty(); h = in.readLine()) {
                        requests.append(h).append('\n');
                    }
                    // page.length() equals the byte count because the pages are ASCII. Only the
                    // first reply carries Page-Next; the == works because the loop variable is the
                    // array element itself.
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + page.length()
                            + (page == pages[0] ? "\r\nPage-Next: " + url + "?page=2" : "")
                            + "\r\nConnection: close\r\n\r\n" + page).getBytes());
                } catch (Exception e) {
                    // the test fails on what was stored
                }
            }
        }).start();
        Constants.NOTIFICATIONS_URL = url;
        sync();
        socket.close();
        assertEquals("7", ids());
        // The second request's target comes from page 1's Page-Next header.
        assertTrue(requests.toString().contains("GET /notifications?page=2 "));
        assertTrue(requests.toString().contains("Authorization: Token " + Constants.API_KEY));
    }

    @Test
    public void errorPageWithoutBodyStoresNothing() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A response length of -1 makes HttpServer send the 503 with no body.
        http.createContext("/", ex -> { ex.sendResponseHeaders(503, -1); ex.close(); });
        http.start();
        Constants.NOTIFICATIONS_URL = "http://127.0.0.1:" + http.getAddress().getPort() + "/notifications";
        sync();
        http.stop(0);
        assertEquals("", ids());
    }

    private void sync() {
        // Passes a new Account of the adapter's type, no extras, a null provider client and a
        // throwaway SyncResult.
        new AppSyncAdapter(ctx, true).onPerformSync(new Account("OEP", AppSyncAdapter.ACCOUNT_TYPE),
                Bundle.EMPTY, AUTH, null, new SyncResult());
    }

    private String ids() {
        // Sorted by _id, so stored rows 3, 1, 2 give "1 2 3". Each id gets a leading space, and
        // trim drops the first one, so an empty table gives "".
        Cursor c = ctx.getContentResolver().query(Contract.Notifications.CONTENT_URI,
                new String[] {"_id"}, null, null, "_id");
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) {
            s.append(' ').append(c.getInt(0));
        }
        c.close();
        return s.toString().trim();
    }
}
