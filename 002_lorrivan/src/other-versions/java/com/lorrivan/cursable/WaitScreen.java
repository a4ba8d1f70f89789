/*
 * Declares a contract for a screen that takes an integer progress value and reports whether it has
 * finished.
 */
package com.lorrivan.cursable;

public interface WaitScreen {
	public void setProgress(int progress);
	public boolean isDone();
}
