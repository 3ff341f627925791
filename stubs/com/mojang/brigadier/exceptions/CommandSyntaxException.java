// Stand-in for Mojang's com.mojang.brigadier.exceptions.CommandSyntaxException: a command line that could not be run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message, null, false, false); }
}
