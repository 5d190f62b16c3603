/*
 * Command-line tool that connects to a management server through a client class loaded by
 * reflection, then counts agents (ping), prints container names (list) or stops or restarts one
 * container (restart). main checks the arguments, opens one client through connect, dispatches to
 * the chosen command and tries to disconnect in a finally block. Every management call is a
 * reflective lookup of invoke, queryNames or getMBeanInfo on that client object, so the client
 * library is only needed at run time. Restart tries three routes in order: direct MBean invoke, an
 * agent proxy, then manager operations. Each failure is collected in one buffer that is printed
 * only if no route succeeds.
 */
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.ObjectName;
import javax.management.QueryExp;

/**
 * Startet einen Sonic-Container ueber das Management-Framework
 * (JMX via JMSConnectorClient/JMSConnectorAddress) neu.
 *
 * Unterstuetzte Wege (in Reihenfolge):
 *   1) MBean invoke direkt (control/lifecycle) via JMSConnectorClient.invoke
 *   2) IAgentProxy.stop / restart / shutdown
 *   3) Manager-MBean Operations restartContainer(name) / stopContainer(name)
 *
 * ObjectName-Schema (SonicMQ-Container/Agent):
 *   DOMAIN.CONTAINER:ID=AGENT
 */
public final class SonicMfContainerTool {

    /**
     * Version tag printed at startup and appended to every OK:RestartInvoked line and to the final
     * failure message, so any output line can be matched to the running build.
     */
    public static final String TOOL_VERSION = "2026-07-24c-mbean-stop";

    public static void main(String[] argv) {
        info("ToolVersion=" + TOOL_VERSION);
        try {
            final Args args = Args.parse(argv);
            // command is null only when argv is empty, because parse takes argv[0] as the command
            // without checking it.
            if (args.command == null) {
                fail("Usage: SonicMfContainerTool ping|list|restart --domain D --url U --user U [--password P] [--container C] [--timeout SEC]");
                return;
            }
            // The password is not required here: parse may fill it from the environment, and
            // connect sends an empty string when it is still null.
            if (isBlank(args.domain) || isBlank(args.url) || isBlank(args.user)) {
                fail("domain, url und user sind Pflicht.");
                return;
            }
            if ("restart".equals(args.command) && isBlank(args.container)) {
                fail("restart erfordert --container.");
                return;
            }

            // Floor of five seconds: --timeout 3 gives 3000, raised to 5000; the default of 120
            // gives 120000; a zero or negative value also ends at 5000.
            final long timeoutMs = Math.max(5000, args.timeoutSec * 1000L);
            final Object client = connect(args.url, args.user, args.password, timeoutMs);
            try {
                if ("ping".equals(args.command)) {
                    ping(client, args.domain);
                } else if ("list".equals(args.command)) {
                    list(client, args.domain);
                } else if ("restart".equals(args.command)) {
                    restart(client, args.domain, args.container);
                } else {
                    fail("Unbekannter Befehl: " + args.command);
                }
            } finally {
                try {
                    // Disconnect is looked up reflectively and any error is swallowed, so a
                    // failing disconnect cannot replace the command's own result or error.
                    client.getClass().getMethod("disconnect").invoke(client);
                } catch (Exception ignore) {}
            }
        } catch (Throwable t) {
            // Reports the innermost cause, because reflective calls wrap the real server error in
            // an InvocationTargetException whose own message is usually empty.
            final Throwable root = rootOf(t);
            fail(root.getClass().getName() + ": " + root.getMessage());
        }
    }

    // ------------------------------------------------------------------- connect

    private static Object connect(String baseUrl, String user, String password, long timeoutMs) throws Exception {
        // Raw Hashtable with the property keys the address class reads; a null password is sent as
        // an empty string rather than omitted.
        final Hashtable props = new Hashtable();
        props.put("ConnectionURLs", baseUrl);
        props.put("DefaultUser", user);
        props.put("DefaultPassword", password == null ? "" : password);

        final Class addrClass = Class.forName("com.sonicsw.mf.jmx.client.JMSConnectorAddress");
        final Constructor addrCtor = addrClass.getConstructor(new Class[] { Hashtable.class });
        final Object address = addrCtor.newInstance(new Object[] { props });

        final Class clientClass = Class.forName("com.sonicsw.mf.jmx.client.JMSConnectorClient");
        final Object client = clientClass.getConstructor(new Class[0]).newInstance(new Object[0]);

        // Runs before connect is invoked; if none of the known setter names exist, no timeout is
        // set and no error is raised.
        trySetTimeout(client, timeoutMs);

        // A two-parameter connect is preferred over the one-parameter form.
        final Method connect = findConnect(clientClass);
        if (connect == null) {
            fail("JMSConnectorClient.connect(...) nicht gefunden.");
            return null;
        }
        final Class[] p = connect.getParameterTypes();
        final Object[] call;
        // With two parameters the second one is assumed to be a timeout, and boxTimeout matches
        // its type; with one parameter only the address is passed.
        if (p.length == 2) {
            call = new Object[] { address, boxTimeout(p[1], timeoutMs) };
        } else if (p.length == 1) {
            call = new Object[] { address };
        } else {
            call = new Object[] { address, boxTimeout(p[1], timeoutMs) };
        }
        connect.invoke(client, call);
        info("Connected url=" + baseUrl + " user=" + user);
        return client;
    }

    /**
     * Returns the first public connect with two parameters. Otherwise it returns the last
     * one-parameter connect seen, or null if there is none. Parameter types are not checked.
     */
    private static Method findConnect(Class clientClass) {
        Method connect1 = null;
        final Method[] methods = clientClass.getMethods();
        for (int i = 0; i < methods.length; i++) {
            final Method m = methods[i];
            if (!"connect".equals(m.getName())) continue;
            if (m.getParameterTypes().length == 2) return m;
            else if (m.getParameterTypes().length == 1) connect1 = m;
        }
        return connect1;
    }

    /**
     * For each name the long overload is tried first, then the int overload, and the method stops
     * at the first successful call. The int form is tried only when the long form does not exist;
     * if the long form exists but its call fails, the next name is tried.
     */
    private static void trySetTimeout(Object target, long timeoutMs) {
        final String[] names = new String[] { "setTimeout", "setRequestTimeout", "setDefaultTimeout" };
        for (int i = 0; i < names.length; i++) {
            try {
                final Method m = target.getClass().getMethod(names[i], new Class[] { long.class });
                m.invoke(target, new Object[] { Long.valueOf(timeoutMs) });
                info("Set " + names[i] + "=" + timeoutMs);
                return;
            } catch (NoSuchMethodException ignore) {
                try {
                    final Method m = target.getClass().getMethod(names[i], new Class[] { int.class });
                    // Clamped before the cast so very large millisecond values do not wrap to a
                    // negative int.
                    m.invoke(target, new Object[] { Integer.valueOf((int) Math.min(Integer.MAX_VALUE, timeoutMs)) });
                    info("Set " + names[i] + "=" + timeoutMs);
                    return;
                } catch (Exception e2) {
                    // next
                }
            } catch (Exception e) {
                // next
            }
        }
    }

    /**
     * Matches the declared parameter type: 3000000000 ms becomes Integer.MAX_VALUE for an int or
     * Integer parameter, and stays 3000000000 as a Long otherwise.
     */
    private static Object boxTimeout(Class paramType, long timeoutMs) {
        if (paramType == Long.TYPE || paramType == Long.class) return Long.valueOf(timeoutMs);
        if (paramType == Integer.TYPE || paramType == Integer.class) return Integer.valueOf((int) Math.min(Integer.MAX_VALUE, timeoutMs));
        return Long.valueOf(timeoutMs);
    }

    // ------------------------------------------------------------------- ping / list

    private static void ping(Object client, String domain) throws Exception {
        // Counts only agents whose ObjectName domain starts with "<domain>." (ignoring case), so
        // agents of other domains on the same server are excluded.
        final Set agents = queryAgents(client);
        int count = 0;
        if (agents != null) {
            final Iterator it = agents.iterator();
            while (it.hasNext()) {
                final ObjectName on = (ObjectName) it.next();
                if (extractContainer(on, domain) != null) count++;
            }
        }
        // The OK line is printed even when the count is zero; ping only confirms that the
        // connection and the query worked.
        System.out.println("OK:MfApiPing domain=" + domain + " agents=" + count);
        System.out.flush();
    }

    /**
     * Prints each matching container name on its own bare line, with no prefix, before the OK:List
     * summary line, so callers can tell names apart from INFO and WARN lines.
     */
    private static void list(Object client, String domain) throws Exception {
        final Set agents = queryAgents(client);
        int count = 0;
        if (agents != null) {
            final Iterator it = agents.iterator();
            while (it.hasNext()) {
                final ObjectName on = (ObjectName) it.next();
                final String ctr = extractContainer(on, domain);
                if (ctr != null) {
                    System.out.println(ctr);
                    count++;
                }
            }
        }
        if (count == 0) info("KeineAgentContainer Domain=" + domain);
        System.out.println("OK:List count=" + count);
        System.out.flush();
    }

    // ------------------------------------------------------------------- restart

    private static void restart(Object client, String domain, String containerName) throws Exception {
        // Drops everything up to the first dot, so a value given as "Domain.Container" and a plain
        // "Container" lead to the same ObjectName.
        final String shortName = shortContainer(containerName);
        final ObjectName preferred = new ObjectName(domain + "." + shortName + ":ID=AGENT");
        info("PreferredObjectName=" + preferred);

        // 1) aufloesen (exakt; Fallback ueber Query)
        ObjectName agentObj = preferred;
        // Resolution failures only produce a warning; the restart then continues with the
        // preferred name built above.
        try {
            final ObjectName resolved = resolveAgentObjectName(client, domain, shortName);
            if (resolved != null) agentObj = resolved;
        } catch (Throwable t) {
            warn("resolveAgentObjectName: " + rootOf(t).getClass().getName() + ": " + rootOf(t).getMessage() + " \u2013 nutze PreferredObjectName");
        }
        info("ObjectName=" + agentObj);
        // Logs lifecycle-looking operations for diagnosis only and never stops the restart.
        dumpOpsSafe(client, agentObj);

        // Shared by all three routes; each failed attempt adds one line, and the whole text is
        // printed only when every route has failed.
        final StringBuffer attempts = new StringBuffer();

        // 2) Direkter MBean-invoke (stop betrachtet Verbindungsabbruch als Erfolg)
        if (tryMBeanLifecycle(client, agentObj, shortName, domain, attempts)) return;

        // 3) IAgentProxy
        if (tryAgentProxyLifecycle(client, agentObj, shortName, domain, attempts)) return;

        // 4) Manager-MBean Operationen
        if (tryManagerContainerOps(client, domain, shortName, attempts)) return;

        fail("Kein Neustart-Weg erfolgreich. ToolVersion=" + TOOL_VERSION + "\nAttempts:\n" + attempts.toString());
    }

    /**
     * Tries stop, restart and shutdown in that order, and the first call that returns without an
     * exception counts as success. A stop that fails with a connection-loss message is also
     * counted as success, because the agent can drop the link while it shuts down.
     */
    private static boolean tryMBeanLifecycle(Object client, ObjectName agentObj, String shortName, String domain, StringBuffer attempts) {
        final String[] ops = new String[] { "stop", "restart", "shutdown" };
        for (int i = 0; i < ops.length; i++) {
            final String op = ops[i];
            try {
                info("Trying MBean.invoke(" + op + ") on " + agentObj);
                invokeNoArgs(client, agentObj, op);
                okRestart("MBean." + op, shortName, domain);
                return true;
            } catch (Throwable t) {
                final Throwable r = rootOf(t);
                final String line = "MBean." + op + " => " + r.getClass().getName() + ": " + r.getMessage();
                warn(line);
                attempts.append(line).append('\n');
                if ("stop".equals(op) && looksLikeStopSideEffect(r)) {
                    warn("Treat stop side-effect as success (agent going down)");
                    okRestart("MBean.stop(side-effect)", shortName, domain);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds an agent proxy through a static factory that takes the client and the agent name. If
     * class loading or the factory fails, one summary line is recorded and false is returned
     * without trying any operation.
     */
    private static boolean tryAgentProxyLifecycle(Object client, ObjectName agentObj, String shortName, String domain, StringBuffer attempts) {
        try {
            final Class clientClass = Class.forName("com.sonicsw.mf.jmx.client.JMSConnectorClient");
            final Class factoryClass = Class.forName("com.sonicsw.mf.mgmtapi.runtime.MFProxyFactory");
            final Method factory = factoryClass.getMethod("createAgentProxy", new Class[] { clientClass, ObjectName.class });
            final Object proxy = factory.invoke(null, new Object[] { client, agentObj });

            // Logs "?" when the proxy has no getStateString or the call fails.
            info("StateBefore=" + safeState(proxy));
            final String[] ops = new String[] { "stop", "restart", "shutdown" };
            for (int i = 0; i < ops.length; i++) {
                final String op = ops[i];
                try {
                    info("Trying IAgentProxy." + op);
                    proxy.getClass().getMethod(op, new Class[0]).invoke(proxy, new Object[0]);
                    okRestart("IAgentProxy." + op, shortName, domain);
                    return true;
                } catch (Throwable t) {
                    final Throwable r = rootOf(t);
                    final String line = "IAgentProxy." + op + " => " + r.getClass().getName() + ": " + r.getMessage();
                    warn(line);
                    attempts.append(line).append('\n');
                    if ("stop".equals(op) && looksLikeStopSideEffect(r)) {
                        okRestart("IAgentProxy.stop(side-effect)", shortName, domain);
                        return true;
                    }
                }
            }
        } catch (Throwable t) {
            final Throwable r = rootOf(t);
            final String line = "IAgentProxy path => " + r.getClass().getName() + ": " + r.getMessage();
            warn(line);
            attempts.append(line).append('\n');
        }
        return false;
    }

    /**
     * First tries fixed manager name candidates with restartContainer, stopContainer and
     * startContainer, using only the first name each query returns. A candidate whose query or
     * operations all fail leads to the next candidate.
     */
    private static boolean tryManagerContainerOps(Object client, String domain, String shortName, StringBuffer attempts) {
        final String[] managerCandidates = new String[] {
            domain + ".DomainManager:ID=DomainManager",
            domain + ".DomainManager:ID=AGENT",
            domain + ".dm:ID=AGENT",
        };
        for (int i = 0; i < managerCandidates.length; i++) {
            try {
                final Set mgrs = queryNames(client, new ObjectName(managerCandidates[i]));
                if (mgrs == null || mgrs.isEmpty()) continue;
                final ObjectName mgr = (ObjectName) mgrs.iterator().next();
                info("Manager=" + mgr);
                dumpOpsSafe(client, mgr);
                final String[] ops = new String[] { "restartContainer", "stopContainer", "startContainer" };
                for (int j = 0; j < ops.length; j++) {
                    try {
                        info("Trying " + ops[j] + "(\"" + shortName + "\") on " + mgr);
                        invokeStringArg(client, mgr, ops[j], shortName);
                        okRestart("Manager." + ops[j], shortName, domain);
                        return true;
                    } catch (Throwable t) {
                        final Throwable r = rootOf(t);
                        final String line = ops[j] + " => " + r.getClass().getName() + ": " + r.getMessage();
                        warn(line);
                        attempts.append(line).append('\n');
                    }
                }
            } catch (Throwable t) {
                warn("Manager candidate " + managerCandidates[i] + ": " + rootOf(t).getMessage());
            }
        }

        // 5) Fallback: Agents mit manager-typischen Domains
        try {
            // Fallback scan over agents of the expected domain whose domain contains a
            // manager-like keyword; only restartContainer and stopContainer are tried there.
            final Set agents = queryAgents(client);
            if (agents == null) return false;
            final Iterator it = agents.iterator();
            while (it.hasNext()) {
                final ObjectName on = (ObjectName) it.next();
                final String dom = on.getDomain();
                if (dom == null || extractContainer(on, domain) == null) continue;
                final String lower = dom.toLowerCase();
                // Keyword filter on the lower-cased domain: for example "d1.domainmanager" or
                // "d1.hostmgr" pass, while "d1.broker1" is skipped.
                if (!lower.contains("domainmanager") && !lower.contains(".dm")
                        && !lower.contains("collector") && !lower.contains("host") && !lower.contains("launch")) {
                    continue;
                }
                info("Scan manager agent " + on);
                dumpOpsSafe(client, on);
                final String[] ops = new String[] { "restartContainer", "stopContainer" };
                for (int j = 0; j < ops.length; j++) {
                    try {
                        invokeStringArg(client, on, ops[j], shortName);
                        okRestart(ops[j] + "@" + on, shortName, domain);
                        return true;
                    } catch (Throwable t) {
                        attempts.append(ops[j]).append('@').append(on).append(" => ").append(rootOf(t).getMessage()).append('\n');
                    }
                }
            }
        } catch (Throwable t) {
            warn("Manager scan: " + rootOf(t).getMessage());
        }
        return false;
    }

    /**
     * Because && binds tighter than ||, the last test needs both "broker" and "down": "Broker is
     * down" matches, "broker restarting" does not. A missing message never matches.
     */
    private static boolean looksLikeStopSideEffect(Throwable t) {
        if (t == null || t.getMessage() == null) return false;
        final String msg = t.getMessage().toLowerCase();
        return msg.indexOf("disconnect") >= 0
            || msg.indexOf("closed") >= 0
            || msg.indexOf("not connected") >= 0
            || msg.indexOf("connection lost") >= 0
            || msg.indexOf("broker") >= 0 && msg.indexOf("down") >= 0;
    }

    /**
     * Single success line in a fixed key=value form that callers can parse; every successful route
     * ends here.
     */
    private static void okRestart(String method, String shortName, String domain) {
        System.out.println("OK:RestartInvoked method=" + method + " container=" + shortName + " domain=" + domain + " tool=" + TOOL_VERSION);
        System.out.flush();
    }

    // ------------------------------------------------------------------- mbean invoke helpers

    private static void invokeNoArgs(Object client, ObjectName target, String operation) throws Exception {
        // Uses the four-argument JMX-style invoke, with empty parameter and signature arrays for a
        // no-argument operation.
        client.getClass()
              .getMethod("invoke", new Class[] { ObjectName.class, String.class, Object[].class, String[].class })
              .invoke(client, new Object[] { target, operation, new Object[0], new String[0] });
    }

    /**
     * The signature entry "java.lang.String" tells the server which overload to call with the
     * container name.
     */
    private static void invokeStringArg(Object client, ObjectName target, String operation, String arg) throws Exception {
        client.getClass()
              .getMethod("invoke", new Class[] { ObjectName.class, String.class, Object[].class, String[].class })
              .invoke(client, new Object[] {
                  target,
                  operation,
                  new Object[] { arg },
                  new String[] { "java.lang.String" }
              });
    }

    /**
     * Calls getMBeanInfo and logs only operation names containing restart, stop, start, shutdown
     * or container, for example restartContainer. Any failure only produces a warning.
     */
    private static void dumpOpsSafe(Object client, ObjectName target) {
        try {
            final MBeanInfo mbi = (MBeanInfo) client.getClass()
                .getMethod("getMBeanInfo", new Class[] { ObjectName.class })
                .invoke(client, new Object[] { target });
            if (mbi == null || mbi.getOperations() == null) {
                info("Ops(" + target + ")=(null)");
                return;
            }
            final StringBuffer sb = new StringBuffer();
            final MBeanOperationInfo[] ops = mbi.getOperations();
            for (int i = 0; i < ops.length; i++) {
                final String name = ops[i].getName();
                final String l = name.toLowerCase();
                if (l.indexOf("restart") >= 0 || l.indexOf("stop") >= 0 || l.indexOf("start") >= 0
                        || l.indexOf("shutdown") >= 0 || l.indexOf("container") >= 0) {
                    if (sb.length() > 0) sb.append(',');
                    sb.append(name);
                }
            }
            info("Ops(" + target + ")=" + (sb.length() == 0 ? "(keine lifecycle)" : sb.toString()));
        } catch (Throwable t) {
            warn("getMBeanInfo(" + target + "): " + rootOf(t).getClass().getName() + ": " + rootOf(t).getMessage());
        }
    }

    // ------------------------------------------------------------------- query helpers

    private static Set queryAgents(Object client) throws Exception {
        // The key list is not a pattern, so this matches names in any domain whose only key is
        // exactly ID=AGENT.
        return queryNames(client, new ObjectName("*:ID=AGENT"));
    }

    private static Set queryNames(Object client, ObjectName pattern) throws Exception {
        // A null QueryExp applies no extra filter beyond the name pattern.
        return (Set) client.getClass()
                .getMethod("queryNames", new Class[] { ObjectName.class, QueryExp.class })
                .invoke(client, new Object[] { pattern, null });
    }

    /**
     * Looks for the exact name first, then scans all agents for a case-insensitive container
     * match. If neither finds it, the exact name is still returned, so the caller never gets null
     * from a completed call.
     */
    private static ObjectName resolveAgentObjectName(Object client, String domain, String container) throws Exception {
        final ObjectName exactName = new ObjectName(domain + "." + container + ":ID=AGENT");
        final Set exact = queryNames(client, exactName);
        if (exact != null && !exact.isEmpty()) return (ObjectName) exact.iterator().next();

        final Set all = queryAgents(client);
        if (all != null) {
            final Iterator it = all.iterator();
            while (it.hasNext()) {
                final ObjectName on = (ObjectName) it.next();
                final String ctr = extractContainer(on, domain);
                if (ctr != null && ctr.equalsIgnoreCase(container)) return on;
            }
        }
        return exactName;
    }

    /**
     * With expected domain "D1", an agent domain "d1.Broker" yields "Broker" because the prefix
     * test ignores case. "D1X.Broker" yields null, because the prefix includes the dot.
     */
    private static String extractContainer(ObjectName on, String expectedDomain) {
        if (on == null || isBlank(expectedDomain)) return null;
        final String dom = on.getDomain();
        if (dom == null) return null;
        final String pref = expectedDomain + ".";
        if (dom.regionMatches(true, 0, pref, 0, pref.length())) {
            return dom.substring(pref.length());
        }
        return null;
    }

    /**
     * "Dom.Ctr" gives "Ctr" and "a.b.c" gives "b.c". "Ctr." keeps its trailing dot unchanged, and
     * null gives an empty string.
     */
    private static String shortContainer(String containerName) {
        if (containerName == null) return "";
        final int dot = containerName.indexOf('.');
        if (dot >= 0 && dot < containerName.length() - 1) {
            return containerName.substring(dot + 1);
        }
        return containerName;
    }

    /**
     * Used only for logging, so any reflective failure or a null state becomes "?".
     */
    private static String safeState(Object proxy) {
        try {
            final Object s = proxy.getClass().getMethod("getStateString", new Class[0]).invoke(proxy, new Object[0]);
            return s == null ? "?" : String.valueOf(s);
        } catch (Throwable ignore) {
            return "?";
        }
    }

    /**
     * Follows the cause chain until a throwable has no cause or is its own cause; a null argument
     * is returned as is.
     */
    private static Throwable rootOf(Throwable t) {
        Throwable cur = t;
        while (cur != null && cur.getCause() != null && cur.getCause() != cur) {
            cur = cur.getCause();
        }
        return cur == null ? t : cur;
    }

    private static void info(String m) {
        System.out.println("INFO:" + m);
        System.out.flush();
    }

    private static void warn(String m) {
        System.out.println("WARN:" + m);
        System.out.flush();
    }

    /**
     * Ends the JVM with status 2, so finally blocks in callers do not run after it.
     */
    private static void fail(String m) {
        System.err.println("ERROR:" + m);
        System.err.flush();
        System.exit(2);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Holds parsed options; timeoutSec defaults to 120 when --timeout is missing or unparseable.
     */
    private static final class Args {
        String command;
        String domain;
        String url;
        String user;
        String password;
        String container;
        int timeoutSec = 120;

        /**
         * The first token is the command. Every later "--key value" pair consumes two tokens, and
         * unknown keys silently drop their value. A "--key" in the last position, or a token
         * without "--", is ignored.
         */
        static Args parse(String[] argv) {
            final Args a = new Args();
            if (argv == null || argv.length == 0) return a;
            // Lower-cased so "PING" or "Restart" still match the lower-case comparisons in main.
            a.command = argv[0].toLowerCase();
            for (int i = 1; i < argv.length; i++) {
                final String k = argv[i];
                if (k.startsWith("--") && i + 1 < argv.length) {
                    i++;
                    final String v = argv[i];
                    if ("--domain".equals(k)) a.domain = v;
                    else if ("--url".equals(k)) a.url = v;
                    else if ("--user".equals(k)) a.user = v;
                    else if ("--password".equals(k)) a.password = v;
                    else if ("--container".equals(k)) a.container = v;
                    else if ("--timeout".equals(k)) {
                        // A non-numeric value leaves the previous timeout, so "--timeout abc"
                        // keeps 120 seconds.
                        try { a.timeoutSec = Integer.parseInt(v); } catch (Exception ignore) {}
                    }
                }
            }
            // A blank or missing --password is replaced by the ESB_SONIC_PASSWORD environment
            // variable when that variable is set and not blank.
            if (isBlank(a.password)) {
                final String envPw = System.getenv("ESB_SONIC_PASSWORD");
                if (!isBlank(envPw)) a.password = envPw;
            }
            return a;
        }
    }
}
