/*
 * Declares an empty class with no fields or methods.
 */
package com.braratro.croqueta.DDBB;

public class DummyData {
}
