/*
 * Shows a screen description as a form of text and images with forward commands. load adds Back or
 * Exit according to the main field, plus one command per d entry. Each such entry's target screen
 * is fragment 0 and its label is fragment 1 or the default forward name. load then builds the form
 * from the z lines. commandAction passes each command to run on a new thread, which goes back,
 * exits, or opens the chosen d target through ProjectInfo.nextScreen; wTrakcie drops commands
 * while one is being handled.
 */
package com.lorrivan.simple;

import com.lorrivan.cursable.PlikiTekstowe;
import com.lorrivan.cursable.ProjectInfo;
import com.lorrivan.cursable.ScreenInfo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

public class Screen
        extends Form
        implements CommandListener, Runnable, ScreenInfo
{
    
    Command komendaWstecz = null;
    Command komendaDalej = null;
    Command komendaWyjscia = null;

    String label = null;
    
    ScreenInfo previousScreen = null;
    
    Display display = null;
    
    String tytul = null;
    
    Command c = null;
    
    /**
     * Parallel arrays: komendy[i] is the command built from dalej[i], so run finds a command's
     * target by its index.
     */
    String[] dalej = null;
    Command[] komendy = null;
    
    boolean wTrakcie = false;
    
    ProjectInfo pi = null;
    
    public boolean search(String value)
    {
        return false;
    }
    
    public void back()
    {
        display.setCurrent(this);
    }
    
    public void load(Display display, String[] value, ProjectInfo projectInfo, ScreenInfo previousScreen)
    {

        pi = projectInfo;
        this.display = display;
        this.previousScreen = previousScreen;

        tytul = PlikiTekstowe.zwrocTytul(value);

        komendaWstecz = new Command(pi.getBack(), Command.BACK, 1);
        komendaDalej = new Command(pi.getForward(), Command.OK, 0);
        komendaWyjscia = new Command(pi.getExit(), Command.EXIT, 0);

        setTitle(tytul);

        String main = PlikiTekstowe.zwrocPole(value, "main");
        if (main == null)
            main = "";
        if (main.compareTo("BACK") == 0)
            addCommand(komendaWstecz);
        if (main.compareTo("EXIT") == 0)
            addCommand(komendaWyjscia);

        dalej = PlikiTekstowe.zwrocZawartosc(value, 'd');
        komendy = new Command[dalej.length];
        
        for (int i=0; i < dalej.length; i++)
        {
            String nap = PlikiTekstowe.zwrocFragment(dalej[i], 1);
            if (nap == null)
                nap = pi.getForward();
            Command cm = new Command(nap, Command.OK, 0);
            komendy[i] = cm;
            addCommand(cm);
        }
        setCommandListener(this);

        load(value);
        
        display.setCurrent(this);
    }
    
    
    public Screen()
    {
        super(null);
    }

    /**
     * prevScreen must also implement ScreenInfo, or the cast throws.
     */
    public Screen(String[] value, Display display, ProjectInfo projectInfo, Displayable prevScreen)
    {
        this();
        load(display, value, projectInfo, (ScreenInfo)prevScreen);
    }
    
    public void commandAction(Command c, Displayable d)
    {
        if (!wTrakcie)
        {
            wTrakcie = true;
            label = c.getLabel();
            this.c = c;
            (new Thread(this)).start();
        }
        System.gc();
    }
    
    public void run()
    {
        wTrakcie = true;
        // Each branch clears wTrakcie before returning, so later commands are accepted again.
        if (label == pi.getBack())
        {
            if (previousScreen != null)
                previousScreen.back();
            else
                pi.closeApplication();
            
            wTrakcie = false;
            return;
        }
        if (c == komendaWyjscia)
        {
            pi.closeApplication();

            wTrakcie = false;
            return;
        }

        int index = -1;
        int i = 0;
        // The search compares command objects, so commands with equal labels still map to their
        // own d entries.
        do
        {
            if (komendy[i] == c)
                index = i;
            i++;
        }        
        while (i < komendy.length);

        if (index != -1)
        {
            String cel = PlikiTekstowe.zwrocFragment(dalej[index], 0);
            pi.nextScreen(cel, this);
        }
        wTrakcie = false;
    }
    
    /**
     * Builds the form from z lines. Consecutive non-empty lines are joined with no separator into
     * one text item, and a blank line ends that item with a newline. A line starting with /
     * flushes pending text and adds an image through wgrajObrazek. Example: one, two, blank,
     * /a.png, three gives the text onetwo followed by a newline, then the image, then three.
     */
    void load(String[] value)
    {
        String[] zaw = PlikiTekstowe.zwrocZawartosc(value, 'z');
        if (zaw.length == 0)
            return;
        String tekst = "";

        int i = 0;
        do
        {
            String s = zaw[i];
            
            if (s.length() == 0)
            {
                tekst += '\n';
                StringItem si = new StringItem(null, tekst);
                this.append(si);
                tekst = "";
            } 
            else if (s.charAt(0) == '/')
                   {
                        if (tekst.length() > 0)
                        {
                            StringItem si = new StringItem(null, tekst);
                            this.append(si);
                            tekst = "";
                        }
                        wgrajObrazek(s);
                   }
            else
                tekst += s;
            i++;
        }
        while (i < zaw.length);

        // Text left after the last line is added here so it is not lost.
        if (tekst.length() > 0)
        {
            StringItem si = new StringItem(null, tekst);
            this.append(si);
            tekst = "";
        }                    
    }
    
    /**
     * With no fragment 1, the whole line is the image path. Otherwise fragment 0 is the path,
     * fragment 1 the alignment ("left", "right" or "center"; anything else gives LAYOUT_DEFAULT), and
     * fragment 2 the caption. If an image fails to load, nothing is added.
     */
    void wgrajObrazek(String lineaZ)
    {
        if (PlikiTekstowe.zwrocFragment(lineaZ, 1) == null)
        {
            try
            {
                // Form.append(Image) adds the image with no caption and default layout.
                append(Image.createImage(lineaZ));
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            try
            {
                //wyrownanie obrazka
                int align = ImageItem.LAYOUT_DEFAULT;
                if (PlikiTekstowe.zwrocFragment(lineaZ,1).compareTo("left") == 0)
                    align = ImageItem.LAYOUT_LEFT;
                if (PlikiTekstowe.zwrocFragment(lineaZ,1).compareTo("right") == 0)
                    align = ImageItem.LAYOUT_RIGHT;
                if (PlikiTekstowe.zwrocFragment(lineaZ,1).compareTo("center") == 0)
                    align = ImageItem.LAYOUT_CENTER;
                //dodaje obrazek z podpisem
                append(new ImageItem(PlikiTekstowe.zwrocFragment(lineaZ,2), Image.createImage(PlikiTekstowe.zwrocFragment(lineaZ,0)), align, null));
            }
            catch (Exception e)
            {
            }
        }
    }    
}
