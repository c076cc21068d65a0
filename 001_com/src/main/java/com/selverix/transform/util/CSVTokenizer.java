package com.selverix.transform.util;

/**
 * CSVTokenizer bekommt 2 Parameter uebergeben. Ein String und einen Trenner.
 * Beispiel-Aufruf:
 * <pre>
 * <code>
 *   CSVTokenizer tokens = new CSVTokenizer(";;X;;;D", ';');
 *   while(tokens.hasMoreTokens()) {
 *     String token = tokens.nextToken();
 *   }
 * </code>
 * </pre>
 * Moeglicher Ablauf:
 * <pre>
 *   ""
 *   ""
 *   "X"
 *   ""
 *   ""
 *   "D"
 *   no more tokens   
 * </pre>
 * 
 */
public class CSVTokenizer {

    private char separator;
    private String input;
    private int position = 0;
    /**
     * Sentinel appended after a trailing separator. nextToken turns it back into an empty token.
     */
    private static String FAKED_TOKEN = "###FAKED_TOKEN###";
    

    public CSVTokenizer(String input, char separator){
    	
    	//wird der Input String sofort mit einem separator abgeschlossen, wird im Ablauf bei der
    	// Endmarkierung abgebrochen, damit also ein leerer "" Token am Ende nicht mitgeliefert
    	//Daher wird hinten ein String angehaengt, der so keiner Besetzung seitens Client normalerweise nicht standhalten
    	//sollte. Damit wird dann standardisiert ein ""-String mitgeliefert. 
    	if( input != null && 
    		input.endsWith( String.valueOf( separator ) )
    	){
    		// Without this, "A;" would yield only "A" because scanning stops at the end of the
    		// input. With it, the tokens are "A" and "".
    		input += FAKED_TOKEN;
    		
    	}
    		
        this.input = input;
        this.separator = separator;
        
    }

    /**
     * Ueberprueft, ob die noch unverarbeiteten Zeichen noch mehr "tokens" enthalten
     * @return true wenn noch mehr "tokens" gefunden werden, andernfalls false 
     */
    public boolean hasMoreTokens() {
       
        //da im Konstruktor sichergestellt wird, dass dieser Extra-Wert gefuellt wird, muss 
        // der leere String immer in jedem Fall, bevor der Client diesen abfragt
    	//es reicht also zu sagen, dass hasMoreTokens solange wahr ist, bis auch der Extra-Token übermittelt wird.
    	if (input != null && input.length() > 0 && position < input.length()){
            
    		return true;
        }
        
        // Null or empty input yields no tokens at all, not a single empty one.
        return false;
    }


    /**
     * @return Liefert den naechsten "token" nach dem separator
     */
    public String nextToken() {
       
    	StringBuffer sb = new StringBuffer(64);

        // Returns null once the input is used up.
        if(input == null || input.length() == 0 || position >= input.length()) return null;
       
        char c;
        // position also moves past the separator, so the next call starts at the following field.
        while(position < input.length() && (c = input.charAt(position++)) != separator) {
            sb.append(c);
        }

        //die Abfrage kann sicher am Ende stehen, da nur das Extra-Token als Endtoken betrachtet wird.
        if (FAKED_TOKEN.equals(sb.toString())){
        	return "";
        }
        
        return sb.toString();
    }
}
