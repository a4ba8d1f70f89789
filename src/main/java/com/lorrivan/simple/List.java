/*
 * Shows a screen description as an implicit list. Each z entry becomes an item labelled with
 * fragment 0 and showing fragment 2 as its image, or the shared ico bullet when fragment 2 is
 * absent. Choosing an item opens the screen named by fragment 1 through ProjectInfo.nextScreen.
 * load reads the description, adds the Back or Exit command chosen by the main field and shows the
 * list. commandAction hands each command to run on a new thread, and wTrakcie drops commands that
 * arrive while one is still being handled.
 */
package com.lorrivan.simple;

import com.lorrivan.cursable.PlikiTekstowe;
import com.lorrivan.cursable.ProjectInfo;
import com.lorrivan.cursable.ScreenInfo;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class List
        extends javax.microedition.lcdui.List
        implements CommandListener, Runnable, ScreenInfo
{
    String bullet = null;
    Image bulletImage = null;

    Command komendaWstecz = null;
    Command komendaWyjscia = null;
    
    String[] zaw = null;
    String tytul = null;
    String[] pola = null;
    
    String[] pomoc = null;
    
    String label = null;
    
    /**
     * Loads the ico image once and caches it. A failed load leaves it null, so items are added
     * without an image and the load is tried again on the next call.
     */
    public Image bullet()
    {
        if (bullet != null)
        {
            if (bulletImage == null)
                try
                {
                    bulletImage = Image.createImage(bullet);
                }
                catch (IOException ioe)
                {
                }            
        }
        return bulletImage;
    }
    
    Command c;
    
    boolean wTrakcie = false;
    
    ScreenInfo previousScreen = null;
    
    Display display = null;
    ProjectInfo pi = null;

    public boolean search(String value)
    {
        return false;
    }
    
    public void back()
    {
        display.setCurrent(this);
    }

    public void load(final Display display, String[] value, ProjectInfo projectInfo, ScreenInfo previousScreen)
    {
        pi = projectInfo;
        this.display = display;
        this.previousScreen = previousScreen;
        
        pola = value;
        
        tytul = PlikiTekstowe.zwrocTytul(pola);
        
        setTitle(tytul);
    
        komendaWstecz = new Command(pi.getBack(), Command.BACK, 1);
        komendaWyjscia = new Command(pi.getExit(), Command.EXIT, 0);

        // Only the values BACK and EXIT add a command; any other or missing main value leaves the
        // list without one.
        String main = PlikiTekstowe.zwrocPole(pola, "main");
        if (main == null)
            main = "";
        if (main.compareTo("BACK") == 0)
            addCommand(komendaWstecz);
        if (main.compareTo("EXIT") == 0)
            addCommand(komendaWyjscia);
        setCommandListener(this);

        bullet = PlikiTekstowe.zwrocPole(pola, "ico");

        bulletImage = bullet();

        load();

        display.setCurrent(this);
    }

    
    /**
     * IMPLICIT makes a selection fire SELECT_COMMAND, which run uses to open the chosen item; the
     * title is set later by load.
     */
    public List()
    {
        super(null, IMPLICIT);
    }
    
    /**
     * previousScreen must also implement ScreenInfo, or the cast throws.
     */
    public List(String[] value, Display display, ProjectInfo projectInfo, Displayable previousScreen )
    {
        this();
        load(display, value, projectInfo, (ScreenInfo)previousScreen);
    }
    
    public void run()
    {
        wTrakcie = true;
        if (label == pi.getExit())
            pi.closeApplication();
        if (label == pi.getBack())
        {
            // Back returns to the screen that opened this one, or closes the application from the
            // first screen.
            if (previousScreen != null)
                previousScreen.back();
            else
                pi.closeApplication();
        }
        if (c == javax.microedition.lcdui.List.SELECT_COMMAND)
            wybierz();

        wTrakcie = false;
    }
    
    public void commandAction(Command c, Displayable d)
    {
        if (!wTrakcie)
        {
            // The flag is set before the thread starts, so a second command that arrives before
            // run begins is also dropped; run clears it when done.
            wTrakcie = true;
            label = c.getLabel();
            this.c = c;
            (new Thread(this)).start();
        }

        System.gc();
    }
    
    public void wybierz()
    {
        // The selected index matches the position in zaw, because load appends one item per entry
        // in order.
        String p = PlikiTekstowe.zwrocFragment(zaw[getSelectedIndex()], 1);
        pi.nextScreen(p, this);
    }
    
    private Image wgrajObrazek(String nazwaObrazek)
    {
        try
        {
            return   Image.createImage(nazwaObrazek);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    void load()
    {
        zaw = PlikiTekstowe.zwrocZawartosc(pola, 'z');
        if (zaw.length == 0)
            return;
        
        int i = 0;
        do
        {
            String lineaZ = zaw[i];
            if (PlikiTekstowe.zwrocFragment(lineaZ, 2) != null)
            {
                
                append(PlikiTekstowe.zwrocFragment(lineaZ, 0), wgrajObrazek(PlikiTekstowe.zwrocFragment(lineaZ, 2)));
            }
            else
                append(PlikiTekstowe.zwrocFragment(lineaZ, 0), bulletImage);
            i++;
        }
        while (i < zaw.length);

        
    }
}
