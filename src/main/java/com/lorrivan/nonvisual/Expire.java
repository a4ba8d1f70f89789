/*
 * Checks whether the application has expired, either against a fixed timestamp or against a number
 * of days since a stored start time, and forwards to a configured message screen. load reads its
 * settings from the screen lines and gets the stored time through the project under the MIDlet
 * name plus the screen number. It then calls isExpired, which in day mode also publishes the
 * remaining days as a project variable. The message chosen depends on whether this is the first
 * warning and whether the period is over; when the matching entry is absent, no screen change is
 * made.
 */
package com.lorrivan.nonvisual;

import com.lorrivan.cursable.PlikiTekstowe;
import com.lorrivan.cursable.ProjectInfo;
import com.lorrivan.cursable.ScreenInfo;

import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public class Expire		extends Form
				implements ScreenInfo {
	public String key=null;
	public ScreenInfo parentScreen=null;
	public boolean firstWarning=false;
	public String varName="expireDays";	// nazwa zmiennej do przekazania
	public String firstInfo=null;	// przewodnik 1
	public String willExpire=null;	// przewodnik 2
	public String expired=null;	// przewodnik 3	
	public int expMode=0;
	public long installTime=-1;
	public long expDate=-1;
	public long expDays=-1;
	public ProjectInfo project=null;
	
	public final boolean search(String slowo) {
		return false;
	}

	public final void back() {
		parentScreen.back();
	}

	public final void load (Display ds, String[] lines, ProjectInfo p, ScreenInfo scr) {
    		project=p;
    		parentScreen=scr;
    		
    		PlikiTekstowe.zwrocTytul(lines);
    		key=project.getMIDletName()+PlikiTekstowe.zwrocNumer(lines);
    		//wybranie pozycji czasu
    		Date dt=new Date();
    		// The current time is passed as the default, and firstWarning holds when the returned
    		// value equals that same time.
    		installTime=project.readData(key, dt.getTime());
    		firstWarning=installTime==dt.getTime();

		varName=PlikiTekstowe.zwrocPole(lines, "variableName");
		firstInfo=PlikiTekstowe.zwrocPole(lines, "firstInfo");
		willExpire=PlikiTekstowe.zwrocPole(lines, "willExpire");
		expired=PlikiTekstowe.zwrocPole(lines, "expired");

		String exds = PlikiTekstowe.zwrocPole(lines, "expDate");
		if(exds != null)expDate=Long.parseLong(exds);
		String exd = PlikiTekstowe.zwrocPole(lines, "expDays");
		if(exd != null)expDays=Long.parseLong(exd);

		String tryb = PlikiTekstowe.zwrocPole(lines, "tryb");
		// tryb must be present, since compareTo on null throws. "DATE" selects the fixed expDate
		// check, and any other value selects the day count.
		expMode=tryb.compareTo("DATE")==0?0:1;	
		boolean isExpired = isExpired();
		String temp=null;
		if(!isExpired) {
			if(firstWarning && firstInfo != null)temp=firstInfo;
			else if(willExpire != null)temp=willExpire;
			else return;		
		}
		else {
			if(expired != null)temp=expired;
			else return;
		}
		project.nextScreen(temp, this);
	}//load
	
	public Expire() {
 		super(null);
	}
	
	private boolean isExpired() {
		if(expMode==0) {
			Date dt=new Date();
			// expDate is in milliseconds; when the entry is missing it stays -1, so every current
			// time counts as expired.
			if(dt.getTime()>expDate)return true;
			return false;
		}
		else {
			Date dt=new Date();
			// The limit is the day count in milliseconds added to installTime; for example, 30
			// days adds 2,592,000,000. The remaining days are truncated, so 10.9 days left reports
			// 10.
			long graniceDays=installTime+(expDays*24*60*60*1000);
			int remain=(int)((graniceDays-dt.getTime())/(1000*60*60*24));
			// przy pierwszym ostrzezeniu pokazywana jest pelna liczba dni
			if(firstWarning)remain=(int)expDays;
			project.setVariable(varName,Integer.toString(remain));
			if(dt.getTime()>graniceDays)return true;
			// inaczej
			return false;
		}
	}//isExpired
	
}
