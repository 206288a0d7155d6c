package com.galdaro.visor.views;

import android.annotation.SuppressLint;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * The loop calls the view's onDraw(float, float) overload directly, which lint reports as a wrong
 * call.
 */
@SuppressLint("WrongCall")
public class KenBurnsLoopThread extends Thread 
{
	// desired fps 
	final static long FPS = 40;

	// animation duration
	protected class Animation
	{
		long duration;
		long startTime;		
		long fullDuration = duration + (duration - OVERLAPED_TIME * 2);	
		
		// interpolator 		
		final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		boolean repeat = true;
	}
	
	// reference to the main view
	private KenBurnsView view;
	
	// animation a null value means that no animations has been runned
	private Animation animation;
	
	// controls that the thread is running or not
	private volatile boolean running = false;
	
	// In order to make a block a wait
	private Object waitObject = new Object();

	// time in milli seconds which the two images of this view will be overlaped
	private long OVERLAPED_TIME = 2000;
	
	public KenBurnsLoopThread(KenBurnsView view) 
	{
		super();
		this.view = view;
	}

	public void stopAnimation()
	{
		this.setRunning(false);
	}
	
	public void setRunning(boolean run) 
	{
		// Notifying wakes run() if it is waiting on waitObject, so it can see the new flag and
		// return.
		running = run;
		
		// We need to notify first if not we could run in a deadblock
		synchronized (waitObject)
		{
			waitObject.notify();
		}
	}

	public void startAnimation(long duration, boolean repeat)
	{
		animation = new Animation();
		animation.duration = duration;
		animation.repeat = true;

		synchronized (waitObject)
		{
			waitObject.notify();
		}
	}

	/**
	 * The main layer repeats every duration + OVERLAPED_TIME ms. It animates 0..1 for duration ms,
	 * then stays at 0. With 8000 and 2000, t = 4000 gives getInterpolation(0.5) and t = 9000 gives
	 * 0. KenBurnsView uses these 0 gaps to detect a layer's start and end.
	 */
	private float getMainInterpolator(long currentTime)
	{
		float ratio = 1;
		long ellapsedTime = currentTime - animation.startTime;	
		
		if (ellapsedTime % (animation.duration + OVERLAPED_TIME) <= animation.duration)
		{
			long tmp = ellapsedTime % (animation.duration + OVERLAPED_TIME);
			ratio = animation.interpolator.getInterpolation(((float) tmp / animation.duration));
		}
		else
		{
			ratio = 0;
		}
		
		return ratio;
	}
	
	/**
	 * Same cycle, shifted by 2 * OVERLAPED_TIME. Before the shift it reports getInterpolation(0).
	 */
	private float getBackInterpolator(long currentTime)
	{
		float ratio = 1;
		long ellapsedTime = currentTime - animation.startTime - OVERLAPED_TIME * 2;
		if (ellapsedTime > 0) 
		{
			ellapsedTime  = ellapsedTime % (animation.duration + OVERLAPED_TIME);
		}
		
		else
		{
			ellapsedTime = 0;
		}
		
		if (ellapsedTime <= animation.duration)
		{
			ratio = animation.interpolator.getInterpolation(((float) ellapsedTime / animation.duration));
		}
		else
		{
			ratio = 0;
		}
		
		
		return ratio;
	}

	@Override
	public void run()
	{
		// Loop until running becomes false
		while (running)
		{	
			// if not animation is running we will wait until another animation runs
			if (animation == null) 
			{
				try 
				{
					synchronized (waitObject)
					{
						while (animation == null && running)
						{
							waitObject.wait();
						}
					}

					if (!running) 
					{
						return;
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}

			// set the initial startTime for the interpolator
			animation.startTime = System.currentTimeMillis();

			// while the animation is in progress calculate et interpolated ratio
			// and invalidate the view
			while (animation.startTime > 0 && running)
			{
				// calculates the current time
				long currentTime = System.currentTimeMillis();

				// will update the view with the interpolated ratio
				this.view.onDraw(getMainInterpolator(currentTime), getBackInterpolator(currentTime));

				// duration of an lop in FPS
				long doIntervalDuration = 1000 / FPS;

				// callculates the delay between 2 screen refreshes given the FPS
				long duration = doIntervalDuration - (System.currentTimeMillis() - currentTime);

				// if for some reason the drawing time is greater than the
				// expected as stated in the FPS we will do a small sleep
				try
				{
					if (duration > 0)
					{
						sleep(duration);
					} 
					else
					{
						sleep(10);
					}
				} catch (Exception e)
				{

				}
			}

			if (!animation.repeat)
			{
				// if not repeat then wait
				try
				{
					synchronized (waitObject)
					{
						waitObject.wait();
					}
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
