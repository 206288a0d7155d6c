/*
 * Queues outgoing events for the sender in two stores: an in-memory priority queue and the SQLite
 * table behind MASDatabase. getNextEvent blocks until either store holds something. Saves, deletes
 * and reads of the next event all run under one lock, and each save signals its condition to wake
 * a waiting reader. The next event is only peeked, never removed, so the same event keeps coming
 * back until deleteEvent is called for it. A non-empty priority queue is always served before
 * database rows.
 */
package com.galdaro.mas.android.library.v3.saver;

import android.content.Context;

import com.galdaro.mas.android.library.v3.model.MASEventDB;
import com.galdaro.mas.android.library.v3.saver.db.MASDatabase;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class MASSaver implements IMASSaver {

    /**
     * Non-fair lock; notEmpty is signalled after every save so a thread parked in getNextEvent
     * re-checks both stores.
     */
    private final ReentrantLock lock = new ReentrantLock(false);
    private final Condition notEmpty = lock.newCondition();
    private MASDatabase database;
    private Queue<MASEventDB> priorEvents;

    public MASSaver(Context context) {
        database = new MASDatabase(context);
        priorEvents = new ConcurrentLinkedQueue<>();
    }

    @Override
    public void setPositionForLastUnlocated(String position, long minDate) {
        long timeWindow = System.currentTimeMillis() - minDate;
        // Runs without the lock; the concurrent queue's iterator is weakly consistent, so adds
        // during the loop do not throw. Example: with minDate 300000 and now at 1000000, priority
        // events dated 700000 or later get the position, whether or not they already had one.
        for (MASEventDB event : priorEvents){
            if (event.getDate() >= timeWindow) event.setPosition(position);
        }
        database.updateNonLocatedEvents(position, minDate);
    }

    @Override
    public void incrementErrorCount(int id) {
        database.increaseErrorCount(id);
    }

    @Override
    public void deleteEvent(MASEventDB event) {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            MASEventDB eventDB = priorEvents.peek();
            // Only the current head of the priority queue is removed this way; any other event is
            // deleted from the database by its id.
            if(eventDB!= null && eventDB.equals(event)){
                priorEvents.remove();
            }
            else {
                database.delete(event.getId());
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void savePriorityEvent(MASEventDB event) {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            priorEvents.add(event);
            notEmpty.signal();
        } finally {
            lock.unlock();
        }
    }


    @Override
    public void saveEvent(MASEventDB event) {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            database.insert(event);
            notEmpty.signal();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void saveUniqueEvent(MASEventDB event) {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // Deleting before inserting, both under the lock, leaves a single row with this
            // eventId from this path.
            database.deleteAllEventId(event.getEventId());
            database.insert(event);
            notEmpty.signal();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public MASEventDB getNextEvent() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            try {
                // A loop rather than an if, so a spurious wake-up, or a signal consumed by another
                // reader, sends the thread back to waiting.
                while (database.getCount() == 0 && priorEvents.size() == 0)
                    notEmpty.await();
            } catch (InterruptedException ie) {
                // Passes the signal on so another waiting thread is not left asleep when this one
                // leaves.
                notEmpty.signal(); // propagate to non-interrupted thread
                throw new RuntimeException(ie);
            }
            // Peek leaves the event in place; deleteEvent removes it once it has been sent.
            if(priorEvents.size()>0){
                return priorEvents.peek();
            }
            return database.getNext();
        } finally {
            lock.unlock();
        }
    }
}
