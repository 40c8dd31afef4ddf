/*
 * File-browser row: it sorts and prints by displayName, comparing case-insensitively against the
 * other object's toString.
 */
package com.melbezo.beamreader;

class FileEntry implements Comparable
{
	String name;
	String path;
	String info;
	String displayName;
	int kind;

    public int compareTo(Object object) {
		return(this.displayName.compareToIgnoreCase(object.toString()));
	}
	
    public String toString() {
    	return(displayName);
    }
}
