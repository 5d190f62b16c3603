/*
 * Stand-in for the management client's connector address: holds the connection properties
 * (ConnectionURLs, DefaultUser, DefaultPassword) for JMSConnectorClient. The real client jar
 * replaces it.
 */
package com.sonicsw.mf.jmx.client;

import java.util.Hashtable;

public class JMSConnectorAddress {

    final Hashtable properties;

    public JMSConnectorAddress(Hashtable properties) {
        this.properties = properties;
    }
}
