/*
 * Declares an empty public class with no fields or methods.
 */
package com.lannotia.diagnostics.messages;

public class MyClass

{

}
