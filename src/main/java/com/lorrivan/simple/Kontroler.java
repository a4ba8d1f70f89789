/*
 * Drives a MIDlet built from text resources: start reads the encoding file /k and the settings
 * screen /m0, then opens the first screen. nextScreen turns each screen description into a
 * ScreenInfo object by reflection. Descriptions come from getFile, which reads a resource line by
 * line through the shared reader isr, expands escapes and variable references, and can pick one
 * tagged section out of a combined /s file. A name-to-value store kept in two parallel vectors
 * backs those references. The saveData and readData pairs keep single int or long values in RMS
 * record stores.
 */
package com.lorrivan.simple;

import com.lorrivan.cursable.PlikiTekstowe;
import com.lorrivan.cursable.ProjectInfo;
import com.lorrivan.cursable.ScreenInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class Kontroler implements ProjectInfo
{    
    /**
     * Character encoding used by otworzPlik for every resource. start replaces it with the first
     * line of /k before any other file is read, so the screen files are decoded with that
     * encoding.
     */
    public static String kodowanie = "ISO-8859-1";
    /**
     * How many screen numbers share one /s section file: screen n is looked up in /s followed by n
     * / fragmentacja. start sets it from the frag field of /m0, so while /m0 itself loads it still
     * holds its current value.
     */
    public static int fragmentacja = 1;
    
    /**
     * Command labels handed to screens through getBack, getExit and getForward; start overwrites
     * them with the wstecz, wyjscie and dalej fields of /m0.
     */
    public String nazwaWstecz = "Wstecz";
    public String nazwaExit = "Wyjscie";
    public String nazwaDalej = "Dalej";
    public String nazwaMidletu = "";
    
    Cursa app = null;
    /**
     * When true, nextScreen prints total and free heap after each screen change; start sets it
     * from the test field of /m0.
     */
    static boolean test = false;
    static Display display = null;
    static Runtime rt = Runtime.getRuntime();
    /**
     * Static buffer filled by println and returned by getOut. It is shared by all Kontroler
     * instances and is not cleared here.
     */
    static StringBuffer sbout = new StringBuffer();
    
    /**
     * Parallel vectors: the name at index i in zmienne belongs to the value at index i in
     * valueZmienne, so every insert or removal must touch both. A name may appear several times
     * when setArrayVariable stores a list.
     */
    Vector zmienne = new Vector();
    Vector valueZmienne = new Vector();
    
    public String getBack()
    {
        return nazwaWstecz;
    }
    
    public String getForward()
    {
        return nazwaDalej;
    }
    
    public String getExit()
    {
        return nazwaExit;
    }
    
    public String getMIDletName()
    {
        return nazwaMidletu;
    }
    
    public MIDlet getMIDlet()
    {
        return app;
    }
    
    public void setCursa(Cursa value)
    {
        app = value;
    }

    //metoda testujaca
    public static void testuj()
    {
    }
    
    public void start()
    {
        // display must be set before nextScreen, because each screen's load receives it and shows
        // itself on it.
        display = Display.getDisplay(app);
        ScreenInfo screen = null;
        testuj();
        // /k is read first and always unfragmented (see wgrajPlik), so its first line can set the
        // encoding used for /m0 and all later files.
        String[] plik = getFile("/k");
        if (plik != null)
            if (plik.length > 0)
                kodowanie = plik[0];
        plik = getFile("/m0");
        
        // frag must be present and numeric in /m0; otherwise parseInt throws and start ends before
        // any screen is shown.
        fragmentacja = Integer.parseInt(PlikiTekstowe.zwrocPole(plik, "frag"));
        nazwaWstecz = PlikiTekstowe.zwrocPole(plik, "wstecz");
        nazwaExit = PlikiTekstowe.zwrocPole(plik, "wyjscie");
        nazwaDalej = PlikiTekstowe.zwrocPole(plik, "dalej");
        
        if (PlikiTekstowe.zwrocBoolean(plik, "test"))
            test = true;
        else
            test = false;
        nazwaMidletu = PlikiTekstowe.zwrocPole(plik, "nazwa");
        
        // Fragment 0 of the d field is the screen name passed to nextScreen, which loads /m
        // followed by that name.
        String startScr = PlikiTekstowe.zwrocPole(plik, "d");
        String start = null;
        if (startScr != null)
           start = PlikiTekstowe.zwrocFragment(startScr, 0);
        // screen is still null here, so the first screen has no previous screen and its Back
        // command closes the application.
        nextScreen(start, screen);
    }

    public void closeApplication()
    {
        display.setCurrent(null);
        app.closeApplication();
    }
    
    /**
     * Loads /m followed by name, reads its class= line, creates that class through its public
     * no-argument constructor and lets load fill it from the same lines and show it; the class
     * must implement ScreenInfo. Any failure in creation or load is printed and yields null. A
     * file without class= also yields null, with a message only when the file is missing or empty.
     */
    public ScreenInfo nextScreen(String name, ScreenInfo previousScreen)
    {
        ScreenInfo nowy = null;
        String[] plik = getFile("/m" + name);
        String klasa = zwrocKlase(plik);
        if (klasa != null)
            try
            {
                nowy = (ScreenInfo)Class.forName(klasa).newInstance();
                nowy.load(display, plik, this, previousScreen);
            }
            catch (Exception e)
            {
                nowy = null;
                System.out.println("Kontroler1: " + e.toString() + " " + e.getMessage());
            }
        else
        if ( (plik == null) || (plik.length == 0) )
            System.out.println("There is no such screen");
        
        if (test)
        {
            System.out.print(rt.totalMemory());
            System.out.print(" ");
            System.out.println(rt.freeMemory());
        }
        
        return nowy;
    }
    
    /**
     * Returns the text after the first line that starts with "class=". Example:
     * "class=com.lorrivan.simple.List" gives "com.lorrivan.simple.List". Returns null for a
     * null or empty array, or when no line matches.
     */
    public static String zwrocKlase(String[] tablica)
    {
        String nazwa = null;

        if ( (tablica == null) || (tablica.length == 0) )
            return nazwa;

        int i = 0;
        do
        {
            // Lines shorter than six characters cannot hold the prefix and are skipped, so
            // substring(0, 6) cannot throw.
            if (tablica[i].length() >= 6)
                if (tablica[i].substring(0, 6).compareTo("class=") == 0)
                    nazwa = tablica[i].substring(6, tablica[i].length());
            i++;
        }
        while ( (i<tablica.length) && (nazwa == null) );
        return nazwa;
    }
    
    public static String getOut()
    {
        return sbout.toString();
    }
    
    public void println(int value)
    {
        println(Integer.toString(value));
    }
    
    /**
     * Appends to the shared static buffer rather than the console; each call adds one line ending
     * in a newline.
     */
    public void println(String value)
    {
        sbout.append(value);
        sbout.append("\n");
    }
    
    /**
     * With a null or empty argument, returns every stored pair as {name, value} in storage order.
     * Otherwise the argument is a comma-separated list of names, each trimmed, and the result
     * holds every stored pair whose name matches, grouped in the order the names were requested.
     * Example: after setArrayVariable("a", [x, y]) and setVariable("b", "z"), the argument "b, a"
     * gives {b,z}, {a,x}, {a,y}. Unknown names add nothing, and a name listed twice appears twice.
     */
    public String[][] getVariables(String variables)
    {
        if ( (variables == null) || (variables.length() == 0) )
        {   
            String[][] zwrot = new String[zmienne.size()][2];
            for (int i=0; i<zmienne.size(); i++)
            {
                String[] tab= new String[] {(String)zmienne.elementAt(i), (String)valueZmienne.elementAt(i) };
                zwrot[i] = tab;
            }
            return zwrot;
        }
        Vector names = new Vector();
        String name = null;
        int i = 0;
        // The loop ends when zwrocFragment gives null for index i.
        do
        {
            name = PlikiTekstowe.zwrocFragment(variables, i ,',');
            i++;
            if (name != null)
                names.addElement(name.trim());
        }
        while (name != null);
        
        Vector zwrot = new Vector();
        for (int j=0; j<names.size(); j++)
        {
            String szukana= (String)names.elementAt(j);
            for (int k=0; k<zmienne.size(); k++)
                if ( ((String)zmienne.elementAt(k)).compareTo(szukana) == 0)
                {
                    String[] tab= new String[] {(String)zmienne.elementAt(k), (String)valueZmienne.elementAt(k) };
                    zwrot.addElement(tab);
                }
        }
        
        String[][] zwrot2 = new String[zwrot.size()][2];
        for (int j=0; j<zwrot.size(); j++)
            zwrot2[j] = (String[])zwrot.elementAt(j);        
        
        return zwrot2;
    }
    
    /**
     * Returns the value of the first entry with this name, so for a list stored by
     * setArrayVariable it gives the first element. Null or empty names, unknown names and stored
     * null values all give an empty string, never null.
     */
    public String getVariable(String name)
    {
        if (name == null)
            return "";
        if (name.length() == 0)
            return "";
        
        int co = zmienne.indexOf(name);
        String wartosc = "";
        if (co == -1)
        {
            wartosc = "";
        }
        else
        {
            wartosc = (String)valueZmienne.elementAt(co);
        }

        
        if (wartosc == null)
        {
            System.out.println("zmienna null");
            wartosc = "";
        }
        
        return wartosc;
    }
    
    /**
     * Appends a new pair, or replaces the value of the first entry with this name; for a name
     * holding a list, only its first element changes. Null or empty names are ignored, and a null
     * value is stored as is.
     */
    public void setVariable(String name, String value)
    {
        if (name == null)
            return;

        if (name.length() == 0)
            return;

        int co = zmienne.indexOf(name);
        if (co == -1)
        {
            zmienne.addElement(name);
            valueZmienne.addElement(value);
        }
        else
            valueZmienne.setElementAt(value, co);
    }
    
    /**
     * Removes every entry with this name, then appends one entry per element of value under that
     * same name, so the list reads back through getVariables. getVariable and getVariables cast
     * the values to String, so the elements should be Strings.
     */
    public void setArrayVariable(String name, Vector value)
    {
        if (name == null)
            return;
        if (name.length() == 0)
            return;

        // indexOf restarts from the front after each removal, so the loop runs once per old entry
        // plus a final miss.
        int indeks = -1;
        do
        {
            indeks = zmienne.indexOf(name);

            if (indeks != -1)
            {
                zmienne.removeElementAt(indeks);
                valueZmienne.removeElementAt(indeks);
            }            
        }while (indeks != -1);

        for (int i=0; i<value.size(); i++)
        {
            zmienne.addElement(name);
            valueZmienne.addElement(value.elementAt(i)); 
        }
    }
    
    /**
     * Keeps one int under the record store named tytul. The value is written as four big-endian
     * bytes and the store is created if needed. All existing records are then deleted and a single
     * new one is added. Any failure is printed and otherwise ignored.
     */
    public void saveData(String tytul, int wartosc)
    {
        // Record store names are limited to 32 characters, so leading characters are dropped: a
        // 40-character title keeps its last 32.
        while (tytul.length() > 32)
            tytul = tytul.substring(1);        
        
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(wartosc);
            dos.flush();
            byte[] data = baos.toByteArray();
            RecordStore rs;
            rs = RecordStore.openRecordStore(tytul, true);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement())
                rs.deleteRecord(re.nextRecordId());
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        }
        catch (Exception exc)
        {
            System.out.println("Kontroler - exc - saveData");
        }
    }
    
    /**
     * Reads the int from the first enumerated record of store tytul. A missing store is created
     * holding domyslnaWartosc, and that default is returned. Any other failure, such as an empty
     * store, also returns the default.
     */
    public int readData(String tytul, int domyslnaWartosc)
    {
        int wartosc = domyslnaWartosc;
        
        while (tytul.length() > 32)
            tytul = tytul.substring(1);
      
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(tytul, false);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            int idRekordu = re.nextRecordId();
            byte[] data = rs.getRecord(idRekordu);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            wartosc = dis.readInt();
            rs.closeRecordStore();
        }
        catch (RecordStoreNotFoundException exc)
        {
            saveData(tytul, domyslnaWartosc);
        }
        catch (Exception exc)
        {
            System.out.println("Kontroler - exc - readData");
            // An empty store throws above before it is closed, so it is closed here.
            if (rs != null)
                try
                {
                    rs.closeRecordStore();
                }
                catch (Exception excZamkniecie)
                {
                }
        }
        
        return wartosc;
    }
    
    /**
     * Same as the int overload, but stores the eight bytes from writeLong.
     */
    public void saveData(String tytul, long wartosc)
    {
        while (tytul.length() > 32)
            tytul = tytul.substring(1);
      
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeLong(wartosc);
            dos.flush();
            byte[] data = baos.toByteArray();
            RecordStore rs;
            rs = RecordStore.openRecordStore(tytul, true);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement())
                rs.deleteRecord(re.nextRecordId());
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        }
        catch (Exception exc)
        {
            System.out.println("Kontroler - exc - saveData");
        }
    }
    
    /**
     * Works like the int overload but reads eight bytes. A store written by saveData(String, int)
     * holds only four, so readLong throws EOFException and the default is returned.
     */
    public long readData(String tytul, long domyslnaWartosc)
    {
        long wartosc = domyslnaWartosc;
        
        while (tytul.length() > 32)
            tytul = tytul.substring(1);
      
        try
        {
            RecordStore rs;
            rs = RecordStore.openRecordStore(tytul, false);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            int idRekordu = re.nextRecordId();
            byte[] data = rs.getRecord(idRekordu);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            wartosc = dis.readLong();
            rs.closeRecordStore();
        }
        catch (RecordStoreNotFoundException exc)
        {
            saveData(tytul, domyslnaWartosc);
        }
        catch (Exception exc)
        {
            System.out.println("Kontroler - exc - readData");
        }
        
        return wartosc;
    }
    
    
    ///////////////
    ///PLIKI
    ///////////////
    public String[] getFile(String path)
    {
        return wgrajPlik(path);
    }
    
    /**
     * Reader shared by otworzPlik, wgrajLinie and zamknijPlik, so only one file can be read at a
     * time: open, read lines until null, then close.
     */
    private InputStreamReader isr = null;
    
    
    private void zamknijPlik()
    {
        try
        {
            if (isr != null)
                isr.close();
        }
        catch (IOException ioe)
        {
            System.out.println("ioe");
            System.out.println("problem przy zamykaniu pliku");
            System.out.println(ioe.getMessage());
        }
    }
    
    /**
     * Opens a class-path resource with the current kodowanie. Returns false when
     * getResourceAsStream gives no stream or the reader cannot be created.
     */
    private boolean otworzPlik(String path)
    {
        InputStream in = null;
        try
        {
            in = getClass().getResourceAsStream(path);
            isr = new InputStreamReader(in, kodowanie);
        }
        catch (Exception exc)
        {
            in = null;
            isr = null;
        }
        
        if (in == null)
            return false;
        else
            return true;
    }
    
    /**
     * Reads one line up to a newline character, which is not kept. Returns null only at end of
     * input with nothing read, so a blank line in the middle comes back as an empty string, which
     * callers treat as a separator. A backslash-n becomes a newline inside the line, a double
     * backslash becomes one backslash, and backslash-v inserts a variable's value. Any other
     * character after a backslash is dropped together with it.
     */
    private String wgrajLinie()
    {
        StringBuffer linia = new StringBuffer();
        int znak = 0;
        
        if (isr == null)
            return null;

        try
        {

            do
            {
                znak = isr.read();

                switch (znak)
                {
                    case -1:
                    {
                        break;
                    }

                    case 10:
                        break;

                    case 92: //backslash
                    {
                        // The character after the backslash becomes znak, so a backslash before a
                        // newline still ends the line through the loop condition.
                        znak = isr.read();
                        if ( ( (char)znak == '\n') && (znak == -1) )
                        {
                        }
                        else
                        {
                            if ((char) znak == 'n')
                                linia.append('\n');
                            if ((char) znak == '\\')
                                linia.append('\\');
                            if ((char) znak == 'v')
                            {
                                try
                                {
                                    // After v, four characters are skipped and the name runs from
                                    // the fifth up to a double quote: for \var="score" the skipped
                                    // ones are ar=" and the value of score is inserted.
                                    znak = isr.read();
                                    znak = isr.read();
                                    znak = isr.read();
                                    znak = isr.read();
                                    znak = isr.read();
                                    StringBuffer nazwa = new StringBuffer();
                                    while (((char) znak != '"') && (znak != -1))
                                    {
                                        nazwa.append((char) znak);
                                        znak = isr.read();
                                    }
                                    String val = getVariable(nazwa.toString());
                                    linia.append(val);
                                    
                                }
                                catch (Exception excVar)
                                {
                                    System.out.println("PlikiTekstowe - wgrajLinie - exc");
                                    System.out.println(excVar.toString());
                                }
                            }
                        }
                        break;
                    }
                    default:
                    {
                        linia.append((char) znak);
                        break;
                    }
                }
            }
            while  ( (znak != -1) && ( (char) znak != '\n'));


            if ((znak == -1) && (linia.length() == 0) )
            {
                return null;
            }
            else
            {
                return linia.toString();
            }
        }
        catch (IOException ioe)
        {
            System.out.println("Problem przy wgrywaniu lini");
            System.out.println(ioe.toString());
            System.out.println(ioe.getMessage());
            return null;
        }        
        catch (Exception exc)
        {
            System.out.println("Problem przy wgrywaniu lini");
            System.out.println(exc.getMessage());            
            return null;
        }
    }
    
    /**
     * Reads a whole resource into an array, one element per line from wgrajLinie. Returns null if
     * the resource cannot be opened and an empty array for an empty file.
     */
    private String[] wgrajPlikBezFragmentacji(String path)
    {
        Vector zawartosc = new Vector();
        String linia = null;
        
        if (otworzPlik(path))
        {
            do
            {
                linia = wgrajLinie();
                if (linia != null)
                    zawartosc.addElement(linia);
            }
            while (linia != null);
            
            zamknijPlik();
            
            String[] s = new String[zawartosc.size()];
            for (int i=0; i<zawartosc.size(); i++)
            {
                s[i] = (String)zawartosc.elementAt(i);
            }
            return s;
        }
        else
            return null;
    }
    
    /**
     * Finds a screen inside a combined section file. For path /m12 with fragmentacja 5, the number
     * 12 gives /s2 (12 / 5) and the tag [12]. Lines are skipped until one contains the tag; that
     * line and those after it are returned, up to a blank line, a line starting with [ or the end.
     * The path must be a two-character prefix followed by a number, or parseInt throws. A missing
     * tag gives an empty array, and a missing /s file gives null.
     */
    private String[] wgrajPlikZFragmentacja(String path)
    {
        Vector zawartosc = new Vector();
        String linia = null;
        
        int numer = Integer.parseInt(path.substring(2, path.length()));
        numer = numer / fragmentacja;        
        String sciezkaFragmentu = "/s" + Integer.toString(numer);
        String nazwaTekstu = "[" + path.substring(2, path.length()) + "]";  
        boolean znalazlem = false;
        
        if (otworzPlik(sciezkaFragmentu))
        {
            do
            {
                linia = wgrajLinie();
                if (linia != null)
                    if (linia.indexOf(nazwaTekstu) > -1) //jest w lini
                    {
                        zawartosc.addElement(linia);
                        do
                        {
                            linia = wgrajLinie();
                            if (linia != null)
                                if ( (linia.length() > 0) && (linia.charAt(0) != '[') )
                                    zawartosc.addElement(linia);
                            if ( (linia == null) || (linia.length() == 0) || (linia.charAt(0) == '['))
                                znalazlem = true;
                        }
                        while ( (linia != null) && (!znalazlem));
                    }
            }
            while ( (linia != null) && (!znalazlem));
            
            zamknijPlik();
            
            String[] s = new String[zawartosc.size()];
            for (int i=0; i<zawartosc.size(); i++)
            {
                s[i] = (String)zawartosc.elementAt(i);
            }
            return s;
        }
        else
            return null;
    }
        
    /**
     * /k is always read whole. With fragmentacja above 1, every other path is read only from
     * section files. Otherwise the whole file is tried first, and the section file, with each
     * number in its own section, is the fallback.
     */
    private String[] wgrajPlik(String path)
    {
        if (path.compareTo("/k") == 0)
            return wgrajPlikBezFragmentacji(path);
        else
        {
            if (fragmentacja > 1)
                return wgrajPlikZFragmentacja(path);
            else
            {
                String[] s = wgrajPlikBezFragmentacji(path);
                if (s != null)
                    return s;
                else
                    return wgrajPlikZFragmentacja(path);
            }
        }
    }
}
