/*
 * Runs the engine's native HTTP calls, file downloads and the DownloadFilesTask path against an
 * HttpServer on the loopback address, started fresh before each test and stopped after it.
 * Requests go through URLRequest's integer handles and complete off the test thread, so tests poll
 * a status getter with await until it leaves its pending value. For the task path, a
 * DownloadManager subclass is installed as the download service; it copies the file over HTTP on
 * its own thread and broadcasts completion on the main looper, while downloadFilesTask pumps that
 * looper until the task reports.
 */
package com.dorrovo.v3x;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.dorrovo.qrevenge.GameHost;
import com.dorrovo.qrevenge.QRevengeActivity;
import com.dorrovo.v3x.game.GameAPI;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.IntSupplier;

import net.jalvovia.HttpRequest;
import net.jalvovia.HttpResponseMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/** Native HTTP and downloads against a server on this machine's loopback. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    /**
     * 80 KiB of the byte 7, above the 64 KiB floor the task test relies on; small.pak serves only
     * its first 1024 bytes.
     */
    private static final byte[] PACK = new byte[80 * 1024];

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // The download tests compare saved files byte for byte against this array.
        Arrays.fill(PACK, (byte) 7);
        // Port 0 picks a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // The echo is the method, the X-Game header value (null when absent) and the body,
            // joined by spaces; a POST without the header and with body score=42 gives "POST null
            // score=42".
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Game")
                    + " " + new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // A marker header, so tests can see that response headers come back.
            exchange.getResponseHeaders().add("X-Served", "loopback");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.createContext("/gone", exchange -> {
            byte[] reply = "no such level".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.createContext("/files/level.pak", exchange -> {
            exchange.sendResponseHeaders(200, PACK.length);
            exchange.getResponseBody().write(PACK);
            exchange.close();
        });
        server.createContext("/files/small.pak", exchange -> {
            exchange.sendResponseHeaders(200, 1024);
            exchange.getResponseBody().write(PACK, 0, 1024);
            exchange.close();
        });
        server.start();
        base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    @After
    public void stopServer() throws Exception {
        server.stop(0);
    }

    /** Requests run on the pool's thread: waits until the value leaves its pending one. */
    private static int await(IntSupplier value, int pending) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about five seconds; on time-out it returns the pending
        // value, so the caller's assertEquals fails showing it.
        for (int i = 0; i < 200; i++) {
            int v = value.getAsInt();
            if (v != pending) {
                return v;
            }
            Thread.sleep(25);
        }
        return pending;
    }

    @Test
    public void nativeRequestsSendGetAndPostAndReadTheReply() throws Exception {
        GameHost.launch();

        // nativeConnect returns an integer handle that the later calls use to name the request;
        // the 30 is passed as given.
        int get = URLRequest.nativeConnect(base, 30);
        // The engine passes the verb first, as OpenRequest takes it.
        assertEquals(get, URLRequest.nativeOpenRequest(get, "GET", "echo"));
        // Adding one header answers 1.
        assertEquals(1, URLRequest.nativeAddRequestHeaders(get, "X-Game", "qrevenge"));
        URLRequest.nativeSendRequest(get, "");
        // The response code reads -1 while the request is still running.
        assertEquals(200, await(() -> URLRequest.nativeGetResultResponseCode(get), -1));
        // No body was sent, so the echo ends with the space after the header value.
        assertEquals("GET qrevenge ", new String(URLRequest.nativeGetResultContent(get), StandardCharsets.UTF_8));
        // Headers come back as one string, with name and value joined by a colon and no space,
        // compared in lower case.
        assertTrue(URLRequest.nativeGetResultHeader(get).toLowerCase().contains("x-served:loopback"));

        int post = URLRequest.nativeConnect(base, 30);
        URLRequest.nativeOpenRequest(post, "POST", "/echo");
        URLRequest.nativeSendRequest(post, "score=42");
        assertEquals(200, await(() -> URLRequest.nativeGetResultResponseCode(post), -1));
        assertEquals("POST null score=42", new String(URLRequest.nativeGetResultContent(post), StandardCharsets.UTF_8));
        // The finished request goes again, with a name beyond ASCII.
        URLRequest.nativeSendRequest(post, "name=Zo\u00eb");
        assertEquals(200, await(() -> URLRequest.nativeGetResultResponseCode(post), -1));
        // The echo is decoded as UTF-8, and the e with diaeresis comes back intact.
        assertEquals("POST null name=Zo\u00eb", new String(URLRequest.nativeGetResultContent(post), StandardCharsets.UTF_8));

        URLRequest.nativeCloseRequest(get);
        // After closing, the handle reads 400, the same code a failed request reports.
        assertEquals(400, URLRequest.nativeGetResultResponseCode(get));
    }

    @Test
    public void errorRepliesKeepTheirBodyAndFailedDownloadsReportIt() throws Exception {
        GameHost.launch();

        int request = URLRequest.nativeConnect(base, 30);
        URLRequest.nativeOpenRequest(request, "GET", "/gone");
        // A null body is accepted for a GET.
        URLRequest.nativeSendRequest(request, null);
        assertEquals(404, await(() -> URLRequest.nativeGetResultResponseCode(request), -1));
        // The 404's body is kept as the result content, not dropped.
        assertEquals("no such level", new String(URLRequest.nativeGetResultContent(request), StandardCharsets.UTF_8));

        int missing = URLRequest.nativeDownloadFile(base + "/gone", "level.pak");
        // For downloads, 0 is the pending status; a 404 from the server ends as status 400.
        assertEquals(400, await(() -> URLRequest.nativeDownloadGetStatus(missing), 0));
        // A bare "/" cannot be fetched: the status is already 500 when read, with no wait.
        assertEquals(500, URLRequest.nativeDownloadGetStatus(URLRequest.nativeDownloadFile("/", "level.pak")));
    }

    @Test
    public void repliesWithoutABodyOrCutShortAndUnreachableHostsReportTheirOutcome() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        server.createContext("/busy", exchange -> {
            // A length of -1 tells the server that no body follows.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.createContext("/cut", exchange -> {
            // A length of 0 selects chunked encoding; throwing after the first chunk drops the
            // connection before the closing chunk.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("half a lev".getBytes(StandardCharsets.UTF_8));
            exchange.getResponseBody().flush();
            throw new IOException("connection dropped");
        });

        int busy = URLRequest.nativeConnect(base, 30);
        URLRequest.nativeOpenRequest(busy, "GET", "/busy");
        URLRequest.nativeSendRequest(busy, null);
        // A 503 with no body still reports its own status code.
        assertEquals(503, await(() -> URLRequest.nativeGetResultResponseCode(busy), -1));

        // A body cut short is a failed request, not a short reply.
        int cut = URLRequest.nativeConnect(base, 30);
        URLRequest.nativeOpenRequest(cut, "GET", "/cut");
        URLRequest.nativeSendRequest(cut, null);
        // The broken body reads as 400, the failure code.
        assertEquals(400, await(() -> URLRequest.nativeGetResultResponseCode(cut), -1));

        // A port where nothing listens: the country query's kind of request still gets its answer.
        int port;
        // The port is bound and then released on close, so nothing listens on it when the request
        // goes out.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        AtomicReference<HttpResponseMessage> reply = new AtomicReference<>();
        // Built on the activity's pool, as the country query is sent; onResponse keeps whatever
        // reply arrives.
        new HttpRequest(activity.mHttpPool, new URL("http://127.0.0.1:" + port)) {
            @Override
            public void onResponse(HttpResponseMessage response) {
                reply.set(response);
            }
        }.sendGet("/gamecfg?method=country");
        CountDownLatch done = new CountDownLatch(1);
        // The latch runnable queues behind the request on the pool, so once it runs the request
        // has finished.
        activity.mHttpPool.QueueRunnable(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertNotNull(reply.get());
        // A refused connection still calls onResponse, with status 400.
        assertEquals(400, reply.get().getStatusCode());
    }

    @Test
    public void nativeDownloadFileSavesAnHttpFileAndAPlayerImage() throws Exception {
        QRevengeActivity activity = GameHost.launch();

        int file = URLRequest.nativeDownloadFile(base + "/files/level.pak", "level.pak");
        assertEquals(200, await(() -> URLRequest.nativeDownloadGetStatus(file), 0));
        String path = URLRequest.nativeDownloadGetPath(file);
        // The second argument is a file name placed in the files folder.
        assertEquals(new File(activity.getFilesDir(), "level.pak").getAbsolutePath(), path);
        assertArrayEquals(PACK, Files.readAllBytes(new File(path).toPath()));

        // A content:// name is a player's image: the game service hands it over.
        GameAPI.nativeConnect(1);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@game.example"));
        // Idling lets the sign-in result be handled before the player is queried.
        shadowOf(Looper.getMainLooper()).idle();
        String photo = GameAPI.nativeGetPhotoURL(GameAPI.nativeGetPlayerID(), 1);
        assertTrue(photo.startsWith("content://"));

        int image = URLRequest.nativeDownloadFile(photo, "");
        // This download is finished by idling the main looper rather than by polling, so its
        // status reads 200 straight away.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, URLRequest.nativeDownloadGetStatus(image));
        File png = new File(URLRequest.nativeDownloadGetPath(image));
        assertEquals(new File(activity.getCacheDir(), "icon.png"), png);
        // The saved file decodes to a bitmap 96 pixels wide, so real image data was written.
        assertEquals(96, BitmapFactory.decodeFile(png.getPath()).getWidth());
    }

    /** The system's download service, which Robolectric lacks: fetches the request over HTTP. */
    private static final class LoopbackDownloads extends DownloadManager {
        private final Context context;
        /**
         * The worker thread writes status, total and done while query reads them from another
         * thread, hence volatile.
         */
        private volatile int status = STATUS_PENDING;
        /**
         * total stays -1 until the whole body has been read.
         */
        private volatile long total = -1;
        private volatile long done;

        LoopbackDownloads(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public long enqueue(Request request) {
            // Robolectric's request shadow exposes the source URI and destination set on the
            // Request.
            ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request);
            File out = new File(shadow.getDestination().getPath());
            // The fetch runs on its own thread, so enqueue returns at once as the system service
            // would.
            new Thread(() -> {
                try (InputStream in = new URL(shadow.getUri().toString()).openStream();
                     OutputStream os = Files.newOutputStream(out.toPath())) {
                    // The whole body is read before anything is written, so done jumps from 0 to
                    // total with no partial progress.
                    status = STATUS_RUNNING;
                    byte[] body = in.readAllBytes();
                    total = body.length;
                    os.write(body);
                    done = total;
                    status = STATUS_SUCCESSFUL;
                } catch (Exception e) {
                    // Any failure, including the FileNotFoundException openStream throws for a
                    // 404, ends as STATUS_FAILED.
                    status = STATUS_FAILED;
                }
                // Completion is broadcast on the main looper whether the fetch worked or not, with
                // id 1 to match the id enqueue returns.
                new android.os.Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(
                        new Intent(ACTION_DOWNLOAD_COMPLETE).putExtra(EXTRA_DOWNLOAD_ID, 1L)));
            }).start();
            // Every request gets id 1, so query describes the latest fetch.
            return 1;
        }

        @Override
        public Cursor query(Query query) {
            MatrixCursor cursor = new MatrixCursor(new String[]{COLUMN_ID, COLUMN_STATUS, COLUMN_REASON,
                    COLUMN_TOTAL_SIZE_BYTES, COLUMN_BYTES_DOWNLOADED_SO_FAR});
            // One row built from the current fields, whatever ids the query asks for; the reason
            // is always 0.
            cursor.addRow(new Object[]{1L, status, 0, total, done});
            return cursor;
        }
    }

    /** A DownloadFilesTask of the file at path, through the system's download service; its result. */
    private Long downloadFilesTask(QRevengeActivity activity, String path, File target) throws Exception {
        // Setting the service on the base context makes the activity's getSystemService return
        // this download manager.
        ShadowContextImpl system = Shadow.extract(activity.getBaseContext());
        system.setSystemService(Context.DOWNLOAD_SERVICE, new LoopbackDownloads(activity));

        AtomicReference<Long> result = new AtomicReference<>();
        DownloadFilesTask task = new DownloadFilesTask(activity);
        // The callback stores the task's result; null means it has not finished yet.
        task.mCallback = result::set;
        // Arguments: the source URL, the target file's absolute path and a label.
        task.execute(base + path, target.getAbsolutePath(), "Level pack");

        // Each round idles the main looper so the broadcast and the task's callbacks run, then
        // sleeps so the worker can progress; after 400 rounds, about ten seconds, it returns null.
        for (int i = 0; i < 400 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return result.get();
    }

    @Test
    public void downloadFilesTaskFetchesThroughDownloadManager() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        File target = new File(activity.getExternalFilesDir(null), "level.pak");
        // A result of 0 marks success.
        assertEquals(Long.valueOf(0), downloadFilesTask(activity, "/files/level.pak", target));
        assertArrayEquals(PACK, Files.readAllBytes(target.toPath()));
        // The progress dialog closes when the download is done.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A file under 64 KiB is a server error: the task fails, and the error replaces the progress.
        GameHost.drawFrames(1); // the start-up spinner goes
        File small = new File(activity.getExternalFilesDir(null), "small.pak");
        // The 1024-byte file ends with ERR_CONNECTION_TERMINATED, and the no-connection alert is
        // showing.
        assertEquals(Long.valueOf(DownloadFilesTask.ERR_CONNECTION_TERMINATED), downloadFilesTask(activity, "/files/small.pak", small));
        assertEquals(activity.getString(R.string.text_download_err_no_connection), AppActivityTest.message(AppActivityTest.shownAlert()));
        // No progress dialog may still be showing after the error.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }
}
