/*
 * Callback for the player toolbar's stop and next actions.
 */
package com.lannotia.tutorials.player;

public interface PlayerToolbarEventListener
{
  public void onStopPressed();

  public void onNextPressed();
}
