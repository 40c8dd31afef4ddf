/*
 * The three task states; copyValues returns a copy of them in declaration order.
 */
package com.melbezo.beamreader;

public enum TaskStatus
{
	PENDING, RUNNING, FINISHED;

	public static TaskStatus[] copyValues()
	{
		return TaskStatus.values().clone();
	}
}
