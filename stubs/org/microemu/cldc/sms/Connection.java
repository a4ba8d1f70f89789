/*
 * Stand-in for the phone's SMS service, which no served package provides. MicroEmulator looks
 * this class up for "sms://" addresses. send writes "SMS to <address>: <text>" to standard
 * output, and refuses with an IOException an address that holds no number.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    public javax.microedition.io.Connection open(String name) throws IOException {
        return new Connection();
    }

    public Message newMessage(String type, String address) {
        return new Text(address.substring(address.indexOf("://") + 3));
    }

    /**
     * The address is "+digits" or "digits", optionally followed by ":port".
     */
    public void send(Message msg) throws IOException {
        Text text = (Text) msg;
        String number = text.address;
        if (number.indexOf(':') != -1)
            number = number.substring(0, number.indexOf(':'));
        if (number.startsWith("+"))
            number = number.substring(1);
        boolean digits = number.length() > 0;
        for (int i = 0; i < number.length(); i++)
            digits &= Character.isDigit(number.charAt(i));
        if (!digits)
            throw new IOException("No number in the address: " + text.address);
        System.out.println("SMS to " + text.address + ": " + text.payload);
    }

    public void close() {
    }

    static class Text implements TextMessage {
        final String address;
        String payload;

        Text(String address) {
            this.address = address;
        }

        public void setPayloadText(String data) {
            payload = data;
        }
    }
}
