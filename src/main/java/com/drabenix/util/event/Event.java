package com.drabenix.util.event;

/**
 * Something that happened and that an EventNotifier tells its listeners about.
 */
public class Event
{
}
