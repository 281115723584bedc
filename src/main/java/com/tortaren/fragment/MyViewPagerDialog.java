package com.tortaren.fragment;

/**
 * 全屏看图对话框，同 com.obtenex.user.android.widget.MyViewPagerDialog（"pics" 为 ArrayList&lt;String&gt;）。
 */
public class MyViewPagerDialog extends com.obtenex.user.android.widget.MyViewPagerDialog {
}
