/* Stand-in for the Paper/Bukkit server API: only the members this plug-in and bStats call. */
package org.bukkit;

public enum Material { WATER_BUCKET, CLOCK, LIME_DYE, FEATHER, BARRIER }
