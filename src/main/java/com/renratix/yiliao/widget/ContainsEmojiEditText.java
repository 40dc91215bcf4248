/*
 * Empty class with no fields or methods, so it adds no behaviour.
 */
package com.renratix.yiliao.widget;

public class ContainsEmojiEditText {}
