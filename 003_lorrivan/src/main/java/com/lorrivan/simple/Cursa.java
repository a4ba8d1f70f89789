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
     * Every call, including a resume after pauseApp, builds and starts a new Kontroler.
     */
    protected void startApp()  {
        /** Metoda obsługująca stan Start. */
        Kontroler k = new Kontroler();
        // The controller gets the MIDlet before start, so start can already reach it.
        k.setCursa(this);
        k.start();
    }
    
    public void closeApplication() {
        // notifyDestroyed in destroyApp tells the platform the MIDlet has ended.
        destroyApp(false);
    }
}
