package com.velvovik.nativelib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Merges the dateline ranges ("start-end") of a dialog's stored message pieces. Overlapping or
 * touching ranges become one, and the result is sorted by start and written as "a-b,c-d," with a
 * trailing comma, so the caller can append the next range directly.
 */
public class PiecesCombineInvoker {

    public static String combine(String pieces) {
        if (pieces == null || pieces.isEmpty()) {
            return "";
        }
        ArrayList<long[]> ranges = new ArrayList<>();
        for (String piece : pieces.split(",")) {
            piece = piece.trim();
            int separator = piece.indexOf('-', 1);
            if (separator < 0) {
                continue;
            }
            try {
                long start = Long.parseLong(piece.substring(0, separator));
                long end = Long.parseLong(piece.substring(separator + 1));
                ranges.add(start <= end ? new long[]{start, end} : new long[]{end, start});
            } catch (NumberFormatException e) {
                // a malformed piece is dropped
            }
        }
        Collections.sort(ranges, new Comparator<long[]>() {
            @Override
            public int compare(long[] a, long[] b) {
                return a[0] < b[0] ? -1 : (a[0] == b[0] ? 0 : 1);
            }
        });

        StringBuilder builder = new StringBuilder();
        long[] current = null;
        for (long[] range : ranges) {
            if (current != null && range[0] <= current[1]) {
                current[1] = Math.max(current[1], range[1]);
            } else {
                if (current != null) {
                    builder.append(current[0]).append('-').append(current[1]).append(',');
                }
                current = range;
            }
        }
        if (current != null) {
            builder.append(current[0]).append('-').append(current[1]).append(',');
        }
        return builder.toString();
    }
}
