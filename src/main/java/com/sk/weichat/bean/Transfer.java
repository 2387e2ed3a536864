package com.sk.weichat.bean;

/**
 * A money transfer, as the server details it.
 */
public class Transfer {
}
