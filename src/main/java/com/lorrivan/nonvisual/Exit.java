package com.lorrivan.nonvisual;

import com.lorrivan.cursable.ProjectInfo;
import com.lorrivan.cursable.ScreenInfo;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

/**
 * Ekran, którego otwarcie kończy działanie projektu
 *
 */
public class Exit extends Form implements ScreenInfo{

	public final boolean search(String slowo) {
		return false;
	}

	/*
	 * musi istnieć, ponieważ implementuje interfejs ScreenInfo, ale ze względu na brak ekranu nic nie robi
	 */
	public final void back()
    {
	}

	/**
	 * Opening this screen ends the project at once. data and parentScreen are ignored and nothing
	 * is ever shown.
	 */
	public final void load(Display display, String[]data, ProjectInfo controller, ScreenInfo parentScreen){
		controller.closeApplication();
	}

	public Exit() {
		super(null);
	}

}
