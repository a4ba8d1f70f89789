/*
 * Builds an LCDUI form screen from the text description in plik and stores the user's entries as
 * project variables. load(Display,...) reads the title, the Back or Exit choice, one command per d
 * row and the test name and value. load(String[]) then appends one item per z row, recording at
 * the same index the variable name in zmienne and any choice values in wartosci. A command starts
 * a thread running run(), and wTrakcie lets only one action run at a time. A forward command calls
 * tworzWyniki to write every item's value through pi, then pi.nextScreen opens the screen named in
 * that row.
 */
package com.lorrivan.additional;

import com.lorrivan.cursable.PlikiTekstowe;
import com.lorrivan.cursable.ProjectInfo;
import com.lorrivan.cursable.ScreenInfo;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class Form extends javax.microedition.lcdui.Form implements CommandListener,Runnable,ScreenInfo {

		Command komendaWstecz=null;
		Command komendaDalej=null;
		Command komendaWyjscia=null;
		Command komendaTest=new Command("Test",Command.OK,0);

		String label=null;
		ScreenInfo previousScreen=null;
		Display display=null;

		String tytul=null;

		Command c=null;

		/**
		 * Raw d rows, index-aligned with komendy: fragment 0 of a row names the next screen and
		 * fragment 1 is the command label.
		 */
		String [] dalej=null;
		Command [] komendy=null;

		/**
		 * One entry per appended item in append order, so get(q) finds its variable name at index
		 * q here; items without a variable get an empty string.
		 */
		Vector zmienne=new Vector();
		/**
		 * Per item, the value strings of a ChoiceGroup's entries, or an empty String placeholder
		 * for any other item, aligned with zmienne.
		 */
		Vector wartosci=new Vector();

		String testName="";
		String testValue="";

		/**
		 * Set while a command is being handled; commandAction ignores further commands until run
		 * clears it.
		 */
		boolean wTrakcie=false;

		ProjectInfo pi=null;

		public boolean search(String s) {return false;}

		public  void back() {
			display.setCurrent(this);
		}


		/**
		 * Must run before the form is used: it creates the commands from pi's labels, fills the
		 * items and only then makes the form current.
		 */
		public void load(Display display,String [] plik,ProjectInfo pi,ScreenInfo previousScreen) {
			this.pi=pi;
			this.display=display;
			this.previousScreen=previousScreen;

			this.tytul=PlikiTekstowe.zwrocTytul(plik);

			komendaWstecz=new Command(pi.getBack(),Command.BACK,1);
			komendaDalej=new Command(pi.getForward(),Command.OK,0);
			komendaWyjscia=new Command(pi.getExit(),Command.EXIT,0);

			this.setTitle(tytul);

			// A main field of BACK adds the back command and EXIT adds the exit command; anything
			// else, including a missing field, adds neither.
			String temp=PlikiTekstowe.zwrocPole(plik, "main");
			if (temp==null) temp="";
			if (temp.compareTo("BACK")==0) {
				 this.addCommand(komendaWstecz);
			}
			if (temp.compareTo("EXIT")==0) {
				 this.addCommand(komendaWyjscia);
			}

			dalej=PlikiTekstowe.zwrocZawartosc(plik, 'd');
			komendy=new Command[dalej.length];
			for (int q=0; q<dalej.length; q++) {
					String s=dalej[q];
					String r=PlikiTekstowe.zwrocFragment(s,1);
					// A row without a label fragment gets the project's forward label.
					if (r==null) r=pi.getForward();

					Command c=new Command(r,Command.OK,0);
					komendy[q]=c;
					this.addCommand(c);
			}

			this.setCommandListener(this);


			// Written by tworzWyniki as a fixed variable each time a forward command fires;
			// missing fields become empty strings.
			temp=PlikiTekstowe.zwrocPole(plik, "testName");
			if (temp!=null) testName=temp; else testName="";

			temp=PlikiTekstowe.zwrocPole(plik, "testValue");
			if (temp!=null) testValue=temp; else testValue="";

			this.load(plik);
			display.setCurrent(this);
		}

		public Form()
		{
			super(null);
		}

		/**
		 * Runs on the UI event thread, so the work is handed to a new thread running run(); the
		 * stored c and label tell run which command fired.
		 */
		public void commandAction(Command c, Displayable d) {
				if (!wTrakcie) {
					wTrakcie=true;
					label=c.getLabel();
					this.c=c;
					(new Thread(this)).start();
				}
				System.gc();
		}

		public void run() {
			wTrakcie=true;



			if (c==komendaTest) {
				return;
			}

			// The back command is recognized by its label; with no previous screen the application
			// closes instead.
			if (label==pi.getBack()) {
				 if (previousScreen!=null)
				 	previousScreen.back();
				 else
				 	pi.closeApplication();
				 wTrakcie=false;
				 return;
			 }

			if (c==komendaWyjscia) {
				 pi.closeApplication();
				 wTrakcie=false;
				 return;
			}

			{
				int index=-1;
				int q=0;
				// Finds the index of the fired command among the d-row commands; if a command
				// appears twice, the last match wins.
				do {
					if (komendy[q]==c) index=q;
					q++;
				} while (q<komendy.length);
				// A command that matches no row does nothing beyond clearing the busy flag.
				if (index!=-1) {
					tworzWyniki();
					String s=PlikiTekstowe.zwrocFragment(dalej[index],0);
					pi.nextScreen(s,this);
				}
			}
			wTrakcie=false;
		}

		/**
		 * Writes the test variable and then one variable per input item, choosing the handling by
		 * the item's exact runtime class name; StringItem and ImageItem contribute nothing. A
		 * failure on one item is printed and the loop moves on to the next.
		 */
		void tworzWyniki() {
			pi.setVariable(testName, testValue);
			for (int q=0; q<size(); q++) {
				Item i=get(q);
				String s=i.getClass().getName();
				try {
					if (s.compareTo("javax.microedition.lcdui.StringItem")==0) {
					}
					if (s.compareTo("javax.microedition.lcdui.ImageItem")==0) {
					}
					if (s.compareTo("javax.microedition.lcdui.TextField")==0) {
						TextField tf=(TextField) i;
						pi.setVariable((String)zmienne.elementAt(q), tf.getString());
					}
					if (s.compareTo("javax.microedition.lcdui.DateField")==0) {
						DateField df=(DateField) i;

						// The date is stored as milliseconds since the epoch in decimal; a null
						// date throws and is caught below.
						pi.setVariable((String)zmienne.elementAt(q), Long.toString(df.getDate().getTime()));
					}
					if (s.compareTo("javax.microedition.lcdui.ChoiceGroup")==0) {
						ChoiceGroup cg=(ChoiceGroup) i;
						// Collects the value strings of selected entries, not their labels; for
						// values {a,b,c} with entries 0 and 2 selected, the vector holds a and c.
						String[] w=(String []) wartosci.elementAt(q);
						Vector v=new Vector();
						for (int g1=0; g1<cg.size(); g1++) {
							if (cg.isSelected(g1)) v.addElement(w[g1]);
						}
						pi.setArrayVariable((String)zmienne.elementAt(q),v);

					}
					if (s.compareTo("javax.microedition.lcdui.Gauge")==0) {
						Gauge g=(Gauge) i;
						pi.setVariable((String)zmienne.elementAt(q),Integer.toString(g.getValue()));

					}
				} catch (Exception e) {
					System.out.println("Form - exception");
					System.out.println(e.toString());
				}
			}

		}

		/**
		 * Fragment 0 of each z row names the item type; a row of an unknown type appends nothing
		 * and adds no entry to zmienne or wartosci, so the indexes stay aligned.
		 */
		void load(String [] plik) {
			String [] z=PlikiTekstowe.zwrocZawartosc(plik,'z');
			if (z.length==0) return;
			String text="";
			int p=0;

			do {
				String row=z[p];
				String s=PlikiTekstowe.zwrocFragment(row,0);
				if (s.compareTo("Gauge")==0) {
					String name=PlikiTekstowe.zwrocFragment(row,1); if (name==null) name="";
					zmienne.addElement(name);
					wartosci.addElement(new String());
					String label=PlikiTekstowe.zwrocFragment(row,2);
					String iv=PlikiTekstowe.zwrocFragment(row,3);
					// Only the exact text true makes the gauge interactive.
					boolean interactive=false; if (iv.compareTo("true")==0) interactive=true;
					// Non-numeric max or init fragments throw NumberFormatException, which is not
					// caught here.
					int max=Integer.parseInt(PlikiTekstowe.zwrocFragment(row,4));
					int init=Integer.parseInt(PlikiTekstowe.zwrocFragment(row,5));
					append(new Gauge(label,interactive,max,init));
				}
				if (s.compareTo("StringItem")==0) {
					zmienne.addElement("");
					wartosci.addElement(new String());
					String label=PlikiTekstowe.zwrocFragment(row,1);
					String aT=PlikiTekstowe.zwrocFragment(row,2);
					append(new StringItem(label,aT));
				}
				if (s.compareTo("ImageItem")==0) {
					zmienne.addElement("");
					wartosci.addElement(new String());
					String label=PlikiTekstowe.zwrocFragment(row,1);
					String img=PlikiTekstowe.zwrocFragment(row,2);
					Image i=null;
					try {
						// If the resource cannot be loaded, the item is created with a null image.
						i=Image.createImage(img);
					} catch (Exception e) {
						System.out.println("Form - exc");
					}
					img=PlikiTekstowe.zwrocFragment(row,3);
					int l=Item.LAYOUT_DEFAULT;
					// An unmatched value leaves LAYOUT_DEFAULT.
					if (img.compareTo("LAYOUT_CENTER")==0) l=Item.LAYOUT_CENTER;
					if (img.compareTo("LAYOUT_LEFT")==0) l=Item.LAYOUT_LEFT;
					if (img.compareTo("LAYOUT_RIGHT")==0) l=Item.LAYOUT_RIGHT;

					// Fragment 4 adds one newline flag to the horizontal layout; for example
					// LAYOUT_CENTER with LAYOUT_NEWLINE_AFTER gives their bitwise OR.
					img=PlikiTekstowe.zwrocFragment(row,4);
					if (img.compareTo("LAYOUT_DEFAULT")==0) l|=Item.LAYOUT_DEFAULT;
					if (img.compareTo("LAYOUT_NEWLINE_AFTER")==0) l|=Item.LAYOUT_NEWLINE_AFTER;
					if (img.compareTo("LAYOUT_NEWLINE_BEFORE")==0) l|=Item.LAYOUT_NEWLINE_BEFORE;

					String aT=PlikiTekstowe.zwrocFragment(row,5);

					append(new ImageItem(label,i,l,aT));
				}
				if (s.compareTo("TextField")==0) {
					String name=PlikiTekstowe.zwrocFragment(row,1); if (name==null) name="";
					zmienne.addElement(name);
					wartosci.addElement(new String());
					String label=PlikiTekstowe.zwrocFragment(row,2);
					String text1=PlikiTekstowe.zwrocFragment(row,3);
					int max=Integer.parseInt(PlikiTekstowe.zwrocFragment(row,4));
					// TextField.ANY is zero, so OR-ing one constraint into it yields just that
					// constraint.
					int c=TextField.ANY;
					String r=PlikiTekstowe.zwrocFragment(row,5);

					// Only one constraint name per row is read. An unknown name leaves ANY.
					if (r.compareTo("ANY")==0) c|=TextField.ANY;
					if (r.compareTo("EMAILADDR")==0) c|=TextField.EMAILADDR;
					if (r.compareTo("NUMERIC")==0) c|=TextField.NUMERIC;
					if (r.compareTo("PASSWORD")==0) c|=TextField.PASSWORD;
					if (r.compareTo("PHONENUMBER")==0) c|=TextField.PHONENUMBER;
					if (r.compareTo("URL")==0) c|=TextField.URL;

					TextField tf=new TextField(label,text1,max,c);
					append(tf);
				}
				if (s.compareTo("DateField")==0) {
					String name=PlikiTekstowe.zwrocFragment(row,1); if (name==null) name="";
					zmienne.addElement(name);
					wartosci.addElement(new String());
					String label=PlikiTekstowe.zwrocFragment(row,2);
					int c=DateField.DATE;
					String r=PlikiTekstowe.zwrocFragment(row,3);
					if (r.compareTo("DATE")==0) c=DateField.DATE;
					if (r.compareTo("TIME")==0) c=DateField.TIME;
					if (r.compareTo("DATE_TIME")==0) c=DateField.DATE_TIME;

					DateField df=new DateField(label,c);
					df.setDate(new Date());
					// In TIME mode the date part must be the zero epoch, so the current date set
					// above is replaced by 0.
					if (c==DateField.TIME) {
						df.setDate(new Date(0));
					}

					append(df);
				}
				if (s.compareTo("ChoiceGroup")==0) {
					String name=PlikiTekstowe.zwrocFragment(row,1); if (name==null) name="";
					zmienne.addElement(name);
					String label=PlikiTekstowe.zwrocFragment(row,2);
					int c=Choice.EXCLUSIVE;

					String r=PlikiTekstowe.zwrocFragment(row,3);
					if (r.compareTo("EXCLUSIVE")==0) c=Choice.EXCLUSIVE;
					if (r.compareTo("MULTIPLE")==0) c=Choice.MULTIPLE;

					// ile entries follow as triples of label, value and selected flag starting at
					// fragment 5; for ile 2 the loop reads fragments 5 to 7 and then 8 to 10.
					int ile=Integer.parseInt(PlikiTekstowe.zwrocFragment(row,4));

					String[] labels=new String[ile];
					boolean[] selected=new boolean[ile];
					String[] values=new String[ile];

					int q=5;
					int q1=0;
					while (q<5+ile*3) {
						labels[q1]=PlikiTekstowe.zwrocFragment(row,q);
						values[q1]=PlikiTekstowe.zwrocFragment(row,q+1);
						r=PlikiTekstowe.zwrocFragment(row,q+2);
						boolean b=false; if (r.compareTo("true")==0) b=true;
						selected[q1]=b;
						q+=3;
						q1++;
					}
					wartosci.addElement(values);

					ChoiceGroup cg=new ChoiceGroup(label,c,labels,null);
					append(cg);
					// Selection is applied after construction; in EXCLUSIVE mode a later true
					// entry replaces an earlier one.
					for (q1=0; q1<cg.size(); q1++) {
						cg.setSelectedIndex(q1,selected[q1]);
					}
				}

				p++;
			} while (p<z.length);
			if (text.length()>0) {
				 append(new StringItem(null,text));
				 text="";
			}
		}
}
