/*
 * Drives a screen-based MIDlet from text resources in the jar. init reads the encoding and global
 * settings and picks the first screen, and a(String, ScreenInfo) loads a screen's lines and builds
 * its class by reflection. The same object is the ProjectInfo for screens: it holds named
 * variables in the parallel keys and values vectors and keeps counters in record stores. Resources
 * are read through one shared reader that oeisr opens, readLine reads and closeReader closes,
 * while loadScreenLines chooses between whole files and sectioned files based on divisor.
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

public class Kontroler implements ProjectInfo {

  /**
   * oeisr uses this character set for every resource. init replaces it with the first line of /k,
   * but /k itself is read with the earlier value, so it has to be loaded before any other file.
   */
  public static String encoding = "ISO-8859-1";
  
  public String backLabel = "Wstecz";
  public String exitLabel = "Wyj\u015bcie";
  public String nextLabel = "Dalej";
  public String name = "";

  public Cursa cursa = null;
  public static boolean debug = false;
  public static Display display = null;

  public Kontroler() {
  }

  public String a_2 () {
    return backLabel;
  }



  public String b_2 () {
    return nextLabel;
  }

  public String c (){
    return exitLabel;
  }
  public String d() {
    return name;
  }
 public MIDlet a () {
   return cursa;
 }
 
 /**
  * Requires cursa to be set. The order matters: the encoding comes from /k first, then /m0 is read
  * while divisor is still 1 (from /m0 or from section [0] of /s0), and only then is divisor set
  * for later screens.
  */
 public void init () {

   String []lines = null;
  display = Display.getDisplay (cursa);

  //konwersja liter ustawiana z pliku
  //jezeli nie ma, to dla ISO
  if ((lines = readScreenLinesT ("/k")) != null)
      if (lines.length > 0)
      encoding = lines[0];

  // wczytanie globalnych informacji
   lines = readScreenLinesT ("/m0");

   // frag gives how many screens share one /s file. It must be a nonzero integer, because
   // readSectionLines divides by it.
   divisor = Integer.parseInt (PlikiTekstowe.a (lines, "frag"));

   backLabel = PlikiTekstowe.a (lines, "wstecz");
   exitLabel = PlikiTekstowe.a (lines, "wyjscie");
   nextLabel = PlikiTekstowe.a (lines, "dalej");
   debug = PlikiTekstowe.a_2 (lines, "test");
   name = PlikiTekstowe.a (lines, "nazwa");

   String d = PlikiTekstowe.a (lines, "d");
   String singleIssueName = null;

   if (d != null) {
     singleIssueName = PlikiTekstowe.a (d, 0);
   }

   // Builds an in-memory screen in the same key=value form as the resource files, with a d= entry
   // naming the first screen.
   Vector v = new Vector ();
   String selectPattern = "Full";
   v.addElement ("["+selectPattern+"]");
   v.addElement ("n="+selectPattern);
   v.addElement ("t="+"ekran");
   v.addElement ("main="+"EXIT");
   v.addElement ("z="+"Created with Girtab Full Version\n");
   v.addElement ("z="+"See vendor.example for details.");
   v.addElement ("d="+singleIssueName+"|>>");

   lines = new String [v.size ()];

   for (int j=0; j<lines.length; j++)
     lines[j] = (String)v.elementAt (j);
  
   // Launch counter kept in the record store named after the project name plus "0". On the first
   // start readInt stores and returns 0. A read of 3 shows nothing and stores 4; a read of 4 shows
   // the screen, increments to 5 and wraps to 0. So the built screen appears on every fifth start.
   int critical = 5;
   boolean criticalUpdateNeeded = false;
   int value = 0;
   String predicatePart = "0";
   String predicate = name+predicatePart;

   if ((value = readInt (predicate,0)) >= (critical -1))
     criticalUpdateNeeded = true;

  if (++value >= critical)
    value = 0;
  
  saveInt (predicate,value);

  // Either shows the built lines in a Screen or opens the first screen directly with no parent.
  if (criticalUpdateNeeded)
    new Screen (lines, display, this, null);
  else
    a (singleIssueName, (ScreenInfo) null);
 }

  public void b () {
    display.setCurrent (null);
    cursa.a ();
  }

  /**
   * Screens per section file, shared statically and set once by init. A value of 1 lets each
   * screen have its own /m file.
   */
  public static int divisor = 1;

  /**
   * Reads the lines for screen z from "/m"+z or from its section, creates the class named on the
   * class= line, and passes display, the lines, this controller and parent c to it. Returns null
   * when the lines are missing or have no class= line, or when the class cannot be loaded, cast or
   * initialised. Exceptions are only printed.
   */
  public ScreenInfo a (String z, ScreenInfo c) {
      ScreenInfo f = null;
      String l[] = null;
      String className = null;
      l = readScreenLinesT ("/m" + z);

      if ((className = findClassName (l)) != null) try {

     f = (ScreenInfo)Class.forName (className).newInstance ();
     f.a (display, l, this, c);
      }
      catch (Exception e) { f = null; System.out.println ("Kontroler1: "+e.toString ()+" "+e.getMessage ());}
      else { if ((l == null) || (l.length == 0))
          System.out.println ("There is no such screen"); }
      if (debug) {
          System.out.print (runtime.totalMemory ());
          System.out.print (" ");
          System.out.println (runtime.freeMemory ());
      }

    return f;
  }

  /**
   * Returns the text after the first line that starts with class=, so "class=a.B" gives "a.B".
   * Returns null for a null or empty array, or when no line matches.
   */
  public static String findClassName (String[] lines) {
  int loop = 0;
  String result = null;

  if ((lines == null) || (lines.length == 0))
    return null;

  do {
    if ((lines[loop].length () >= 6) &&
        (lines[loop].substring (0,6).compareTo ("class=") == 0))
      result = lines[loop].substring (6, lines[loop].length ());
  }
  while (++loop < lines.length &&
         result == null);

  return result;
  }
 public static Runtime runtime = Runtime.getRuntime (); 
  /**
   * Static log shared by every instance. a(String) appends one line per call, and getLog returns
   * the whole text.
   */
  public static StringBuffer log = new StringBuffer ();
  public static String getLog () {
      return log.toString ();
  }

  public void a (String m) { log.append (m); log.append ("\n");}

   //funkcje projectInfo
  //pobiera zmienne dla tablicy
  public String[][] a_4 (String names) {
    // With no names, returns every stored [key, value] pair in insertion order, including repeated
    // keys.
    if ((names == null) || (names.length () == 0)) {
      String result [][] = null;
      result = new String [keys.size ()][2];

      for (int o=0; o < keys.size (); o++)  {
        String a [] = new String [2];
        a[0] = (String)keys.elementAt (o);
        a[1] = (String)values.elementAt (o);
        result [o] = a;
      }

      return result;
    }

    // wektor z nazwami
    Vector v = new Vector ();
    String name = null;
    int loop = 0;

    // Splits names at commas until PlikiTekstowe.a returns null and trims each part, so "a, b"
    // yields a and b.
    do  {
      name = PlikiTekstowe.a (names, loop, ',');
      loop ++;
      if (name != null)
      v.addElement (name.trim ());
    } while (name != null);

    Vector mainTable = new Vector ();

    // Output follows the order of the requested names, not the storage order. A name matching
    // several entries adds all of them, and an unknown name adds nothing. For example, "b,a" with
    // stored a=1, b=2 gives {{b,2},{a,1}}.
    for (int q = 0; q < v.size (); q++) {
      name = (String)v.elementAt (q);
      for (int b = 0; b < keys.size (); b++) {
        if (((String)keys.elementAt (b)).compareTo (name) == 0) {
          String a [] = new String [2];
          a[0] = (String)keys.elementAt (b);
          a[1] = (String)values.elementAt (b);
          mainTable.addElement (a);
        }
      }
    }
    
    String result [][] = new String [mainTable.size()][2];
    for (int k = 0; k < mainTable.size (); k++)
      result[k] = (String[])mainTable.elementAt (k);
    return result;
}


  // pobiera zawartosc zmiennej
  public String a_7 (String key) {
    // Returns the value of the first entry with this key. A null or empty key, an unknown key or a
    // stored null all give an empty string.
    if (key == null)
      return "";
    if (key.length () == 0)
      return "";
    int elm = keys.indexOf (key);

    String r = null;

    if (elm == -1)
      r = "";
    else
      r = (String)values.elementAt (elm);

    if (r == null) {
      System.out.println ("zmienna null");
      r = "";
    }
    return r;
  }
//  wprowadza zawartosc dla zmiennej
  public void a (String key, String value) {
    // Replaces the value of the first entry with this key, or appends a new pair. Null or empty
    // keys are ignored.
    if (key == null)
      return;
    if (key.length () == 0)
      return;
   int element = 0;
   element = keys.indexOf (key);

   if (element == -1)  {
     keys.addElement (key);
     values.addElement (value);
   }
   else
     values.setElementAt (value, element);
  }

//  usunięcie wszystkich o podanym kluczu, a następnie wprowadzenie
// pobiera zmienne z vectora
  public void a (String variableName, Vector v) {
    // Replaces every entry under variableName with one entry per element of v, in v's order. After
    // that, a_7 sees only the first element while a_4 returns all of them. An empty v just removes
    // the variable.
    if (variableName == null)
      return;
    if (variableName.length () == 0)
      return;

    int element = 0;

    do {
      if ((element = keys.indexOf (variableName)) != -1) {
      keys.removeElementAt (element);
      values.removeElementAt (element);
      }
    } while (element != -1);

    for (int i = 0; i < v.size (); i++) {
      keys.addElement (variableName);
      values.addElement (v.elementAt (i));
    }



  }

/**
 * Parallel lists: keys.elementAt(i) belongs to values.elementAt(i), and each method here adds to
 * or removes from both at the same index. Keys may repeat.
 */
public Vector keys = new Vector ();
public Vector values = new Vector ();

  /**
   * Stores value as the only record of the store named predicate, creating the store if needed.
   * Failures are printed and otherwise ignored.
   */
  public void saveInt (String predicate, int value) {
    // Record store names are limited to 32 characters, so a longer name keeps only its last 32.
    while (predicate.length () > 32)
      predicate = predicate.substring (1);
    try {
        ByteArrayOutputStream data =new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream (data);
        ds.writeInt (value);

        ds.flush();

        byte[] byt = data.toByteArray();

        RecordStore recordStore = RecordStore.openRecordStore(predicate, true);
        RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
        // Deleting every old record leaves exactly one, which readers take as the first record
        // enumerated.
        while (re.hasNextElement()){ recordStore.deleteRecord(re.nextRecordId());}
        recordStore.addRecord(byt, 0, byt.length);
        recordStore.closeRecordStore();
    }
    catch (Exception e) {
         System.out.println ("Kontroler - exc - saveData");
    }
  }

  /**
   * Returns the int in the first record of store predicate, or deflt on failure. A missing store
   * is created holding deflt, so the next read finds it.
   */
  public int readInt (String predicate, int deflt) {
    int result = deflt;
  while (predicate.length () > 32)
      predicate = predicate.substring (1);
    try {
      RecordStore recordStore = RecordStore.openRecordStore (predicate, false);
      RecordEnumeration re = recordStore.enumerateRecords (null, null, false);
      int recordId = re.nextRecordId ();
      byte[] data = recordStore.getRecord (recordId);
      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      DataInputStream is = new DataInputStream(bais);

      result = is.readInt ();

      recordStore.closeRecordStore ();
    }
    catch (RecordStoreNotFoundException e) {
      saveInt (predicate, deflt);
    }
    catch (Exception e) {
      System.out.println ("Kontroler - exc - readData");
    }
    return result;
  }

 /**
  * Long counterpart of saveInt, with the same name shortening and single-record layout.
  */
 public static void saveLong (String predicate, long value) {
    while (predicate.length () > 32)
      predicate = predicate.substring (1);
    try {
        ByteArrayOutputStream data =new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream (data);
        ds.writeLong (value);

        ds.flush();

        byte[] byt = data.toByteArray();

        RecordStore recordStore = RecordStore.openRecordStore(predicate, true);
        RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
        while (re.hasNextElement()){ recordStore.deleteRecord(re.nextRecordId());}
        recordStore.addRecord(byt, 0, byt.length);
        recordStore.closeRecordStore();
    }
    catch (Exception e) {
         System.out.println ("Kontroler - exc - saveData");
    }
  }

  /**
   * Long counterpart of readInt, reading through saveLong's single-record layout.
   */
  public long a (String predicate, long deflt) {
    long result = deflt;
  while (predicate.length () > 32)
      predicate = predicate.substring (1);
    try {
      RecordStore recordStore = RecordStore.openRecordStore (predicate, false);
      RecordEnumeration re = recordStore.enumerateRecords (null, null, false);
      int recordId = re.nextRecordId ();
      byte[] data = recordStore.getRecord (recordId);
      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      DataInputStream is = new DataInputStream(bais);
      result = is.readLong ();
      recordStore.closeRecordStore ();
    }
    catch (RecordStoreNotFoundException e) {
      saveLong (predicate, deflt);
    }
    catch (Exception e) {
      System.out.println ("Kontroler - exc - readData");
    }
    return result;
  }


  /**
   * Shared by oeisr, readLine and closeReader, so only one resource can be open at a time.
   */
  private InputStreamReader inputStreamReader = null;

  private void closeReader () {
    try {
      if (inputStreamReader != null) {
        inputStreamReader.close ();
      }

    }
    catch (IOException ioe) {
      System.out.println ("ioe");
      System.out.println ("problem przy zamykaniu pliku");
      System.out.println (ioe.getMessage ());
    }

  }

  /**
   * Opens the jar resource at fileName in the current encoding and keeps the reader for readLine.
   * Returns false when the resource cannot be found or opened.
   */
  private boolean oeisr (String fileName) {
    InputStream is = null;
      try {
        is = (new String ()).getClass ().getResourceAsStream (fileName);
        inputStreamReader = new InputStreamReader (is, encoding);
       }
      catch (Exception e) { is = null; inputStreamReader = null;}

    if (is != null) {
      return true;
    }
    return false;
  }

  /**
   * Reads up to a newline or end of input, without the newline. The \n escape adds a newline, \\
   * adds a backslash and \v inserts a variable, and a backslash before a real newline ends the
   * line. Any other escaped character is dropped. Returns null only at end of input with nothing
   * read, so an empty line gives "".
   */
  private String readLine () {

    int q;
    StringBuffer result = new StringBuffer ();

    if (inputStreamReader != null)
    try {
    do {
      q = inputStreamReader.read ();
      switch (q) {
        case -1 : break;
        case '\n' : break;
        case '\\' :  q = inputStreamReader.read ();
           if (q == '\n') {
              break;
           }
           if (q == -1)
              break;
           if ((char)q == 'n')
             result.append ('\n');
           if ((char)q == '\\')
             result.append ('\\');

           // Skips the four characters after v and takes the name from the fifth character up to
           // the next quote. So the text \var="abc" inserts the value of variable abc through a_7,
           // and an unknown name inserts nothing.
           if ((char) q == 'v') {
             try {
             q = inputStreamReader.read ();
             q = inputStreamReader.read ();
             q = inputStreamReader.read ();
             q = inputStreamReader.read ();
             q = inputStreamReader.read ();
             StringBuffer element = new StringBuffer ();
             while ((((char)q) != '"') && (q != -1)){
               element.append ((char)q);
               q = inputStreamReader.read ();
             }
             String elementValue = a_7 (element.toString ());
             result.append (elementValue);

             }
             catch (Exception e) {
               System.out.println ("PlikiTekstowe - wgrajLinie - exc");
               System.out.println (e.toString ());
             }
           }



        break;
        default:{
          result.append ((char)q);
          break;
        }
      }
    if ((q == -1) || ((char)q == '\n'))
         break;
    } while (true);
    if ((q == -1) && (result.length () == 0))
      return null;

    return result.toString ();
    }
    catch (IOException ioe) {
        System.out.println ("Problem przy wgrywaniu lini");
        System.out.println (ioe.toString ());
        System.out.println (ioe.getMessage ());
    }
    catch (Exception e) {
        System.out.println ("Problem przy wgrywaniu lini");
        System.out.println (e.getMessage ());
    }
    return null;
  }

  private String[] readKeysLines (String fileName) {
    Vector result = new Vector ();
    String line = null;


      if (oeisr (fileName)) {
      do {
        if ((line = readLine ()) != null)
          result.addElement (line);
      }
      while (line != null);

      closeReader ();

      String resultArray[] = new String [result.size ()];
      for (int o = 0; o < result.size (); o++)
        resultArray[o] = (String)result.elementAt (o);

      return resultArray;
    }

    return null;

  }

  /**
   * fileName must be a two-character prefix plus a number, such as /m12. With divisor 5 this reads
   * /s2 (12/5) and starts at the first line containing [12]. The result holds that line and the
   * lines after it, up to an empty line, a line starting with [, or end of file. It is empty if
   * the header never appears, and null if the file cannot be opened.
   */
  private String[] readSectionLines (String fileName) {
      Vector result = new Vector ();
      String line = null;
      boolean done = false;

      String divName = fileName.substring (2, fileName.length ());
      int divNo = Integer.parseInt (divName)/divisor;

      fileName = "/s"+Integer.toString (divNo);

      divName = "["+divName+"]";
      if (oeisr (fileName)) {
      do {
        if ((line = readLine ()) != null){
            if (line.indexOf (divName) > -1) {
                result.addElement (line);
                do {
                    if ((line = readLine ()) != null){
                        if ((line.length () > 0) &&
                            (line.charAt (0) != '[')
                            )
                                result.addElement (line);
                    }
                    if ((line == null) || (line.length () == 0) ||
                      (line.charAt (0) == '['))
                      done = true;
                }
                while ((line != null) && (done != true));
            }
        }
      }
    while ((line != null) && (done != true));
        
        closeReader ();

        String resultArray[] = new String [result.size ()];
        for (int o = 0; o < result.size (); o++)
          resultArray[o] = (String)result.elementAt (o);
        return resultArray;
      }

      return null;
    }

  /**
   * /k is always read as a whole file. With divisor above 1, every screen comes from a section
   * file. Otherwise a file of its own is tried first, falling back to sections: /m3, then section
   * [3] of /s3.
   */
  private String[] loadScreenLines (String fileName) {
    String resultArray[] = null;
    if ((fileName).compareTo ("/k") == 0)
      return readKeysLines (fileName);

    if (divisor > 1)
      return readSectionLines (fileName);

    if ((resultArray = readKeysLines (fileName)) != null)
    	return resultArray;

    return readSectionLines (fileName);
  }

  public String[] readScreenLinesT (String fileName) {
    return loadScreenLines (fileName);
  }




}
