// Stand-in for Brigadier's class of this name.
package com.mojang.brigadier.context;

public record CommandContext<S>(S getSource) {
}
