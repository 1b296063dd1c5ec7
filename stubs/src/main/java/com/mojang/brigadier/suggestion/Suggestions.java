// Stand-in for Brigadier (small working replacement): com.mojang.brigadier.suggestion.Suggestions.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The suggested texts, in the order they were offered. */
public record Suggestions(List<String> texts) {
}
