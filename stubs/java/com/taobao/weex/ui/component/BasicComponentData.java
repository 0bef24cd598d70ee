package com.taobao.weex.ui.component;

/**
 * Stand-in for the uni-app host's data of a component as the page declares it.
 */
public class BasicComponentData {
}
