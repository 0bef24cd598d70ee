package com.taobao.weex.ui.component;

/**
 * Stand-in for the uni-app host's container component, the parent a component is created in.
 */
public class WXVContainer {
}
