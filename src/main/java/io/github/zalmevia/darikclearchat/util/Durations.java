/*
 * Converts short duration strings to milliseconds and back to compact text. parse first accepts
 * permanent keywords as 0, then treats a bare number as minutes, then checks the whole string with
 * FULL before summing each PART match through unit. Every successful result is capped at MAX (365
 * days). format rounds up to whole seconds and prints at most two non-zero units, leaving out
 * seconds whenever days are present.
 */
package io.github.zalmevia.darikclearchat.util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Parse/format de durations cortas: "10s","5m","1h30m","2d","perm","0". Máx 365 días. */
public final class Durations {

    /** Valor sentinela para "no se pudo parsear". */
    public static final long INVALID = -1L;

    /**
     * PART picks out each number-unit pair, while FULL checks that the string is made only of such
     * pairs, so "5m x" is rejected rather than partly summed.
     */
    private static final Pattern PART = Pattern.compile("(\\d{1,6})([smhdw])");
    private static final Pattern FULL = Pattern.compile("(\\d{1,6}[smhdw])+");
    /**
     * 365 days in milliseconds, which is 31,536,000,000.
     */
    private static final long MAX = 365L * 24L * 3600_000L;

    private Durations() {}

    /** @return ms, 0 = permanente, o {@link #INVALID} si no se pudo parsear. */
    public static long parse(String input) {
        if (input == null) return INVALID;
        String s = input.trim().toLowerCase(Locale.ROOT);
        switch (s) {
            case "forever", "siempre", "perm", "permanent", "permanente", "0" -> {
                return 0L;
            }
            default -> {
            }
        }
        // A bare number counts as minutes, so "90" gives 5,400,000 ms.
        if (s.matches("\\d{1,6}")) {
            return Math.min(MAX, Long.parseLong(s) * 60_000L); // minutos
        }
        if (!FULL.matcher(s).matches()) return INVALID;
        long total = 0L;
        Matcher m = PART.matcher(s);
        while (m.find()) {
            long n = Long.parseLong(m.group(1));
            total += n * unit(m.group(2).charAt(0));
        }
        // "1h30m" sums 3,600,000 + 1,800,000 = 5,400,000, while "0s" sums to 0 and is reported
        // invalid rather than permanent.
        return total <= 0L ? INVALID : Math.min(MAX, total);
    }

    private static long unit(char c) {
        return switch (c) {
            case 's' -> 1_000L;
            case 'm' -> 60_000L;
            case 'h' -> 3_600_000L;
            case 'd' -> 86_400_000L;
            // PART only admits s, m, h, d or w, so this branch is reached for 'w' only.
            default -> 604_800_000L; // 'w'
        };
    }

    /** Formato corto para mensajes ("1h 30m"). */
    public static String format(long ms) {
        // Rounds up to whole seconds with a floor of 1, so 0 or 1 ms prints "1s".
        long s = Math.max(1L, (ms + 999L) / 1000L);
        long d = s / 86_400L;
        long h = (s % 86_400L) / 3_600L;
        long m = (s % 3_600L) / 60L;
        long sec = s % 60L;
        StringBuilder b = new StringBuilder();
        int parts = 0;
        if (d > 0) { b.append(d).append('d'); parts++; }
        if (h > 0) { parts = append(b, h, 'h', parts); }
        if (m > 0 && parts < 2) { parts = append(b, m, 'm', parts); }
        // For 3,661,000 ms, s=3661 gives h=1, m=1, sec=1, and the output is "1h 1m" because two
        // parts were already written.
        if (sec > 0 && parts < 2 && d == 0) { append(b, sec, 's', parts); }
        return b.toString();
    }

    private static int append(StringBuilder b, long n, char u, int parts) {
        if (parts >= 2) return parts;
        if (b.length() > 0) b.append(' ');
        b.append(n).append(u);
        return parts + 1;
    }
}
