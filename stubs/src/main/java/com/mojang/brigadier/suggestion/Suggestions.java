// Stand-in for Brigadier (small working replacement): com.mojang.brigadier.suggestion.Suggestions.
package com.mojang.brigadier.suggestion;

/** Nothing reads suggestions back in the stand-in host, so they carry nothing. */
public class Suggestions {
}
