package com.lenovo.lsf.lenovoid.utility;

public final class UserInfo
{
  private String userId;
  private String username;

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

  @Override
  public final String toString() {
    StringBuffer userInfoString = new StringBuffer();
    userInfoString.append("userId = ").append(userId).append(" , ");
    userInfoString.append("Username = ").append(username).append(" , ");
    userInfoString.append("isVerified = ");

    return userInfoString.toString();
  }
}
