package com.bradanor.sjt.widget.togglebutton.rebound;

import com.facebook.rebound.BaseSpringSystem;
/**
 * Spring system listeners receive an event from the base spring system when a
 * looper integrates simulation time.
 *
 */
public interface SpringSystemListener {

  /**
   * This method is called before the physics solvers for the springs are run in the
   * for a single frame. This can be used to perform actions before the springs are
   * advanced.
   *
   * @param springSystem
   */
  public void onBeforeIntegrate(final BaseSpringSystem springSystem);

  /**
   * This method is called after the physics solvers for the springs have been run for a
   * single frame. This is a good place to perform actions after a spring simulation pass.
   *
   * @param springSystem
   */
  public void onAfterIntegrate(final BaseSpringSystem springSystem);
}
