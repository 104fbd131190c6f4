/*
 * Sends mail through JavaMail to a GreenMail SMTP server on a free local port, passed on through
 * the mail.smtp.port system property. It checks the subject, sender and body of each message. The
 * second test stops the server first and expects the failure as a MessagingException.
 */
package com.obvelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class JavaMailTest {

    private GreenMail smtp;

    @Before
    public void startServer() {
        // dynamicPort picks a free port so runs do not clash, and the property is cleared again
        // after each test.
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        smtp.start();
        System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
    }

    @After
    public void stopServer() {
        smtp.stop();
        System.clearProperty("mail.smtp.port");
    }

    @Test
    public void sendsHtmlAndPlainMail() throws Exception {
        JavaMail mail = new JavaMail("127.0.0.1");
        // The default type sends HTML: the message arrives as a multipart whose first part is
        // text/html.
        mail.sendMessage("Bob", "bob@example.test", "Ann", "ann@example.test", "html", "<b>hi</b>");
        mail.setType(JavaMail.TYPE_TEXT);
        // After setType(TYPE_TEXT) the body arrives as a plain string; trim drops any line ending
        // added on the way.
        mail.sendMessage("Bob", "bob@example.test", "Ann", "ann@example.test", "plain", "hello");

        // Waits up to five seconds for both messages, then reads them in the order they were sent.
        assertTrue(smtp.waitForIncomingEmail(5000, 2));
        MimeMessage[] got = smtp.getReceivedMessages();
        assertEquals("html", got[0].getSubject());
        assertEquals("Ann <ann@example.test>", got[0].getFrom()[0].toString());
        MimeMultipart multi = (MimeMultipart) got[0].getContent();
        assertTrue(multi.getBodyPart(0).isMimeType("text/html"));
        assertEquals("<b>hi</b>", multi.getBodyPart(0).getContent());
        assertEquals("plain", got[1].getSubject());
        assertEquals("hello", ((String) got[1].getContent()).trim());
    }

    @Test(expected = MessagingException.class)
    public void unreachableHostIsReported() throws Exception {
        // With the server stopped, sending cannot connect.
        smtp.stop();
        new JavaMail("127.0.0.1").sendMessage("Bob", "bob@example.test", "Ann", "ann@example.test", "lost", "hello");
    }
}
