/*
 * Restarts a container through its AGENT management bean, reaching the connector client classes
 * only by reflection so they need not be on the compile classpath. main parses the arguments,
 * checks the required options, connects with a timeout, tries the bean operations in order and
 * disconnects in a finally block. Progress goes to standard output as INFO, WARN and OK lines.
 * fail writes an ERROR line to standard error and exits with status 1, so any call to it ends the
 * process.
 */
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.management.ObjectName;

public final class SonicMfContainerTool {

    /**
     * Echoed in the startup line, every OK line and the restart failure summary.
     */
    public static final String TOOL_VERSION = "2026-07-24d-restart-only";

    /**
     * Nur Container-Neustart (stop, sonst restart am AGENT-MBean).
     * Passwort aus --password, sonst aus ESB_SONIC_PASSWORD.
     */
    public static void main(String[] argv) {
        info("ToolVersion=" + TOOL_VERSION);
        try {
            Args a = Args.parse(argv);
            // An empty argument list leaves command null, so it also lands on the usage message.
            if (!"restart".equals(a.command)) {
                fail("Usage: SonicMfContainerTool restart --domain D --url U --user U --container C [--timeout SEC]");
                return;
            }
            if (isBlank(a.domain) || isBlank(a.url) || isBlank(a.user) || isBlank(a.container)) {
                fail("domain, url, user und container sind Pflicht.");
                return;
            }
            // Seconds become milliseconds with a 5000 ms floor: the default 120 gives 120000,
            // while 2, 0 or a negative value give 5000. Multiplying by 1000L keeps the product in
            // long range.
            long timeoutMs = Math.max(5000L, a.timeoutSec * 1000L);
            // The password may still be null here; connect substitutes an empty string.
            Object client = connect(a.url, a.user, a.password, timeoutMs);
            try {
                restart(client, a.domain, a.container);
            } finally {
                try {
                    // Disconnect errors are swallowed so they cannot replace the restart result or
                    // its message.
                    client.getClass().getMethod("disconnect").invoke(client);
                } catch (Exception ignored) {
                }
            }
        } catch (Throwable t) {
            // Only the innermost cause is printed, so a reflective InvocationTargetException shows
            // the connector's own exception.
            fail(rootOf(t).getClass().getName() + ": " + rootOf(t).getMessage());
        }
    }

    // verbindet ueber JMSConnectorClient per Reflection. setTimeout nur als
    // Best-Effort, connect() als 1- oder 2-Arg-Variante je nach Verfuegbarkeit.
    private static Object connect(String url, String user, String pass, long timeoutMs) throws Exception {
        // These three entries configure the connector address built from this table.
        Hashtable p = new Hashtable();
        p.put("ConnectionURLs", url);
        p.put("DefaultUser", user);
        p.put("DefaultPassword", pass == null ? "" : pass);
        Object address = Class.forName("com.sonicsw.mf.jmx.client.JMSConnectorAddress")
                .getConstructor(new Class[]{Hashtable.class}).newInstance(new Object[]{p});

        Class cc = Class.forName("com.sonicsw.mf.jmx.client.JMSConnectorClient");
        Object client = cc.getConstructor().newInstance();
        // The timeout must be applied before connect so that it can govern the connection attempt.
        trySetTimeout(client, timeoutMs);

        Method co = findConnect(cc);
        if (co == null) {
            fail("JMSConnectorClient.connect(...) nicht gefunden.");
            return null;
        }
        Class[] pt = co.getParameterTypes();
        // The two-argument form takes a timeout, boxed to whatever numeric type that parameter
        // declares.
        if (pt.length == 2) {
            co.invoke(client, new Object[]{address, boxTimeout(pt[1], timeoutMs)});
        } else {
            co.invoke(client, new Object[]{address});
        }
        return client;
    }

    private static void restart(Object client, String domain, String container) throws Exception {
        String shortName = shortContainer(container);
        // For example, domain "D1" and container "D1.ct1" give "D1.ct1:ID=AGENT".
        ObjectName agent = new ObjectName(domain + "." + shortName + ":ID=AGENT");
        info("ObjectName=" + agent);

        StringBuffer attempts = new StringBuffer();
        // restart is tried only when stop throws an error that is not taken as a dropped
        // connection.
        String[] methodsInOrder = new String[]{"stop", "restart"};
        for (int i = 0; i < methodsInOrder.length; i++) {
            String method = methodsInOrder[i];
            try {
                info("Trying MBean.invoke(" + method + ")");
                invokeNoArgs(client, agent, method);
                okRestart("MBean." + method, shortName, domain);
                return;
            } catch (Throwable t) {
                Throwable root = rootOf(t);
                String line = "MBean." + method + " => " + root.getClass().getName() + ": " + root.getMessage();
                warn(line);
                attempts.append(line).append('\n');
                // Stopping the container can cut the management connection, so such an error
                // counts as a successful restart.
                if ("stop".equals(method) && looksLikeStopSideEffect(root)) {
                    okRestart("MBean.stop(side-effect)", shortName, domain);
                    return;
                }
            }
        }
        // Reached only when both operations failed; attempts holds one line per failure.
        fail("Neustart fehlgeschlagen. ToolVersion=" + TOOL_VERSION + "\nAttempts:\n" + attempts.toString());
    }

    private static void invokeNoArgs(Object client, ObjectName agent, String method) throws Exception {
        Method invoke = client.getClass().getMethod("invoke",
                new Class[]{ObjectName.class, String.class, Object[].class, String[].class});
        // Empty parameter and signature arrays select the no-argument form of the operation.
        invoke.invoke(client, new Object[]{agent, method, new Object[0], new String[0]});
    }

    private static boolean looksLikeStopSideEffect(Throwable t) {
        if (t == null || t.getMessage() == null) {
            return false;
        }
        // Matching is case-insensitive substring search, so "Connection closed" matches "closed".
        String m = t.getMessage().toLowerCase();
        return m.indexOf("disconnect") >= 0 || m.indexOf("closed") >= 0 || m.indexOf("not connected") >= 0
                || m.indexOf("connection lost") >= 0;
    }

    private static void okRestart(String method, String container, String domain) {
        System.out.println("OK:RestartInvoked method=" + method + " container=" + container + " domain=" + domain
                + " tool=" + TOOL_VERSION);
        System.out.flush();
    }

    /**
     * Prefers the first two-parameter connect; otherwise returns the last one-parameter connect
     * seen, or null. getMethods returns methods in no fixed order.
     */
    private static Method findConnect(Class cc) {
        Method[] ms = cc.getMethods();
        Method one = null;
        for (int i = 0; i < ms.length; i++) {
            Method m = ms[i];
            if (!"connect".equals(m.getName())) {
                continue;
            }
            Class[] pt = m.getParameterTypes();
            if (pt.length == 1 || pt.length == 2) {
                one = m;
                if (pt.length == 2) {
                    return m;
                }
            }
        }
        return one;
    }

    // Best-Effort: setTimeout(long), sonst setRequestTimeout(long);
    // fehlt beides, wird ohne gesetzten Timeout weitergemacht.
    private static void trySetTimeout(Object client, long timeoutMs) {
        // The first setter that exists and invokes without error wins; if neither works the client
        // keeps its own default.
        String[] names = new String[]{"setTimeout", "setRequestTimeout"};
        for (int i = 0; i < names.length; i++) {
            try {
                Method m = client.getClass().getMethod(names[i], new Class[]{long.class});
                m.invoke(client, new Object[]{Long.valueOf(timeoutMs)});
                return;
            } catch (Exception ignored) {
            }
        }
    }

    private static Object boxTimeout(Class pt, long timeoutMs) {
        if (pt == int.class || pt == Integer.class) {
            // Clamps to the int range, e.g. 3000000000 ms becomes 2147483647.
            return Integer.valueOf((int) Math.min(Integer.MAX_VALUE, timeoutMs));
        }
        return Long.valueOf(timeoutMs);
    }

    private static String shortContainer(String c) {
        String t = c.trim();
        // "a.b.c" gives "c", a name with no dot is returned trimmed, and a trailing dot gives an
        // empty string.
        int dot = t.lastIndexOf('.');
        return dot >= 0 ? t.substring(dot + 1) : t;
    }

    private static Throwable rootOf(Throwable t) {
        Throwable cur = t;
        // Stops at a cause that points to itself, so such an exception does not loop forever.
        while (cur.getCause() != null && cur.getCause() != cur) {
            cur = cur.getCause();
        }
        return cur;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    private static void info(String s) {
        System.out.println("INFO:" + s);
        System.out.flush();
    }

    private static void warn(String s) {
        System.out.println("WARN:" + s);
        System.out.flush();
    }

    private static void fail(String s) {
        System.err.println("ERROR:" + s);
        System.err.flush();
        // Exits here, so statements after a fail call do not run.
        System.exit(1);
    }

    private static final class Args {
        String command;
        String domain;
        String url;
        String user;
        String password;
        String container;
        /**
         * Used when --timeout is absent or not a number.
         */
        int timeoutSec = 120;

        static Args parse(String[] argv) {
            Args a = new Args();
            if (argv == null || argv.length == 0) {
                return a;
            }
            a.command = argv[0];
            for (int i = 1; i < argv.length; i++) {
                String key = argv[i];
                // val is the next token, or null when the key is the last argument.
                String val = (i + 1 < argv.length) ? argv[i + 1] : null;
                // A known key without a following value, and any unknown token, is skipped one
                // token at a time.
                if ("--domain".equals(key) && val != null) { a.domain = val; i++; }
                else if ("--url".equals(key) && val != null) { a.url = val; i++; }
                else if ("--user".equals(key) && val != null) { a.user = val; i++; }
                else if ("--password".equals(key) && val != null) { a.password = val; i++; }
                else if ("--container".equals(key) && val != null) { a.container = val; i++; }
                else if ("--timeout".equals(key) && val != null) {
                    // A non-numeric value keeps the previous timeout but is still consumed.
                    try { a.timeoutSec = Integer.parseInt(val); } catch (Exception ignored) { }
                    i++;
                }
            }
            // An explicit non-blank --password wins; the environment is read only as a fallback.
            if (isBlank(a.password)) {
                String env = System.getenv("ESB_SONIC_PASSWORD");
                if (!isBlank(env)) {
                    a.password = env;
                }
            }
            return a;
        }
    }

    /**
     * Only static methods are used, so no instances are created.
     */
    private SonicMfContainerTool() {
    }
}
