package testsupport;

import com.gallarex.btbattery.stubs.server.ServerStub;
import java.io.IOException;
import org.junit.rules.ExternalResource;

/**
 * The server stand-in for the running app of a test class (a @ClassRule): started with its
 * accounts ("user:password") before Robolectric creates the app, so that the app builds its
 * clients on it, and stopped after the class, with the app's base URLs given back.
 */
public final class AppServer extends ExternalResource {
    private final String[] accounts;
    private ServerStub stub;

    public AppServer(String... accounts) {
        this.accounts = accounts;
    }

    public ServerStub stub() {
        return stub;
    }

    /** Starts the stand-in with its accounts again on the port it had, after a test stopped it. */
    public void restart(int port) throws IOException {
        stub = new ServerStub(port);
        for (String account : accounts) {
            int colon = account.indexOf(':');
            stub.addAccount(account.substring(0, colon), account.substring(colon + 1));
        }
        stub.start();
    }

    @Override
    protected void before() throws IOException {
        restart(0);
        stub.pointAppAtThis();
    }

    @Override
    protected void after() {
        stub.stop();
        System.clearProperty("btbattery.api.url");
        System.clearProperty("btbattery.license.url");
    }
}
