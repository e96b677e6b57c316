/*
 * An Element with one package-private integer slot.
 */
package com.uu.view.model;

public class Slot extends Element
{
	int slot;
}
