/*
 * Builds SOCKS5 request bytes with MessageRequest.compileMessage and reads them back with
 * SocksMessageParser.Socks5.parseRequestMessage. It checks a round trip for a host name, a message
 * cut short, and an address type the protocol does not define.
 */
package com.obsatro.mydrive.distributedsocksserver.socks.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks5.MessageRequest;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class SocksMessageParserTest {

    @Test
    public void connectRequestForAHostNameParsesBackToHostAndPort() throws Exception {
        byte[] host = "example.org".getBytes(StandardCharsets.US_ASCII);
        byte[] wire = MessageRequest.compileMessage(MessageRequest.CMD_CONNECT, MessageRequest.ATYP_FQDN, host, 8443);
        // Three extra zero bytes follow the message. The parser must stop at the message's end, so
        // getRawBytes equals the compiled bytes without them.
        byte[] withTrailingData = Arrays.copyOf(wire, wire.length + 3);

        MessageRequest request = SocksMessageParser.Socks5.parseRequestMessage(withTrailingData);

        assertEquals(MessageRequest.CMD_CONNECT, request.getCmd());
        assertArrayEquals(host, request.getDestAddr());
        assertEquals(host.length, request.getDestAddrLength());
        assertEquals(8443, request.getPort());
        assertArrayEquals(wire, request.getRawBytes());
    }

    @Test(expected = IncompleteSocksMessageException.class)
    public void aRequestCutBeforeItsPortIsIncomplete() throws Exception {
        byte[] wire = MessageRequest.compileMessage(MessageRequest.CMD_CONNECT, MessageRequest.ATYP_IPV4,
                new byte[] {127, 0, 0, 1}, 80);
        // Dropping the last byte leaves the two-byte port half there, which the parser reports as
        // incomplete rather than invalid.
        SocksMessageParser.Socks5.parseRequestMessage(Arrays.copyOf(wire, wire.length - 1));
    }

    @Test(expected = InvalidSocksMessageException.class)
    public void anUnknownAddressTypeIsInvalid() throws Exception {
        // Version 5, command 1 (connect), reserved 0, then address type 9. SOCKS5 defines only
        // types 1, 3 and 4, so the message is invalid however many bytes follow.
        SocksMessageParser.Socks5.parseRequestMessage(new byte[] {5, 1, 0, 9, 0, 0, 0, 0, 0, 0});
    }
}
