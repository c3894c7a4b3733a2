/*
 * Collects parsed programs; setPrograms replaces the list reference rather than copying entries.
 */
package com.obrolix.singapore.data;

import java.util.ArrayList;

public class TVGuide {

	public ArrayList<Program> programs = new ArrayList<Program>();

	public void addProgram(Program program) {
		this.programs.add(program);
	}
	
	public void setPrograms(ArrayList<Program> programs) {
		this.programs = programs;
	}
}
