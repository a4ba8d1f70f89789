/*
 * Builds a waiting screen whose title, stop command, text and progress gauge come from the params
 * lines through PlikiTekstowe lookups in a(Display, ...). Pressing the stop command sets a flag
 * that isDone reports to whoever polls it, and setProgress moves the gauge. a(Display, ...) must
 * run before setProgress, because the gauge exists only when the "gauge" field is "true".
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

	public Command stopCommand = null;
	public ScreenInfo parent = null;
	public String title = null;
	public Gauge progressGauge = null;
        private boolean stopped = false;
        public String option = "";

    public final boolean isDone() {
        return stopped;
    }

    /**
     * The gauge range is 0 to 99, and progressGauge stays null unless the "gauge" field was
     * "true".
     */
    public final void setProgress(int inc) {
        progressGauge.setValue(inc);
    }

    public final void a() {
        parent.a();
    }

    public final void a(Display display, String[] params, ProjectInfo project, ScreenInfo parent) {
        // The display argument is not used; a display is looked up again from project.
        display = Display.getDisplay(project.a());
		this.parent = parent;
		
		title = PlikiTekstowe.b(params);
		setTitle(title);

		option = PlikiTekstowe.a(params, "stopName");
		if (option != null) {
			if (option.length() > 0) {
				String stopName = option;
				stopCommand = new Command(stopName,Command.STOP,0);
				addCommand(stopCommand);
			}
		}

		option = PlikiTekstowe.a(params, "z");
		if (option != null) {
			if (option.length() > 0) {
				append(option);
			}
		}

		option = PlikiTekstowe.a(params, "gauge");
		if (option != null) {
			if (option.length() > 0) {
				if (option.compareTo("true") == 0) {
					progressGauge = new Gauge("",false,99,0);
					append(progressGauge);
				}
			}
                        
		}

		display.setCurrent(this);
		
		setCommandListener(this);
	}
	
	public Wait() {
		super(null);
	}
	
	public final void commandAction(Command c, Displayable s) {
            if (c == stopCommand) {
                // Once set, the flag is never cleared.
                this.stopped = true;
            }
	}
}
