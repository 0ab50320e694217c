/* Stand-in for the Paper/Bukkit server API: only the members this plug-in and bStats call. */
package org.bukkit;

public final class ChatColor {
    private ChatColor() {}

    /** Turns the alternate character before a code character into the section sign. */
    public static String translateAlternateColorCodes(char alt, String text) {
        char[] c = text.toCharArray();
        for (int i = 0; i < c.length - 1; i++) {
            if (c[i] == alt && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(c[i + 1]) >= 0) {
                c[i] = 0xa7;
                c[i + 1] = Character.toLowerCase(c[i + 1]);
            }
        }
        return new String(c);
    }
}
