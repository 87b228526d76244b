package com.ixrorel.daikuanba.entity;

/**
 * A message of the message tab, as the server sends it.
 */
public class MsgBean {
    public String id;
    public String title;
    public String content;
    public String sendDate;
    public boolean isRead;
}
