package com.drabenix.util;

import java.util.ArrayList;

/**
 * The logical stack of the units of work in progress (entity expansions, schema includes).
 */
public class ExecutionStack {

	private final ArrayList<ExecutionUnit> m_units = new ArrayList<ExecutionUnit>();

	/**
	 * Enters a unit.
	 *
	 * @param unit	the unit now in progress
	 */
	public void push(ExecutionUnit unit) {
		assert unit != null : "ExecutionStack::push(): unit is null.";
		m_units.add(unit);
	}

	/**
	 * Leaves the innermost unit.
	 *
	 * @return	the unit left
	 */
	public ExecutionUnit pop() {
		assert !m_units.isEmpty() : "ExecutionStack::pop(): the stack is empty.";
		return m_units.remove(m_units.size() - 1);
	}

	/**
	 * Returns a snapshot of where the units stand, innermost first. Units that give no
	 * element are skipped.
	 *
	 * @return	the elements
	 */
	public com.drabenix.util.StackTraceElement[] getStackTrace() {
		ArrayList<com.drabenix.util.StackTraceElement> elements = new ArrayList<com.drabenix.util.StackTraceElement>();
		for (int i = m_units.size() - 1; i >= 0; i--) {
			com.drabenix.util.StackTraceElement element = m_units.get(i).getStackTraceElement();
			if (element != null) {
				elements.add(element);
			}
		}
		return elements.toArray(new com.drabenix.util.StackTraceElement[elements.size()]);
	}
}
