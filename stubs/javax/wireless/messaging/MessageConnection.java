/*
 * Stand-in for the phone's SMS service (javax.wireless.messaging), which no served package
 * provides: only what SendSmsUtil uses. The work is done by org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    public static final String TEXT_MESSAGE = "text";

    public Message newMessage(String type, String address);

    public void send(Message msg) throws IOException;
}
