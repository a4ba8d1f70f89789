/*
 * Asks for a password in a masked text box and opens the next screen only when the input matches.
 * load builds the commands from the project's labels and reads the expected value ("p"), the next
 * target ("d") and the warning text ("z1"). It then makes the box current and prepares a warning
 * form. On the forward command, each typed character is XORed with 'p' and compared with the
 * stored value. A match calls nextScreen, and a mismatch shows the warning form, whose Back
 * returns to the box.
 */
package com.lorrivan.additional;

import com.lorrivan.cursable.PlikiTekstowe;
import com.lorrivan.cursable.ProjectInfo;
import com.lorrivan.cursable.ScreenInfo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class Password extends TextBox implements CommandListener,Runnable,ScreenInfo {

    public Command okCommand = null;
    public Command exitCommand = null;
    public Command backCommand = null;
    public String lastLabel = null;
    public ScreenInfo parent = null;
    public Display display = null;
    public String title = null;
    public String nextTarget = null;
    public String password = null;
    public String[] params = null;
    public javax.microedition.lcdui.Form warningForm;
    public ProjectInfo project = null;

    public final boolean search(String slowo) {
        return false;
    }

    public final void back() {
        display.setCurrent(this);
    }

    public final void load(Display display, String[] params, ProjectInfo project, ScreenInfo parent) {
        this.project = project;
        this.display = display;
        this.parent = parent;
        title = PlikiTekstowe.zwrocTytul(params);
        this.params = params;

        // commandAction later identifies commands by comparing their labels with these same
        // project getters.
        okCommand = new Command(project.getForward(),Command.OK,0);
        exitCommand = new Command(project.getExit(),Command.EXIT,0);
        backCommand = new Command(project.getBack(),Command.BACK,1);

        setTitle(title);

        readTarget();

        addCommand(okCommand);

        // Input matches only when its XOR-transformed form equals this stored text.
        password = PlikiTekstowe.zwrocPole(params, "p");

        // "main" selects whether Back or Exit is offered; a missing field becomes "" so neither is
        // added.
        String s = PlikiTekstowe.zwrocPole(params, "main");
        if (s == null) {
            s = "";
        }

        if (s.compareTo("BACK") == 0) {
            addCommand(backCommand);
        }
        if (s.compareTo("EXIT") == 0) {
            addCommand(exitCommand);
        }

        setCommandListener(this);

        display.setCurrent(this);

        String z1 = PlikiTekstowe.zwrocPole(params, "z1");

        // The warning form reuses this screen's title and shares the same listener, which handles
        // its Back button.
        warningForm = new javax.microedition.lcdui.Form(this.getTitle());
        warningForm.append(z1);
        warningForm.addCommand(backCommand);
        warningForm.setCommandListener(this);
    }

    public Password() {
        // No title or initial text, at most 30 characters, and the PASSWORD constraint masks the
        // input.
        super(null, null, 30, TextField.PASSWORD);
    }

    private void readTarget() {
        String t = PlikiTekstowe.zwrocPole(params, "d");
        if (t != null) {
            nextTarget = PlikiTekstowe.zwrocFragment(t, 0);
        }
    }

    private void checkPassword() {
        String p = getString();
        if (p != null) {
            // Empty input does nothing, so no warning is shown.
            if (size() > 0) {
                char[] pp = p.toCharArray();
                String testPassword = xorChars(pp);
                // For example, 'A' (0x41) becomes 0x41^0x70 = 0x31, the character '1'. A match
                // without a target leaves this screen showing.
                if (testPassword.compareTo(password) == 0) {
                    if (nextTarget != null) {
                        project.nextScreen(nextTarget, this);
                    }
                } else {
                    display.setCurrent(warningForm);
                }
            }
        }
    }

    public final void commandAction(Command c, Displayable d) {
        lastLabel = c.getLabel();

        // Checking which displayable sent the command separates the shared Back command on this
        // box from the one on the warning form.
        if (d == this) {
            if (lastLabel == project.getExit()) {
                project.closeApplication();
            }
            
            if (lastLabel == project.getForward()) {
                checkPassword();
            }

            if (lastLabel == project.getBack()) {
                if (parent != null) {
                    parent.back();
                } else {
                    project.closeApplication();
                }
            }
        }

        if (d == warningForm) {
            if (lastLabel == project.getBack()) {
                display.setCurrent(this);
            }
        }

        System.gc();
    }

    public final void run() {

    }

    private static String xorChars(char[] pp) {
        String s = new String(pp);
        // Returns null for empty input.
        if (s.length() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                // XOR with 'p' (0x70) is its own inverse, so applying it twice restores the
                // original character.
                sb.append((char) (c ^ 'p'));
            }
            return sb.toString();
        }
        return null;
    }
}
