package com.lorrivan.cursable;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Ten interfejs definiuje kontroler projektu Cursable. Zaimplementowanie tego interfejsu
 * daje dostęp do prostego systemu logowania, poszczególnych ekranów jak i podstawowych informacji
 * o projekcie. Klasa implementująca ten interfejs powinna tworzyć instancję pierwszego ekranu,
 * a następnie definiować wszystkie pozostałe metody wywoływane przez klasy ekranów. Innymi słowy,
 * klasa implementująca ten interfejs powinna być "kontrolerem", który wywołuje odpowiednie akcje.
 */
public interface ProjectInfo {
    /**
     * Metoda rozpoczyna działanie programu.
     * Jest wywoływana w metodzie <code>startApp</code>. Od niej zwykle powinien rozpocząć się nasz program
     */
    public void start();
   
    /**
    * Metoda zamyka aplikację.
    */
    public void closeApplication();  
    
    /**
     * Metoda tworzy kolejny ekran. Zwykle wywoływana w celu przejścia z ekranu na ekran.
     * Jeśli chcemy zachować dostęp do poprzedniego ekranu, przekazujemy jego instancje
     * (zwykle: <code>this</code>).
     * @param targetName Nazwa pliku VAR
     * @param old Instancja poprzedniego ekranu (lub <code>null</code>)
     * @return Instancja nowego ekranu
     */
    public ScreenInfo nextScreen(String targetName, ScreenInfo old);
        
    /**
     * Zwraca nazwe klasy MIDlet
     */
    public String getMIDletName();
    
    /**
     * Zwraca klase MIDlet
     */
    public MIDlet getMIDlet();
    
    /**
     * Zwraca etykiete komendy "powrót"
     */
    public String getBack();
    /**
     * Zwraca etykiete komendy "dalej"
     */
    public String getForward();
    /**
     * Zwraca etykiete komendy "koniec"
     */
    public String getExit();
    /**
     * Metoda zapisuje zmienna typu int do pamięci
     * @param key Nazwa
     * @param number Wartośc liczbowa
     */
    public void saveData(String key, int number);
    /**
     * Metoda czyta zmienną typu int z pamięci
     * @param key Nazwa
     * @param defaultVal Wartość domyślna zwracana przy nie znalezieniu klucza
     * @return Wartość liczbowa
     */
    public int readData(String key, int defaultVal);
      
    /**
     * Metoda zapisuje zmienna typu long do pamięci
     * @param key Nazwa
     * @param number Wartośc liczbowa
     */
    public void saveData(String key, long number);
    /**
     * Metoda czyta zmienną typu long z pamięci
     * @param key Nazwa
     * @param defaultVal Wartość domyślna zwracana przy nie znalezieniu klucza
     * @return Wartość liczbowa
     */
    public long readData(String key, long defaultVal);
    
    /**
     * Metoda wypisuje tekst na konsoli
     */
    public void println(String t);
    /**
     * Metoda wypisuje liczbę na konsoli
     */
    public void println(int t);    
    /**
     * Odczytuje ze wskazanego pliku VAR listę zmiennych
     */
    public String[][] getVariables(String plik);
    
    /**
    * Podaj zmienną z pliku VARS
    */
    public String getVariable(String name);
    
    /**
    * Zapisuje zmienna do pliku VARS
    */
    public void setVariable(String name, String value);
    
    /**
     * Metoda zwraca zawartość wskazanego pliku jako tablicę
     */
    public String[] getFile(String name);
    
    /**
     * Metoda zapisuje tablicę zmiennych
     */
    public void setArrayVariable(String name, Vector value);
    
}
