package com.garnozo.berwaledeen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.garnozo.berwaledeen.WebServiceHandler.RestAPI;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** Runs each test of a job against a fresh backend replacement (stubs/backend) on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(0);
        RestAPI.BaseUrl = "http://127.0.0.1:" + server.getPort() + "/";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        TestContacts.rows.clear();
        Robolectric.setupContentProvider(TestContacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void stopBackend() {
        server.stop();
        if (failing != null) failing.stop(0);
    }

    /** In the backend's place: a server that answers paths under failingPath with an error page, and uploads with picture 1. */
    protected HttpServer failing;

    protected void serverError(String failingPath) throws IOException {
        int port = server.getPort();
        server.stop();
        failing = HttpServer.create(new InetSocketAddress(port), 0);
        failing.createContext("/", exchange -> {
            boolean fails = exchange.getRequestURI().getPath().startsWith(failingPath);
            byte[] body = (fails ? "Server Error" : "1").getBytes();
            exchange.sendResponseHeaders(fails ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
    }

    /** Runs the main looper (its clock goes on too) until done holds, while the app's background work goes on (10 s at most). */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean())
                return;
            sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Runs the main looper until the app's AsyncTasks are all done. */
    protected static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        long end = System.currentTimeMillis() + 10000;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            sleep(20);
        }
    }

    /** An account of the app's own kind (social media 3), made on the backend as another device would; returns its user id. */
    protected static int account(String name, String email, String password) throws Exception {
        JSONArray value = new RestAPI().Register(name, email, "", password, 3, "").getJSONArray("Value");
        return value.getInt(0);
    }

    /** Signs in from the login screen through SignInActivity, as a person would, and returns the screen it opens. */
    protected static Activity signIn(String email, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.NavigateToSignInPage(null);
        Intent toSignIn = shadowOf(login).getNextStartedActivity();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, toSignIn).setup().get();
        ((EditText) signIn.findViewById(R.id.ETEmail)).setText(email);
        ((EditText) signIn.findViewById(R.id.ETPassword)).setText(password);
        signIn.SignIn(null);
        waitFor(signIn::isFinishing);
        shadowOf(login).receiveResult(toSignIn, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(TasksActivity.class, next).setup().get();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
