/*
 * Lets the user type text, then scans the project's numbered screen files on a background thread
 * and shows the hits as a new list screen, or as a text screen when nothing matched. load must run
 * first, because it reads the settings and builds the commands and the progress form that
 * commandAction and run rely on. commandAction starts a thread on this object; run walks screens
 * "/m1" to "/m"+maxScreens, asks findMatch about each one and advances the gauge. The UI thread
 * and the search thread share searchCancelled and searchThread, so Back or a newer search makes an
 * older run stop and drop its results.
 */
package com.lorrivan.additional;

import com.lorrivan.cursable.PlikiTekstowe;
import com.lorrivan.cursable.ProjectInfo;
import com.lorrivan.cursable.ScreenInfo;
import com.lorrivan.simple.Kontroler;
import com.lorrivan.simple.List;
import com.lorrivan.simple.Screen;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class Find extends TextBox implements CommandListener,Runnable, ScreenInfo{

	public String noResultsText="";
	public Command searchCommand=null;
	public Command backCommand=null;
	public Command exitCommand=null;
	public String commandLabel=null;
	public ScreenInfo parentScreen=null;
	public Display display=null;
	public String title=null;
	/**
	 * Parsed from "maxEkranow" in load; a missing or non-numeric value makes Integer.parseInt
	 * throw there.
	 */
	public int maxScreens=0;
	public Form resultForm;
	public Gauge progressGauge;
	/**
	 * Set by the UI thread on Back from the result form, and read by run between screens.
	 */
	public boolean searchCancelled=false;
	/**
	 * Holds the latest search thread; run compares it with itself, so a replaced thread stops.
	 */
	public Thread searchThread=null;
	public ProjectInfo project=null;

	public Find() {
		super(null,null,30,TextField.ANY);
	}

	public final boolean search(String slowo)
	{
		return false;
	}

	public final void back()
	{
		display.setCurrent(this);
	}

	public final void load(Display display, String[]data, ProjectInfo project, ScreenInfo parentScreen) {
		this.project=project;
		this.display=display;
		this.parentScreen=parentScreen;
		title=PlikiTekstowe.zwrocTytul(data);
		backCommand=new Command(project.getBack(),Command.BACK,1);
		new Command(project.getForward(),Command.OK,0);
		exitCommand=new Command(project.getExit(),Command.EXIT,0);

		this.setTitle(title);

		maxScreens=Integer.parseInt(PlikiTekstowe.zwrocPole(data, "maxEkranow"));
		noResultsText=PlikiTekstowe.zwrocPole(data, "brakWynikow");

		String main = PlikiTekstowe.zwrocPole(data, "main");	//funkcja comandów
		if(main==null)main="";

		if(main.compareTo("BACK")==0)this.addCommand(backCommand);
		if(main.compareTo("EXIT")==0)this.addCommand(exitCommand);

		searchCommand=new Command(PlikiTekstowe.zwrocPole(data, "szukaj"),Command.OK,0);
		this.addCommand(searchCommand);
		this.setCommandListener(this);

		display.setCurrent(this);

		resultForm=new Form(this.getTitle());
		// The gauge maximum is at least 1, so a maxScreens of 0 or 1 still gives a valid gauge;
		// with maxScreens 5 the maximum is 4, while run makes five increments.
		progressGauge=new Gauge(null,false,Math.max(maxScreens-1,1),0);
		resultForm.append(progressGauge);
		resultForm.addCommand(backCommand);
		resultForm.setCommandListener(this);

	}


	public final void commandAction(Command c, Displayable d) {
		commandLabel=c.getLabel();

		if(d==this)
		{
			// Labels are compared by identity, so this matches only when getBack returns the
			// same String instance the command was built with.
			if(commandLabel==project.getBack())
			{
				if(parentScreen!=null)parentScreen.back();
				else project.closeApplication();
			}
			if(commandLabel==searchCommand.getLabel())
			{
				// size()>0 blocks a search for empty text, which would match every screen because
				// indexOf("") is 0.
				if(getString()!=null && size()>0)
				{
					progressGauge.setValue(0);
					display.setCurrent(resultForm);
					// Reset before the new thread starts; an older thread that is still running
					// sees that searchThread has changed and quits.
					searchCancelled=false;
					searchThread=new Thread(this);
					searchThread.start();
				}
			}
		}
		if(d==resultForm)
		{
			if(commandLabel==project.getBack())
			{
				searchCancelled=true;
				display.setCurrent(this);
			}
		}
		System.gc();
	}


	public final void run() {
		String findValue=getString();
		int i=1;
		String match;
		Vector foundTxt=new Vector();
		// The condition is tested after the body, so screen "/m1" is checked even when maxScreens
		// is 0.
		do
		{
			
			if((match=findMatch(findValue,"/m"+Integer.toString(i)))!=null)
			{
				foundTxt.addElement(match);
			}
			progressGauge.setValue(progressGauge.getValue()+1);
			i++;
		}while(i <= maxScreens && !searchCancelled && searchThread==Thread.currentThread());
		

		// Only the thread that is still current and not cancelled shows results; otherwise the
		// collected matches are discarded.
		if(!searchCancelled && searchThread==Thread.currentThread())
		{
			if(foundTxt.size()==0)
			{
				// With no hits, builds a text screen definition from the header, name, type, Back
				// command and the no-results text as "z=".
				foundTxt.addElement("["+findValue+"]");
				foundTxt.addElement("n="+findValue);
				foundTxt.addElement("t=ekran");
				foundTxt.addElement("main=BACK");
				foundTxt.addElement("z="+noResultsText);
				String [] data=new String[foundTxt.size()];
				for(i=0;i<data.length;i++)data[i]=(String)foundTxt.elementAt(i);
				new Screen(data, display, project, this);
			}
			else
			{
				// With hits, the final order is "t=lista", "[value]", each "z=" match, "n=value",
				// "main=BACK".
				foundTxt.insertElementAt("["+findValue+"]",0);
				foundTxt.addElement("n="+findValue);
				foundTxt.insertElementAt("t=lista",0);
				foundTxt.addElement("main=BACK");
				String [] data=new String[foundTxt.size()];
				for(i=0;i<data.length;i++)data[i]=(String)foundTxt.elementAt(i);
				new List(data, display, project, this);
			}
		}
	}


	/**
	 * Returns "z=name|number" when the file of screenName contains value, ignoring case, or null
	 * when the file is missing, its class has no branch here, or nothing matched.
	 */
	public final String findMatch(String value, String screenName)
	{
		String item=null;
		String name="";
		String lowerName="";
		String t="";
		String[] data;

		if((data=project.getFile(screenName))==null)return null;
		// For List and splash classes only the "n" field is searched, and the entry uses the
		// lowercased name.
		if(Kontroler.zwrocKlase(data).compareTo("com.lorrivan.simple.List")==0 || Kontroler.zwrocKlase(data).compareTo("com.lorrivan.simple.Splash")==0 || Kontroler.zwrocKlase(data).compareTo("com.lorrivan.additional.AnimatedSplash")==0)
		{
			
			name=PlikiTekstowe.zwrocPole(data, "n");
			lowerName=name.toLowerCase();
			if(lowerName.indexOf(value.toLowerCase())!=-1)
			{
				t=PlikiTekstowe.zwrocNumer(data);
				item="z="+lowerName+"|"+t;	//pionowa kreska oddziela nazwę od nagłówka ekranu
			}
			
		}
		if(Kontroler.zwrocKlase(data).compareTo("com.lorrivan.additional.Form")==0||Kontroler.zwrocKlase(data).compareTo("com.lorrivan.additional2.Form")==0)
		{
			for(int i=0;i<data.length;i++)
			{
				// Lines of four or more characters whose third character is not '/' are searched
				// from index 2; for example "z=Hello" searches "Hello". Several matching lines
				// give the same entry, so the last one just overwrites it.
				if(data[i]!=null && data[i].length()>3)
				{
					if(data[i].charAt(2)!='/')
					{
						String content=data[i].substring(2, data[i].length());

						if(content.toLowerCase().indexOf(value.toLowerCase())!=-1)
						{
							t=PlikiTekstowe.zwrocNumer(data);
							name=PlikiTekstowe.zwrocPole(data, "n");
							item="z="+name+"|"+t;
						}
					}
				}

			}
		}

		// Screen files are searched line by line with the same rule as forms.
		if(Kontroler.zwrocKlase(data).compareTo("com.lorrivan.simple.Screen")==0)
		{

			for(int i=0;i<data.length;i++)
			{
				if(data[i]!=null && data[i].length()>3)
				{
					if(data[i].charAt(2)!='/')
					{
						String content=data[i].substring(2, data[i].length());
						if(content.toLowerCase().indexOf(value.toLowerCase())!=-1)
						{
							t=PlikiTekstowe.zwrocNumer(data);
							name=PlikiTekstowe.zwrocPole(data, "n");
							item="z="+name+"|"+t;
						}
					}
				}

			}
		}
		return item;
	}
}
