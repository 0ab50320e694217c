/* Stand-in for the Paper/Bukkit server API: only the members this plug-in and bStats call. */
package io.papermc.paper.threadedregions;

/** Present so plug-ins can tell Folia; the stand-in server hides it unless started with --folia. */
public final class RegionizedServer {
}
