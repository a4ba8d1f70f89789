package com.lorrivan.cursable;

import java.util.Vector;

/**
 * Klasa umo¿liwia operacje na tablicach <code>String[]</code> zas³uguj¹c¹ jako
 * dane wejœciowe pliku VAR. Dziêki metodom z tej klasy możemy z pliku VAR (po zaczytaniu
 * go do pamięci jako tablica <code>String[]</code>) zaczytać dane z pól elementów menu lub
 * ekranów postępu. 
 */
public class PlikiTekstowe {

    /**
     * Metoda zwraca wartoœæ pierwszego znalezionego elementu okreœlonego pola rozważanego pliku VAR,
     * który przybrał postać tablicy <code>String[]</code>
     * @param tablica Tablica do przegledania
     * @param elT Szukany ci¹g znaków (nie musi byæ zakoñczony przez znak '=')
     * @return Zawartoœæ pola lub <code>null</code>
     */
        
    public static String zwrocPole(String[] tablica, String elT) {
        // The array must have at least one element and no null entries, because the first entry is
        // read before the length is checked. Only the first line starting with the key followed by
        // '=' is used. A key present with an empty value gives null, the same as a missing key.
        String tmp = null;
        String tmp2 = elT + "=";
        int poczatek = 0, i = 0;
        int koniec = -1;
        do {
            // indexOf == 0 means the line starts with "key=", so "n" does not match a line "nr=5".
            if (tablica[i].indexOf(tmp2) == 0) {
                tmp = (tablica[i]).substring(tmp2.length(), tablica[i].length());    
            }
            i++;
        }while ((i < tablica.length)&&(tmp == null));
        if (tmp != null) {
            if (tmp.length() == 0) tmp = null;
        }
        return tmp;
    }
    /**
     * Retrieves a substring after splitting using the '|' operator.
     * @param pole String to split
     * @param ktora Number of the substring to return
     * @return <code>String</code> Returned substring
     */
    public static String zwrocFragment(String pole, int ktora) {
        return zwrocFragment(pole, ktora, '|');
    }
    
    /**
     * Retrieves a substring after splitting using the given operator.
     * @param pole String to split
     * @param ktora Number of the substring to return
     * @param operator Separator character
     * @return <code>String</code> Returned substring
     */
    public static String zwrocFragment(String pole, int ktora, char operator) {
        if (pole == null) return null;
        if (pole.length() == 0 ) return null;
        String tmp = null;
        int pos = -1;
        int ile = 0;
        do {
           pos = pole.indexOf(operator, pos+1);
           if (pos != -1) ile++;
        } while (pos != -1);
        // ile counts separators, so valid indexes run from 0 to ile. For "a|b|c", ile is 2 and
        // index 3 gives null.
        if (ktora > ile) {
            return null;
        }
        pos = 0;
        // For "a|b|c" and index 1, pos stops on the '|' at 1 and pos2 on the '|' at 3. pos then
        // steps past the separator, giving "b". For index 0, pos stays 0 and gives "a".
        for (int i=0; i<ktora; i++) {
            pos = pole.indexOf(operator, pos + 1);
        }
        int pos2 = pole.indexOf(operator, pos + 1);
        if (pos2 == -1) pos2 = pole.length();
        if (pole.charAt(pos) == operator) pos++;
        tmp = pole.substring(pos, pos2);
        if (tmp != null) {
            // An empty fragment, such as index 1 of "a||c", is returned as null.
            if (tmp.length() == 0) tmp = null;
        }
        return tmp;
    }
    
    /**
     * Zwraca wartosc logiczna zawarta w polu.
     * Jezeli wartosc nie moze zostac odczytana, zwraca <code>false</code>.
     * @param tablica Tablica przeszukiwana
     * @param elT Szukany znak
     * @return Wartosc pola
     */
    public static boolean zwrocBoolean(String[] tablica, String elT) {
        String tmp = zwrocPole(tablica, elT);
        if (tmp == null) return false;
        // Only the exact lowercase text "true" gives true. "TRUE" or "1" give false.
        if (tmp.compareTo("true") == 0) return true;
        return false;
    }
    
    /**
     * Szuka wszystkich pol zawartych w tablicy <code>tablica</code>, które rozpoczynaj¹ siê
     * znakiem <code>ktory</code>, po którym to znaku wystêpuje '='. Po trafieniu w takie pole,
     * tworzy tablicê i wype³nia j¹ ci¹gami znaków zaczerpniêtymi z trafionego pola.
     * @param tablica Tablica przeszukiwana
     * @param ktory Znak, którego szukamy
     * @return Wype³niona tablica <code>String[]</code>
     */
    public static String[] zwrocZawartosc(String[] tablica, char ktory) {
        Vector temp = new Vector();
        int i = 0;
        do {
            if(tablica[i] != null) {
                if(tablica[i].length() >= 2) {
                    if((tablica[i].charAt(0) == ktory) && (tablica[i].charAt(1) == '=')) {
                        temp.addElement(tablica[i].substring(2,tablica[i].length()));
                    }
                }
            }
            i++;
        } while(i < tablica.length);
        String[] tmp = new String[temp.size()];
        for(i=0;i<tmp.length;i++) {
            tmp[i] = (String)temp.elementAt(i);
        }
        return tmp;
    }
    
    /**
     * Poszukuje w pliku VAR tytu³u trasy.
     */
    public static String zwrocTytul(String[] plik) {
        // A missing or empty "n" field falls back to the text of the first bracketed line.
        String tmp = PlikiTekstowe.zwrocPole(plik, "n");
        if (tmp == null) {
            tmp = PlikiTekstowe.zwrocNumer(plik);
        }
        return tmp;
    }
    
    /**
    * Poszukuje w pliku VAR numeru trasy.
    */
    public static String zwrocNumer(String[] plik) {
        String tmp = null;
        int i = 0;
        do {
            if (plik[i] != null) {
                // A line starting with '[' must also contain ']'. The result is the text between
                // '[' and the first ']'.
                if ((plik[i].length() > 2) && (plik[i].charAt(0) == '[')) {
                    tmp = plik[i].substring(1, plik[i].indexOf("]"));
                }
            }
            i++;
        } while ((i < plik.length) && (tmp == null));
        return tmp;
    }
}
