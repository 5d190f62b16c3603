/*
 * Stand-in for the management client's proxy factory: hands out an AgentProxy for a
 * container's AGENT MBean. The real client jar replaces it.
 */
package com.sonicsw.mf.mgmtapi.runtime;

import javax.management.ObjectName;

import com.sonicsw.mf.jmx.client.JMSConnectorClient;

public final class MFProxyFactory {

    public static AgentProxy createAgentProxy(JMSConnectorClient client, ObjectName agent) {
        return new AgentProxy(client, agent);
    }

    private MFProxyFactory() {
    }
}
