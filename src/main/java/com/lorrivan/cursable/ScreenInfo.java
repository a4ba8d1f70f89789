package com.lorrivan.cursable;

import javax.microedition.lcdui.Display;

/**
 * Ten interfejs definiuje ekrany. Przy pomocy tego interfejsu kontroler (<code>ProjectInfo</code>)
 * ładuje ekran oraz przywraca go po powrocie z kolejnego ekranu.
 */
public interface ScreenInfo {
    
    /**
     * Metoda ladująca ekran
     * @param display Kontekst ekranowy
     * @param pola Pola pliku VAR
     * @param pi Kontroler, który wywołuje ekran
     * @param back Instancja poprzedniego ekranu (lub <code>null</code>)
     */
    public void load(Display display, String[] pola, ProjectInfo pi, ScreenInfo back);
        
    /**
     * Metoda powinna zostać wywołana, gdy użytkownik zdecyduje się na ekranie wstecz
     */
    public void back();
    
    /**
     * Szuka slowa na ekranie
     */
    public boolean search(String slowo);
}
