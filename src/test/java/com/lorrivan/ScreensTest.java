/*
 * Runs the screens built from the test screen files and checks what they show and where they lead.
 * Each test opens a screen by file name through Phone's Kontroler k, with start as the screen
 * before it. It then reads form items, list entries, command labels or canvas pixels, and presses
 * commands or calls keyPressed directly. Changes happen on the display thread, so checks wait
 * through Phone's helpers. The last tests cover sectioned loading and stored numbers.
 */
package com.lorrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorrivan.additional.Find;
import com.lorrivan.additional.Wait;
import com.lorrivan.simple.Graphic;
import com.lorrivan.simple.Kontroler;
import com.lorrivan.simple.Splash;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** The screens of the program's own version, each run from its screen file in src/test/resources. */
public class ScreensTest extends Phone {

    @Test
    public void screenShowsItsLinesAndFollowsItsCommands() {
        // Set before the screen is built, so its third item reads "Witaj Jan".
        k.setVariable("imie", "Jan");
        Form f = (Form) k.nextScreen("2", start);
        Phone.shows("Ekran");
        assertEquals(3, f.size());
        assertEquals("Ala ma kota\n", ((StringItem) f.get(0)).getText());
        assertTrue(f.get(1) instanceof ImageItem);
        assertEquals("Witaj Jan\nkoniec", ((StringItem) f.get(2)).getText());
        assertEquals("Dalej2,Wstecz", Phone.labels());

        Phone.press("Dalej2");
        Phone.shows("Cel");
        Phone.press("Wstecz");
        // Wstecz from Cel returns the same Form object rather than a rebuilt one; a second Wstecz
        // reaches start, whose Koniec closes the MIDlet.
        assertSame(f, Phone.shows("Ekran"));
        Phone.press("Wstecz");
        Phone.shows("Start");
        Phone.press("Koniec");
        Phone.closed();
    }

    @Test
    public void listEntriesOpenTheirTargets() {
        List l = (List) k.nextScreen("4", start);
        Phone.shows("Lista");
        assertEquals("Pierwszy", l.getString(0));
        // Image widths of 1 and 2 are how the test tells the entries' images apart.
        assertEquals(1, l.getImage(0).getWidth());
        assertEquals(2, l.getImage(1).getWidth());
        l.setSelectedIndex(1, true);
        // Selecting entry 1 and firing SELECT_COMMAND does what the select key does, opening that
        // entry's target.
        Phone.display().commandAction(List.SELECT_COMMAND, l);
        Phone.shows("Piaty");
    }

    @Test
    public void graphicScrollsWithinTheImageOnItsColour() {
        Graphic g = (Graphic) k.nextScreen("6", start);
        Phone.shows(g);
        int w = g.getWidth();
        assertEquals(0x0000ff, Phone.rgb(g, 0, 0));
        assertEquals(0, column(g, 0));

        g.keyPressed(g.getKeyCode(Canvas.RIGHT));
        int step = column(g, 0);
        // The image is 400 columns wide, wider than the screen, so one RIGHT press moves the view
        // by a step above zero and short of the last scroll position.
        assertTrue(step > 0 && step < 400 - w);
        g.keyPressed(g.getKeyCode(Canvas.RIGHT));
        assertEquals(2 * step, column(g, 0));
        // Forty more presses overshoot, so the view must clamp: the screen's last column shows
        // image column 399.
        for (int i = 0; i < 40; i++)
            g.keyPressed(g.getKeyCode(Canvas.RIGHT));
        assertEquals(399, column(g, w - 1));
        for (int i = 0; i < 40; i++)
            g.keyPressed(g.getKeyCode(Canvas.LEFT));
        assertEquals(0, column(g, 0));

        Phone.press("Idz");
        Phone.shows("Cel");
    }

    /** The image column that the screen shows at x, halfway down: wide.png holds its column in red and green. */
    static int column(Graphic g, int x) {
        // The pixel is read halfway down the screen.
        int rgb = Phone.rgb(g, x, g.getHeight() / 2);
        // Red holds the low byte and green the high byte, so 0x2a0100 gives 42 + 1 * 256 = 298.
        return (rgb >> 16) + ((rgb >> 8) & 0xff) * 256;
    }

    @Test
    public void splashEndsOnItsTimeOrAKey() throws Exception {
        Splash s = (Splash) k.nextScreen("7", start);
        Phone.shows(s);
        int w = s.getWidth(), h = s.getHeight();
        // A still splash: three pixels checked once, yellow corner, blue just right of centre,
        // green centre.
        assertEquals(0xffff00, Phone.rgb(s, 0, 0));
        assertEquals(0x0000ff, Phone.rgb(s, w / 2 + 5, h / 2));
        assertEquals(0x00ff00, Phone.rgb(s, w / 2, h / 2));
        s.keyPressed(0);
        Phone.shows("Cel");

        k.nextScreen("8", start);
        // Screen 8 ends without a key and returns to start, so the test only waits to see the
        // Splash appear first.
        Phone.waitUntil(() -> Phone.current() instanceof Splash);
        Phone.shows("Start");

        s = (Splash) k.nextScreen("9", start);
        Phone.shows(s);
        // A full second later screen 9 is still up, so here only the key ends it.
        Thread.sleep(1000);
        assertSame(s, Phone.current());
        s.keyPressed(0);
        Phone.shows("Cel");

        s = (Splash) k.nextScreen("33", start);
        Phone.shows(s);
        Phone.rgb(s, 0, 0); // a paint without a logo leaves the splash up until its time or a key
        // Lets any screen change queued during that paint run before checking that the splash
        // remains.
        Phone.settle();
        assertSame(s, Phone.current());
        s.keyPressed(0);
        Phone.shows("Cel");
    }

    @Test
    public void formStoresItsInputsForTheNextScreen() {
        Form f = (Form) k.nextScreen("10", start);
        Phone.shows("Formularz");
        assertEquals(6, f.size());
        ((TextField) f.get(0)).setString("Ola");
        ChoiceGroup c = (ChoiceGroup) f.get(2);
        // Entries 0 and 2 of the choice group start selected, as the screen file sets them.
        assertTrue(c.isSelected(0) && !c.isSelected(1) && c.isSelected(2));
        Phone.press("Wyslij");

        // Wyslij stores the inputs as variables, and Wyniki shows them joined by "|", ending with
        // the variable data, which must be a positive number.
        Displayable d = Phone.shows("Wyniki");
        // getVariables returns rows whose second column holds a stored value, here "j" and "s".
        String[][] owoce = k.getVariables("owoce");
        assertEquals("j", owoce[0][1]);
        assertEquals("s", owoce[1][1]);
        assertEquals("Ola|j|4|" + k.getVariable("data"), Phone.text(d));
        assertTrue(Long.parseLong(k.getVariable("data")) > 0);
    }

    @Test
    public void waitShowsItsTextAndHandsItselfOn() {
        Wait w = (Wait) k.nextScreen("12", start);
        Phone.shows("Praca");
        assertEquals("Prosze czekac", ((StringItem) w.get(0)).getText());
        w.setPercentage(40);
        assertEquals(40, ((Gauge) w.get(1)).getValue());

        // Wstecz leaves the wait screen; once it is shown again it offers only Stop, and after
        // Stop is pressed stop() returns true.
        Phone.press("Wstecz");
        Phone.shows("Start");
        Phone.display().setCurrent(w);
        Phone.shows(w);
        assertEquals("Stop", Phone.labels());
        Phone.press("Stop");
        assertTrue(w.stop());

        // load builds the same screen straight from the file that getFile reads for "/m12",
        // without going through nextScreen.
        new Wait().load(null, k.getFile("/m12"), k, start);
        Phone.shows("Praca");
    }

    @Test
    public void findListsTheScreensThatHoldTheText() {
        Find f = (Find) k.nextScreen("14", start);
        Phone.shows("Szukaj");
        Phone.press("Szukaj");
        // An empty search leaves the Find screen shown.
        Phone.settle();
        assertSame(f, Phone.current());

        f.setString("KOTA");
        Phone.press("Szukaj");
        // The hit list is titled with the search text and lists matching screens by title;
        // selecting a hit opens that screen.
        List hits = (List) Phone.shows("KOTA");
        assertEquals(1, hits.size());
        assertEquals("Ekran", hits.getString(0));
        Phone.display().commandAction(List.SELECT_COMMAND, hits);
        Phone.shows("Ekran");

        Phone.display().setCurrent(f);
        Phone.shows(f);
        f.setString("zzzz");
        Phone.press("Szukaj");
        // With no match, the result is a form titled with the search text that holds only the
        // message.
        assertEquals("Nic nie znaleziono", Phone.text(Phone.shows("zzzz")));
    }

    @Test
    public void screensWithoutMainShowNeitherBackNorExit() {
        // Each row holds a screen name, its title and its expected labels joined by commas; ""
        // means no commands at all.
        String[][] screens = {{"34", "Ekran bez main", ""}, {"35", "Lista bez main", ""},
                {"41", "Formularz bez main", ""}, {"43", "Szukaj bez main", "Szukaj"}};
        for (String[] screen : screens) {
            k.nextScreen(screen[0], start);
            Phone.shows(screen[1]);
            assertEquals(screen[2], Phone.labels());
        }
    }

    @Test
    public void exitClosesTheMidlet() {
        // Opening screen 15 alone closes the MIDlet.
        k.nextScreen("15", start);
        Phone.closed();
    }

    @Test
    public void sectionsOfSFilesLoadLikeWholeFiles() {
        try {
            // fragmentacja is static and shared by every Kontroler, so the finally resets it to 1
            // and later loads are unaffected.
            Kontroler.fragmentacja = 10;
            assertEquals("Trzydziesci siedem", Phone.text((Displayable) k.nextScreen("37", start)));
            Phone.shows("Sekcja 37");
        } finally {
            Kontroler.fragmentacja = 1;
        }
        // Screen 40 loads with the setting back at 1.
        k.nextScreen("40", start);
        Phone.shows("Sekcja 40");
    }

    @Test
    public void storedNumbersOutliveTheirKontroler() {
        k.saveData("liczba", 42);
        k.saveData("duza", 1L << 40);
        // A fresh Kontroler reads what k saved, so the values live outside the object that wrote
        // them.
        Kontroler other = new Kontroler();
        assertEquals(42, other.readData("liczba", 0));
        assertEquals(1L << 40, other.readData("duza", 0L));
        assertEquals(7, other.readData("brak", 7));
        // The earlier read of the missing key left 7 stored, so asking again with 9 still returns
        // 7; the same holds for 5L and 6L.
        assertEquals(7, other.readData("brak", 9));
        assertEquals(5L, other.readData("brakDuzej", 5L));
        assertEquals(5L, other.readData("brakDuzej", 6L));
    }
}
