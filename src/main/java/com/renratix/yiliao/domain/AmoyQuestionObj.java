/*
 * Holds a question record's fields, including its author, as a serializable object.
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;

public class AmoyQuestionObj implements Serializable{
    String time;
    //问题标题
    String profile;
    //问题钱
    String money;
    AmoyUser author;
    String id;
    String number;
}
