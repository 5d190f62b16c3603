/*
 * Runs the tool in its own JVM against a fresh domain process for each test, where only restart is
 * accepted. Each test checks the exit code and the prefixed lines on standard output or error, and
 * a successful restart is also confirmed in the domain's printed log.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ToolRun;

/**
 * The jobs of ToolVersion 2026-07-24d-restart-only, each run as an operator runs it against the
 * stand-in domain Domain1 with ct1 and ct2 running and ct3 offline.
 */
class SonicMfContainerToolTest {

    private ToolRun.Domain domain;

    @BeforeEach
    void startDomain() throws Exception {
        // The :offline suffix makes ct3 known to the domain but gives it no AGENT MBean to call.
        domain = new ToolRun.Domain("ct1", "ct2", "ct3:offline");
    }

    @AfterEach
    void stopDomain() {
        domain.close();
    }

    @Test
    void restartStopsTheAgentOfTheLastDottedSegment() throws Exception {
        // Only the segment after the last dot names the container, so Domain1.ct2 resolves to ct2.
        final ToolRun r = domain.run("restart", "--container", "Domain1.ct2");
        assertEquals(0, r.exitCode, r.err);
        assertTrue(r.out.contains("OK:RestartInvoked method=MBean.stop container=ct2 domain=Domain1"), r.out);
        assertTrue(domain.log().contains("STANDIN:stop container=ct2"), domain.log());
    }

    @Test
    void restartOfAContainerWithoutAgentFailsWithExitOne() throws Exception {
        // With no AGENT for ct3, both MBean calls fail, and each attempt is reported on its own
        // line of the error.
        final ToolRun r = domain.run("restart", "--container", "ct3");
        assertEquals(1, r.exitCode);
        assertTrue(r.err.startsWith("ERROR:Neustart fehlgeschlagen"), r.err);
        assertTrue(r.err.contains("\nMBean.stop => ") && r.err.contains("\nMBean.restart => "), r.err);
    }

    @Test
    void checksRefuseBadArgumentsWithExitOne() throws Exception {
        // Any command other than restart gets the usage text and exit code 1.
        final ToolRun usage = domain.run("list", "--container", "ct1");
        assertEquals(1, usage.exitCode);
        assertTrue(usage.err.startsWith("ERROR:Usage: SonicMfContainerTool restart"), usage.err);

        final ToolRun noContainer = domain.run("restart");
        assertEquals(1, noContainer.exitCode);
        assertTrue(noContainer.err.startsWith("ERROR:domain, url, user und container sind Pflicht."), noContainer.err);

        // The domain's authenticator throws a SecurityException for the wrong password, and the
        // tool prints it after ERROR:.
        final ToolRun wrong = domain.run("restart", "--container", "ct1", "--password", "bad");
        assertEquals(1, wrong.exitCode);
        assertTrue(wrong.err.startsWith("ERROR:java.lang.SecurityException: "), wrong.err);
    }
}
