// Stand-in for Tencent YSDK (sign-in and billing SDK, not here): a player's profile.
package com.tencent.ysdk.module.user;

public class PersonInfo {
    public String nickName = "";
    public String pictureMiddle = "";
}
