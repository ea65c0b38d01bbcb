package com.bradanor.sjt.widget.togglebutton.rebound;

import com.facebook.rebound.Spring;
/**
 * A SpringListener implements the observer pattern to get notified of state changes
 * that occur on a spring.
 */
public interface SpringListener {

  /**
   * This method is called when the spring is updated by the animation loop.
   *
   * @param spring the Spring that changed.
   */
  public void onSpringUpdate(final Spring spring);
  
  /**
   * This method is called when the spring is activated. This means that is was
   * previously at rest and the solver has been started.
   *
   * @param spring the Spring that activated.
   */
  public void onSpringActivate(final Spring spring);
  
  /**
   * This method is called at the end of a spring's motion when it has come to
   * rest. It will be activated again if the spring is moved again.
   *
   * @param spring the Spring that came to rest.
   */
  public void onSpringAtRest(final Spring spring);
  
  /**
   * This method is called when the spring's configured end value is updated
   *
   * @param spring the Spring whose end value changed.
   */
  public void onSpringEndStateChange(final Spring spring);
}
