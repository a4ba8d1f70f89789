/*
 * Builds an MIDP form from a screen description given as key=value lines: the title, a Back or
 * Exit command from "main", one command per "d" entry, and input or display items from "z"
 * entries. The form is created through its no-argument constructor and then set up by the
 * four-argument a, which also shows it. Commands are handled on a separate thread. Back returns to
 * the parent screen or calls project.b(), Exit calls project.b(), and a "d" command first copies
 * every input value into the project's variable store through b() and then opens the target screen
 * with this form as its parent.
 */
package com.lorrivan.additional;

import com.lorrivan.cursable.PlikiTekstowe;
import com.lorrivan.cursable.ProjectInfo;
import com.lorrivan.cursable.ScreenInfo;

import java.util.Date;
import java.util.Vector;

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

	/**
	 * Back is recognised in run by comparing the pressed command's label with project.a_2() using
	 * ==, not by comparing this Command object.
	 */
	public Command backCommand = null;
        public Command exitCommand = null;
        public Command testCommand = new Command("Test",Command.OK,0);
        public String lastLabel = null;
	public ScreenInfo parent = null;
	public Display display = null;
	public String title = null;
        public Command lastCommand = null;
        public String[] commandDefs = null;
        public Command[] commands = null;
        /**
         * fieldNames and choiceValues get exactly one entry for each appended item, so index i
         * matches get(i) in b(). Display-only items add "" and an empty String, and a "z" entry
         * with an unrecognised class appends no item and adds no entries.
         */
        public Vector fieldNames = new Vector();
        public Vector choiceValues = new Vector();
        public String testName = "";
        public String testValue = "";
        /**
         * Set in commandAction before the worker thread starts and cleared by run, so a command
         * that arrives while one is being handled is dropped.
         */
        public boolean busy = false;
        public ProjectInfo project = null;

	public final void a() {
		display.setCurrent(this);
	}
	
	public final void a(Display d, String[] params, ProjectInfo project, ScreenInfo parent) {
                this.project = project;
		this.display = d;
		this.parent = parent;
		this.display = display;

		title = PlikiTekstowe.b(params);

                backCommand = new Command(project.a_2(),Command.BACK,1);
		Command okCommand = new Command(project.b_2(),Command.OK,0);
                exitCommand = new Command(project.c(),Command.EXIT,0);

                setTitle(title);
                
                // Only the exact values "BACK" or "EXIT" add a command; a missing or other "main"
                // value adds neither.
                String s = PlikiTekstowe.a(params, "main");
                if (s == null) s = "";
		if (s.compareTo("BACK") == 0) addCommand(backCommand);
		if (s.compareTo("EXIT") == 0) addCommand(exitCommand);


                // For each "d" entry, field 0 is the screen name that run passes to project.a, and
                // field 1 is the label, which falls back to the project's "next" label when it is
                // absent.
                commandDefs = PlikiTekstowe.a(params, 'd');

                commands = new Command[commandDefs.length];
                for (int i = 0; i < commandDefs.length; i++) {
                    String label = PlikiTekstowe.a(commandDefs[i], 1);
                    if (label == null) {
                        label = project.b_2();
                    }
                    commands[i] = new Command(label,Command.OK,0);
                    addCommand(commands[i]);
                }

                setCommandListener(this);

                // A missing testName or testValue becomes "". b() stores this pair first, and the
                // Kontroler setter ignores an empty key, so nothing is written then.
                testName = PlikiTekstowe.a(params, "testName");
                if (testName != null) {
                    testName = testName;
                } else {
                    testName = "";
                }

                testValue = PlikiTekstowe.a(params, "testValue");
                if (testValue != null) {
                    testValue = testValue;
                } else {
                    testValue = "";
                }

                // Items must be appended before the form is shown, and a non-numeric size field
                // throws out of here. Kontroler.a catches that and returns null for the screen.
                a(params);
                d.setCurrent(this);
	}
	
	public Form() {
		super(null);
	}
	
	/**
	 * Work is moved off the UI callback thread. lastCommand and lastLabel are read by run, so they
	 * are set before the thread starts.
	 */
	public final void commandAction(Command c, Displayable s) {
                if (busy == false) {
                    busy = true;
                    lastLabel = c.getLabel();
                    lastCommand = c;
                    new Thread(this).start();
                }
                System.gc();

	}
	
	/**
	 * The checks run in a fixed order: test command, Back by label, Exit, then the "d" commands.
	 * Only the last group stores input values.
	 */
	public final void run() {
            busy = true;
            
            if (lastCommand == testCommand) {
                return;
            }

            if (lastLabel == project.a_2()) {
                    if (parent != null) {
                        parent.a();
                    } else {
                        // With no parent, Back behaves like Exit.
                        project.b();
                    }
                    busy = false;
                    return;
            }
            
            if (lastCommand == exitCommand) {
                project.b();
                busy = false;
                return;
            }

            // The commands are distinct objects, so at most one index matches. A command that is
            // none of the above leaves idx at -1, and only busy is cleared.
            int idx = -1;
            for (int i = 0; i < commands.length; i++) {
                if (commands[i] == lastCommand) {
                    idx = i;
                }
            }
            if (idx != -1) {
                // Values are stored before the target opens, so the next screen's lines can pull
                // them from the variable store; for example, a TextField "age" holding "30"
                // becomes the pair age=30. Passing this as the parent lets Back on that screen
                // show this form again.
                b();
                String target = PlikiTekstowe.a(commandDefs[idx], 0);
                project.a(target, this);
            }
            busy = false;
	}

        // Passes the current values of all input items to the project.
        public final void b() {
            project.a(testName,testValue);
            for (int i = 0; i < size(); i++) {
                Item item = get(i);
                String className = item.getClass().getName();

                try {
                    if (className.compareTo("javax.microedition.lcdui.TextField") == 0) {
                        TextField field = (TextField) item;
                        String name = (String) fieldNames.elementAt(i);
                        String value = field.getString();
                        project.a(name,value);
                    }
                    if (className.compareTo("javax.microedition.lcdui.DateField") == 0) {
                        DateField field = (DateField) item;
                        String name = (String) fieldNames.elementAt(i);
                        // A date is stored as milliseconds since the epoch, written as a decimal
                        // string.
                        String value = Long.toString(field.getDate().getTime());
                        project.a(name,value);
                    }
                    if (className.compareTo("javax.microedition.lcdui.ChoiceGroup") == 0) {
                        ChoiceGroup field = (ChoiceGroup) item;
                        String name = (String) fieldNames.elementAt(i);
                        // Selected entries are mapped to their value strings and stored with the
                        // vector setter, which replaces every entry under the name. For example,
                        // with values {"r","g","b"} and items 0 and 2 selected, the entries become
                        // "r" and "b", and no selection removes the variable.
                        String[] values = (String[]) choiceValues.elementAt(i);
                        Vector vv = new Vector();
                        for (int j = 0; j < field.size(); j++) {
                            if (field.isSelected(j)) {
                                vv.addElement(values[j]);
                            }
                        }
                        project.a(name,vv);
                    }
                    if (className.compareTo("javax.microedition.lcdui.Gauge") == 0) {
                        Gauge field = (Gauge) item;
                        String name = (String) fieldNames.elementAt(i);
                        String value = Integer.toString(field.getValue());
                        project.a(name,value);
                    }
                } catch (Exception exc2) {
                    System.out.println("Form - exception");
                    System.out.println(exc2.toString());
                }
            }
        }

	/**
	 * Each "z" entry is split into positional fields, and field 0 chooses the item type. The
	 * branches are independent if-tests, and only an exact type name matches one.
	 */
	public final void a(String[] params) {
        
	String[] s;

        s = PlikiTekstowe.a(params, 'z');
        if (s.length == 0) return;

        String allValues = "";
	for (int j = 0; j < s.length; j++) {
        	String ss = s[j];
        	String itemClass = PlikiTekstowe.a(ss, 0);

                // Gauge fields: 1 is the name, 2 the label, 3 is "true" for an interactive gauge,
                // 4 the maximum and 5 the initial value. Both numbers must parse, or the whole
                // setup throws.
                if (itemClass.compareTo("Gauge") == 0) {
                    String name = PlikiTekstowe.a(ss, 1);
                    if (name == null) {
                        name = "";
                    }
                    fieldNames.addElement(name);
                    choiceValues.addElement(new String());

                    String label = PlikiTekstowe.a(ss, 2);
                    String useText = PlikiTekstowe.a(ss, 3);
                    boolean use = false;
                    if (useText.compareTo("true") == 0) {
                        use = true;
                    }
                    int maxValue = Integer.parseInt(PlikiTekstowe.a(ss, 4));
                    int initialValue = Integer.parseInt(PlikiTekstowe.a(ss, 5));
                    Gauge field = new Gauge(label,use,maxValue,initialValue);
                    append(field);
                }


		if (itemClass.compareTo("StringItem") == 0) {
                    fieldNames.addElement("");
                    choiceValues.addElement(new String());
			String label = PlikiTekstowe.a(ss, 1);
			String text = PlikiTekstowe.a(ss, 2);
			append(new StringItem(label, text));
		}
		
		if (itemClass.compareTo("ImageItem") == 0) {
                    fieldNames.addElement("");
                    choiceValues.addElement(new String());
			String label = PlikiTekstowe.a(ss, 1);
			String source = PlikiTekstowe.a(ss, 2);
                        Image img = null;
                        try {
                            // If the image fails to load, img stays null and the item is still
                            // appended with its alternate text.
                            img = Image.createImage(source);

                        } catch (Exception exc) {
                            System.out.println("Form - exc");
                        }
			String layoutAlignment = PlikiTekstowe.a(ss, 3);
                        int layout = 0;
			// The alignment from field 3 and the newline mode from field 4 are OR-ed into one
			// layout value, and unknown names add no bits.
			if (layoutAlignment.compareTo("LAYOUT_CENTER") == 0) layout = javax.microedition.lcdui.ImageItem.LAYOUT_CENTER;
			if (layoutAlignment.compareTo("LAYOUT_LEFT") == 0) layout = javax.microedition.lcdui.ImageItem.LAYOUT_LEFT;
                        if (layoutAlignment.compareTo("LAYOUT_RIGHT") == 0) layout = javax.microedition.lcdui.ImageItem.LAYOUT_RIGHT;
			String newLineMode = PlikiTekstowe.a(ss, 4);
			if (newLineMode.compareTo("LAYOUT_DEFAULT") == 0) layout |= javax.microedition.lcdui.ImageItem.LAYOUT_DEFAULT;
			if (newLineMode.compareTo("LAYOUT_NEWLINE_AFTER") == 0) layout |= javax.microedition.lcdui.ImageItem.LAYOUT_NEWLINE_AFTER;
			if (newLineMode.compareTo("LAYOUT_NEWLINE_BEFORE") == 0) layout |= javax.microedition.lcdui.ImageItem.LAYOUT_NEWLINE_BEFORE;
			String altText = PlikiTekstowe.a(ss, 5);
			append(new ImageItem(label, img, layout, altText));
		}
                
		if (itemClass.compareTo("TextField") == 0) {
                    String name = PlikiTekstowe.a(ss, 1);
                    if (name == null) {
                        name = "";
                    }
                    fieldNames.addElement(name);
                    choiceValues.addElement(new String());
			String label = PlikiTekstowe.a(ss, 2);
			String defaultValue = PlikiTekstowe.a(ss, 3);
			// Field 4 is the maximum length. An unrecognised constraint name in field 5 keeps ANY.
			int size = Integer.parseInt(PlikiTekstowe.a(ss, 4));
			String conType = PlikiTekstowe.a(ss, 5);
                        int cType = TextField.ANY;
                        if (conType.compareTo("ANY") == 0) cType = TextField.ANY;
                        if (conType.compareTo("EMAILADDR") == 0) cType = TextField.EMAILADDR;
                        if (conType.compareTo("NUMERIC") == 0) cType = TextField.NUMERIC;
                        if (conType.compareTo("PASSWORD") == 0) cType = TextField.PASSWORD;
                        if (conType.compareTo("PHONENUMBER") == 0) cType = TextField.PHONENUMBER;
                        if (conType.compareTo("URL") == 0) cType = TextField.URL;
			append(new TextField(label, defaultValue, size, cType));
		}
                
		if (itemClass.compareTo("DateField") == 0) {
                    String name = PlikiTekstowe.a(ss, 1);
                    if (name == null) {
                        name = "";
                    }
                    fieldNames.addElement(name);
                    choiceValues.addElement(new String());
			String label = PlikiTekstowe.a(ss, 2);
			String inputMode = PlikiTekstowe.a(ss, 3);
			int mode = DateField.DATE;
			if (inputMode.compareTo("DATE") == 0) mode = DateField.DATE;
			if (inputMode.compareTo("TIME") == 0) mode = DateField.TIME;
			if (inputMode.compareTo("DATE_TIME") == 0) mode = DateField.DATE_TIME;
			DateField field = new DateField(label, mode);
                        // A new field starts at the current moment, but TIME mode uses the epoch
                        // instead, so it starts at time zero rather than at the clock time.
                        field.setDate(new Date());
                        if (mode == DateField.TIME) {
                            field.setDate(new Date(0));
                        }
			append(field);
		}

		if (itemClass.compareTo("ChoiceGroup") == 0) {
                    String name = PlikiTekstowe.a(ss, 1);
                    if (name == null) {
                        name = "";
                    }
                    fieldNames.addElement(name);
			String label = PlikiTekstowe.a(ss, 2);
			String inputMode = PlikiTekstowe.a(ss, 3);
                        int mode = ChoiceGroup.EXCLUSIVE;
			if (inputMode.compareTo("EXCLUSIVE") == 0) mode = ChoiceGroup.EXCLUSIVE;
			if (inputMode.compareTo("MULTIPLE") == 0) mode = ChoiceGroup.MULTIPLE;
			String sz = PlikiTekstowe.a(ss, 4);
			int n = Integer.parseInt(sz);
                        // Choices follow as triples from field 5: label, stored value, and "true"
                        // if preselected. For example, n=2 reads fields 5 to 7 and 8 to 10.
                        int cnt = 5;
                        String[] items = new String[n];
                        boolean[] selected = new boolean[n];
                        String[] values = new String[n];
                        for (int k = 0; k < n; k++) {
                            items[k] = PlikiTekstowe.a(ss, cnt);
                            values[k] = PlikiTekstowe.a(ss, cnt + 1);
                            String sel = PlikiTekstowe.a(ss, cnt + 2);
                            selected[k] = false;
                            if (sel.compareTo("true") == 0) {
                                selected[k] = true;
                            }
                            cnt = cnt + 3;
                        }
                        choiceValues.addElement(values);
                        ChoiceGroup field = new ChoiceGroup(label, mode, items, null);
                        append(field);
                        // Selection is applied after the group is built. In EXCLUSIVE mode each
                        // true entry moves the single selection, so the last preselected choice
                        // remains.
                        for (int k = 0; k < field.size(); k++) {
                            field.setSelectedIndex(k, selected[k]);
                        }
		}

        }
        if (allValues.length() > 0) {
        	append(new StringItem(null, allValues));
        }
	}
}
