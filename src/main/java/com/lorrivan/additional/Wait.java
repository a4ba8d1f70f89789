/*
 * Shows a waiting screen with an optional message, optional progress gauge and optional Stop
 * command, then at once asks pi to open the screen named in its d field. Long-running work polls
 * stop() and reports progress through setPercentage. back() passes the request to the previous
 * screen or closes the application.
 */
package com.lorrivan.additional;

import com.lorrivan.cursable.PlikiTekstowe;
import com.lorrivan.cursable.ProjectInfo;
import com.lorrivan.cursable.ScreenInfo;
import com.lorrivan.cursable.WaitScreen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

public class Wait extends javax.microedition.lcdui.Form implements CommandListener,ScreenInfo,WaitScreen {

		Command komendaWstecz=null;
		Command komendaDalej=null;
		Command komendaWyjscia=null;
		Command komendaStop=null;

		String label=null;
		ScreenInfo previousScreen=null;
		Display display=null;

		String tytul=null;

		Command c=null;

		String dalej=null;
		Command [] komendy=null;

		Gauge gauge=null;

		boolean wTrakcie=false;

		private boolean stop=false;

		ProjectInfo pi=null;

		public boolean search(String s) {return false;}

		public boolean stop() {
			return stop;
		}
		
		public void setPercentage(int p) {
			gauge.setValue(p);
		}


		public  void back() {
			if (previousScreen!=null)
			 	previousScreen.back();
			else
			 	pi.closeApplication();
			
		}


		/**
		 * The display argument is not used; the display comes from pi's MIDlet. Each optional
		 * field is read into the shared temp string and skipped when missing or empty.
		 */
		public void load(Display display,String [] plik,ProjectInfo pi,ScreenInfo previousScreen) {
			this.pi=pi;
			this.display=Display.getDisplay(pi.getMIDlet());
			this.previousScreen=previousScreen;

			tytul=PlikiTekstowe.zwrocTytul(plik);

			this.setTitle(tytul);

			
			
			temp=PlikiTekstowe.zwrocPole(plik, "stopName");
			if (temp!=null && temp.length()>0) {
				 komendaStop=new Command(temp,Command.STOP,0);
				 this.addCommand(komendaStop);
			}
			
			temp=PlikiTekstowe.zwrocPole(plik, "z");
			if (temp!=null && temp.length()>0) {
				 this.append(temp);
			}
			
			
			temp=PlikiTekstowe.zwrocPole(plik, "gauge");
			if (temp!=null && temp.length()>0) {
				if (temp.compareTo("true")==0) {
					// Gauge values run from 0 to 99; Gauge clamps a larger value given to
					// setPercentage to 99.
					gauge=new Gauge("",false,99,0);
					this.append(gauge);
				}
			}
			
			
			temp=PlikiTekstowe.zwrocPole(plik, "d");
			if (temp!=null) {
				dalej=PlikiTekstowe.zwrocFragment(temp,0);
			}
			
			

			// The form is made current before nextScreen is called, so it is shown while that call
			// runs on this thread.
			this.display.setCurrent(this);
			this.setCommandListener(this);
			if (dalej!=null) pi.nextScreen(dalej,this);
		}

		public Wait()
		{
			super(null);
		}

		public void commandAction(Command c, Displayable d) {
				if (c==komendaStop) { stop=true; }
		}
		
		String temp="";

}
