package com.bradanor.sjt.widget.togglebutton.rebound;

import com.facebook.rebound.SpringLooper;
/**
 * Advances the simulation one step at a time by a fixed amount
 */
public class SteppingLooper extends SpringLooper{

  private boolean mStarted = false;
  private long mLastTime;

  @Override public void start() {
    mStarted = true;
    mLastTime = 0;
  }

  /**
   * Advance the simulation by a given time
   * @param timestep
   * @return true if the simulation is at rest
   */
  public boolean step(long timestep) {
    if (mSpringSystem != null && mStarted) {
      final long time = mLastTime + timestep;
      mSpringSystem.loop(time);
      mLastTime = time;
      return mSpringSystem.getIsIdle();
    }
    return false;
  }

  @Override public void stop() {
    mStarted = false;
  }

}
