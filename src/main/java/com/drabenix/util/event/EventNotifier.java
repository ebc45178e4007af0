package com.drabenix.util.event;

/**
 * The source of events that EventListeners receive.
 */
public interface EventNotifier
{
}
