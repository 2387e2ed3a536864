package com.sk.weichat.bean.redpacket;

public class Balance {
}
