package com.baidu.mobads.interfaces;

/**
 * Stand-in for the Baidu ad SDK's request info.
 */
public interface IXAdRequestInfo {
}
