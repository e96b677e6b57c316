/*
 * Declares an empty class; MatchHistory and MatchLoop each hold a field of this type, initialized
 * to null.
 */
package com.uu.rm.rg;

public class Marker {
}
