/*
 * An empty class with no fields or methods.
 */
package com.garnovex.basiccommon;

public class Placeholder {
}
