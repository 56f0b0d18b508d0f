/*
 * Decodes a block of twenty-four ints that set versions, advertising and special-offer counters,
 * turns two of them into booleans, and passes every value to onMobileConfigReceived in one call
 * from handle. The wire order, the field order and the listener's argument order differ, so the
 * constructor's read sequence alone decides which value lands in which field. Changing any one
 * read shifts every value after it.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestMobileConfiguration extends Request {


  // -- variables --
  private static final String TAG = RequestMobileConfiguration.class.getName();
  /**
   * Fields are declared in an order unrelated to the wire; the constructor's reads are the only
   * record of the layout.
   */
  private int mobileConfigVersion;
  private int ageCheck;
  /**
   * Set from the eighth int on the wire: any value above zero is true, so 1 gives true and 0 or -5
   * give false.
   */
  private boolean advertizingEnabled;
  private int extraSetting;
  private int gamesUntilSpecialActionOffer;
  /**
   * One ad counter per game kind, read as six consecutive ints right after the advertising flag,
   * in the same order as declared here.
   */
  private int knobelGamesUntilAd;
  private int skatGamesUntilAd;
  private int canastaGamesUntilAd;
  private int backgammonGamesUntilAd;
  private int maumauGamesUntilAd;
  private int holdemGamesUntilAd;
  private int specialActionAfterGameDuration;
  private int secondsUntilAdInSpecialAction;
  /**
   * The matching special-offer counters, six consecutive ints read after
   * secondsUntilAdInSpecialAction, again in declared game order.
   */
  private int knobelGamesUntilSpecialOffer;
  private int skatGamesUntilSpecialOffer;
  private int canastaGamesUntilSpecialOffer;
  private int backgammonGamesUntilSpecialOffer;
  private int maumauGamesUntilSpecialOffer;
  private int holdemGamesUntilSpecialOffer;
  private int rate;
  private int minimumVersion;
  private int advertizingDelay;
  private boolean showSpecialOfferOnGuestLogon;
  private int userlistEntriesPerAd;

  // -/-
  // -> <int> -> mobileConfigVersion
  // -> <int> -> minimumVersion
  // -> <int> -> ageCheck
  // -> <int> -> advertisingDelay
  // -> <int> -> rate
  // -> <int> -> extraSetting
  // -> <int> -> gamesUntilSpecialOffer
  // -> <int> -> advertisingEnabled
  // -> <int> -> knobelGamesUntilAd
  // -> <int> -> skatGamesUntilAd
  // -> <int> -> canastaGamesUntilAd
  // -> <int> -> backgammonGamesUntilAd
  // -> <int> -> maumauGamesUntilAd
  // -> <int> -> holdemGamesUntilAd
  // -> <int> -> specialOfferAfterGameDuration
  // -> <int> -> secondsUntilAdInSpecialOffer
  // -> <int> -> knobelGamesUntilSpecialOffer
  // -> <int> -> skatGamesUntilSpecialOffer
  // -> <int> -> canastaGamesUntilSpecialOffer
  // -> <int> -> backgammonGamesUntilSpecialOffer
  // -> <int> -> maumauGamesUntilSpecialOffer
  // -> <int> -> holdemGamesUntilSpecialOffer
  // -> <int> -> showSpecialOfferOnGuestLogon
  // -> <int> -> userListEntriesPerAd
  // </IN>


  public RequestMobileConfiguration(DataInputStream inputStream) throws Exception {
    super();
    // Each readInt consumes four big-endian bytes, so the whole block is exactly 96 bytes; a
    // shorter stream makes readInt throw EOFException and no configuration object exists.
    this.mobileConfigVersion = inputStream.readInt();
    this.minimumVersion = inputStream.readInt();
    this.ageCheck = inputStream.readInt();
    this.advertizingDelay = inputStream.readInt();
    this.rate = inputStream.readInt();
    this.extraSetting = inputStream.readInt();
    // gamesUntilSpecialActionOffer and the boolean advertizingEnabled sit between extraSetting and
    // the per-game counters, so these two reads cannot move relative to the block below.
    this.gamesUntilSpecialActionOffer = inputStream.readInt();
    this.advertizingEnabled = inputStream.readInt() > 0;
    this.knobelGamesUntilAd = inputStream.readInt();
    this.skatGamesUntilAd = inputStream.readInt();
    this.canastaGamesUntilAd = inputStream.readInt();
    this.backgammonGamesUntilAd = inputStream.readInt();
    this.maumauGamesUntilAd = inputStream.readInt();
    this.holdemGamesUntilAd = inputStream.readInt();
    this.specialActionAfterGameDuration = inputStream.readInt();
    this.secondsUntilAdInSpecialAction = inputStream.readInt();
    this.knobelGamesUntilSpecialOffer = inputStream.readInt();
    this.skatGamesUntilSpecialOffer = inputStream.readInt();
    this.canastaGamesUntilSpecialOffer = inputStream.readInt();
    this.backgammonGamesUntilSpecialOffer = inputStream.readInt();
    this.maumauGamesUntilSpecialOffer = inputStream.readInt();
    this.holdemGamesUntilSpecialOffer = inputStream.readInt();
    // The twenty-third int uses the same above-zero rule; the twenty-fourth, read last, stays a
    // plain count.
    this.showSpecialOfferOnGuestLogon = inputStream.readInt() > 0;
    this.userlistEntriesPerAd = inputStream.readInt();

    StringBuilder sb = new StringBuilder();
    sb.append("received mobile configuration: advertizingEnabled: ");
    sb.append(this.advertizingEnabled);
    sb.append(", gamesUntilSpecialActionOffer: ");
    sb.append(this.gamesUntilSpecialActionOffer);
    sb.append(", advertizingEnabeled: ");
    sb.append(this.advertizingEnabled);
    sb.append(", knobelGamesUntiAd: ");
    sb.append(this.knobelGamesUntilAd);
    sb.append(", skatGamesUntilAd: ");
    sb.append(this.skatGamesUntilAd);
    sb.append(", canastaGamesUntilAd: ");
    sb.append(this.canastaGamesUntilAd);
    sb.append(", backgammonGamesUntilAd: ");
    sb.append(this.backgammonGamesUntilAd);
    sb.append(", maumauGamesUntilAd: ");
    sb.append(this.maumauGamesUntilAd);
    sb.append(", holdemGamesUntilAd: ");
    sb.append(this.holdemGamesUntilAd);
    sb = new StringBuilder();
    sb.append("received mobile configuration: specialActionAfterGameDuration: ");
    sb.append(this.specialActionAfterGameDuration);
    sb.append(", secondsUntilAdInSpecialActionAfterGame: ");
    sb.append(this.secondsUntilAdInSpecialAction);
    sb.append(", knobelGamesUntilSpecialOffer: ");
    sb.append(this.knobelGamesUntilSpecialOffer);
    sb.append(", skatGamesUntilSpecialOffer: ");
    sb.append(this.skatGamesUntilSpecialOffer);
    sb.append(", canastaGamesUntilSpecialOffer: ");
    sb.append(this.canastaGamesUntilSpecialOffer);
    sb.append(", backgammonGamesUntilSpecialOffer: ");
    sb.append(this.backgammonGamesUntilSpecialOffer);
    sb.append(", maumauGamesUntilSpecialOffer: ");
    sb.append(this.maumauGamesUntilSpecialOffer);
    sb.append(", holdemGamesUntilSpecialOffer: ");
    sb.append(this.holdemGamesUntilSpecialOffer);
    sb.append(", showSpecialOfferOnGuestLogon: ");
    sb.append(this.showSpecialOfferOnGuestLogon);
    sb.append(", userlistEntriesPerAd: ");
    sb.append(this.userlistEntriesPerAd);

  }

  /**
   * The argument order differs from the wire: here advertizingEnabled comes right after rate and
   * before extraSetting, whereas on the wire it is the eighth int, after
   * gamesUntilSpecialActionOffer; the remaining values follow the wire sequence.
   */
  @Override
  public final void handle(ConnectionListener connectionListener) {
    String sectionName = "RequestMobileConfiguration" + this.nextId();
    this.beginRequest(sectionName);

    // <OUT>
    connectionListener.onMobileConfigReceived(this.mobileConfigVersion, this.minimumVersion, this.ageCheck, this.advertizingDelay, this.rate, this.advertizingEnabled, this.extraSetting, this.gamesUntilSpecialActionOffer, this.knobelGamesUntilAd, this.skatGamesUntilAd, this.canastaGamesUntilAd, this.backgammonGamesUntilAd, this.maumauGamesUntilAd, this.holdemGamesUntilAd, this.specialActionAfterGameDuration, this.secondsUntilAdInSpecialAction, this.knobelGamesUntilSpecialOffer, this.skatGamesUntilSpecialOffer, this.canastaGamesUntilSpecialOffer, this.backgammonGamesUntilSpecialOffer, this.maumauGamesUntilSpecialOffer, this.holdemGamesUntilSpecialOffer, this.showSpecialOfferOnGuestLogon, this.userlistEntriesPerAd);
    // </OUT>
    this.endRequest(sectionName);
    this.beginRequest("");
  }
}
