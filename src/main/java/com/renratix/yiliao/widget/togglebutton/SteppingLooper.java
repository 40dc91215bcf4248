package com.renratix.yiliao.widget.togglebutton;

/**
 * This class implements SpringLooper differently. In this class, a
 * {@code SpringSystem} is iterated for specific time steps.
 */
public class SteppingLooper extends SpringLooper {

	private boolean mStarted;
	/**
	 * Virtual clock in milliseconds, reset to 0 by start.
	 */
	private long mLastTime;

	@Override
	public void start() {
		mStarted = true;
		mLastTime = 0;
	}

	/**
	 * Iterate a {@code SpringSystem} for a specific timestep.
	 * 
	 * @param timeStep
	 *            This value represents an amount of time in milliseconds that
	 *            passed since the last loop.
	 * @return If this method returns {@code true}, then the system has reached
	 *         an idle state. Subclasses should do whatever is necessary like
	 *         stopping the update loop. If this method returns {@code false},
	 *         it means runLoop has updated the system and that it will continue
	 *         to do so until the system is back in an idle state.
	 */
	public boolean step(long timeStep) {
		boolean idle = false;
		// Before start, after stop, or with no system attached, time does not advance and false is
		// returned.
		if (mSpringSystem != null && mStarted) {
			// Time is cumulative: steps of 16 and 16 pass 16, then 32, to loop.
			long virtualTime = mLastTime + timeStep;
			mSpringSystem.loop(virtualTime);
			mLastTime = virtualTime;
			idle = mSpringSystem.getIsIdle();
		}
		return idle;
	}

	@Override
	public void stop() {
		mStarted = false;
	}
}
