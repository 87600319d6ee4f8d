package com.quavatro.cyvozo.common.widget.webkit.bridge.model;

/**
 * Web Js请求Response的基类model
 */
public class BaseResponseModel  {
}
