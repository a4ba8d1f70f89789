/*
 * Stand-in for the phone's SMS service (javax.wireless.messaging), which no served package
 * provides: only what SendSmsUtil uses. The work is done by org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    public void setPayloadText(String data);
}
