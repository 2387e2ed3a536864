package com.sk.weichat.bean.message;

public class NewFriendMessage {
}
