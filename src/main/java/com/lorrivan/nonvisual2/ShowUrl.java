/*
 * Hands a URL from the screen lines to the platform through platformRequest, then moves to the
 * follow-up screens named in the same lines.
 */
package com.lorrivan.nonvisual2;

import com.lorrivan.cursable.PlikiTekstowe;
import com.lorrivan.cursable.ProjectInfo;
import com.lorrivan.cursable.ScreenInfo;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class ShowUrl extends Form implements ScreenInfo {
        public ShowUrl() { super (null); }

    /**
     * Holds the last field read in load.
     */
    public String value = null;

    public boolean search (String slowo) {
    return false;
  }

    public void back () {

  }

  /**
   * If the platform reports that the MIDlet must exit before the request is served, the
   * closeMidlet screen opens. A ConnectionNotFoundException opens the cnf screen instead, if one
   * is named, and other failures are only printed.
   */
  public void load (Display d, String []lines, ProjectInfo projectInfo, ScreenInfo parent) {

    String closeMidlet = "";
    String cnf = "";
    String url = "";

    value = PlikiTekstowe.zwrocPole (lines, "closeMidlet");
    if (value != null)
      closeMidlet = value;

    value = PlikiTekstowe.zwrocPole (lines, "cnf");
    if (value != null)
      cnf = value;

    value = PlikiTekstowe.zwrocPole (lines, "url");

    if (value != null)
      url = value;

    boolean mustExit = false;

    MIDlet midlet = projectInfo.getMIDlet ();

    try {
      mustExit = midlet.platformRequest (url);    
    }
    catch (ConnectionNotFoundException connectionNotFoundException) {
      if ((cnf != null) && (cnf.length () > 0))
        projectInfo.nextScreen (cnf, this);
    }
    catch (Exception e) {
        System.out.println (this.getClass().getName ()+":"+e.toString ());
    }


    if (mustExit)
      projectInfo.nextScreen (closeMidlet, this);
  }

}
