/*
 * Runs the animated splash, password, expiry, SMS and URL screens on the headless phone. Each test
 * asks the Kontroler k from Phone's @Before for a screen by file name, with the start screen as
 * the one before it. It then checks titles, command labels, form text or painted pixels. The
 * display changes on its own thread, so checks poll through waitUntil or drain it with settle
 * rather than reading at once.
 */
package com.lorrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorrivan.additional.AnimatedSplash;
import com.lorrivan.additional.Password;
import com.lorrivan.cursable.ScreenInfo;
import com.lorrivan.simple.Kontroler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** The screens joined from other versions, each run from its screen file in src/test/resources. */
public class JoinedScreensTest extends Phone {

    @Test
    public void animatedSplashPlaysItsFramesThenOpensItsTarget() {
        // Phone.rgb repaints the canvas into a fresh image on each call, so polling the centre
        // pixel follows the frames as they change: red first, then green.
        AnimatedSplash a = (AnimatedSplash) k.nextScreen("16", start);
        Phone.shows(a);
        int w = a.getWidth(), h = a.getHeight();
        Phone.waitUntil(() -> Phone.rgb(a, w / 2, h / 2) == 0xff0000);
        // The corner and the pixel five to the right of centre are read once, while the red frame
        // is up.
        assertEquals(0xffff00, Phone.rgb(a, 0, 0));
        assertEquals(0x0000ff, Phone.rgb(a, w / 2 + 5, h / 2));
        Phone.waitUntil(() -> Phone.rgb(a, w / 2, h / 2) == 0x00ff00);
        // After its last frame the splash opens its target with no key pressed.
        Phone.shows("Cel");

        AnimatedSplash withoutTb = (AnimatedSplash) k.nextScreen("32", start);
        Phone.shows(withoutTb);
        Phone.shows("Cel");
    }

    @Test
    public void loopingAnimatedSplashPlaysUntilAKey() {
        AnimatedSplash a = (AnimatedSplash) k.nextScreen("17", start);
        Phone.shows(a);
        int w = a.getWidth(), h = a.getHeight();
        assertEquals(0x0000ff, Phone.rgb(a, 0, 0));
        // Two full red-to-green rounds show that the animation starts over instead of ending after
        // one pass.
        for (int round = 0; round < 2; round++) {
            Phone.waitUntil(() -> Phone.rgb(a, w / 2, h / 2) == 0xff0000);
            Phone.waitUntil(() -> Phone.rgb(a, w / 2, h / 2) == 0x00ff00);
        }
        assertSame(a, Phone.current());
        // keyPressed is called directly with code 0, so no platform key mapping is involved;
        // afterwards the previous screen, start, returns.
        a.keyPressed(0);
        Phone.shows("Start");
    }

    @Test
    public void passwordOpensItsTargetOnlyForTheCodedPassword() {
        Password p = (Password) k.nextScreen("18", start);
        Phone.shows("Haslo");
        assertEquals("Dalej,Wstecz", Phone.labels());
        Phone.press("Dalej");
        // settle drains the display queue, so a screen change that Dalej had queued would already
        // be current before the assertSame.
        Phone.settle();
        assertSame(p, Phone.current());

        // A wrong code opens a separate Form; its Wstecz brings back the same Password object.
        p.setString("9999");
        Phone.press("Dalej");
        Phone.waitUntil(() -> Phone.current() instanceof Form);
        assertEquals("Zle haslo", Phone.text(Phone.current()));
        Phone.press("Wstecz");
        Phone.shows(p);

        p.setString("1234");
        Phone.press("Dalej");
        Phone.shows("Cel");

        k.nextScreen("18", start);
        Phone.shows("Haslo");
        Phone.press("Wstecz");
        Phone.shows("Start");
        // Screen 42 offers only Dalej, and screen 19's Koniec closes the MIDlet, which closed
        // waits for.
        k.nextScreen("42", start);
        Phone.shows("Haslo bez main");
        assertEquals("Dalej", Phone.labels());
        k.nextScreen("19", start);
        Phone.shows("Haslo z wyjsciem");
        Phone.press("Koniec");
        Phone.closed();
    }

    @Test
    public void expireOpensTheScreenForItsDate() {
        k.nextScreen("20", start);
        Phone.shows("Wygaslo");
        k.nextScreen("22", start);
        Phone.shows("Cel");
    }

    @Test
    public void expireCountsDaysFromTheFirstRun() {
        k.nextScreen("23", start);
        assertEquals("Dni: 30", Phone.text(Phone.shows("Pierwsze uruchomienie")));
        k.nextScreen("23", start);
        assertEquals("Dni: 29", Phone.text(Phone.shows("Zostalo")));
        // Backdating the value stored under T23 by 31 days turns the count to -1; 31L keeps the
        // product a long, since 31*24*60*60*1000 = 2,678,400,000 overflows an int.
        k.saveData("T23", System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);
        k.nextScreen("23", start);
        assertEquals("Dni: -1", Phone.text(Phone.shows("Wygaslo")));
    }

    @Test
    public void sendSmsSendsTheStoredVariables() {
        k.setVariable("a", "1");
        k.setVariable("b", "2");
        PrintStream out = System.out;
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // SMS output goes to System.out here, so it is captured; the finally restores the stream
        // even when an assert fails.
        System.setOut(new PrintStream(sent, true));
        try {
            k.nextScreen("26", start);
            assertEquals("a:1;b:2", Phone.text(Phone.shows("Wyslano")));
        } finally {
            System.setOut(out);
        }
        assertEquals("a:1;b:2", k.getVariable("wiadomosc"));
        assertTrue(sent.toString().contains("SMS to +48600100200: a:1;b:2"));

        // A refused send opens the error screen alone, not dataSent= before it.
        StringBuffer opened = new StringBuffer();
        // Records each screen name asked for, so the test can check the whole chain of screens
        // opened from 30.
        Kontroler seen = new Kontroler() {
            public ScreenInfo nextScreen(String name, ScreenInfo previous) {
                opened.append(name).append(' ');
                return super.nextScreen(name, previous);
            }
        };
        seen.nextScreen("30", start);
        Phone.shows("Blad");
        assertEquals("30 27 29 ", opened.toString());
    }

    @Test
    public void showUrlHandsTheUrlToThePlatform() {
        StringBuffer shown = new StringBuffer();
        // The emulator reports the URL it was asked to show through Message, and the listener
        // collects that text.
        Message.addListener((level, title, text, throwable) -> shown.append(text));
        k.nextScreen("31", start);
        Phone.waitUntil(() -> shown.indexOf("http://example.com/cursa") != -1);
        Phone.settle();
        // Showing the URL must not replace the screen: start is still current afterwards.
        assertEquals("Start", Phone.current().getTitle());
    }
}
