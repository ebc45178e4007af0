package com.drabenix.util.event;

/**
 * Receives the events of an EventNotifier.
 */
public interface EventListener
{
	/**
	 * @param notifier the source of the event
	 * @param event the event
	 */
	void notifyChangeEvent(EventNotifier notifier, Event event);
}
