/*
 * Tests whether a value lies between a lower and an upper bound, inclusive at both ends, and
 * returns "true" or "false" as text. The comparison is done on strings when all three arguments
 * contain letters, and on numbers otherwise.
 */
package com.selverix.transform.kernel.function;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

public class RANGE extends AbstractFunction {
    
    public RANGE() {
        setName("RANGE");
        setDescription(descriptionKey, description);
        argCount = 3;
    }
    
    
    public Object execute() throws Exception {
        String sourceValue = (String)getFunctionContext().getArgument( 0 ).getValueInstance();
        String lowerValue = (String) getFunctionContext().getArgument( 1 ).getValueInstance();
        String upperValue = (String) getFunctionContext().getArgument( 2 ).getValueInstance();
        StringCharacterIterator iter1  = new StringCharacterIterator( sourceValue );
        StringCharacterIterator iter2  = new StringCharacterIterator( lowerValue );
        StringCharacterIterator iter3  = new StringCharacterIterator( upperValue );
        // if all three values contain a letter, compare them as strings; otherwise compare them as numbers
        for ( char c = iter1.first(); c != CharacterIterator.DONE; c = iter1.next() ) 
            for ( char c1 = iter2.first(); c1  != CharacterIterator.DONE; c1 = iter2.next() ) 
                for( char c2 = iter3.first(); c2 != CharacterIterator.DONE; c2 = iter3.next() ) { 
                    // This is reached only when each string has at least one character. The first
                    // combination of three letters returns, so the test passes as soon as every
                    // argument contains a letter anywhere in it. An empty argument skips the loops
                    // entirely.
                    if (Character.isLetter(c) && Character.isLetter( c1 ) && Character.isLetter( c2 )) {
                       // compareTo is case-sensitive and compares character by character: "b"
                       // between "a" and "c" gives true, but "B" sorts below "a" and gives false.
                       if( sourceValue.compareTo( lowerValue ) >= 0 && sourceValue.compareTo( upperValue ) <= 0 )
                           return (Boolean.TRUE.toString());
                       else
                           return (Boolean.FALSE.toString());
                    } 
                }
        // For example, "5" with bounds "1" and "10" gives true here, though a string comparison
        // would put "5" after "10". If only some arguments contain letters, as with "a", "1" and
        // "9", parseDouble throws NumberFormatException.
        if( Double.parseDouble( sourceValue ) >=  Double.parseDouble( lowerValue ) && Double.parseDouble( sourceValue ) <= Double.parseDouble( upperValue ) ) 
            return (Boolean.TRUE.toString());
        else 
            return (Boolean.FALSE.toString());
    }

    public Class getReturnType() {
        return stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
 
    static Class stringClass;
    private static final String description = "returns true if  lowerValue >= sourceValue >= upperValue";
    private static final String descriptionKey = "function.RANGE.description";
}
