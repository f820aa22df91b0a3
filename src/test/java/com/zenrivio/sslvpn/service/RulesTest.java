/*
 * Unit checks on ConfigParser and on how Connection turns certificate error codes into a message
 * id. tunnel builds a two-peer ssl-tunnel document, which StoreTest reuses as connection targets.
 */
package com.zenrivio.sslvpn.service;

import static org.junit.Assert.*;

import com.zenrivio.sslvpn.R;
import com.zenrivio.sslvpn.connection.Connection;
import com.zenrivio.sslvpn.connection.ConnectionBuilder;
import com.zenrivio.sslvpn.connection.GatewayConfig;
import com.zenrivio.sslvpn.connection.ServerEndpoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    static String tunnel(String name) {
        // The two peers differ in id, port and host, so a parser that read only the first peer, or
        // mixed up attributes, would fail the equality check.
        return "<ssl-tunnel name=\"" + name + "\"><ssl-peer id=\"10.0.0.1\" id-type=\"ipv4\" port=\"443\">a.test</ssl-peer>"
                + "<ssl-peer id=\"10.0.0.2\" id-type=\"ipv4\" port=\"8443\">b.test</ssl-peer></ssl-tunnel>";
    }

    @Test
    public void configParserReadsEveryPeerAndRejectsBrokenXml() {
        GatewayConfig config = ConfigParser.parseConfig(tunnel("Office"));
        assertEquals("Office", config.getName());
        assertEquals(List.of(new ServerEndpoint("10.0.0.1", "ipv4", 443, "a.test"),
                new ServerEndpoint("10.0.0.2", "ipv4", 8443, "b.test")), config.getItems());
        // Truncated XML and a document with a different root both give null rather than a partial
        // config.
        assertNull(ConfigParser.parseConfig("<ssl-tunnel name=\"x\"><ssl-peer"));
        assertNull(ConfigParser.parseConfig("<other/>"));
    }

    @Test
    public void certificateErrorMessagePrefersCaThenIdentityThenInvalid() {
        Connection connection = new ConnectionBuilder("a.test", 443).build();
        // Code 13 alone counts as a warning but not a validation error, and maps to
        // R.string.general_empty.
        connection.addErrorCode(13);
        assertTrue(connection.hasCertificateWarning());
        assertFalse(connection.hasCertificateValidationError());
        assertEquals(R.string.general_empty, connection.getErrorMessageId());
        // Codes added as 16, then 15, then 14 each replace the message, so CA (14) ranks over
        // identity (15) over invalid (16).
        connection.addErrorCode(16);
        assertEquals(R.string.certificate_error_cert_invalid, connection.getErrorMessageId());
        connection.addErrorCode(15);
        assertEquals(R.string.certificate_error_cert_id, connection.getErrorMessageId());
        connection.addErrorCode(14);
        assertEquals(R.string.certificate_error_ca, connection.getErrorMessageId());
        // Clearing drops every code, including 13, 14, 15 and 16.
        connection.clearErrors();
        assertFalse(connection.hasCertificateValidationError());
    }
}
