package standin;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs SonicMfContainerTool and the stand-in domain as an operator does: each in a JVM of its
 * own with the test's class path (the part's classes and the stubs).
 */
public final class ToolRun {

    public final int exitCode;
    public final String out;
    public final String err;

    private ToolRun(int exitCode, String out, String err) {
        this.exitCode = exitCode;
        this.out = out;
        this.err = err;
    }

    /** Runs the tool; ESB_SONIC_PASSWORD is set only where env gives it. */
    public static ToolRun tool(Map<String, String> env, String... args) throws Exception {
        final ProcessBuilder pb = java("SonicMfContainerTool", Arrays.asList(args));
        pb.environment().remove("ESB_SONIC_PASSWORD");
        pb.environment().putAll(env);
        final Process p = pb.start();
        final String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        final String err = new String(p.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!p.waitFor(60, TimeUnit.SECONDS)) p.destroyForcibly();
        return new ToolRun(p.exitValue(), out, err);
    }

    private static ProcessBuilder java(String mainClass, List<String> args) {
        final List<String> cmd = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(args);
        return new ProcessBuilder(cmd);
    }

    /** The stand-in domain Domain1 (user admin, password secret) on a free localhost port. */
    public static final class Domain implements AutoCloseable {

        public final String url;
        private final File log;
        private final Process process;

        public Domain(String... containers) throws Exception {
            final int port;
            try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
                port = s.getLocalPort();
            }
            url = "tcp://localhost:" + port;
            log = File.createTempFile("standin", ".log");
            log.deleteOnExit();
            final List<String> args = new ArrayList<String>(Arrays.asList(String.valueOf(port), "Domain1", "admin", "secret"));
            args.addAll(Arrays.asList(containers));
            process = java("standin.StandInDomain", args).redirectErrorStream(true).redirectOutput(log).start();
            final long end = System.currentTimeMillis() + 30000;
            while (!log().contains("STANDIN:Ready")) {
                if (!process.isAlive() || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("Stand-in domain did not start: " + log());
                }
                Thread.sleep(100);
            }
        }

        /** Runs the tool with the command, the options that reach this domain, then the further ones. */
        public ToolRun run(String command, String... more) throws Exception {
            final List<String> a = new ArrayList<String>(Arrays.asList(
                command, "--domain", "Domain1", "--url", url, "--user", "admin", "--password", "secret"));
            a.addAll(Arrays.asList(more));
            return tool(Map.of(), a.toArray(new String[0]));
        }

        /** What the domain has printed so far. */
        public String log() throws Exception {
            return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        }

        public void close() {
            process.destroy();
        }
    }
}
