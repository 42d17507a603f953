package net.welvitec.payout;

/**
 * Plays 003_payout, which skips a player hurting himself.
 */
public class Payout003IT extends PayoutIT {
  @Override
  protected boolean recordsSelfHits() {
    return false;
  }
}
