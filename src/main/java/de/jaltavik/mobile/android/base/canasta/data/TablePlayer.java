/*
 * One player seated at a table: team, name, place, connection state, score and penalty, plus
 * optional avatar and user-profile links. When a profile is attached, the rating and colour
 * getters take their values from it; otherwise they use the player's own fields. The display
 * helpers map those values to drawable resources and ARGB colours.
 */
package de.jaltavik.mobile.android.base.canasta.data;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.User;

public final class TablePlayer {

  public int      teamId;
  public String   name;
  public int      place;
  public boolean  disconnected;
  public int      score;
  public int      penalty;
  public int      colorMode;
  public long     updatedAt;
  public String   avatarUrl;
  public User     profile;
  private int     sortKey;
  private int     rating;

  /**
   * Reads the private rating field, not getRating(), so a profile's rating does not change the
   * icon. Below 0 gives the red crown, 0 to 499 the plain crown, 500 to 999 the 500 crown, and
   * 1000 or more the 1000 crown, so 750 picks icon_crown500_list.
   */
  public final int getCrownIcon() {
    return rating < 0 ? R.drawable.icon_crownred_list    : 
           rating < 500 ? R.drawable.icon_crown_list     :
           rating < 1000 ? R.drawable.icon_crown500_list : 
           R.drawable.icon_crown1000_list;
  }

  public final int getTeamId() {
    return teamId;
  }

  public final void setTeamId(int teamId) {
    this.teamId = teamId;
  }

  public final String getName() {
    return name;
  }

  public final void setName(String name) {
    this.name = name;
  }

  public final int getPlace() {
    return place;
  }

  public final void setPlace(int place) {
    this.place = place;
  }

  public final boolean isDisconnected() {
    return disconnected;
  }

  public final void setDisconnected(boolean disconnected) {
    this.disconnected = disconnected;
  }

  public final User getProfile() {
    return profile;
  }

  public final void setProfile(User profile) {
    this.profile = profile;
  }

  public final void setColorMode(int colorMode) {
    this.colorMode = colorMode;
  }

  public final void setSortKey(int sortKey) {
    this.sortKey = sortKey;
  }

  /**
   * The profile's rating wins over the locally set one whenever a profile is present.
   */
  public final int getRating() {
    return profile != null ? profile.rating : rating;
  }

  public final void setRating(int rating) {
    this.rating = rating;
  }

  public final int getScore() {
    return score;
  }

  public final void setScore(int score) {
    this.score = score;
  }

  /**
   * Returns the attached profile's rating, or 0 when no profile is set.
   */
  public final int getBadgeResource() {
    return profile != null ? profile.rating : 0;
  }

  /**
   * Stamps updatedAt with the current wall-clock milliseconds on each call, even if the URL has
   * not changed.
   */
  public final void setAvatarUrl(String avatarUrl) {
    this.avatarUrl = avatarUrl;
    this.updatedAt = System.currentTimeMillis();
  }

  /**
   * Colours are opaque ARGB. Any colorMode not listed, including 1, falls through to black, and a
   * profile overrides colorMode entirely.
   */
  public final int getColor() {
    return profile != null ? profile.getNameColor() :
           (colorMode == 0 ? 0xFFFFFFFF : // white
           (colorMode == 2 ? 0xFFFFFF00 : // yellow
           (colorMode == 3 ? 0xFF0000FF : // blue
           (colorMode == 4 ? 0xFF00FF00 : // green
           0xFF000000))));                // black
  }
}
