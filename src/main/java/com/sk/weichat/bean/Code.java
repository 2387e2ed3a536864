package com.sk.weichat.bean;

public class Code {
}
