/*
 * Declares an empty public class with no fields or methods.
 */
package com.uu.guide.business.eeye;

public class EEyeDef
{	
}
