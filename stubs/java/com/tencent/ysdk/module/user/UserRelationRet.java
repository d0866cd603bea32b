// Stand-in for Tencent YSDK (sign-in and billing SDK, not here): a profile query result.
package com.tencent.ysdk.module.user;

import java.util.Vector;

public class UserRelationRet {
    public int flag;
    public Vector<PersonInfo> persons = new Vector<PersonInfo>();
}
