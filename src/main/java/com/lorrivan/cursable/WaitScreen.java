package com.lorrivan.cursable;

/**
 * Ten interfejs definiuje ekrany informujące o postępie.
 * Mogą zostać anulowane, tzn. przerwać trwający proces.
 */
public interface WaitScreen {
    /**
     * Ustawia postęp wyrażony w procentach
     * @param percent Liczba całkowita między 0 a 100
     */
    public void setPercentage(int percent);
        
    /**
     * Dokładnie opisuje co ma się dziać z ekranem po jego zakończeniu
     * @return <code>true</code> oznacza "normalne zatrzymanie się ekranu", <code>false</code>
     * oznacza, że proces ma zostać przerwany.
     */
    public boolean stop();
}
