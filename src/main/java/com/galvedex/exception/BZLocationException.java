/*
 * A checked exception type with no added fields, constructors or message.
 */
package com.galvedex.exception;

public class BZLocationException extends Exception {
}
