package com.sk.weichat.bean;

/**
 * Answer of an SMS code request (the code itself goes by SMS only).
 */
public class Code {
}
