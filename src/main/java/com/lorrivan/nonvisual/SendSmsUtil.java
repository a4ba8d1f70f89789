package com.lorrivan.nonvisual;

import com.lorrivan.cursable.ProjectInfo;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SendSmsUtil {
    public SendSmsUtil () {}

  public static boolean send (String message, String address, ProjectInfo projectInfo) {
    TextMessage txtmsg = null;
    MessageConnection mc = null;
    try
    {
      mc = (MessageConnection) Connector.open ("sms://" + address);
      txtmsg =
        (TextMessage) mc.newMessage (MessageConnection.TEXT_MESSAGE, "sms://" + address);
      txtmsg.setPayloadText (message);
      mc.send (txtmsg);
      if (mc != null) {
        mc.close ();
        mc = null;
      }
      return true;
    }
    catch (Exception e)
    {
      projectInfo.println (e.toString ());
      projectInfo.println (e.getMessage ());
      // Closing on failure is best effort: an error from close is dropped, so the method still
      // returns false.
      try {
        if (mc != null)
          mc.close ();
      }
      catch (Exception e2) {}
    }
    return false;
  }
}
