package com.galdaro.mas.android.library.v3.saver;

import com.galdaro.mas.android.library.v3.model.MASEventDB;

public interface IMASSaver {
    /**
     * Saves the event to the database.
     *
     * @param event The event to store
     */
    void saveEvent(MASEventDB event);

    /**
     * Saves the unique event to the database. Only one event saved with this method should exist
     * at a time, so we delete any other previous with the same eventID before inserting it.
     *
     * @param event The unique event to store
     */
    void saveUniqueEvent(MASEventDB event);

    /**
     * Adds the event to the in-memory priority queue, which is served before the database.
     * Events saved here stay at the head of the queue until they are deleted.
     *
     * @param event The event to store
     */
    void savePriorityEvent(MASEventDB event);


    /**
     * Returns the next event to be submitted to the service, waiting until one is available.
     *
     * @return the next event
     */
    MASEventDB getNextEvent();

    /**
     * Removes an event in the queue. If it is the head of the priority queue it is removed from
     * there, otherwise it is deleted from the database by its id.
     *
     * @param event The event to remove
     */
    void deleteEvent(MASEventDB event);

    /**
     * Increments the error counter of the stored event with the given id.
     * @param id The database id of the event
     */
    void incrementErrorCount(int id);

    /**
     * Updates the events registered within the last given milliseconds with the current
     * position. In the database only events without a position are updated.
     *
     * @param position The new position for the registered events
     * @param minDate  Time window in milliseconds, counted back from now
     */
    void setPositionForLastUnlocated(String position, long minDate);
}
