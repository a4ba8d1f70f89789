/*
 * Checks the MIDlet's own start and resume. A fresh launch must show a plain Screen titled Start
 * with only Koniec, and a pause followed by startApp must keep the current screen.
 */
package com.lorrivan;

import static org.junit.Assert.assertEquals;

import com.lorrivan.simple.Screen;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

    @Test
    public void startShowsTheScreenThatM0Names() {
        // startMidlet reuses a running Cursa, so closing it first forces a fresh launch.
        Phone.startMidlet().closeApplication();
        Phone.closed();
        Phone.startMidlet();
        Displayable d = Phone.shows("Start");
        assertEquals(Screen.class, d.getClass());
        assertEquals("Koniec", Phone.labels());
    }

    @Test
    public void aResumeKeepsTheScreenShown() throws Exception {
        Phone.kontroler().nextScreen("3", null);
        Phone.shows("Cel");
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        Phone.settle();
        assertEquals("Cel", Phone.current().getTitle());
    }
}
