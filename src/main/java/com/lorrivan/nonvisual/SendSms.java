/*
 * Sends the values of chosen variables as one text message on a background thread. load reads the
 * screen's settings and starts the thread. run joins the variables, stores the text, sends it and
 * then moves to a success or error screen.
 */
package com.lorrivan.nonvisual;

import com.lorrivan.cursable.PlikiTekstowe;
import com.lorrivan.cursable.ProjectInfo;
import com.lorrivan.cursable.ScreenInfo;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public class SendSms extends Form implements Runnable, ScreenInfo {

  public ScreenInfo parent = null;

  public boolean search (String slowo) {
    return false;
  }

   public void back () {
    parent.back ();
  }

  /**
   * Reads the settings from the screen lines, defaulting to empty strings and = as the pair sign.
   * A non-empty wait entry opens that screen before the thread starts, so sending happens behind
   * it.
   */
  public void load (Display display, String[] lines, ProjectInfo projectInfo, ScreenInfo parent) {

    this.projectInfo = projectInfo;
    this.parent = parent;
    String value = null;
    String msg = null;
    address = "";

    PlikiTekstowe.zwrocTytul (lines);

    if ((value = PlikiTekstowe.zwrocPole (lines, "zmienne")) != null)
      variables = value;
    else
      variables = "";
    if ((value = PlikiTekstowe.zwrocPole (lines, "ogran")) != null)
      separator = value;
    else
      separator = "";
    if ((value = PlikiTekstowe.zwrocPole (lines, "equals")) != null)
      equalsSign = value;
    else
      equalsSign = "=";
    errorMessage = PlikiTekstowe.zwrocPole (lines, "error");
    sentMessage = PlikiTekstowe.zwrocPole (lines, "dataSent");
    dataToSend = PlikiTekstowe.zwrocPole (lines, "dataToSend");
    if ((value = PlikiTekstowe.zwrocPole (lines, "adres")) != null)
      address = value;

    if (((msg = PlikiTekstowe.zwrocPole (lines, "wait")) != null) &&
      (msg.length () > 0)
      )
      projectInfo.nextScreen (msg, this);    

    new Thread (this).start ();

  }

  public SendSms () {
    super (null);
  }

    public String errorMessage = null;
    public String sentMessage = null;
    public String address = "";
    public String dataToSend = "";
    public String separator = "";
    public String equalsSign = "";
    public String variables = "";

    /**
     * Places the separator only between pairs: {{a,1},{b,2}} with = and & gives a=1&b=2, and no
     * pairs gives an empty string.
     */
    public static String join (String pairs[][], String equalsSign, String separator) {
    StringBuffer result = new StringBuffer ();
    
    for (int loop = 0; loop < pairs.length; loop ++) {
      result.append (pairs[loop][0]);
      result.append (equalsSign);
      result.append (pairs[loop][1]);
      
      if (loop != (pairs.length -1))
        result.append (separator);
    }
    
    return result.toString ();
  }

    /**
     * Detects the messaging API by looking up its connection class at run time.
     */
    public static boolean isSmsSupported () {
    try {
    Class.forName  ("javax.wireless.messaging.MessageConnection");
    return true;
    }
    catch (Exception e) {}
    return false;
  }

    public ProjectInfo projectInfo = null;

  public void run () {
    String msg = null;

    boolean result = false;


    // Stops without any screen change when no pairs come back.
    String[][] parameters = projectInfo.getVariables (variables);

    if (parameters == null)
      return;

    msg = join (parameters, equalsSign, separator);



    // Stores the joined text under the variable named by dataToSend before sending.
    projectInfo.setVariable (dataToSend, msg);

  if (isSmsSupported ()) {
    result = SendSmsUtil.send (msg, address, projectInfo);
    if ((result == true) && (sentMessage != null))
      projectInfo.nextScreen (sentMessage, this);
  }


    // A failed send and a missing messaging API both lead to the error screen, if one is
    // configured.
    if ((result != true) || !isSmsSupported ()) {
        if (errorMessage != null)
        projectInfo.nextScreen (errorMessage, this);
    }

  }

}
