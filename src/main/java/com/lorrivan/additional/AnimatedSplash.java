/*
 * Shows a full-screen splash: it paints a background colour, an optional background image (centred
 * or tiled) and a sequence of frame images, each held for its own delay. load reads every setting
 * from params, makes the canvas current and starts run on a new thread. run steps through the
 * frames with repaint, and stops at the end of the list or, when looping, only on a key press. The
 * skipped flag is set on the event thread and polled by run. Afterwards it moves to the target
 * screen or back to the parent, and drops its images.
 */
package com.lorrivan.additional;

import com.lorrivan.cursable.PlikiTekstowe;
import com.lorrivan.cursable.ProjectInfo;
import com.lorrivan.cursable.ScreenInfo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSplash extends Canvas implements Runnable, ScreenInfo {

    public Image frame = null;
    public Image background = null;
    public boolean tiled = false;
    public int frameIndex = 0;
    /**
     * Written by keyPressed and read by run on the animation thread; once true, whichever loop is
     * running stops before its next frame.
     */
    public boolean skipped = false;
    public ScreenInfo parent = null;
    public Display display = null;
    public String[] params;
    public String target = null;
    public int bgRed = 255;
    public int bgGreen = 255;
    public int bgBlue = 255;

    public boolean looping = false;
    public Image[] frames = null;
    public int[] delays = null;
    public String value = null;
    public ProjectInfo project = null;

    public final boolean search(String slowo) {
        return false;
    }

    public final void back() {
        display.setCurrent(this);
    }

    public final void load(Display d, String[] params, ProjectInfo project,
                     ScreenInfo parent) {
        this.project = project;
        this.display = d;
        this.params = params;
        this.parent = parent;

        // createImage yields null when "b" is missing or unloadable, and paint then draws only the
        // fill colour.
        value = PlikiTekstowe.zwrocPole(params, "b");
        background = createImage(value);
        value = PlikiTekstowe.zwrocPole(params, "tb");
        // Only the exact text "true" enables tiling; any other value or a missing field leaves it
        // off, and the "f" looping flag below follows the same rule.
        if (value != null && value.compareTo("true") == 0) {
            tiled = true;
        }

        value = PlikiTekstowe.zwrocPole(params, "f");
        if (value != null) {
            if (value.compareTo("true") == 0) {
                looping = true;
            }
        }

        // Each 'g' entry carries a file name as fragment 0 and a delay in milliseconds as fragment
        // 1; both arrays are sized from it so frames[i] and delays[i] stay paired.
        String[] s = PlikiTekstowe.zwrocZawartosc(params, 'g');

        frames = new Image[s.length];
        delays = new int[s.length];

        for (int i = 0; i < s.length; i++) {
            String fn = PlikiTekstowe.zwrocFragment(s[i], 0);
            // Sits outside the try, so a non-numeric delay throws out of load before the canvas is
            // shown.
            delays[i] = Integer.parseInt(PlikiTekstowe.zwrocFragment(s[i], 1));
            try {
                frames[i] = Image.createImage(fn);
            } catch (Exception exc) {
            }
        }

        readColor();

        readTarget();

        // Colour and target are read before the canvas is shown and the thread starts, so the
        // first paint and the end of run see them.
        d.setCurrent(this);

        new Thread(this).start();
    }

    private void readColor() {


        try {
            String s = PlikiTekstowe.zwrocPole(params, "k");
            if (s != null) {
                String r = PlikiTekstowe.zwrocFragment(s, 0);
                String g = PlikiTekstowe.zwrocFragment(s, 1);
                String b = PlikiTekstowe.zwrocFragment(s, 2);
                // Components are assigned one at a time, so a later parse failure keeps the
                // earlier ones, e.g. "10,x,5" gives red 10 with green and blue still 255.
                bgRed = Integer.parseInt(r);
                bgGreen = Integer.parseInt(g);
                bgBlue = Integer.parseInt(b);
            }
        } catch (Exception exc) {
        }

    }

    private static Image createImage(String imageFileName) {
        Image newImage = null;
        try {

            newImage = Image.createImage(imageFileName);

        } catch (Exception exc) {
        }
        return newImage;
    }

    public final void paint(Graphics g) {
        g.setColor(bgRed, bgGreen, bgBlue);
        g.fillRect(0, 0, getWidth(), getHeight());

        if (background != null) {
            if (tiled == false) {
                g.drawImage(background,getWidth() / 2, getHeight() / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
            } else {
                // One extra column and row cover the remainder, e.g. width 240 with a 50-pixel
                // image gives 240/50+1 = 5 columns reaching 250.
                int mx = (getWidth() / background.getWidth()) + 1;
                int my = (getHeight() / background.getHeight()) + 1;
                for (int i = 0; i < mx; i++) {
                    for (int j = 0; j < my; j++) {
                        g.drawImage(background,
                                i * background.getWidth(),
                                j * background.getHeight(),
                                Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }

        if (frame != null)
            g.drawImage(frame,getWidth() / 2, getHeight() / 2,
                    Graphics.HCENTER | Graphics.VCENTER);

        // frames becomes null only after run finishes, so a repaint after cleanup also hands
        // control back.
        if (frames == null) {
            returnToParent();
        }
    }

    private void returnToParent() {
        if (parent != null) {
            parent.back();
        } else {
            // With no parent screen to return to, ending the splash closes the application.
            project.closeApplication();
        }
    }

    public final void keyPressed(int keyCode) {
        // Any key skips the animation.
        skipped = true;
    }

    private void readTarget() {
        String t = PlikiTekstowe.zwrocPole(params, "d");
        if (t != null) {
            target = PlikiTekstowe.zwrocFragment(t, 0);
        }
    }

    public final void run() {
        if (looping == false) {
            // Plays each frame once in order; frameIndex advances in step with i from 0.
            for (int i = 0; i < frames.length; i++) {
                if (skipped == true) break;
                frame = frames[frameIndex];
                repaint();
                sleep(delays[frameIndex]);
                frameIndex++;
            }
        }

        if (looping == true) {
            // Wraps frameIndex to 0 after the last frame and repeats until a key is pressed, e.g.
            // three frames show 0,1,2,0,1,…
            while (skipped == false) {
                frame = frames[frameIndex];
                repaint();
                sleep(delays[frameIndex]);
                frameIndex++;
                if (frameIndex >= frames.length) {
                    frameIndex = 0;
                }
            }
        }

        if (target != null) {
            // Passes this splash as the parent of the next screen.
            project.nextScreen(target, this);
        } else {
            returnToParent();
        }

        // Released after navigation so the images can be reclaimed; frames being null also makes
        // any later paint return to the parent.
        frame = null;
        for (int i = 0; i < frames.length; i++) frames[i] = null;
        frames = null;
        background = null;
        System.gc();
    }

    private static void sleep(int milisec) {
        try {
            // An interrupt just ends the wait early.
            Thread.sleep(milisec);
        } catch (InterruptedException e) {
        }
    }

}
