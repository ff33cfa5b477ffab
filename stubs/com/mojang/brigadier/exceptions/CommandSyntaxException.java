// Stand-in for Brigadier's CommandSyntaxException (Brigadier is not served here): a command that could not be parsed or run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {

    /** An error with the message the console shows. */
    public CommandSyntaxException(String message) {
        // Brigadier builds this from an exception type and a Message, not a String.
        super(message);
    }
}
