/*
 * Checks a product serial. validateSerial reorders the raw string with formatSerial into four
 * dash-separated eight-character groups plus a trailing options part. checkSerial then hashes the
 * first and third groups together with the KEY_CHARS text, the expiry field and the options,
 * regenerates the second group from that hash, and accepts the serial only if the second group
 * matches and the serial has not expired. The two hash states are public static arrays that
 * checkSerial resets and then changes through mixHashStateA and mixHashStateB, so calls running at
 * the same time would overwrite each other's state. readSerialFile, lastSegment and parseEpoch are
 * separate helpers that read a stored serial and pull pieces out of the formatted form.
 */
package com.selverix.transform.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.GregorianCalendar;

/*
 Validates product serial numbers.
 */
public class SerialValidator {

    /**
     * Each call to the matching mix method rewrites all four words, so each value depends on every
     * call made since the last reset.
     */
    public static int hashStateA[] = new int[4];
    public static int hashStateB[] = new int[4];
    /**
     * Thirty days in seconds: 30*24*60*60 = 2,592,000.
     */
    public static final int SECONDS_PER_MONTH = 30 * 24 * 60 * 60;
    public static final char SEPARATOR = 'T';
    public static final String NO_EXPIRY_CODE = "ZJ5K9X4W";
    public static final char[] KEY_CHARS = new char[]{'S', 'E',
        'C', 'R', 'E', 'T'};
    public static final String SERIAL_FILE_NAME = "serialnum.txt";
    public static final int GROUP_LENGTH_A = 8;
    public static final int GROUP_LENGTH_B = 8;
    public static final int GROUP_LENGTH_C = 8;
    public static final int VALID_RESULT = 0;
    public static final int INVALID_RESULT = -1;
    public static final int EXPIRED_RESULT = -2;
    /**
     * checkSerial picks the regenerated middle-group characters from this table.
     */
    public static char ALPHABET[] = new char[60];
    public static StringBuffer alphabetSource = new StringBuffer(
            "BCFGHJKLMNPQRTVQXY1234567890" + "ADEIOSUW1234567890XK583634ZJ8663484674534");

    static {
        // Copies only the first 60 of the 69 source characters; a source shorter than 60 would
        // make class initialisation throw.
        alphabetSource.getChars(0, 60, ALPHABET, 0);
    }

    /**
     * The words are updated in place, one after another, so later formulas already see the new
     * values of earlier words; hashStateA[3], for example, uses the freshly written hashStateA[0]
     * twice. The additions wrap on int overflow, and the sum is negated when negative before it is
     * returned.
     */
    public static int mixHashStateA() {
        int n;
        hashStateA[0] = hashStateA[1] + hashStateA[0] + hashStateA[0]
                + hashStateA[3] + (hashStateA[2] + 9);
        hashStateA[1] = hashStateA[2] + hashStateA[3] + hashStateA[1]
                + hashStateA[2] + (hashStateA[2] + 9);
        hashStateA[2] = hashStateA[3] + hashStateA[1] + hashStateA[1]
                + hashStateA[1] + (hashStateA[2] + 9);
        hashStateA[3] = hashStateA[0] + hashStateA[0] + hashStateA[2]
                + hashStateA[3] + (hashStateA[0] + 9);
        n = hashStateA[0] + hashStateA[1] + hashStateA[2] + hashStateA[3];
        if (n < 0) {
            n *= -1;
        }
        return n;
    }

    /**
     * The update rules match mixHashStateA but act on the second state. Because of operator
     * precedence, only hashStateB[3] is tripled in the final sum: n = b0 + b1 + b2 + 3*b3.
     */
    public static int mixHashStateB() {
        int n;
        hashStateB[0] = hashStateB[1] + hashStateB[0] + hashStateB[0]
                + hashStateB[3] + (hashStateB[2] + 9);
        hashStateB[1] = hashStateB[2] + hashStateB[3] + hashStateB[1]
                + hashStateB[2] + (hashStateB[2] + 9);
        hashStateB[2] = hashStateB[3] + hashStateB[1] + hashStateB[1]
                + hashStateB[1] + (hashStateB[2] + 9);
        hashStateB[3] = hashStateB[0] + hashStateB[0] + hashStateB[2]
                + hashStateB[3] + (hashStateB[0] + 9);
        n = hashStateB[0] + hashStateB[1] + hashStateB[2] + hashStateB[3]
                * 3;
        if (n < 0) {
            n *= -1;
        }
        return n;
    }

    /**
     * A null serial throws NullPointerException at the length call, before the try block. Any
     * exception inside the try, such as a string that is too short, a missing product character or
     * a bad hex expiry, yields INVALID_RESULT.
     */
    public static int validateSerial(String serial, char prd) {
        // formatSerial keeps the length unchanged, because the first 36 input characters become
        // four 8-character groups with four dashes, which is also 36. The array therefore fits the
        // formatted text.
        char[] ch_serial = new char[serial.length()];
        int retval = INVALID_RESULT;
        try {
            serial = formatSerial(serial);
            serial.getChars(0, serial.length(), ch_serial, 0);
            retval = checkSerial(ch_serial, prd, KEY_CHARS);
        } catch (Exception e) {
            // just return invalid for these exceptions
        }
        return retval;
    }

    /**
     * Group i takes the character pairs that start at offsets i*2, 9+i*2, 18+i*2 and 27+i*2, so
     * group 0 reads positions 0-1, 9-10, 18-19 and 27-28. Positions 8, 17, 26 and 35 are never
     * read. Input shorter than 36 characters throws StringIndexOutOfBoundsException.
     */
    public static String formatSerial(String serial) {
        StringBuffer encodedSerial = new StringBuffer();
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                int index = (j * 9) + (i * 2);
                encodedSerial.append(serial.substring(index, index + 2));
            }
            encodedSerial.append('-');
        }
        int index = serial.length();
        // Everything from position 36 on is appended unchanged, which gives the shape
        // "G1-G2-G3-G4-rest".
        encodedSerial.append(serial.substring(36));

        return encodedSerial.toString();
    }

    /**
     * Expects the formatted shape first-middle-last-epoch-options. Missing dashes or an empty
     * options part throw, and validateSerial turns that into INVALID_RESULT.
     */
    public static int checkSerial(char[] serial, char prd, char[] text_input)
            throws Exception {

        int sngf[] = new int[50];
        int sngm[] = new int[50];
        int sngl[] = new int[50];
        int chari = 0;
        int i = 0;
        int j = 0;
        String epochHEX = "";
        String options = "";
        int indexdash = 0;
        int oldindexdash = 0;
        String newserialstr = new String(serial);
        indexdash = newserialstr.indexOf("-");
        String f_serial = newserialstr.substring(0, indexdash);
        oldindexdash = indexdash;
        indexdash = newserialstr.indexOf("-", oldindexdash + 1);
        String m_serial = newserialstr.substring(oldindexdash + 1, indexdash);
        oldindexdash = indexdash;
        indexdash = newserialstr.indexOf("-", oldindexdash + 1);
        String l_serial = newserialstr.substring(oldindexdash + 1, indexdash);

        // newserial holds only "first-middle-last" without a trailing dash, so the middle group
        // starts at f_length+1 and the last group at f_length+m_length+2.
        char[] newserial = new char[f_serial.length() + m_serial.length()
                + l_serial.length() + 2];
        newserialstr.getChars(0, newserial.length, newserial, 0);
        oldindexdash = indexdash;
        indexdash = newserialstr.indexOf("-", oldindexdash + 1);
        epochHEX = newserialstr.substring(oldindexdash + 1, indexdash);
        epochHEX = epochHEX.trim();
        options = newserialstr.substring(indexdash + 1);
        options = options.trim();
        // The first options character must equal the product code passed in.
        if ((options.charAt(0)) != prd) {
            return INVALID_RESULT;
        }
        // Recreating text_input with Epoch and options in the string
        char[] newtext_input = new char[text_input.length + epochHEX.length()
                + 2 + options.length()];
        for (chari = 0; chari < text_input.length; chari++) {
            newtext_input[chari] = text_input[chari];
        }
        newtext_input[text_input.length] = '-';
        epochHEX.getChars(0, epochHEX.length(), newtext_input,
                (text_input.length) + 1);
        newtext_input[text_input.length + 1 + epochHEX.length()] = '-';
        options.getChars(0, options.length(), newtext_input,
                (text_input.length) + 2 + epochHEX.length());

        int f_length = f_serial.length();
        int m_length = m_serial.length();
        int l_length = l_serial.length();

        int textLen = newtext_input.length;
        // Rounds down to a multiple of 4 and then adds 4, so there is always at least one '!' of
        // padding: 17 becomes 20, and 20 becomes 24.
        int paddedLen = ((textLen / 4) * 4) + 4;
        char[] textdp = new char[paddedLen];

        // ds keeps the padded length because paddedLen is reused below as a loop counter.
        int ds = paddedLen;

        for (i = 0; i < paddedLen; i++) {
            textdp[i] = '!';
        }
        for (i = 0; i < textLen; i++) {
            textdp[i] = newtext_input[i];
        }

        for (i = 0; i < (paddedLen / 4); i++) {
            for (int b = 0; b < 4; b++) {
                hashStateA[b] += textdp[(i * 4) + b];
            }
        }
        // Setting every word to 241 here, and hashStateB below, means the outcome does not depend
        // on state left by earlier calls.
        for (i = 0; i < 4; i++) {
            hashStateA[i] = 241;
        }
        // First-group characters are added round-robin to words 0,1,2,3,0,... and copied unchanged
        // into sngf, which holds at most 50 characters.
        for (i = 0, paddedLen = 0; paddedLen < f_length; paddedLen++) {
            hashStateA[i] += newserial[paddedLen];
            sngf[paddedLen] = newserial[paddedLen];
            if (i >= 3) {
                i = -1;
            }
            i++;
        }
        for (i = 0; i < 4; i++) {
            hashStateB[i] = 241;
        }
        // For each last-group character, the character itself, a mixHashStateA value reduced mod
        // 430 and the next padded-text character (j wraps at ds) are added to hashStateB
        // round-robin. Each step also advances hashStateA.
        for (i = 0, j = 0, paddedLen = 0; paddedLen < l_length; paddedLen++) {
            hashStateB[i] += (newserial[paddedLen + f_length + m_length + 2])
                    + (mixHashStateA() % 430) + textdp[j];
            sngl[paddedLen] = newserial[paddedLen + f_length + m_length + 2];
            if (i >= 3) {
                i = -1;
            }
            if (j >= ds - 1) {
                j = -1;
            }
            i++;
            j++;
        }
        // Adds every padded-text character to the same word of both states.
        for (i = 0, j = 0, paddedLen = 0; paddedLen < ds; paddedLen++) {
            hashStateB[i] += textdp[paddedLen];
            hashStateA[i] += textdp[paddedLen];
            if (i >= 3) {
                i = -1;
            }
            i++;
            j++;
        }
        // Each middle character is ALPHABET[1 + a%29 + b%29]. When both mix results are
        // non-negative, the index lies between 1 and 57. Both states advance on every pick, so the
        // position of each character matters.
        for (i = 0; i < m_length; i++) {
            sngm[i] = ALPHABET[1 + (mixHashStateA() % 29)
                    + (mixHashStateB() % 29)];
        }

        char[] serout = new char[f_length + m_length + l_length + 3];
        for (i = 0; i < f_length; i++) {
            serout[i] = (char) sngf[i];
        }
        serout[f_length] = '-';
        for (i = 0; i < m_length; i++) {
            serout[i + 1 + f_length] = (char) sngm[i];
        }
        serout[f_length + 1 + m_length] = '-';
        for (i = 0; i < l_length; i++) {
            serout[i + 2 + f_length + m_length] = (char) sngl[i];
        }
        // Sets the last slot to char 0; only the middle part of serout is compared below.
        serout[f_length + 2 + m_length + l_length] = 0;
        // Counts, in the reused paddedLen, how many given middle characters differ from the
        // regenerated ones. The first and last groups were copied unchanged, so they need no
        // comparison.
        for (paddedLen = 0, i = 0; i < m_length; i++) {
            if (newserial[f_length + 1 + i] != serout[f_length + 1 + i]) {
                paddedLen++;
            }
        }
        if (paddedLen == 0) {
            // An epoch field equal to NO_EXPIRY_CODE means the serial never expires.
            if (!epochHEX.equals(NO_EXPIRY_CODE)) {
                // The field is read as hex seconds since 1970, and values above 7FFFFFFF throw
                // NumberFormatException. An expiry equal to the current second still counts as
                // valid, because only an earlier expiry returns EXPIRED_RESULT.
                int serial_epoch = Integer.decode("0x" + epochHEX).intValue();
                int now_epoch = (int) (new GregorianCalendar().getTime().getTime() / 1000);
                if (serial_epoch < now_epoch) {
                    // Expired
                    return EXPIRED_RESULT;
                } else {
                    return VALID_RESULT;
                }
            } else {
                return VALID_RESULT;
            }
        } else {
            return INVALID_RESULT;
        }
    }

    /**
     * Returns the trimmed first line, or null for an empty file or for an IOException such as a
     * missing file.
     */
    public static String readSerialFile(File f) {
        String retval = null;

        try {
            BufferedReader in = new BufferedReader(new FileReader(f));
            retval = in.readLine();
            in.close();
            if (retval != null) {
                retval = retval.trim();
            }
        } catch (IOException e) {
            retval = null;
        }
        return retval;
    }

    /**
     * Returns the text after the last dash minus its first character, so "AB-CDE" gives "E". With
     * no dash, it drops the first character of the whole string.
     */
    public static String lastSegment(String sn) {
        int lastindexofdash = 0;
        lastindexofdash = sn.lastIndexOf('-');
        return (sn.substring(lastindexofdash + 2));
    }

    /**
     * Skips past the first three dashes and decodes the hex text up to the fourth dash as an int,
     * so "a-b-c-FF-x" gives 255. Exceptions from a malformed string are not caught here.
     */
    public static int parseEpoch(String sn) {
        int retval = 0;
        int indexofepochhexstr = 0;
        int lastindexofepochhexstr = 0;
        String epochHEX = "";
        for (int i = 0; i < 3; i++) {
            indexofepochhexstr = sn.indexOf("-", indexofepochhexstr) + 1;
        }
        lastindexofepochhexstr = sn.indexOf("-", indexofepochhexstr);
        epochHEX = sn.substring(indexofepochhexstr, lastindexofepochhexstr);
        retval = Integer.decode("0x" + epochHEX).intValue();
        return retval;
    }
}
