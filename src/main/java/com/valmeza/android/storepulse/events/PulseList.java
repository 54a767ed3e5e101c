/*
 * Carries an ArrayList of Attachment objects, stored and returned as the same reference, so
 * changes made through either side are shared.
 */
package com.valmeza.android.storepulse.events;

import com.valmeza.android.storepulse.model.pulse.Attachment;

import java.util.ArrayList;

public class PulseList {
  private ArrayList<Attachment> pulses;

  public PulseList(ArrayList<Attachment> pulses) {
    this.pulses = pulses;
  }

  public ArrayList<Attachment> getPulses() {
    return pulses;
  }
}
