/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.lannotia.smartcare.sandra;

public final class SandyJsonSerializer {
}
