package com.lorrivan;

import static org.junit.Assert.fail;

import com.lorrivan.cursable.ScreenInfo;
import com.lorrivan.simple.Cursa;
import com.lorrivan.simple.Kontroler;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs Cursa in MicroEmulator's headless host, on the screen files in src/test/resources, and
 * reads and presses what its display shows, as the phone's keys would.
 */
public class Phone {

    /** For the tests that extend this: a started Kontroler and the start screen it shows. */
    protected Kontroler k;
    protected ScreenInfo start;

    @Before
    public void startScreen() {
        k = kontroler();
        start = (ScreenInfo) shows("Start");
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    /** Starts Cursa, again after it was closed, and waits for its start screen. */
    public static Cursa startMidlet() {
        if (!(MIDletBridge.getCurrentMIDlet() instanceof Cursa)) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "com.lorrivan.simple.Cursa"});
            waitUntil(() -> display().getCurrent() != null);
        }
        return (Cursa) MIDletBridge.getCurrentMIDlet();
    }

    /** A new Kontroler on the running MIDlet, started as Cursa starts one. */
    public static Kontroler kontroler() {
        Kontroler k = new Kontroler();
        k.setCursa(startMidlet());
        k.start();
        return k;
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Waits until the screen titled so is shown, and returns it. */
    public static Displayable shows(String title) {
        waitUntil(() -> current() != null && title.equals(current().getTitle()));
        return current();
    }

    /** Waits until this screen is shown. */
    public static void shows(Displayable d) {
        waitUntil(() -> current() == d);
    }

    public static void waitUntil(Check check) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!check.holds()) {
                if (System.currentTimeMillis() > end)
                    fail("not seen within 10 s; the screen shows " + describe());
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the MIDlet has closed and the emulator's launcher has taken its place. */
    public static void closed() {
        waitUntil(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Cursa));
    }

    /** The commands of the shown screen, in the order the phone shows them. */
    static Command[] commands() {
        Vector ui = display().getCurrentUI().getCommandsUI();
        Command[] commands = new Command[ui.size()];
        for (int i = 0; i < commands.length; i++)
            commands[i] = ((CommandUI) ui.elementAt(i)).getCommand();
        return commands;
    }

    public static String labels() {
        StringBuffer sb = new StringBuffer();
        Command[] commands = commands();
        for (int i = 0; i < commands.length; i++)
            sb.append(i == 0 ? "" : ",").append(commands[i].getLabel());
        return sb.toString();
    }

    /** Presses the command of the shown screen with this label. */
    public static void press(String label) {
        Displayable d = current();
        Command[] commands = commands();
        for (int i = 0; i < commands.length; i++) {
            if (commands[i].getLabel().equals(label)) {
                display().commandAction(commands[i], d);
                return;
            }
        }
        fail("no command " + label + " on " + describe());
    }

    /** The text of a form's string items, joined. */
    public static String text(Displayable d) {
        StringBuffer sb = new StringBuffer();
        Form f = (Form) d;
        for (int i = 0; i < f.size(); i++)
            if (f.get(i) instanceof StringItem)
                sb.append(((StringItem) f.get(i)).getText());
        return sb.toString();
    }

    /** Waits until the display has handled what was asked of it before this call. */
    public static void settle() {
        boolean[] done = new boolean[1];
        display().getDisplay().callSerially(() -> done[0] = true);
        waitUntil(() -> done[0]);
    }

    /** The colour, as 0xRRGGBB, that the canvas paints at x, y. */
    public static int rgb(Canvas c, int x, int y) {
        Image img = Image.createImage(c.getWidth(), c.getHeight());
        try {
            c.getClass().getMethod("paint", Graphics.class).invoke(c, img.getGraphics());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static String describe() {
        Displayable d = current();
        return d == null ? "nothing" : d.getClass().getName() + " \"" + d.getTitle() + "\"";
    }
}
