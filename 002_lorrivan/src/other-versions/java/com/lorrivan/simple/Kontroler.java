/*
 * Acts as the central controller for a screen-driven MIDlet. init reads the text encoding from
 * resource /k and the settings from /m0, then either shows a built-in notice screen on one launch
 * in five or loads the start screen. Screens are loaded on demand by a(ID, prev): it reads the
 * screen's text lines, finds their "class=" entry and creates that class by reflection. Resources
 * are read through one shared reader field, line by line with escape handling, either as a whole
 * file or as one bracketed section of a numbered /s file. The parallel keys/values vectors form a
 * variable table, and small ints and longs persist in record stores.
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

public class Kontroler		implements 	ProjectInfo {
    /**
     * Character set used by openReader for every resource. init replaces it with the first line of
     * /k, so /k itself is decoded with whatever value is current when it is read.
     */
    public static String encoding="ISO-8859-1";
    /**
     * Number of screens per /s file, used by readFragment; a value above 1 makes loadLines skip
     * whole-file reads. It is set from the "frag" entry of /m0, which is itself loaded under the
     * previous value.
     */
    public static int fragment=1;
    public String backLabel="Wstecz";
    public String exitLabel="Wyj\u015bcie";
    public String nextLabel="Dalej";
    public String name="";
    public Cursa midlet=null;
    public static boolean testMode=false;
    public static Display display=null;
    public static Runtime runtime = Runtime.getRuntime();
    /**
     * Shared text log that a(String) appends to, one entry per line, and that getLog returns.
     */
    public static StringBuffer log=new StringBuffer();
    /**
     * keys and values are parallel, so the value for keys[i] is values[i]. A key may appear more
     * than once after setValues, and indexOf lookups see only its first occurrence.
     */
    public Vector keys=new Vector();
    public Vector values=new Vector();

    /**
     * Single reader shared by openReader, readLine and closeReader, so only one resource can be
     * read at a time.
     */
    private InputStreamReader reader = null;
    	
    public final String a_2() {
        return backLabel;
    }	//a_2
    
    public final String b_2() {
        return nextLabel;
    }	//b_2
    
    public final String c() {
        return exitLabel;
    }	//c
    
    public final String d() {
        return name;
    }
    
    public final MIDlet a() {
        return midlet;
    }
        
    /**
     * Must run after midlet is set, because the display is taken from it. /k is read before
     * anything else so that /m0 and every later resource are decoded with its encoding.
     */
    public final void init() {
        Kontroler.display=Display.getDisplay(midlet);
        String[] lines=loadScreenLines("/k");
        if(lines != null && lines.length >0)
        	encoding=lines[0];
        lines=loadScreenLines("/m0");
        // Integer.parseInt throws on a missing or non-numeric "frag" entry, so /m0 must provide
        // it.
        fragment=Integer.parseInt(PlikiTekstowe.a(lines, "frag"));
        backLabel=PlikiTekstowe.a(lines, "wstecz");
        exitLabel=PlikiTekstowe.a(lines, "wyjscie");
        nextLabel=PlikiTekstowe.a(lines, "dalej");
        testMode=PlikiTekstowe.a_2(lines, "test");
        
        name=PlikiTekstowe.a(lines, "nazwa");
        String stScreen=PlikiTekstowe.a(lines, "d");
        if(stScreen != null) {
            stScreen=PlikiTekstowe.a(stScreen, 0);
        }

        // to jest niezbędne tylko do wersji demo
        String ID="Demo";
        // Builds the notice screen's lines in memory, in the same key=value format the screen
        // resources use, with its d= entry built from the start screen ID.
        Vector dane=new Vector();
        dane.addElement("[" + ID + "]");
        dane.addElement("n=" + ID);
        dane.addElement("t=ekran");
        dane.addElement("main=EXIT");
        dane.addElement("z=" + "Created with Girtab Demo Version\n");
        dane.addElement("z=" + "See www.softhouse.example for details.");
        dane.addElement("d=" + stScreen + "|>>");
        String[] tab=new String[dane.size()];
        for(int i=0; i<tab.length; i++) {
        	tab[i]=(String)dane.elementAt(i);
        }
        boolean presentDemo=false;
        // The launch counter is stored under the project name plus "0". A stored value of 0 to 3
        // is just incremented. A stored 4 shows the notice, becomes 5 and wraps to 0, so the
        // notice appears on one launch in five. On the first launch readInt creates the store
        // holding 0.
        String countID=name + "0";
        int count=readInt(countID, 0);
        if(count >= 4) presentDemo=true;
        count++;
        if(count >= 5) count = 0;
        saveInt(countID, count);

        ScreenInfo scr=null;
        // When the notice is shown, the start screen is not loaded here.
        if(presentDemo) {
           	Screen s=new Screen(tab, display, this, scr);       
        }
        else {
            scr=a(stScreen, null);
        }

    }	//init
	
    public final void b() {
        Kontroler.display.setCurrent(null);
        midlet.a();
    }	//b
    
    /**
     * Loads the lines of resource "/m" + ID, takes the class named on their first "class=" line,
     * creates it with its no-argument constructor and passes it the display, the lines, this
     * controller and prevScreen. Returns null when there is no class entry, or when the lookup,
     * the creation, the cast to ScreenInfo or the screen's own a call throws. A missing or empty
     * resource is only reported on the console.
     */
    public final ScreenInfo a(String ID, ScreenInfo prevScreen)  {
        String className = null;
        ScreenInfo screen = null;
        String[] tab = loadScreenLines("/m" + ID);
    
        if((className=Kontroler.findClassName(tab)) != null) {
            try {
            	Class c=Class.forName(className);
                screen=(ScreenInfo)c.newInstance();
                screen.a(Kontroler.display, tab, this, prevScreen);
            }
            catch (Exception e) {
                screen = null;
                System.out.println("Kontroler1: " + e.toString() + " " + e.getMessage());
            }
        }
        else {
        	if(tab==null || tab.length==0) System.out.println("There is no such screen");
        }	//koniec else
    
        // In test mode, prints the total and free heap after each screen load.
        if(testMode) {
            System.out.print(runtime.totalMemory());
            System.out.print(" ");
            System.out.println(runtime.freeMemory());
        }
        return screen;
    }	//a
	
    /**
     * Returns the text after "class=" on the first line that starts with it; for example
     * "class=a.B" gives "a.B". Returns null for null or empty input or when no line matches. Lines
     * shorter than six characters are skipped before substring, so they cannot throw.
     */
    public static String findClassName(String[] lines) {
        String className=null;
        if(lines==null || lines.length==0) return className;
        int i=0;
        do {
            if (lines[i].length()>=6 && lines[i].substring(0, 6).compareTo("class=")==0) {
                className=lines[i].substring(6, lines[i].length());
            }
            i++;
        } while ((i<lines.length) && (className==null));
        return className;
    }	//findClassName
	
    public static String getLog() {
        return log.toString();
    }	//getLog
    
    public final void a(String text) {
        log.append(text);
        log.append("\n");
    }	//a
    
    /**
     * With a null or empty list, returns every stored pair in storage order. Otherwise it splits
     * the list at commas and trims each ID, so "x, y" gives x and y. It then returns the pairs
     * whose key equals each ID, grouped by ID in list order. Repeated keys and repeated IDs each
     * add rows, and unknown IDs add none.
     */
    public final String[][] getScreenPairs(String IDList) {
        if(IDList==null || IDList.length()==0) {
            String[][] allPairs=new String[keys.size()][2];
            for(int i=0; i<keys.size(); i++) {
                String[] pair={(String)keys.elementAt(i), (String)values.elementAt(i)};
                allPairs[i]=pair;
            }
            return allPairs;
        }
        Vector IDs=new Vector();
        int i=0;
        String ID=null;
        do {
        	// Items are fetched by index until PlikiTekstowe.a returns null, which ends the loop.
        	ID=PlikiTekstowe.a(IDList, i, ',');
        	i++;
        	if(ID != null)IDs.addElement(ID.trim());
        } while(ID != null);
        Vector pairs=new Vector();
        for(i=0; i<IDs.size(); i++) {
            ID=(String)IDs.elementAt(i);
            for(int j=0; j<keys.size(); j++) {
                if (((String)keys.elementAt(j)).compareTo(ID)==0) {
                    String[] keyValue={(String)keys.elementAt(j), (String)values.elementAt(j)};
                    pairs.addElement(keyValue);
                }
            }
        }	// koniec for(i=...
        
        String[][] array=new String[pairs.size()][2];
        for(i=0; i<pairs.size(); i++) {
            array[i]=(String[])pairs.elementAt(i);
        }
        return array;
    }	//getScreenPairs
    
    /**
     * Never returns null: a null or empty key, an unknown key or a stored null value all give the
     * empty string. Only the first entry for a key is read.
     */
    public final String getValue(String key) {
    
    	if(key==null) return "";
    	if(key.length()==0) return "";
        int index = keys.indexOf(key);
        String value = null;
        if(index==-1) value = "";
        else value = (String)values.elementAt(index);
        if(value==null) {
            System.out.println("zmienna null");
            return "";
        }
        return value;
    }
    
    /**
     * Adds the pair when the key is new; otherwise it overwrites only the first matching value.
     * Null or empty keys are ignored.
     */
    public final void a(String key, String value) {
    
    	if(key==null) return;
    	if(key.length()==0) return;
        int index = keys.indexOf(key);
        if(index==-1) {
            keys.addElement(key);
            values.addElement(value);
        }
        else values.setElementAt(value, index);
    }
    
    /**
     * Replaces every entry for key with one entry per vector element, appended at the end in
     * vector order, which makes the key multi-valued. An empty vector removes the key entirely.
     * indexOf finds one occurrence per call, so removal repeats until it returns -1.
     */
    public final void setValues(String key, Vector vector) {
    	if(key==null) return;
    	if(key.length()==0) return;
        int index=0;
        do {
            index=keys.indexOf(key);
            if(index != -1) {
                keys.removeElementAt(index);
                values.removeElementAt(index);
            }
        } while (index != -1);
        for(int i=0; i<vector.size(); i++) {
            keys.addElement(key);
            values.addElement(vector.elementAt(i));
        }
    }
    		
    /**
     * Keeps only the last 32 characters of the ID, because MIDP record store names are limited to
     * 32 characters; a 40-character ID loses its first 8. The store is emptied before the
     * four-byte record is added, so it holds only the latest value. Any failure is printed and
     * ignored.
     */
    public final void saveInt(String ID, int data) {
        while(ID.length()>32) {
        	ID=ID.substring(1);
        }
        try {
        	ByteArrayOutputStream bas= new ByteArrayOutputStream();
        	DataOutputStream ds=new DataOutputStream(bas);
		ds.writeInt(data);
		ds.flush();
        	byte[] byteArray=bas.toByteArray();
		RecordStore rs=RecordStore.openRecordStore(ID,true);
		RecordEnumeration re=rs.enumerateRecords(null,null,false);
		while(re.hasNextElement()) {
			rs.deleteRecord(re.nextRecordId());
		}	//zwolnienie strony
		rs.addRecord(byteArray, 0, byteArray.length);
		rs.closeRecordStore();
        }
	catch (Exception e)
		{
			System.out.println("Kontroler - exc - saveData");
		}
        }	//saveInt

    	/**
    	 * Reads the first record of the store as an int. If the store does not exist, it is
    	 * created holding intDef so that a later call finds it. Any other failure, such as an
    	 * empty store, returns intDef.
    	 */
    	public final int readInt(String ID, int intDef){
	int intDefault=intDef;
        while(ID.length()>32) {
        	ID=ID.substring(1);}
		try	{
			RecordStore rs=RecordStore.openRecordStore(ID,false);
			RecordEnumeration re=rs.enumerateRecords(null,null,false);
			int recordId=re.nextRecordId();
			ByteArrayInputStream bas= new ByteArrayInputStream(rs.getRecord(recordId));
			DataInputStream ds=new DataInputStream(bas);
			intDefault=ds.readInt();
			rs.closeRecordStore();
		}
		catch (RecordStoreNotFoundException enf)
		{
			saveInt(ID, intDefault);
		}
		catch (Exception e)
		{
			System.out.println("Kontroler - exc - readData");
		}
		return intDefault;
	}//readInt

 /**
  * Works like saveInt but writes an eight-byte long, and unlike the int version it is static.
  */
 public static void saveLong(String ID, long data) {
        while(ID.length()>32) {ID=ID.substring(1);}
	try
	{
                ByteArrayOutputStream bas= new ByteArrayOutputStream();
                DataOutputStream ds=new DataOutputStream(bas);
		ds.writeLong(data);
		ds.flush();
                byte[] byteArray=bas.toByteArray();
		RecordStore rs=RecordStore.openRecordStore(ID,true);
		RecordEnumeration re=rs.enumerateRecords(null,null,false);
		while(re.hasNextElement()) {
			rs.deleteRecord(re.nextRecordId());
		}	//zwolnienie strony
		rs.addRecord(byteArray, 0, byteArray.length);
		rs.closeRecordStore();
	}
	catch (Exception e)
	{
		System.out.println("Kontroler - exc - saveData");
	}
}

/**
 * Long counterpart of readInt: when the store is missing, it creates the store holding longDef and
 * returns longDef.
 */
public final long a(String ID, long longDef){
	long longDefault = longDef;
        while(ID.length()>32) {ID=ID.substring(1);}
	try
	{
		RecordStore rs=RecordStore.openRecordStore(ID,false);
		RecordEnumeration re=rs.enumerateRecords(null,null,false);
		int recordId=re.nextRecordId();
		ByteArrayInputStream bas= new ByteArrayInputStream(rs.getRecord(recordId));
                DataInputStream ds=new DataInputStream(bas);
		longDefault=ds.readLong();
		rs.closeRecordStore();
	}
	catch (RecordStoreNotFoundException enf)
	{
		saveLong(ID, longDefault);
	}
	catch (Exception e)
	{
		System.out.println("Kontroler - exc - readData");
	}
	return longDefault;
}//a

	public final String[] loadScreenLines(String screenID) {
        return loadLines(screenID);
        }//loadScreenLines
        
	private void closeReader() {
	// metoda zamyka plik, w którym był czytany tekst
        try {
            if (reader != null)
                reader.close();
        }
	catch (IOException e) {
                System.out.println("ioe");
                System.out.println("problem przy zamykaniu pliku");
                System.out.println(e.getMessage());
        }
    }//closeReader

	/**
	 * The paths used start with a slash, so Class.getResourceAsStream resolves them from the
	 * resource root. Returns true only when a stream was obtained and wrapped with the current
	 * encoding.
	 */
	private boolean openReader(String fileName) {
        InputStream is = null;
        	try {
	    		String fn = fileName;
		        is = fn.getClass().getResourceAsStream(fileName);
		        reader=new InputStreamReader(is, encoding);
        		}
        	catch (Exception e) {
             		is = null;
             		reader = null;
        		}
        	return (is != null);
        }//openReader
        
    /**
     * Reads characters up to a newline or the end of the stream; the newline is dropped but
     * carriage returns are kept. Returns null only at the end of the stream with nothing read, so
     * blank lines come back as "" and a last line without a newline is still returned.
     */
    private String readLine() {
    	StringBuffer line =new StringBuffer();
        int c=0;
        
        if(reader != null)
        try {
	do {
		switch (c=reader.read()) {
			case '\n':
			case -1:
			case '\\':break;
			default: line.append((char)c);
		}
	
		// obsluga sekwencji specjalnych
        	if (c=='\\') {
            		if((char)(c=reader.read())=='\n' && c==-1)break;
           		 if((char)c=='n')line.append('\n');
        		if((char)c=='\\')line.append('\\');
        		if((char)c=='v') {
        		// wstawienie wartosci zmiennej, ktorej nazwa konczy sie cudzyslowem
        		try {
        			// After backslash-v the next five characters are skipped. The characters up to
        			// a double quote then form the variable name, and its getValue result replaces
        			// the whole sequence. The quote itself is consumed.
        			c=reader.read();
        			c=reader.read();
        			c=reader.read();
        			c=reader.read();
        			c=reader.read();
        			StringBuffer key = new StringBuffer();
        			while((char)c != '"' && c != -1) {
        				key.append((char) c);
        				c=reader.read();
        			}
        			line.append(getValue(key.toString()));
        		}
        		catch (Exception e) {
        			System.out.println("PlikiTekstowe - wgrajLinie - exc");
        			System.out.println(e.toString());
        		}
        	}
	}

        }
        while((c != -1) && ((char) c != '\n'));
        
        if (c == -1 && line.length() == 0) return null;
        
                return line.toString();
             	}
	catch (IOException e) {
                System.out.println("Problem przy wgrywaniu lini");
                System.out.println(e.toString());
                System.out.println(e.getMessage());
                }
	catch (Exception e) {
                System.out.println("Problem przy wgrywaniu lini");
                System.out.println(e.getMessage());
                }
	return null;
	}//readLine
	
 /**
  * Returns every line of the resource, an empty array for an empty resource, or null when the
  * resource cannot be opened.
  */
 private String[] readFile(String fileName) {
        //deklaracje
        Vector fileV=new Vector();
	String line=null;
	String[] fileA=null;
	
        boolean openingResult=openReader(fileName);
        if(openingResult) {
		//wczytywanie
		do {
			if((line=readLine()) != null)
				fileV.addElement(line);
		} while (line!=null);

		//zamknięcie
		closeReader();
		
		//tworzenie tablicy
		fileA=new String[fileV.size()];
		for(int i=0; i<fileV.size(); i++)
			fileA[i]=(String)fileV.elementAt(i);
		fileV=null;
	}//if
	return fileA;	//lub null
}//readFile
		
	private String[] readFragment(String name)
	{
		//deklaracje
		Vector fileV=new Vector();
		String line=null;
		String[] fileA=null;
		// name is a screen path such as "/m12", and the text after its first two characters is the
		// screen number. With fragment 5 this gives 12 / 5 = 2, so file /s2 is scanned for a line
		// containing "[12]".
		int nr= Integer.parseInt(name.substring(2,name.length()))/fragment;
		String fileName="/s"+Integer.toString(nr);
		String ekranSz = "["+name.substring(2,name.length())+"]";
		boolean one=false;
		boolean openingResult=openReader(fileName);
		if(openingResult) {
			//wczytywanie
			do {
				if((line=readLine()) != null) {
					//wlicz od tego momentu
					if(line.indexOf(ekranSz) > -1)
					{
						fileV.addElement(line);
						// Collects the header line and the lines after it, stopping before a blank
						// line, a line starting with '[' or the end of the file. Reaching any of
						// these also ends the outer scan, so only the first matching section is
						// returned.
						do {
							if((line=readLine()) != null && line.length() >0 && line.charAt(0) != '[')
							{
								fileV.addElement(line);
							}
							if((line == null) || (line.length()==0) || (line.charAt(0) == '['))
								one = true;	
							}
						 while(line != null && !one);
					}
				}	//read not null
			} while (line!=null && ! one);
			//zamknięcie
			closeReader();
			// An empty array means the file opened but no section matched; null means the file
			// could not be opened.
			fileA=new String[fileV.size()];
			for(int i=0; i<fileV.size(); i++)
				fileA[i]=(String)fileV.elementAt(i);
			fileV=null;
			}	//if
		return fileA; // lub null
	
	}//readFragment

	/**
	 * /k is always read whole. With fragment above 1, screens come only from /s files. Otherwise a
	 * file named by the path is tried first, and the /s lookup is the fallback, where fragment 1
	 * maps screen N to /sN. Any other path needs a number after its first two characters, or
	 * parseInt throws in readFragment.
	 */
	private String[] loadLines(String screenID) {
		if(screenID.compareTo("/k") == 0) return readFile(screenID);
        else if(fragment > 1) return readFragment(screenID);
         String[] data=null;
         data=readFile(screenID);
        if(data != null) return data;
        else return readFragment(screenID);
    }//loadLines
    
}//Kontroler
