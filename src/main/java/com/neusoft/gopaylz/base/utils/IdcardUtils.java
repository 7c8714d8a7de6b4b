package com.neusoft.gopaylz.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Resident id-card numbers: 18 digits (the last a check digit, 0-9 or X) or the old 15-digit form (two-digit
 * year, no check digit). Both start with a province code and hold the birth date; the sequence digit's
 * parity gives the gender.
 */
public class IdcardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";
    private static final String PROVINCES = " 11 12 13 14 15 21 22 23 31 32 33 34 35 36 37 41 42 43 44 45 46 50 51 52"
            + " 53 54 61 62 63 64 65 71 81 82 91 ";

    public static boolean validateCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        String card = idCard.trim().toUpperCase(Locale.ROOT);
        if (card.matches("\\d{15}")) {
            return PROVINCES.contains(" " + card.substring(0, 2) + " ") && validDate("19" + card.substring(6, 12));
        }
        if (!card.matches("\\d{17}[\\dX]") || !PROVINCES.contains(" " + card.substring(0, 2) + " ")
                || !validDate(card.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (card.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES.charAt(sum % 11) == card.charAt(17);
    }

    private static boolean validDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return date.getTime() <= System.currentTimeMillis() && Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900;
        } catch (ParseException e) {
            return false;
        }
    }

    /** "M" or "F" from a valid number, "N" otherwise. */
    public static String getGenderByIdCard(String idCard) {
        if (!validateCard(idCard)) {
            return "N";
        }
        String card = idCard.trim();
        int sequence = card.charAt(card.length() == 18 ? 16 : 14) - '0';
        return sequence % 2 == 1 ? "M" : "F";
    }
}
