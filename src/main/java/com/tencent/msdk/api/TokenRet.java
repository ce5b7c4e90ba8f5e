/*
 * Plain data holder for one login token.
 */
package com.tencent.msdk.api;

/**
 * One token of a LoginRet: its type code, value and expiration.
 */
public class TokenRet {
    public int type;
    public String value;
    public long expiration;
}
