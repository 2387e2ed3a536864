package com.sk.weichat.bean;

public class Friend {
}
