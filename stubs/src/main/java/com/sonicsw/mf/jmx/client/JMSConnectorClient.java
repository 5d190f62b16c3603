/*
 * Stand-in for the management client's connector: connects to the domain named by the
 * address's ConnectionURLs (tcp://HOST:PORT) over the JDK's JMX remote RMI connector and passes
 * each call to that connection. The real client jar replaces it.
 */
package com.sonicsw.mf.jmx.client;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class JMSConnectorClient {

    private JMXConnector connector;
    private MBeanServerConnection connection;

    public JMSConnectorClient() {
    }

    /**
     * Opens the connection within timeout ms; the cause of a failed connect is kept as the
     * cause of the ExecutionException thrown here.
     */
    public void connect(JMSConnectorAddress address, long timeout) throws Exception {
        String url = (String) address.properties.get("ConnectionURLs");
        String hostPort = url.substring(url.indexOf("://") + 3);
        final JMXServiceURL service = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + hostPort + "/jmxrmi");
        final Map env = new HashMap();
        env.put(JMXConnector.CREDENTIALS, new String[] {
            (String) address.properties.get("DefaultUser"), (String) address.properties.get("DefaultPassword") });
        FutureTask<JMXConnector> task = new FutureTask<JMXConnector>(() -> JMXConnectorFactory.connect(service, env));
        Thread t = new Thread(task, "JMSConnectorClient.connect");
        t.setDaemon(true);
        t.start();
        connector = task.get(timeout, TimeUnit.MILLISECONDS);
        connection = connector.getMBeanServerConnection();
    }

    public Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws Exception {
        return connection.invoke(name, operation, params, signature);
    }

    public Object getAttribute(ObjectName name, String attribute) throws Exception {
        return connection.getAttribute(name, attribute);
    }

    public Set queryNames(ObjectName name, QueryExp query) throws Exception {
        return connection.queryNames(name, query);
    }

    public MBeanInfo getMBeanInfo(ObjectName name) throws Exception {
        return connection.getMBeanInfo(name);
    }

    public void disconnect() throws Exception {
        if (connector != null) {
            connector.close();
        }
    }
}
