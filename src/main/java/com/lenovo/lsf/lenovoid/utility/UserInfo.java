/*
 * Holds a user's id, username and an error string, and toString gives a one-line text of the id
 * and username.
 */
package com.lenovo.lsf.lenovoid.utility;

public final class UserInfo
{
  private String userId;
  private String username;
  private String error;

  public final String getUserId()
  {
    return userId;
  }

  public final void setUserId(String userId) {
    this.userId = userId;
  }

  public final String getUsername() {
    return username;
  }

  public final void setUsername(String username) {
    this.username = username;
  }

  public final void setError(String error) {
    this.error = error;
  }

  @Override
  public final String toString() {
    StringBuffer userInfoString = new StringBuffer();
    // A null field prints as "null", because StringBuffer.append writes a null String that way.
    userInfoString.append("userId = ").append(userId).append(" , ");
    userInfoString.append("Username = ").append(username).append(" , ");
    userInfoString.append("isVerified = ");

    return userInfoString.toString();
  }
}
