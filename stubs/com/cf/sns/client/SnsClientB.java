/*
 * Stand-in for a client class of the maker's SNS SDK (com.cf.sns.client.SnsClientB). The send
 * complete screen only declares a field of it and calls nothing on it.
 */
package com.cf.sns.client;

public class SnsClientB {
}
