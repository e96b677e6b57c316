/*
 * Holds a typed, named value with a resolved flag and a value that starts null; equality compares
 * the names alone.
 */
package com.uu.view.datamanage;

import java.lang.reflect.Type;

public class FieldEntry {
	public Type type;
	public String name;
	public boolean resolved;
	public Object value;
	
	public FieldEntry(Type type, String name) {
		this.type = type;
		this.name = name;
		value = null;
	}
	
	@Override
	public boolean equals(Object object) {
		FieldEntry entry = (FieldEntry) object;
		return name.equals(entry.name);
	}
}
