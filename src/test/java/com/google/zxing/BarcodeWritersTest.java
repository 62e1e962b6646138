package com.google.zxing;

import static org.junit.Assert.*;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.i.UPCAWriter;
import com.google.zxing.i.UPCEWriter;
import com.google.zxing.k.b.ErrorCorrectionLevel;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

/** UPC-A and UPC-E symbols against the module tables of the UPC/EAN standard. */
public class BarcodeWritersTest {

    // Digits 0-9 in sets A (odd parity, left), B (even parity, left) and C (right), 1 = bar.
    static final String[] A = {"0001101", "0011001", "0010011", "0111101", "0100011",
            "0110001", "0101111", "0111011", "0110111", "0001011"};
    static final String[] B = {"0100111", "0110011", "0011011", "0100001", "0011101",
            "0111001", "0000101", "0010001", "0001001", "0010111"};
    static final String[] C = {"1110010", "1100110", "1101100", "1000010", "1011100",
            "1001110", "1010000", "1000100", "1001000", "1110100"};

    /** sets holds one letter a digit, A, B or C; the guards are added between and around. */
    static String ean(String leftDigits, String leftSets, String rightDigits) {
        StringBuilder s = new StringBuilder("101");
        for (int i = 0; i < leftDigits.length(); i++) {
            int d = leftDigits.charAt(i) - '0';
            s.append(leftSets.charAt(i) == 'A' ? A[d] : B[d]);
        }
        if (rightDigits == null) return s.append("010101").toString();
        s.append("01010");
        for (char c : rightDigits.toCharArray()) s.append(C[c - '0']);
        return s.append("101").toString();
    }

    /** What one row must be: each module drawn multiple pixels wide from x = left, the rest blank. */
    static String scaled(String modules, int left, int multiple, int width) {
        StringBuilder s = new StringBuilder();
        for (int x = 0; x < width; x++) {
            int m = (x - left) / multiple;
            s.append(x >= left && m < modules.length() ? modules.charAt(m) : '0');
        }
        return s.toString();
    }

    static void assertRows(String expectedRow, int height, BitMatrix matrix) {
        assertEquals(expectedRow.length(), matrix.getWidth());
        assertEquals(height, matrix.getHeight());
        for (int y = 0; y < height; y++) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < matrix.getWidth(); x++) row.append(matrix.get(x, y) ? '1' : '0');
            assertEquals("row " + y, expectedRow, row.toString());
        }
    }

    @Test
    public void upcAGivesTheStandardModulesAtTheGivenWidthAndMargin() {
        // 11 digits: check digit 2 is computed. 95 modules + margin 10 in 300 px: 2 px a module, 55 px left.
        String modules = ean("036000", "AAAAAA", "291452");
        assertRows(scaled(modules, 55, 2, 300), 5, new UPCAWriter().encode("03600029145", BarcodeFormat.UPC_A, 300, 5, null));

        // 12 digits used as given; margin 20 in 230 px: 2 px a module, 20 px left; height at least 1.
        modules = ean("012345", "AAAAAA", "678905");
        Map<EncodeHintType, Integer> margin = Collections.singletonMap(EncodeHintType.MARGIN, 20);
        assertRows(scaled(modules, 20, 2, 230), 1, new UPCAWriter().encode("012345678905", BarcodeFormat.UPC_A, 230, 0, margin));
    }

    @Test
    public void upcEGivesTheStandardModulesAtTheGivenWidthAndMargin() {
        // Check digit 5 sets parities B A A B B A for digits 1-6; 51 modules + margin 10 in 200 px: 3 px, 23 left.
        String modules = ean("123456", "BAABBA", null);
        assertRows(scaled(modules, 23, 3, 200), 2, new UPCEWriter().encode("01234565", BarcodeFormat.UPC_E, 200, 2, null));
        assertRows(modules, 1, new UPCEWriter().encode("01234565", BarcodeFormat.UPC_E, 0, 1,
                Collections.singletonMap(EncodeHintType.MARGIN, "0")));
    }

    @Test
    public void writersRejectWhatTheyCannotEncode() {
        assertTrue(assertThrows(IllegalArgumentException.class,
                () -> new UPCAWriter().encode("03600029145", BarcodeFormat.UPC_E, 0, 0, null)).getMessage().startsWith("Can only encode UPC-A"));
        assertTrue(assertThrows(IllegalArgumentException.class,
                () -> new UPCEWriter().encode("01234565", BarcodeFormat.UPC_A, 0, 0, null)).getMessage().startsWith("Can only encode UPC_E"));
        assertTrue(assertThrows(IllegalArgumentException.class,
                () -> new UPCAWriter().encode("0360002914", BarcodeFormat.UPC_A, 0, 0, null)).getMessage().endsWith("but got 10"));
        assertTrue(assertThrows(IllegalArgumentException.class,
                () -> new UPCEWriter().encode("0123456", BarcodeFormat.UPC_E, 0, 0, null)).getMessage().endsWith("but got 7"));
        assertEquals("Found empty contents", assertThrows(IllegalArgumentException.class,
                () -> new UPCEWriter().encode("", BarcodeFormat.UPC_E, 0, 0, null)).getMessage());
        assertTrue(assertThrows(IllegalArgumentException.class,
                () -> new UPCEWriter().encode("01234565", BarcodeFormat.UPC_E, -1, 0, null)).getMessage().startsWith("Negative size"));
        assertThrows(NumberFormatException.class, () -> new UPCEWriter().encode("01234565", BarcodeFormat.UPC_E, 0, 0,
                Collections.singletonMap(EncodeHintType.MARGIN, "wide")));
    }

    @Test
    public void errorCorrectionLevelsHaveTheirFormatBits() {
        ErrorCorrectionLevel[] levels = ErrorCorrectionLevel.values();
        int[] bits = new int[levels.length];
        for (int i = 0; i < bits.length; i++) bits[i] = levels[i].getBits();
        assertArrayEquals(new int[] {1, 0, 3, 2}, bits); // L, M, Q, H
    }
}
