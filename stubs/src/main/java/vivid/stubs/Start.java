// Host stand-in: the start: runs the add-on in the stand-in host on localhost until stopped.
package vivid.stubs;

/**
 * System properties: {@code vivid.port} (default 2990, 0 for any free port) and {@code vivid.db}, a JDBC URL
 * such as {@code jdbc:h2:file:./target/vivid-db} (default: an in-memory database).
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) throws Exception {
        Host host = Host.start(Integer.getInteger("vivid.port", 2990), System.getProperty("vivid.db"));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                host.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
        System.out.println("Jira stand-in with the add-on " + host.descriptor().key() + " at " + host.baseUrl());
        Thread.currentThread().join();
    }
}
