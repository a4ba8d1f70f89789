/*
 * Shows one image from a VAR script on a full-screen canvas, over a fill colour and an optional
 * background image, with scroll bars when the image is larger than the screen. load reads the
 * fields g, b, tb, k and main and every d= line, builds the commands and works out how many scroll
 * steps each axis has. keyPressed moves zakresX and zakresY within 0..maxX and 0..maxY, and paint
 * turns those step indexes into pixel offsets. commandAction sends back and exit to the controller
 * and sends each d= command to nextScreen, so it relies on pi, komendy and dalej, which load sets.
 */
package com.lorrivan.simple;

import com.lorrivan.cursable.PlikiTekstowe;
import com.lorrivan.cursable.ProjectInfo;
import com.lorrivan.cursable.ScreenInfo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Klasa typu Canvas wyświetlająca grafikę. 
 * Grafika jest wyświetlana jako pełny ekran. Jeśli jej wysokość lub szerokość jest większa niż
 * ekran, wyświetlane są suwaki.
 */

public class Graphic extends Canvas implements CommandListener, ScreenInfo {

    /** Komenda, która pozwala powrócić do poprzedniego ekranu */
    Command komendaWstecz=null;

    /**
     * Exit command; added only when the field main is EXIT.
     */
    Command komendaWyjscia=null;
        
    /** Wyświetlany obraz */
    Image grafika=null;
    
    /** Tło */
    Image tlo=null;
    
    /**
     * Określa, czy należy kafelkować tło, czy narysować je raz
     */
    boolean tiled=false;
    
    /** Określa maksymalne przesunięcie w osi X */
    int maxX=0;
    
    /** Określa maksymalne przesunięcie w osi Y */
    int maxY=0;
    
    /** Określa faktyczne przesunięcie w osi X. */
    int zakresX=0;
    
    /** Określa faktyczne przesunięcie w osi Y. */
    int zakresY=0;
    
    /**
     * Pixels moved per horizontal step; set only when maxX is nonzero.
     */
    int poziomo;
    /**
     * Pixels moved per vertical step; set only when maxY is nonzero.
     */
    int pionowo;
    
    /** Określa lewy górny róg obrazka w osi X. */
    int x=0;
    
    /** Określa lewy górny róg obrazka w osi Y. */
    int y=0;
       
    /**
     * gruboscPaskaX is the height of the bottom bar and is subtracted from the height;
     * gruboscPaskaY is the width of the right bar and is subtracted from the width.
     */
    int gruboscPaskaX;
    int gruboscPaskaY;       
    
    /**
     * Fill colour, white unless the field k gives "r|g|b".
     */
    int kolor_r=255;
    int kolor_g=255;
    int kolor_b=255;
    
    /** Wskaźniki na następny plik VAR */
    String[] dalej=null;
    
    /** Komendy */
    Command[] komendy=null;
    
    /** Temporary */
    String temp=null;
    
    /** Czy akcja jest w trakcie */
    boolean wTrakcie=false;
    
    /**
     * Target of the back command; when it is null, back closes the application.
     */
    ScreenInfo previousScreen = null;
    
    /** Obiekt Display */
    Display display = null;
    
    /** Pola skryptu */
    String[] pola;
    
    /** Kontroler, który wywołuje ekran */
    ProjectInfo pi = null;
    
    /**
     * Konstruktor.
     */
    public Graphic() {
        
    }
    
    /**
     * The canvas holds no text to search, so every search fails.
     */
    public boolean search(String slowo) {
        return false;
    }
    
    /**
     * Called when the next screen goes back; it shows this canvas again with its scroll position
     * kept.
     */
    public void back() {
        this.display.setCurrent(this);
    }
    
    public void load(Display display, String[] pola, ProjectInfo pi, ScreenInfo back) {
        this.pi = pi;
        this.display=display;
        this.previousScreen = back;
        this.pola = pola;
        komendaWstecz = new Command(pi.getBack(), Command.BACK, 1);
        komendaWyjscia = new Command(pi.getExit(), Command.EXIT, 0);
        // wgrajObrazek yields null when the field is missing or the image fails to load, so g and
        // b are optional.
        temp = PlikiTekstowe.zwrocPole(pola, "g");
        grafika = wgrajObrazek(temp);
        temp = PlikiTekstowe.zwrocPole(pola, "b");
        tlo = wgrajObrazek(temp);  
        temp = PlikiTekstowe.zwrocPole(pola, "tb");
        if (temp != null && temp.compareTo("true") == 0) tiled = true;
        wgrajKolory();
        
        // main adds at most one of the two commands; any other value adds neither.
        String main = PlikiTekstowe.zwrocPole(pola, "main");
        if (main != null && main.compareTo("BACK") == 0) 
            addCommand(komendaWstecz);
        if (main != null && main.compareTo("EXIT") == 0) 
            addCommand(komendaWyjscia);
        
        // Each d= line reads "target|label". For "ekran2|Dalej", fragment 0 is "ekran2" and
        // fragment 1 is "Dalej". A missing label falls back to the controller's forward label.
        dalej = PlikiTekstowe.zwrocZawartosc(pola, 'd');
        komendy = new Command[dalej.length];
        for (int i=0; i<dalej.length; i++) { 
            String tmp = PlikiTekstowe.zwrocFragment(dalej[i], 1);
            if (tmp == null) {
                tmp = pi.getForward();
            }
            Command c = new Command(tmp, Command.OK, 0);
            komendy[i] = c;
            this.addCommand(c);
        }
        
        this.setCommandListener(this);
        display.setCurrent(this);
        // Bars start 2 pixels thick so the overflow tests leave room for them.
        gruboscPaskaX = 2;
        gruboscPaskaY = 2;
        if (grafika != null) {
            // One step per 20 pixels of overflow, at least 1. For an image 304 wide on a 176-wide
            // screen, maxX = 128/20 = 6 and poziomo = (304-174)/6 = 21.
            if (grafika.getWidth() > this.getWidth()-gruboscPaskaY) {
                maxX = (grafika.getWidth()- this.getWidth())/20;
                if (maxX == 0) maxX = 1;
            } else {     
                maxX = 0;
            }     
            if (maxX != 0) {
                poziomo = (grafika.getWidth()-(this.getWidth()-gruboscPaskaY))/maxX;
            }
            if (grafika.getHeight() > this.getHeight()-gruboscPaskaX) {
                maxY = (grafika.getHeight()-this.getHeight())/20;
                if (maxY == 0) maxY = 1;
            } else {
                maxY = 0;
            } 
            if (maxY != 0) {
                pionowo = (grafika.getHeight()-(this.getHeight()-gruboscPaskaX))/maxY;
            }
        }
        // A bar that is not needed gets zero thickness, so centring and the last-step offset use
        // the full dimension.
        if (maxY == 0) gruboscPaskaY = 0;        
        if (maxX == 0) gruboscPaskaX = 0;        
        zakresX = 0;
        zakresY = 0;
        repaint();
    }
    
    public void commandAction(Command c, Displayable d) {
        String komenda = c.getLabel();
        // The label is compared by reference (==) against the controller's label strings.
        if (komenda == pi.getBack()) {
            if (previousScreen != null) previousScreen.back();
            else {
                pi.closeApplication();
            }
            wTrakcie = false;
            return;
        } 
        if (komenda == pi.getExit()) {
            pi.closeApplication();
            wTrakcie = false;
            return;
        }
        // Finds which d= command was pressed; a command with no match leaves ktora at -1 and opens
        // nothing.
        int ktora=-1;
        int i = 0;
        do {
            if (komendy[i] == c) {
                ktora = i;
            }
            i++;
        } while (i < komendy.length);                        
        if (ktora != -1) {
            // Fragment 0 of the matching d= line names the next VAR file; this is passed along so
            // the next screen can come back here.
            String tmp = PlikiTekstowe.zwrocFragment(dalej[ktora], 0);
            pi.nextScreen(tmp, this);
        }    
        System.gc();          
    }
    
    /**
     * A parse failure stops at the failing component: components parsed before it keep their new
     * values, and it and the later ones keep their defaults.
     */
    private void wgrajKolory() {
        try {
            String kolory = PlikiTekstowe.zwrocPole(pola, "k");
            if (kolory != null) {
                kolor_r = Integer.parseInt(PlikiTekstowe.zwrocFragment(kolory,0));
                kolor_g = Integer.parseInt(PlikiTekstowe.zwrocFragment(kolory,1));
                kolor_b = Integer.parseInt(PlikiTekstowe.zwrocFragment(kolory,2));
            }
        } catch (Exception e) {
            // Niepoprawny format koloru - pozostaje kolor domyślny
        }
    }

    private Image wgrajObrazek(String obrazek) {
        try {
            return Image.createImage(obrazek);
        } catch (Exception e) {
            return null;
        }    
    }

    public void paint(Graphics g) {
        g.setColor(kolor_r,kolor_g,kolor_b);
        g.fillRect(0,0,this.getWidth(),this.getHeight());
        if (grafika == null) {
            return;
        }
        // On an axis with no steps the image is centred. Otherwise it is anchored TOP/LEFT at
        // -step*pixels. The last step snaps to the exact edge because integer division loses
        // pixels: with the 304-wide example, step 6 gives -126, which is replaced by -130.
        int wyrownaniePionowe=0, wyrownanieHoryzontalne=0, anchort=0;
        // Obliczanie wysokosci
        if (maxY == 0) {
            wyrownaniePionowe = Graphics.VCENTER;
            y = (this.getHeight()-gruboscPaskaX)/2;
        } else {
            wyrownaniePionowe = Graphics.TOP;
            y = -zakresY*pionowo;
            if (zakresY == maxY) {
                y = -(grafika.getHeight()-(this.getHeight()-gruboscPaskaX));
            }
        }
        // Obliczanie szerokosci
        if (maxX == 0) {
            wyrownanieHoryzontalne = Graphics.HCENTER;
            x = (this.getWidth()-gruboscPaskaY)/2;
        } else {
            wyrownanieHoryzontalne = Graphics.LEFT;
            x = -zakresX*poziomo;
            if (zakresX == maxX) {
                x = -(grafika.getWidth()-(this.getWidth()-gruboscPaskaY));
            }
        }  
            
        anchort = wyrownaniePionowe | wyrownanieHoryzontalne;
        // Jesli istnieje tlo, wyswietla je
        if (tlo != null) {
            // An untiled background uses the same anchor and offset as the image, so it scrolls
            // with it. A tiled one is laid from the origin in width/tileWidth+1 columns and
            // height/tileHeight+1 rows, enough to cover the screen.
            if (!tiled) g.drawImage(tlo, x, y, anchort);
            else {
                int ileRazy = getWidth()/tlo.getWidth() + 1;
                int ileRazyW = getHeight()/tlo.getHeight() + 1;
                for (int k=0; k<ileRazy; k++) {
                    for (int j=0; j<ileRazyW; j++) {
                        g.drawImage(tlo, k*tlo.getWidth(), j*tlo.getHeight(), Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
        }
        // Wyswietla grafike
        g.drawImage(grafika, x, y, anchort);
        if (maxX > 0)
            rysujPoziomyPasekPrzewijania(g);
        if (maxY > 0)
            rysujPionowyPasekPrzewijania(g);
    }
    
    /**
     * A held key keeps scrolling by one step per repeat.
     */
    public void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }
    
    /**
     * Each arrow key moves one step, clamped to 0..max on its axis.
     */
    public void keyPressed(int keyCode) {
        if (getGameAction(keyCode) == RIGHT) { 
            if (zakresX < maxX) zakresX = zakresX+1;
        } 
        if (getGameAction(keyCode) == LEFT) {
            if (zakresX > 0) zakresX = zakresX-1;
        } 
        if (getGameAction(keyCode) == UP) {
            if (zakresY > 0) zakresY = zakresY-1;
        } 
        if (getGameAction(keyCode) == DOWN) { 
            if (zakresY < maxY) zakresY = zakresY + 1;
        }
        repaint();
    }
    
    /**
     * Draws the track along the bottom and a thumb getWidth()/(maxX+1) wide at position zakresX.
     */
    private void rysujPoziomyPasekPrzewijania(Graphics g) {
        g.setColor(100,200,100);
        g.drawRect(0,this.getHeight()-gruboscPaskaX,getWidth(),gruboscPaskaX-1);
        
        g.setColor(200,100,200);
        int szer = getWidth()/(maxX+1);
        g.drawRect(zakresX*szer,this.getHeight()-gruboscPaskaX,szer,gruboscPaskaX-1);
    }
    
    /**
     * Draws the track along the right edge and a thumb getHeight()/(maxY+1) tall at position
     * zakresY.
     */
    private void rysujPionowyPasekPrzewijania(Graphics g) {
        g.setColor(100,200,100);
        g.drawRect(this.getWidth()-gruboscPaskaY,0,gruboscPaskaY-1,getHeight());
        
        g.setColor(200,100,200);
        int szer = getHeight()/(maxY+1);
        g.drawRect(this.getWidth()-gruboscPaskaY,zakresY*szer,gruboscPaskaY-1,szer);
    }
}
