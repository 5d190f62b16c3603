/*
 * Runs the tool in a separate JVM for each command against a domain process that ToolRun.Domain
 * starts for each test and closes afterwards. Restart is checked as a chain of fallbacks: the
 * container's AGENT MBean first, then the agent proxy, then the domain manager. A restart that
 * fails on every path reports each attempt and exits with 2. The domain's log shows which
 * operation actually ran.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ToolRun;

/**
 * The jobs of ToolVersion 2026-07-24c-mbean-stop, each run as an operator runs it against the
 * stand-in domain Domain1 with ct1 and ct2 running and ct3 offline.
 */
class SonicMfContainerToolTest {

    private ToolRun.Domain domain;

    @BeforeEach
    void startDomain() throws Exception {
        domain = new ToolRun.Domain("ct1", "ct2", "ct3:offline");
    }

    @AfterEach
    void stopDomain() {
        domain.close();
    }

    @Test
    void pingAndListCountOnlyTheDomainsAgents() throws Exception {
        final ToolRun ping = domain.run("ping");
        assertEquals(0, ping.exitCode, ping.err);
        // Only online containers have an AGENT MBean, and the domain manager is registered under
        // ID=DomainManager, so the count is 2.
        assertTrue(ping.out.contains("OK:MfApiPing domain=Domain1 agents=2"), ping.out);

        final ToolRun list = domain.run("list");
        assertEquals(0, list.exitCode, list.err);
        // Each name stands on a line of its own, and ct3, which has no AGENT, must not appear.
        assertTrue(list.out.contains("\nct1\n") && list.out.contains("\nct2\n") && !list.out.contains("ct3"), list.out);
        assertTrue(list.out.contains("OK:List count=2"), list.out);

        final ToolRun other = domain.run("list", "--domain", "Other");
        assertEquals(0, other.exitCode, other.err);
        // A domain with no agents is not an error: exit 0, an INFO line and a count of 0.
        assertTrue(other.out.contains("INFO:KeineAgentContainer Domain=Other\nOK:List count=0"), other.out);
    }

    @Test
    void restartStopsARunningContainerThroughItsAgent() throws Exception {
        final ToolRun r = domain.run("restart", "--container", "ct1");
        assertEquals(0, r.exitCode, r.err);
        assertTrue(r.out.contains("OK:RestartInvoked method=MBean.stop container=ct1 domain=Domain1"), r.out);
        assertTrue(domain.log().contains("STANDIN:stop container=ct1"), domain.log());
    }

    @Test
    void restartResolvesAContainerNamedInOtherCase() throws Exception {
        final ToolRun r = domain.run("restart", "--container", "CT2");
        assertEquals(0, r.exitCode, r.err);
        // CT2 matches ct2 regardless of case, and the INFO line shows the name as the domain
        // registered it.
        assertTrue(r.out.contains("INFO:ObjectName=Domain1.ct2:ID=AGENT"), r.out);
        assertTrue(r.out.contains("OK:RestartInvoked method=MBean.stop"), r.out);
        assertTrue(domain.log().contains("STANDIN:stop container=ct2"), domain.log());
    }

    @Test
    void restartOfAnOfflineContainerFallsThroughToTheDomainManager() throws Exception {
        final ToolRun r = domain.run("restart", "--container", "ct3");
        assertEquals(0, r.exitCode, r.err);
        // ct3 has no AGENT, so the agent proxy's stop only warns, and the manager's
        // restartContainer then brings ct3 online.
        assertTrue(r.out.contains("WARN:IAgentProxy.stop => "), r.out);
        assertTrue(r.out.contains("OK:RestartInvoked method=Manager.restartContainer container=ct3"), r.out);

        // restartContainer registered ct3's AGENT, so the same domain now lists three containers.
        final ToolRun list = domain.run("list");
        assertTrue(list.out.contains("\nct3\n") && list.out.contains("OK:List count=3"), list.out);
    }

    @Test
    void restartOfAnUnknownContainerFailsWithTheAttempts() throws Exception {
        final ToolRun r = domain.run("restart", "--container", "nope");
        assertEquals(2, r.exitCode);
        // The domain refuses the unknown container on every path, and startContainer's
        // IllegalArgumentException is that refusal.
        assertTrue(r.err.startsWith("ERROR:Kein Neustart-Weg erfolgreich"), r.err);
        assertTrue(r.err.contains("\nMBean.stop => ") && r.err.contains("\nIAgentProxy.shutdown => ")
            && r.err.contains("\nstartContainer => java.lang.IllegalArgumentException"), r.err);

        // Another domain's manager-like agent knows a container of that name; it is not used.
        try (ToolRun.Domain other = new ToolRun.Domain("ct1", "dm:manager")) {
            // dm:manager puts manager operations under Domain1.dm:ID=AGENT, and the test expects
            // the later --domain Other to win over the Domain1 that run passes first.
            final ToolRun o = other.run("restart", "--domain", "Other", "--container", "ct1");
            assertEquals(2, o.exitCode, o.out);
            assertTrue(!other.log().contains("restartContainer"), other.log());
        }
    }

    @Test
    void checksRefuseBadArgumentsWithExitTwo() throws Exception {
        final ToolRun usage = ToolRun.tool(Map.of());
        assertEquals(2, usage.exitCode);
        assertTrue(usage.err.startsWith("ERROR:Usage: SonicMfContainerTool ping|list|restart"), usage.err);

        final ToolRun noUser = ToolRun.tool(Map.of(), "ping", "--domain", "Domain1", "--url", domain.url);
        assertEquals(2, noUser.exitCode);
        assertTrue(noUser.err.startsWith("ERROR:domain, url und user sind Pflicht."), noUser.err);

        final ToolRun noContainer = domain.run("restart");
        assertEquals(2, noContainer.exitCode);
        assertTrue(noContainer.err.startsWith("ERROR:restart erfordert --container."), noContainer.err);

        final ToolRun unknown = domain.run("bogus");
        assertEquals(2, unknown.exitCode);
        // INFO:Connected shows the command name is checked only after connecting.
        assertTrue(unknown.out.contains("INFO:Connected"), unknown.out);
        assertTrue(unknown.err.startsWith("ERROR:Unbekannter Befehl: bogus"), unknown.err);
    }

    @Test
    void passwordComesFromTheOptionElseFromTheEnvironment() throws Exception {
        final ToolRun wrong = domain.run("ping", "--password", "bad");
        assertEquals(2, wrong.exitCode);
        assertTrue(wrong.err.startsWith("ERROR:java.lang.SecurityException: "), wrong.err);

        // tool removes any inherited ESB_SONIC_PASSWORD, so the password here comes only from this
        // map.
        final ToolRun fromEnv = ToolRun.tool(Map.of("ESB_SONIC_PASSWORD", "secret"),
            "ping", "--domain", "Domain1", "--url", domain.url, "--user", "admin");
        assertEquals(0, fromEnv.exitCode, fromEnv.err);
        assertTrue(fromEnv.out.contains("OK:MfApiPing domain=Domain1 agents=2"), fromEnv.out);
    }
}
