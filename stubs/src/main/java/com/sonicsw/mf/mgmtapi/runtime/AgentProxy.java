/*
 * Stand-in for the management client's agent proxy: each call acts on the container's AGENT
 * MBean through the connector client. The real client jar replaces it.
 */
package com.sonicsw.mf.mgmtapi.runtime;

import javax.management.ObjectName;

import com.sonicsw.mf.jmx.client.JMSConnectorClient;

public class AgentProxy {

    private final JMSConnectorClient client;
    private final ObjectName agent;

    AgentProxy(JMSConnectorClient client, ObjectName agent) {
        this.client = client;
        this.agent = agent;
    }

    public void stop() throws Exception {
        client.invoke(agent, "stop", new Object[0], new String[0]);
    }

    public void restart() throws Exception {
        client.invoke(agent, "restart", new Object[0], new String[0]);
    }

    public void shutdown() throws Exception {
        client.invoke(agent, "shutdown", new Object[0], new String[0]);
    }

    public String getStateString() throws Exception {
        return (String) client.getAttribute(agent, "State");
    }
}
