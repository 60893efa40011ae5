package ir.zendalio.ati_school_student.Class;

/**
 * Swaps the digits of a text between ASCII and Persian; every other character is kept.
 */
public class PersianNumberChanger {

    /**
     * ASCII digits become Persian digits (U+06F0 to U+06F9).
     */
    public static String convertENGtoPER(String input) {
        char[] ch = input.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            if (ch[i] >= '0' && ch[i] <= '9') {
                ch[i] = (char) (ch[i] - '0' + '\u06F0');
            }
        }
        return new String(ch);
    }

    /**
     * Persian and Arabic digits become ASCII digits.
     */
    public static String convertPERtoEN(String input) {
        return MCS.ConverPersian2English(input);
    }
}
