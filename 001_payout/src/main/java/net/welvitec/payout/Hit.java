/*
 * Holds one recorded hit between two players: the name of the player who dealt it, the name of the
 * player struck, and the damage amount.
 */
package net.welvitec.payout;

public class Hit {
  private String hitter;
  private String hit;
  private double damage;
  
  public String getHitter() {
    return hitter;
  }
  public void setHitter(String hitter) {
    this.hitter = hitter;
  }
  public String getHit() {
    return hit;
  }
  public void setHit(String hit) {
    this.hit = hit;
  }
  public double getDamage() {
    return damage;
  }
  public void setDamage(double damage) {
    this.damage = damage;
  }
  
  
}
