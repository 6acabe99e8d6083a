/*
 * Wraps a list of NetUser records under one Result property, with no conversion or checks.
 */
package com.torlelio.hospital.bean;

import java.util.List;

public class NetUserAddFriendList {
    public List<NetUser> getResult() {
        return Result;
    }

    public void setResult(List<NetUser> result) {
        Result = result;
    }

    private List<NetUser> Result;
}
