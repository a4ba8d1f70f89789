package com.lorrivan.simple;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Klasa typu javax.microedition.midlet.MIDlet. Jest klasą inicjującą dla naszego skryptu.
 * Uruchamia kontroler Kontroler
 */

public class Cursa extends MIDlet {

    Display display;

    Runtime r = Runtime.getRuntime();
    Kontroler k = null;
    /** Creates a new instance of Cursa */
    public Cursa() {
    }

    protected void destroyApp(boolean unconditional) {
        /** Zatrzymuje MIDlet (Domyślna metoda odziedziczona po javax.microedition.midlet.MIDlet) */
        notifyDestroyed();
    }

    protected void pauseApp() {
        /** Metoda obsługująca stan Pause. Nie wymagana */
    }

    /**
     * The first call builds and starts the Kontroler; a resume after pauseApp keeps it and the
     * screen it shows.
     */
    protected void startApp()  {
        /** Metoda obsługująca stan Start. */
        if (k != null)
            return;
        k = new Kontroler();
        // The controller gets the MIDlet before start, so start can already reach it.
        k.setCursa(this);
        k.start();
    }
    
    public void closeApplication() {
        // notifyDestroyed in destroyApp tells the platform the MIDlet has ended.
        destroyApp(false);
    }
}
