/*
 * Sends email over SMTP with JavaMail: the constructor points the mail session at a host, and each
 * sendMessage builds a MimeMessage and hands it to Transport. The message gets a sender, subject,
 * date, and TO, CC and BCC recipients. Recipient tables map each address to its display name. The
 * type chosen through the constructor or setType decides the body format, HTML by default or plain
 * text. The shorter sendMessage overloads pass null for the missing lists and delegate to the full
 * one.
 */
package com.obvelor.util;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Category;

public class JavaMail
{
    private static Category cat = Category.getInstance("com.obvelor.util.JavaMail");
    /**
     * Values for m_type: 1 puts the body in an HTML part and 2 sends it as plain text; m_type
     * starts at 1.
     */
    public static final int TYPE_HTML = 1;
    public static final int TYPE_TEXT = 2;
    private int m_type = 1;
    private Session m_session = null;

    public JavaMail(String mailHost)
    {
        try
        {
            // The host is written into the JVM's System properties, so any other code reading
            // mail.smtp.host sees it. getDefaultInstance returns the JVM-wide default Session,
            // which is built from these properties on its first call.
            Properties props = System.getProperties();
            props.put("mail.smtp.host", mailHost);
            m_session = Session.getDefaultInstance(props, null);
            m_session.setDebug(false);
        }
        catch(Exception e)
        {
            // A failure here is only printed; m_session then stays null and the object is still
            // created.
            e.printStackTrace();
        }
    }

    public JavaMail(String mailHost, int type)
    {
        this(mailHost);
        setType(type);
    }

    public void setType(int type)
    {
        m_type = type;
    }

    public void sendMessage(Hashtable recipientList, String senderName, String senderAddress, String subject, String body) throws MessagingException, UnsupportedEncodingException
    {
        sendMessage(recipientList, null, null, senderName, senderAddress, subject, body);
    }

    public void sendMessage(String recipientName, String recipientAddress, String senderName, String senderAddress, String subject, String body) throws MessagingException, UnsupportedEncodingException
    {
        // Keyed by address with the name as value, matching what the full sendMessage reads;
        // Hashtable rejects null keys and values, so both arguments must be non-null.
        Hashtable h = new Hashtable();
        h.put(recipientAddress, recipientName);
        sendMessage(h, null, null, senderName, senderAddress, subject, body);
    }

    public void sendMessage(Hashtable recipientList, Hashtable ccList, Hashtable bccList, String senderName, String senderAddress, String subject, String body) throws MessagingException, UnsupportedEncodingException
    {
        // Missing recipients or a missing sender address end the call with only a debug log:
        // nothing is sent and no exception is thrown.
        if(recipientList == null || recipientList.size() == 0)
        {
            cat.debug("JavaMail: recipient name/address not specified");
            return;
        }
        if(senderAddress == null || senderAddress.length() == 0)
        {
            cat.debug("JavaMail: sender address not specified");
            return;
        }
        try
        {
            Message msg = new MimeMessage(m_session);

            // InternetAddress(address, name) encodes the personal name, which is where
            // UnsupportedEncodingException can come from.
            msg.setFrom(new InternetAddress(senderAddress, senderName));
            msg.setSubject(subject);
            msg.setSentDate(new Date());

            // Each key is an address and its value is the display name; a Hashtable holds a key
            // once, so an address is added at most once per list.
            Enumeration e = recipientList.keys();
            while(e.hasMoreElements())
            {
                String addr = e.nextElement().toString();
                String name = (String)recipientList.get(addr);

                msg.addRecipient(javax.mail.Message.RecipientType.TO,
                                 new InternetAddress(addr, name));
            }

            if(ccList != null && ccList.size() > 0)
            {
                e = ccList.keys();
                while(e.hasMoreElements())
                {
                    String addr = e.nextElement().toString();
                    String name = (String)ccList.get(addr);

                    msg.addRecipient(javax.mail.Message.RecipientType.CC,
                                     new InternetAddress(addr, name));
                }
            }

            if(bccList != null && bccList.size() > 0)
            {
                e = bccList.keys();
                while(e.hasMoreElements())
                {
                    String addr = e.nextElement().toString();
                    String name = (String)bccList.get(addr);

                    msg.addRecipient(javax.mail.Message.RecipientType.BCC,
                                     new InternetAddress(addr, name));
                }
            }
            // Type 1 wraps the body in a multipart/alternative holding a single text/html part;
            // type 2 sets it as the plain-text content.
            switch(m_type)
            {
                case 1:
                    MimeMultipart multi = new MimeMultipart("alternative");
                    MimeBodyPart part2 = new MimeBodyPart();

                    part2.setContent(body, "text/html");
                    multi.addBodyPart(part2);
                    msg.setContent(multi);
                    break;

                case 2:
                    msg.setText(body);
                    break;
            }
            // Any failure in building or sending is printed and thrown on to the caller.
            Transport.send(msg);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }
}
