package net.welvitec.payout;

/**
 * Plays the jobs on 003_payout, which skips a player hurting himself.
 */
public class Payout003IT extends JobsIT {
  @Override
  protected boolean recordsSelfHits() {
    return false;
  }
}
