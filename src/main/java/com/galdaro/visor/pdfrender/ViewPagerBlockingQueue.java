package com.galdaro.visor.pdfrender;

import android.util.Log;
import android.util.SparseArray;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class contains the business logic for keeping the task queue.
 * 
 * 
 * <b>Note: Queues may be used with Executors to manage threads.</b>
 */
@Deprecated
public class ViewPagerBlockingQueue implements BlockingQueue<Runnable>, IViewPagerBlockingQueue {

	/**
	 * Tag used for all the logs
	 */
	private static final String LOG_TAG = "VPBQ";

	/**
	 * Activate or deactivate verbose output
	 */
	private static final boolean verbose = true;

	/**
	 * forward or backward?
	 */
	private moveType currentMoveType;

	/**
	 * Keep here the index of the current page
	 */
	private int currentPosition;
	
	/**
	 * This is the internal representation of the input stack of {@link ViewPagerRunnable}. The key is the position,
	 * the value is the list of tasks queued for that position. Only the current position and its two neighbours
	 * are taken into account.
	 */
	private SparseArray<LinkedList<ViewPagerRunnable>> stackMap;
	
	/**
	 * The stack behaviour 
	 */
	private final QueueBehaviour mBehaviour;
	
	/**
	 * Main lock guarding all access
	 */
	private final ReentrantLock lock;
	
	/**
	 * Condition for waiting takes
	 */
    private final Condition notEmpty;

	/**
	 * The behaviour of this Queue
	 */
	public enum QueueBehaviour {
		/**
		 * push adds at the tail for FIFO and at the head for LIFO. pop always removes the head, so
		 * FIFO gives oldest first and LIFO newest first.
		 */
		FIFO, LIFO
	}
    
    /**
     * The type of move for the latest moveTo ( forward, backward ) 
     */
    enum moveType {
    	FORWARD, BACKWARD;
    }
    
	public ViewPagerBlockingQueue(QueueBehaviour behaviour) {
		this.mBehaviour = behaviour;
		this.currentMoveType = moveType.FORWARD;
		this.stackMap = new SparseArray<LinkedList<ViewPagerRunnable>>();
		this.currentPosition = 0;
		// Non-fair lock: waiting threads are not served in arrival order.
		this.lock = new ReentrantLock(false);
		this.notEmpty = this.lock.newCondition();
	}
	
	/**
	 * Removes the element at the head of the queue. This method return the value if it was successfull or throws a NoSuchElementException
	 */
	@Override
	public ViewPagerRunnable remove() {
		// Seize the lock
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			// Get the stack in the current position
			LinkedList<ViewPagerRunnable> stack = peekStack();
			
			// if the stack is empty or non exists
			if (stack == null || stack.size() <= 0)
				throw new NoSuchElementException();
			
			// Otherwise pop
			return pop(stack);
		} finally {
			// Release the lock
			lock.unlock();
		}
	}

	/**
	 * Removes the head of the queue. Return the element retrieved by the queue or null if the queue is empty
	 */
	@Override
	public ViewPagerRunnable poll() {
		// Seize the lock
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			// Get the stack in the current position
			LinkedList<ViewPagerRunnable> stack = peekStack();
			
			// if the stack is empty or non exists
			if (stack == null || stack.size() <= 0)
				return null;
			
			// Otherwise pop
			return pop(stack);
		} finally {
			// Release the lock
			lock.unlock();
		}
	}
	
	/**
	 * Retrieves, but does not remove, the head of this queue, or returns null if this queue is empty.
	 */
	@Override
	public ViewPagerRunnable peek() {
		// Seize the lock
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			// Get the stack in the current position
			LinkedList<ViewPagerRunnable> stack = peekStack();
			
			// if the stack is empty or non exists
			if (stack == null || stack.size() <= 0)
				return null;
			
			// Otherwise return the element
			return firstElement(stack, mBehaviour);
		} finally {
			// Release the lock
			lock.unlock();
		}
	}
	
	/**
	 * Retrieves, but does not remove, the head of this queue, or throws a NoSuchElementException if this queue is empty.
	 */
	@Override
	public ViewPagerRunnable element() {
		// Seize the lock
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			// Get the stack in the current position
			LinkedList<ViewPagerRunnable> stack = peekStack();
			
			// if the stack is empty or non exists
			if (stack == null || stack.size() <= 0)
				throw new NoSuchElementException();
			
			// Otherwise return the element
			return firstElement(stack, mBehaviour);
		} finally {
			// Release the lock
			lock.unlock();
		}
	}
	
	/**
	 * 
	 * @return Peek the stack at the current position
	 */
	private LinkedList<ViewPagerRunnable> peekStack() {
		// Retrieve the stack for the current position
		LinkedList<ViewPagerRunnable> stack = this.stackMap.get(this.currentPosition);
		
		// If the stack is not empty return it
		if (stack != null && stack.size() > 0)
			return stack;
		
		// If the stack is empty is time to see neighbourg stacks
		
		// Peek the position next to the current
		int nextPosition = currentMoveType == moveType.FORWARD ? 1 : -1;
		// Looks first at the neighbour in the direction of the last move. For example, at position
		// 5 moving forward the order is 5, 6, 4.
		stack = this.stackMap.get(this.currentPosition + (1 * nextPosition));
		
		if (stack != null && stack.size() > 0)
			return stack;
				
		// Try the position before the current
		stack = this.stackMap.get(this.currentPosition - (1 * nextPosition));
		
		if (stack != null && stack.size() > 0)
			return stack;
				
		// Return something
		return null;
	}

	/**
	 * Empty the queue
	 */
	@Override
	public void clear() {
		// Seize the lock
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			// Empty the map
			this.stackMap.clear();
		} finally {
			// Release the lock
			lock.unlock();
		}
	}

	/**
	 * Checks if the stacks of the current position and its neighbours are all empty
	 */
	@Override
	public boolean isEmpty() {
		// Seize the lock
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			// call unsafe function
			return sizeNotSynchronized() == 0;
		} finally {
			// Release the lock
			lock.unlock();
		}
	}

	/**
	 * Return the number of tasks queued for the current position and its neighbours
	 */
	@Override
	public int size() {
		// Seize the lock
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			// call unsafe function
			return sizeNotSynchronized();
		} finally {
			// Release the lock
			lock.unlock();
		}
	}
	
	/**
	 * Private function to extrapolate the unsafe code
	 * 
	 * @return
	 */
	private int sizeNotSynchronized() {
		 // Currtent position;
		 int totalDimension = 0;
		 
		 // Get the current stack *AND* all the neighbors
		 LinkedList<ViewPagerRunnable> current;
		 
		 // Counts the same three stacks peekStack looks at. So when this is non-zero, peekStack
		 // returns a non-empty stack.
		 current = stackMap.get(this.currentPosition);
		 if (current != null)
			 totalDimension += current.size();

		 current = stackMap.get(this.currentPosition - 1);
		 if (current != null)
			 totalDimension += current.size();
		 
		 current = stackMap.get(this.currentPosition + 1);
		 if (current != null)
			 totalDimension += current.size();
		 
		 // Return to the god user
		 return totalDimension;
	}
	

	/**
	 * Inserts the specified task element into the stack for its position. Tasks outside the current position
	 * and its neighbours are ignored.
	 */
	@Override
	public boolean add(Runnable e) {
		// If the runnable is empty, return an exception
		if (e == null)
			throw new NullPointerException();

		// Add the task to the Queue 
		
		// Seize the lock
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			// Retrieve the position of the task
			ViewPagerRunnable runnable = (ViewPagerRunnable) e;
			// Every queued Runnable must be a ViewPagerRunnable, otherwise the cast throws
			// ClassCastException.
			int taskPosition = runnable.getPosition();
			
			// If we shouldn't include this one --> Bye Bye Baby
			if (taskPosition < this.currentPosition - 1 || taskPosition > this.currentPosition + 1)
				return true;
			
			// Retrieve the relative stack of queued tasks
			LinkedList<ViewPagerRunnable> stack = this.stackMap.get(taskPosition);

			// If the stack is empty, create it and push it
			if (stack == null) {
				stack = new LinkedList<ViewPagerRunnable>();
				
				// Append the stack to the relative position
				this.stackMap.put(taskPosition, stack);
			}

			// Add the element to the stack on it's behaviour
			push(stack, runnable, mBehaviour);
			
			// Singal task to threads waiting for takes
			notEmpty.signal();
		} finally {
			// Release the lock
			lock.unlock();
		}
		
		// Return true as everytime ¯\_(ツ)_/¯
		return true;
	}

	/**
	 * Inserts the specified task element into the stack for its position. Tasks outside the current position
	 * and its neighbours are ignored.
	 */
	@Override
	public boolean offer(Runnable o) {
		// If the runnable is empty, return an exception
		if (o == null)
			throw new NullPointerException();

		// Add the task to the Queue
		
		// Seize the lock
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			// Retrieve the position of the task
			ViewPagerRunnable runnable = (ViewPagerRunnable) o;
			int taskPosition = runnable.getPosition();
			
			// If we shouldn't include this one --> Bye Bye Baby
			if (taskPosition < this.currentPosition - 1 || taskPosition > this.currentPosition + 1) {
				if (verbose) Log.v(LOG_TAG, "Ignoring task position: " + taskPosition + " currentPosition: " + this.currentPosition);
				return true;
			}
			
			// Retrieve the relative stack of queued tasks
			LinkedList<ViewPagerRunnable> stack = this.stackMap.get(taskPosition);
			
			// If the stack is empty, create it and push it
			if (stack == null) {
				stack = new LinkedList<ViewPagerRunnable>();
				
				// Append the stack to the relative position
				this.stackMap.put(taskPosition, stack);
			}

			// Add the element to the stack on it's behaviour
			push(stack, runnable, mBehaviour);
			
			// Singal task to threads waiting for takes
			notEmpty.signal();
			
			if (verbose) Log.v(LOG_TAG, "Adding task position: " + taskPosition + " currentPosition: " + this.currentPosition);
		} finally {
			// Release the lock
			lock.unlock();
		}
		
		// Return true as everytime ¯\_(ツ)_/¯
		return true;
	}

	/**
	 * Inserts the specified task element into this queue, ignoring the timeout
	 */
	@Override
	public boolean offer(Runnable e, long timeout, TimeUnit unit) throws InterruptedException {
		// Never blocks, since the queue has no capacity bound.
		return this.offer(e);
	}

	/**
	 * Inserts the specified task element into this queue without waiting
	 */
	@Override
	public void put(Runnable e) throws InterruptedException {
		this.offer(e);
	}

	@Override
	public ViewPagerRunnable poll(long timeout, TimeUnit unit) throws InterruptedException {
		long nanos = unit.toNanos(timeout);
		final ReentrantLock lock = this.lock;
		lock.lockInterruptibly();
		try {
			while (sizeNotSynchronized() == 0) {
				if (nanos <= 0)
					return null;
				nanos = notEmpty.awaitNanos(nanos);
			}
			return pop(peekStack());
		} finally {
			// Release the lock
			lock.unlock();
		}
	}

	/**
	 * Retrieves and removes the head of this queue, waiting if necessary until the stack of the current element becomes non-empty 
	 */
	@Override
	public ViewPagerRunnable take() throws InterruptedException {
		// Seize the lock
		final ReentrantLock lock = this.lock;
		// Interruptible, so a thread stuck waiting for the lock can still be interrupted out.
		lock.lockInterruptibly();
		ViewPagerRunnable toReturn;
		try {
			try {
				// A loop, not an if: wake-ups can be spurious, and moveTo can shift the window so
				// the woken thread finds its tasks outside it.
				while (sizeNotSynchronized() == 0) {
					if (verbose) Log.v(LOG_TAG, "Thread blocked");
					notEmpty.await();
					if (verbose) Log.v(LOG_TAG, "Thread unblocked");
				}
			} catch (InterruptedException ie) {
				// Passes on a signal this thread may have used up, so another waiting taker is not
				// left blocked.
				notEmpty.signal(); // propagate to non-interrupted thread
				throw ie;
			}

			// Cannot be null here because the wait loop and peekStack count the same three stacks.
			toReturn = pop(peekStack());
			if (verbose) Log.v(LOG_TAG, "Taking task position: " + toReturn.getPosition() + " currentPosition: " + this.currentPosition);
		} finally {
			// Release the lock
			lock.unlock();
		}
		
		return toReturn;
	}

	/**
	 * not supported, always returns 0
	 */
	@Override
	public int drainTo(Collection<? super Runnable> c, int maxElements) {
		return 0;
	}

	/**
	 * not supported, always returns 0
	 */
	@Override
	public int drainTo(Collection<? super Runnable> c) {
		return 0;
	}

	/**
	 * not supported, always returns 0
	 */
	@Override
	public int remainingCapacity() {
		return 0;
	}

	/**
	 * Removes the given task from the stack of its position
	 * 
	 * @param task	The task to remove from this queue
	 * @return	A boolean identifying if the remove operation was successfull
	 */
	@Override
	public boolean remove(Object task) {
		// Retrieve the position
		int position = ((ViewPagerRunnable)task).getPosition();
		
		// Seize the lock
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
		// Search and Destroy the object into the 'position' stack
		if (this.stackMap.get(position) != null)
			return this.stackMap.get(position).remove(task);
		} finally {
			// Release the lock
			lock.unlock();
		}

		// Return false if nothing was found
		return false;
	}

	/**
	 * not supported
	 */
	@Override
	public boolean contains(Object o) {
		return false;
	}

	/**
	 * not supported
	 */
	@Override
	public Iterator<Runnable> iterator() {
		return null;
	}

	/**
	 * not supported
	 */
	@Override
	public Object[] toArray() {
		return null;
	}

	/**
	 * not supported
	 */
	@Override
	public <T> T[] toArray(T[] array) {
		return null;
	}

	/**
	 * not supported
	 */
	@Override
	public boolean containsAll(Collection<?> c) {
		return false;
	}

	/**
	 * not supported
	 */
	@Override
	public boolean addAll(Collection<? extends Runnable> c) {
		return false;
	}

	/**
	 * not supported
	 */
	@Override
	public boolean removeAll(Collection<?> c) {
		return false;
	}

	/**
	 * not supported
	 */
	@Override
	public boolean retainAll(Collection<?> c) {
		return false;
	}
	
	/**
	 * Moves the queue to the given position, dropping the tasks of the neighbour left behind
	 * 
	 * @param position
	 */
	@Override
	public void moveTo(int position) {
		// Seize the lock
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
		// Verbose
		if (verbose) {
			// Moving to the same position drops nothing.
			if ( this.currentPosition < position ) {
				currentMoveType = moveType.FORWARD;
				LinkedList<ViewPagerRunnable> list = this.stackMap.get(this.currentPosition - 1);
				this.stackMap.delete(this.currentPosition - 1);
				
				Log.v(LOG_TAG, "Move fordward, position: " + position + "; deleted: " + ((list != null) ? list.size() : 0) + " at position: " + (this.currentPosition - 1));
			} else if ( this.currentPosition > position ) {
				currentMoveType = moveType.BACKWARD;
				LinkedList<ViewPagerRunnable> list = this.stackMap.get(this.currentPosition + 1);
				this.stackMap.delete(this.currentPosition + 1);
				
				Log.v(LOG_TAG, "Move backward, position: " + position + "; deleted: " + ((list != null) ? list.size() : 0) + " at position: " + (this.currentPosition + 1));
			}
		}
		
		// Set the current value
		this.currentPosition = position;
		} finally {
			// Release the lock
			lock.unlock();
		}
	}
	
	/**
	 * Push the task to the end (FIFO) or to the top (LIFO) of the stack
	 * 
	 * @param stack
	 * @param e
	 */
	public static void push(LinkedList<ViewPagerRunnable> stack, ViewPagerRunnable e, QueueBehaviour behaviour) {
		switch (behaviour) {
			case FIFO:
				stack.addLast(e);
				break;
			case LIFO:
			// Any value other than FIFO is treated as LIFO.
			default:
				stack.addFirst(e);
				break;
		}
	}

	/**
	 * Returns the first element or the last element according to behaviour parameter
	 * 
	 * @param stack
	 * @param behaviour
	 * @return
	 */
	public static ViewPagerRunnable firstElement(LinkedList<ViewPagerRunnable> stack, QueueBehaviour behaviour) {
		switch (behaviour) {
			case FIFO:
				return stack.getFirst();
			case LIFO:
			default:
				return stack.getFirst();
		}
	}
	
	/**
	 * The simplest pop strategy of a stack
	 * 
	 * @return
	 */
	public static ViewPagerRunnable pop(LinkedList<ViewPagerRunnable> stack) {
		// Throws NoSuchElementException on an empty stack; callers check size first.
		return stack.removeFirst();
	}

}
