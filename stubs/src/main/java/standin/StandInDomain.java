/*
 * Stand-in domain: serves an MBeanServer over the JDK's JMX RMI connector on localhost, with an
 * AGENT MBean for each running container and a domain manager, checks user and password, and
 * prints each operation it carries out. It only changes the containers' state here; it stands in
 * for a real domain, which is not rebuilt.
 *
 * Usage: StandInDomain PORT DOMAIN USER PASSWORD CONTAINER[:offline|:manager] ...
 * A :manager container's AGENT takes the domain manager's container operations. Runs until ended.
 */
package standin;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.security.auth.Subject;

public final class StandInDomain {

    public interface AgentMBean {
        String getState();

        void stop() throws Exception;

        void restart() throws Exception;

        void shutdown() throws Exception;
    }

    public interface DomainManagerMBean {
        void restartContainer(String container) throws Exception;

        void stopContainer(String container) throws Exception;

        void startContainer(String container) throws Exception;
    }

    private final MBeanServer server = MBeanServerFactory.newMBeanServer();
    private final String domain;
    // Every container the domain knows, running or not.
    private final Map<String, Agent> containers = new HashMap<String, Agent>();

    private StandInDomain(String domain) {
        this.domain = domain;
    }

    public static void main(String[] argv) throws Exception {
        // So that no RMI stub handed to a client points at another address.
        System.setProperty("java.rmi.server.hostname", "localhost");
        final int port = Integer.parseInt(argv[0]);
        final StandInDomain d = new StandInDomain(argv[1]);
        final String[] credentials = new String[] { argv[2], argv[3] };
        for (int i = 4; i < argv.length; i++) {
            if (argv[i].endsWith(":manager")) {
                final String name = argv[i].substring(0, argv[i].length() - ":manager".length());
                d.server.registerMBean(d.new DomainManager(), new ObjectName(d.domain + "." + name + ":ID=AGENT"));
                continue;
            }
            final boolean offline = argv[i].endsWith(":offline");
            final String name = offline ? argv[i].substring(0, argv[i].length() - ":offline".length()) : argv[i];
            d.containers.put(name, d.new Agent(name));
            if (!offline) d.change(name, "start", true);
        }
        d.server.registerMBean(d.new DomainManager(), new ObjectName(d.domain + ".DomainManager:ID=DomainManager"));

        final RMIServerSocketFactory loopback = p -> new ServerSocket(p, 0, InetAddress.getLoopbackAddress());
        LocateRegistry.createRegistry(port, null, loopback);
        final Map env = new HashMap();
        env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopback);
        env.put(JMXConnectorServer.AUTHENTICATOR, (JMXAuthenticator) c -> {
            if (!(c instanceof String[]) || !Arrays.equals((String[]) c, credentials)) {
                throw new SecurityException("Authentication failed: wrong user or password");
            }
            return new Subject();
        });
        final JMXServiceURL url = new JMXServiceURL(
            "service:jmx:rmi://localhost:" + port + "/jndi/rmi://localhost:" + port + "/jmxrmi");
        JMXConnectorServerFactory.newJMXConnectorServer(url, env, d.server).start();
        System.out.println("STANDIN:Ready domain=" + d.domain + " url=tcp://localhost:" + port);
        Thread.currentThread().join();
    }

    /**
     * Brings a known container online (its AGENT registered) or offline (no AGENT) and prints
     * what was done; a container the domain does not know is refused.
     */
    private synchronized void change(String container, String operation, boolean online) throws Exception {
        final Agent agent = containers.get(container);
        if (agent == null) throw new IllegalArgumentException("Unknown container: " + container);
        final ObjectName name = new ObjectName(domain + "." + container + ":ID=AGENT");
        if (online && !server.isRegistered(name)) server.registerMBean(agent, name);
        if (!online && server.isRegistered(name)) server.unregisterMBean(name);
        agent.state = online ? "Online" : "Offline";
        System.out.println("STANDIN:" + operation + " container=" + container + " state=" + agent.state);
    }

    public final class Agent implements AgentMBean {
        private final String container;
        private String state = "Offline";

        Agent(String container) {
            this.container = container;
        }

        public String getState() {
            return state;
        }

        public void stop() throws Exception {
            change(container, "stop", false);
        }

        public void restart() throws Exception {
            change(container, "restart", true);
        }

        public void shutdown() throws Exception {
            change(container, "shutdown", false);
        }
    }

    public final class DomainManager implements DomainManagerMBean {
        public void restartContainer(String container) throws Exception {
            change(container, "restartContainer", true);
        }

        public void stopContainer(String container) throws Exception {
            change(container, "stopContainer", false);
        }

        public void startContainer(String container) throws Exception {
            change(container, "startContainer", true);
        }
    }
}
