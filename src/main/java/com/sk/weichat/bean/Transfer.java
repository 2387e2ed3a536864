/*
 * Public fields only; money is a double and createTime a long, both kept exactly as the server
 * sends them.
 */
package com.sk.weichat.bean;

/**
 * A money transfer, as the server details it: status 1 waiting, 2 received, -1 sent back.
 */
public class Transfer {
    public String id;
    public String userId;
    public String toUserId;
    public double money;
    public String remark;
    public int status;
    public long createTime;
}
